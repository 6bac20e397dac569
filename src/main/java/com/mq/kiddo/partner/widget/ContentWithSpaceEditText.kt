package com.mq.kiddo.partner.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that groups what is typed with spaces. Content type 1 is a bank card number:
 * digits in groups of four ("6222 0200 1234 5678"). Callers strip the spaces.
 */
class ContentWithSpaceEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var contentType = 0

    fun setContentType(type: Int) {
        contentType = type
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s == null || contentType != TYPE_BANK_CARD) return
                val grouped = s.toString().replace(" ", "").chunked(4).joinToString(" ")
                if (grouped != s.toString()) {
                    s.replace(0, s.length, grouped)
                    setSelection(s.length)
                }
            }
        })
    }

    companion object {
        private const val TYPE_BANK_CARD = 1
    }
}
