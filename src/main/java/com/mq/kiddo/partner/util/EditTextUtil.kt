package com.mq.kiddo.partner.util

import android.widget.EditText

object EditTextUtil {
    /**
     * Keeps an amount field to at most maxIntDigits whole digits and two decimals; a leading "."
     * becomes "0.". The text is only replaced when it changes, so a TextWatcher may call this.
     */
    fun keepTwoDecimals(editText: EditText, maxIntDigits: Int) {
        val text = editText.text.toString()
        var fixed = if (text.startsWith(".")) "0$text" else text
        val dot = fixed.indexOf('.')
        var intPart = if (dot >= 0) fixed.substring(0, dot) else fixed
        if (intPart.length > maxIntDigits) intPart = intPart.substring(0, maxIntDigits)
        fixed = if (dot >= 0) intPart + "." + fixed.substring(dot + 1).replace(".", "").take(2) else intPart
        if (fixed != text) {
            editText.setText(fixed)
            editText.setSelection(fixed.length)
        }
    }
}
