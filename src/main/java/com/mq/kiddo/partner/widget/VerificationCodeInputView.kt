package com.mq.kiddo.partner.widget

import android.content.Context
import android.util.AttributeSet

/** The code-entry boxes of the withdraw dialog: the same view as the login screen's. */
class VerificationCodeInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.wynsbin.vciv.VerificationCodeInputView(context, attrs) {

    /** The listener under this class's name (a nested type is not reachable through a subclass). */
    interface OnInputListener : com.wynsbin.vciv.VerificationCodeInputView.OnInputListener
}
