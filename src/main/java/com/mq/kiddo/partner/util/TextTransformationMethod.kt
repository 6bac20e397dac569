package com.mq.kiddo.partner.util

import android.text.method.ReplacementTransformationMethod

/** Shows lower-case letters as capitals (the invitation code is sent upper-cased). */
class TextTransformationMethod : ReplacementTransformationMethod() {
    override fun getOriginal(): CharArray = CharArray(26) { 'a' + it }

    override fun getReplacement(): CharArray = CharArray(26) { 'A' + it }
}
