/*
 * Shows a confirmation dialog built from its fragment arguments, like ConfirmDialogFragment, but
 * with its own nested ReturnListener. A host Activity must implement
 * ConfirmDialogFragment2.ReturnListener to get button results. newInstance stores text, type and
 * labels; onCreate restores them; onCreateView inflates the one-button or two-button layout and
 * wires the buttons to report to the host and dismiss.
 */
package com.ixlarex.sowearn.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixlarex.sowearn.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 确认对话框，有两种类型，分别是仅确认和确认/取消类型。
 * 在实例化对话框前，需要调用newInstance
 */
public class ConfirmDialogFragment2 extends DialogFragment {
    /**
     * 使用注解设定了参数变量@DialogType的取值范围是CONFIRM_CANCEL,SINGLE_CONFIRM
     */
    @IntDef({CONFIRM_CANCEL, SINGLE_CONFIRM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogType {
    }

    /**
     * 对话框类型：仅有确认按钮
     */
    public static final byte SINGLE_CONFIRM = 0;
    /**
     * 对话框类型：确认和取消两个按钮
     */
    public static final byte CONFIRM_CANCEL = 1;

    /**
     * Keys that newInstance writes and onCreate reads; renaming one side breaks the other.
     */
    private static final String TEXT = "TEXT";
    private static final String TYPE = "TYPE";

    private static final String NEGATIVETEXT = "NEGATIVETEXT";
    private static final String POSITIVETEXT = "POSITIVETEXT";


    /**
     * Restored from the arguments in onCreate, then used when the view is inflated.
     */
    private String mTipsText;
    private byte mType;

    private String mNegativeText;
    private String mPositiveText;

    /**
     * 创建实例
     *
     * @param text 提示文本字符串
     * @param type 对话框类型，可能是{@linkplain ConfirmDialogFragment2#CONFIRM_CANCEL}
     *             ,{@linkplain ConfirmDialogFragment2#SINGLE_CONFIRM}
     * @return ConfirmDialogFragment2
     */
    public static ConfirmDialogFragment2 newInstance(String text, @DialogType byte type) {
        // Stored in the arguments rather than in constructor fields, so the framework can recreate
        // the dialog with the same values.
        ConfirmDialogFragment2 mf = new ConfirmDialogFragment2();
        Bundle bundle = new Bundle();
        bundle.putString(TEXT, text);
        bundle.putByte(TYPE, type);
        mf.setArguments(bundle);
        return mf;
    }

    /**
     * 创建实例
     *
     * @param text         提示文本字符串
     * @param type         对话框类型，可能是{@linkplain ConfirmDialogFragment2#CONFIRM_CANCEL}
     *                     ,{@linkplain ConfirmDialogFragment2#SINGLE_CONFIRM}
     * @param negativeText negative按钮显现的文字
     * @param positiveText positive按钮显现的文字
     * @return ConfirmDialogFragment2
     */
    public static ConfirmDialogFragment2 newInstance(String text, @DialogType byte type, @Nullable String negativeText, @Nullable String positiveText) {
        // Reuses the basic overload, then adds the button labels to the same Bundle; null labels
        // keep the layout defaults.
        ConfirmDialogFragment2 mf = newInstance(text, type);
        Bundle bundle = mf.getArguments();
        bundle.putString(NEGATIVETEXT, negativeText);
        bundle.putString(POSITIVETEXT, positiveText);
        return mf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields stay at defaults, and a zero type shows the single-button
        // layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTipsText = bundle.getString(TEXT);
            mType = bundle.getByte(TYPE);
            mNegativeText = bundle.getString(NEGATIVETEXT);
            mPositiveText = bundle.getString(POSITIVETEXT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview;
        // Only SINGLE_CONFIRM selects the one-button layout; any other byte value shows two
        // buttons.
        if (mType == SINGLE_CONFIRM) {
            rootview = inflater.inflate(R.layout.dialog_single_confirm_fragment, null);
        } else {
            rootview = inflater.inflate(R.layout.dialog_confirm_cancel_fragment, null);
            // Looked up only in the two-button layout, the only one the negative id is expected
            // in.
            Button btnNegative = (Button) rootview.findViewById(R.id.negative);
            if (mNegativeText != null) {
                btnNegative.setText(mNegativeText);
            }
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cast fails with ClassCastException when the host implements only the
                        // other class's ReturnListener; it is caught so the dialog still closes.
                        ReturnListener listener = (ReturnListener) getActivity();
                        if (listener != null) {
                            listener.onReturn(ConfirmDialogFragment2.this, false);
                        }
                    } catch (ClassCastException e) {
                        // 宿主Activity未实现ReturnListener时不回调
                    }
                    // Always dismisses after the negative click, with or without a callback.
                    dismiss();
                }
            });
        }

        // Text changed later by setText is not pushed into this TextView.
        TextView textView = (TextView) rootview.findViewById(R.id.dialog_confirm_text);
        textView.setText(mTipsText);

        // Shared by both layouts, so this wiring runs for every type.
        Button btnPositive = (Button) rootview.findViewById(R.id.positive);
        if (mPositiveText != null) {
            btnPositive.setText(mPositiveText);
        }
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ReturnListener listener = (ReturnListener) getActivity();
                    if (listener != null) {
                        // true marks the confirm button; the negative handler sends false.
                        listener.onReturn(ConfirmDialogFragment2.this, true);
                    }
                } catch (ClassCastException e) {
                    // 宿主Activity未实现ReturnListener时不回调
                }
                dismiss();
            }
        });
        return rootview;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Drops the title bar before the dialog content is shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * 动态设置显示的文本
     *
     * @param text 提示文本字符串
     */
    public void setText(String text) {
        // Stores the text only; it shows up when the view is built afterwards and is replaced by
        // the argument text if the dialog is recreated.
        mTipsText = text;
    }

    /**
     * 该接口用于给定规定onReturn对话框方法，按钮点击时会检查宿主Activity是否实现了此接口，
     * 实现了，则利用该方法对fragment和确认点击进行返回处理
     */
    public interface ReturnListener {

        /**
         * 利用这个方法对对话框点击的返回进行处理
         *
         * @param fragment 回调的Fragment
         * @param confirm  是否按下了确认键
         */
        void onReturn(Fragment fragment, boolean confirm);
    }
}
