// Stand-in for Android-PickerView (com.bigkoo.pickerview.view): a one-level options picker; the
// wheel shows each item's toString().
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel = addWheel(null);
    }

    public void setPicker(List<T> items) {
        int n = items == null ? 0 : items.size();
        String[] names = new String[Math.max(n, 1)];
        names[0] = "";
        for (int i = 0; i < n; i++) {
            // Each item is shown through String.valueOf here, unlike the library, which shows
            // getPickerViewText() for items implementing IPickerViewData.
            names[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.max(0, Math.min(options.option1, names.length - 1)));
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    protected void onSubmit(View v) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, v);
        }
    }
}
