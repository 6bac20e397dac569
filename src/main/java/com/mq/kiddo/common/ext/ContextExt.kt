/*
 * Shows short toasts without repeating the same text too often, and copies text to the clipboard.
 * The CharSequence showToast keeps the last toast, its text and its show time in the three
 * top-level variables at the end. Every call on any Context shares that state and compares against
 * it.
 */
package com.mq.kiddo.common.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * A toast is shown in three cases: none has been shown yet, the text differs from the last one
 * (the old toast is cancelled first), or the same text was last shown more than 2000 ms ago. For
 * example, "Saved" at 0 ms is shown, "Saved" again at 1500 ms is dropped, and "Saved" at 2500 ms
 * is shown again.
 */
fun Context.showToast(message: CharSequence) {
    if (toast == null) {
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        time = System.currentTimeMillis()
        toast?.show()
        messageOld = message.toString()
    } else if (message.toString() != messageOld) {
        toast?.cancel()
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        time = System.currentTimeMillis()
        toast?.show()
        messageOld = message.toString()
    } else if (System.currentTimeMillis() - time > 2000) {
        toast?.cancel()
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        time = System.currentTimeMillis()
        toast?.show()
        messageOld = message.toString()
    }
}

@JvmName("showToastIn")
fun showToast(context: Context, message: CharSequence?) {
    if (message != null) context.showToast(message)
}

/**
 * The string-resource variant always shows a new toast and neither reads nor updates the shared
 * dedup state.
 */
fun Context.showToast(@StringRes message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.copyTextIntoClipboard(text: CharSequence?, label: String = "KiddoText") {
    // Null or empty text returns early and leaves the clipboard unchanged.
    if (text.isNullOrEmpty()) return
    val manager = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    manager.setPrimaryClip(ClipData.newPlainText(label, text))
}

inline fun Context.open(block: Intent.() -> Unit) {

}

var messageOld: String? = null
var time: Long = 0
var toast: Toast? = null
