/*
 * Builds a confirmation dialog whose text, type and optional button labels travel in the fragment
 * arguments: newInstance writes them, onCreate reads them back into fields, and onCreateView
 * builds the view from those fields. The type picks a one-button or two-button layout. A button
 * click casts the host Activity to ReturnListener, reports which button was pressed if the cast
 * succeeds, and then dismisses the dialog.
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
public class ConfirmDialogFragment extends DialogFragment {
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
     * Argument keys shared by newInstance and onCreate; both sides must use the same constants.
     */
    private static final String TEXT = "TEXT";
    private static final String TYPE = "TYPE";

    private static final String NEGATIVETEXT = "NEGATIVETEXT";
    private static final String POSITIVETEXT = "POSITIVETEXT";


    /**
     * Filled from the arguments in onCreate and read when the view is built.
     */
    private String mTipsText;
    private byte mType;

    private String mNegativeText;
    private String mPositiveText;

    /**
     * 创建实例
     *
     * @param text 提示文本字符串
     * @param type 对话框类型，可能是{@linkplain ConfirmDialogFragment#CONFIRM_CANCEL}
     *             ,{@linkplain ConfirmDialogFragment#SINGLE_CONFIRM}
     * @return ConfirmDialogFragment
     */
    public static ConfirmDialogFragment newInstance(String text, @DialogType byte type) {
        // Values are put in the arguments Bundle, which the framework keeps across recreation, so
        // a recreated dialog rebuilds the same content.
        ConfirmDialogFragment mf = new ConfirmDialogFragment();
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
     * @param type         对话框类型，可能是{@linkplain ConfirmDialogFragment#CONFIRM_CANCEL}
     *                     ,{@linkplain ConfirmDialogFragment#SINGLE_CONFIRM}
     * @param negativeText negative按钮显现的文字
     * @param positiveText positive按钮显现的文字
     * @return ConfirmDialogFragment
     */
    public static ConfirmDialogFragment newInstance(String text, @DialogType byte type, @Nullable String negativeText, @Nullable String positiveText) {
        // Builds on the two-argument overload and adds the button labels to its Bundle; a null
        // label leaves the layout's default text.
        ConfirmDialogFragment mf = newInstance(text, type);
        Bundle bundle = mf.getArguments();
        bundle.putString(NEGATIVETEXT, negativeText);
        bundle.putString(POSITIVETEXT, positiveText);
        return mf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no arguments were set, the fields keep their defaults; mType 0 then means
        // SINGLE_CONFIRM.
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
        // Any type other than SINGLE_CONFIRM, not only CONFIRM_CANCEL, gets the two-button layout.
        if (mType == SINGLE_CONFIRM) {
            rootview = inflater.inflate(R.layout.dialog_single_confirm_fragment, null);
        } else {
            rootview = inflater.inflate(R.layout.dialog_confirm_cancel_fragment, null);
            // The negative button exists only in the two-button layout, so it is looked up only
            // here.
            Button btnNegative = (Button) rootview.findViewById(R.id.negative);
            if (mNegativeText != null) {
                btnNegative.setText(mNegativeText);
            }
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A host that does not implement ReturnListener causes ClassCastException,
                        // caught below so the click still dismisses; getActivity is null once the
                        // fragment is detached.
                        ReturnListener listener = (ReturnListener) getActivity();
                        if (listener != null) {
                            listener.onReturn(ConfirmDialogFragment.this, false);
                        }
                    } catch (ClassCastException e) {
                        // 宿主Activity未实现ReturnListener时不回调
                    }
                    // Runs whether or not a listener was called, so every negative click closes
                    // the dialog.
                    dismiss();
                }
            });
        }

        // Both layouts must contain these ids; text set by setText after this point does not reach
        // the view.
        TextView textView = (TextView) rootview.findViewById(R.id.dialog_confirm_text);
        textView.setText(mTipsText);

        // Present in both layouts, so the positive button is wired for either type.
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
                        // Passes true to signal the confirm button, while the negative button
                        // passes false.
                        listener.onReturn(ConfirmDialogFragment.this, true);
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
        // Removes the dialog title bar; the request must come before the dialog shows content.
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
        // Only changes the field, so it affects the view only when called before onCreateView; a
        // recreated dialog reads the text from its arguments again.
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
