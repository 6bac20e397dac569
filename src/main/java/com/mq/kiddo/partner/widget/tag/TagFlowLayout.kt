/*
 * Rebuilds every tag view from its adapter when the adapter is set and whenever it reports a
 * change. Each view gets a click listener that flips its selected state and reports the new state
 * to the adapter.
 */
package com.mq.kiddo.partner.widget.tag

import android.content.Context
import android.util.AttributeSet

/**
 * A FlowLayout filled from a TagAdapter. Tapping a tag toggles its selected state and tells the
 * adapter.
 */
class TagFlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FlowLayout(context, attrs, defStyleAttr) {

    private var adapter: TagAdapter<*>? = null

    fun setAdapter(adapter: TagAdapter<*>) {
        this.adapter = adapter
        // An adapter holds only one hook, so only the layout that set it last is refreshed by it.
        adapter.onDataChanged = { changeAdapter() }
        changeAdapter()
    }

    private fun changeAdapter() {
        // The old views are dropped, and with them any selected state; new views start unselected
        // unless getView selects them.
        removeAllViews()
        val tagAdapter = adapter ?: return
        for (i in 0 until tagAdapter.count) {
            val view = bind(tagAdapter, i)
            addView(view)
            view.setOnClickListener {
                it.isSelected = !it.isSelected
                if (it.isSelected) tagAdapter.onSelected(i, it) else tagAdapter.unSelected(i, it)
            }
        }
    }

    /**
     * Binds the unknown type T so that getItem's result fits getView of the same adapter.
     */
    private fun <T> bind(tagAdapter: TagAdapter<T>, position: Int) =
        tagAdapter.getView(this, position, tagAdapter.getItem(position))
}
