// Stand-in for VerificationCodeInputView (com.wynsbin.vciv): a row of boxes, one per digit, fed by
// one EditText laid over them. Its length is the layout attribute vciv_et_number (default 6).
// The listener hears onInput() on every change short of full, and onComplete(code) once every
// box is filled.
package com.wynsbin.vciv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VerificationCodeInputView extends RelativeLayout {
    private final TextView[] boxes;
    private final EditText input;
    private OnInputListener listener;

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int count = 6;
        // Only vciv_et_number is read, by its raw name; the library's other vciv_ attributes for
        // box size, colours, spacing and input type have no effect in this stub.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("vciv_et_number".equals(attrs.getAttributeName(i))) {
                count = attrs.getAttributeIntValue(i, count);
            }
        }
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        boxes = new TextView[count];
        for (int i = 0; i < count; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(Color.BLACK);
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) density, Color.GRAY);
            border.setCornerRadius(4 * density);
            box.setBackground(border);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density));
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        input.setBackground(null);
        input.setTextColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < boxes.length; i++) {
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (listener == null) {
                    return;
                }
                if (s.length() == boxes.length) {
                    listener.onComplete(s.toString());
                } else {
                    listener.onInput();
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    /** Empties every box. */
    public void clearCode() {
        input.setText("");
    }

    public interface OnInputListener {
        void onComplete(String code);

        void onInput();
    }
}
