// Stand-in for Android-PickerView (com.bigkoo.pickerview.configure): the settings a builder
// collects for a picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    public String textContentTitle = "";
    public String textContentConfirm = "确定";
    public String textContentCancel = "取消";
    public int textSizeSubmitCancel = 17;
    public int textSizeContent = 18;
    public int textSizeTitle = 18;
    public int textColorTitle = Color.BLACK;
    public int textColorConfirm = 0xFF057DFF;
    public int textColorCancel = 0xFF057DFF;
    public int bgColorTitle = 0xFFF5F5F5;
    public int bgColorWheel = Color.WHITE;
    public boolean cancelable = true;
    public boolean isDialog;

    public int option1;

    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public boolean cyclic;
    public boolean centerLabel = true;
    public String[] labels = {"年", "月", "日", "时", "分", "秒"};

    /**
     * The library's constructor takes a build type that chooses the options or time layout; this
     * stub takes the Context and keeps no layout.
     */
    public PickerOptions(Context context) {
        this.context = context;
    }
}
