// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener): the positions picked in an
// options picker (levels 2 and 3 are 0 for a one-level list) and the view that confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
