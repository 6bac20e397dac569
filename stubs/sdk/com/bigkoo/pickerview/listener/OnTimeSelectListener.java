// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener): the date picked in a time
// picker and the view that confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
