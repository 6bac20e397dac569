/*
 * Wraps text in a SpannableString carrying one span over its whole length, either a foreground
 * color or an absolute text size.
 */
package com.mq.kiddo.partner.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class LightSpanString {

    public static SpannableString getLightString(String content, int contentColor) {
        // Null or empty content becomes an empty string, so the span covers 0 to 0 instead of
        // failing.
        SpannableString spannableString = new SpannableString(TextUtils.isEmpty(content) ? "" : content);
        ForegroundColorSpan span = new ForegroundColorSpan(contentColor);
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString getTextSizeString(String content, float size) {
        SpannableString spannableString = new SpannableString(TextUtils.isEmpty(content) ? "" : content);
        // AbsoluteSizeSpan with a single int reads it as pixels, and the value it gets is the
        // result of AppUtils.sp2px.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(AppUtils.sp2px(size));
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


}
