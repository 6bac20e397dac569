/*
 * Lays items out in a two-column grid and reports that it cannot scroll vertically.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

internal class IntentionLayoutManager(context: Context?) :
    GridLayoutManager(context, 2) {
    override fun canScrollVertically(): Boolean {
        return false
    }

}
