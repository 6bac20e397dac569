/*
 * Builds a confirm dialog through chained setters. When the base dialog binds the dialog_confirm
 * layout, it writes the message and button texts and wires both buttons. Message, texts and the
 * single-button flag are saved to and restored from the instance Bundle across recreation. The
 * click listeners are not saved, so after recreation both buttons just dismiss the dialog.
 */
package com.mq.kiddo.common.dialog;

import android.os.Bundle;
import android.view.View;

import com.mq.kiddo.common.R;

public class ConfirmDialog extends BaseDialog {

    private String mMsg;
    private String mCancelText;
    private String mConfirmText;
    /**
     * When true, convertView hides the cancel button and view_bottom_divider, leaving only
     * confirm.
     */
    private boolean mIsSingleConfirm = false;
    private View.OnClickListener mOnCancelClickListener;
    private View.OnClickListener mOnConfirmClickListener;

    public static ConfirmDialog newInstance() {
        return new ConfirmDialog();
    }

    public ConfirmDialog setMsg(String msg) {
        mMsg = msg;
        return this;
    }

    public ConfirmDialog setConfirmText(String confirmText) {
        mConfirmText = confirmText;
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        mCancelText = cancelText;
        return this;
    }

    public ConfirmDialog setIsSingleConfirm(boolean isSingleConfirm) {
        mIsSingleConfirm = isSingleConfirm;
        return this;
    }

    public ConfirmDialog setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        mOnCancelClickListener = onCancelClickListener;
        return this;
    }

    public ConfirmDialog setOnConfirmClickListener(View.OnClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, so values from the setters are kept. On recreation the keys
        // written in onSaveInstanceState replace them.
        if (savedInstanceState != null) {
            mMsg = savedInstanceState.getString("msg");
            mCancelText = savedInstanceState.getString("cancel");
            mConfirmText = savedInstanceState.getString("confirm");
            mIsSingleConfirm = savedInstanceState.getBoolean("isSingleConfirm");
        }
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialog dialog) {
        holder.setText(R.id.tv_msg, mMsg);
        // A null text leaves whatever text the layout already gives the button.
        if (mCancelText != null) holder.setText(R.id.tv_cancel, mCancelText);
        if (mConfirmText != null) holder.setText(R.id.tv_confirm, mConfirmText);
        holder.setVisible(R.id.tv_cancel, !mIsSingleConfirm);
        holder.setVisible(R.id.view_bottom_divider, !mIsSingleConfirm);
        // Without a listener a button falls back to dismissing the dialog.
        holder.setOnClickListener(R.id.tv_cancel, mOnCancelClickListener == null ? view -> dismiss() : mOnCancelClickListener);
        holder.setOnClickListener(R.id.tv_confirm, mOnConfirmClickListener == null ? view -> dismiss() : mOnConfirmClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("msg", mMsg);
        outState.putString("cancel", mCancelText);
        outState.putString("confirm", mConfirmText);
        outState.putBoolean("isSingleConfirm", mIsSingleConfirm);
    }

}
