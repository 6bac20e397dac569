// Stand-in for Android-PickerView (com.bigkoo.pickerview.view): a picker shown as a dialog, a bar
// (cancel, title, submit) over a row of wheels (NumberPickers), built in code.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions options;
    private final Dialog dialog;
    private final LinearLayout wheels;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        int pad = dp(12);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(options.bgColorTitle);
        TextView cancel = text(options.textContentCancel, options.textColorCancel, options.textSizeSubmitCancel);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = text(options.textContentTitle, options.textColorTitle, options.textSizeTitle);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(options.textContentConfirm, options.textColorConfirm, options.textSizeSubmitCancel);
        submit.setPadding(pad, pad, pad, pad);
        submit.setOnClickListener(v -> {
            onSubmit(v);
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);

        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.setBackgroundColor(options.bgColorWheel);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(wheels);

        // Every picker is a Dialog here; without isDialog, Android-PickerView adds the picker to
        // the activity's decor view and slides it up from the bottom.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(options.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Called when the user confirms, with the submit view. */
    protected abstract void onSubmit(View v);

    /** Adds a wheel (and its label, if any) to the row. */
    protected NumberPicker addWheel(String label) {
        NumberPicker wheel = new NumberPicker(options.context);
        wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                options.context.getResources().getDisplayMetrics()));
        wheels.addView(wheel);
        if (label != null && !label.isEmpty()) {
            wheels.addView(text(label, options.textColorTitle, options.textSizeContent));
        }
        return wheel;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private TextView text(String text, int color, int sizeSp) {
        TextView view = new TextView(options.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    private int dp(int dp) {
        return (int) (dp * options.context.getResources().getDisplayMetrics().density);
    }
}
