/*
 * Base for dialogs drawn from a layout resource: onCreateView inflates the layout a subclass names
 * and hands it to convertView for binding, and onStart then sizes the dialog window. The chained
 * setters only store flags that onStart reads, so they take effect only when set before the dialog
 * starts; show then adds the dialog under a fresh tag.
 */
package com.mq.kiddo.common.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the layout-driven dialogs: a subclass names its layout and fills it in convertView.
 */
public abstract class BaseDialog extends DialogFragment {

    private boolean showBottom;
    @StyleRes
    private int animStyle;

    @LayoutRes
    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, BaseDialog dialog);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(intLayoutId(), container, false);
        convertView(ViewHolder.Companion.create(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (showBottom) params.gravity = Gravity.BOTTOM;
        // Zero means no animation style was set, so the window keeps the animation of its theme.
        if (animStyle != 0) window.setWindowAnimations(animStyle);
        window.setAttributes(params);
    }

    public BaseDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public BaseDialog setAnimStyle(@StyleRes int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public BaseDialog show(FragmentManager manager) {
        // The current time in ms serves as the tag, so each shown dialog gets its own tag.
        super.show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }
}
