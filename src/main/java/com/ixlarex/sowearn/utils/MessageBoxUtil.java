/*
 * Shows a ConfirmDialogFragment in its SINGLE_CONFIRM mode with the given message on the
 * activity's support fragment manager, under an empty tag.
 */
package com.ixlarex.sowearn.utils;

import android.support.v4.app.FragmentActivity;

import com.ixlarex.sowearn.dialog.ConfirmDialogFragment;

public class MessageBoxUtil {
    public static void showDialog(FragmentActivity fragmentActivity, String message) {
        ConfirmDialogFragment messageBox = ConfirmDialogFragment.newInstance(message, ConfirmDialogFragment.SINGLE_CONFIRM);
        messageBox.show(fragmentActivity.getSupportFragmentManager(), "");
    }
}
