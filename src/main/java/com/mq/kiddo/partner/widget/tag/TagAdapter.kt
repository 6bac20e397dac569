/*
 * Wraps a list and hands TagFlowLayout one view per item through getView. notifyDataChanged calls
 * the hook that TagFlowLayout installs, which rebuilds every tag.
 */
package com.mq.kiddo.partner.widget.tag

import android.view.View

/**
 * Supplies the tag views of a TagFlowLayout from a list of data.
 */
abstract class TagAdapter<T>(private val datas: List<T>) {

    /**
     * Null until the adapter is set on a TagFlowLayout, so a notify before that does nothing.
     */
    internal var onDataChanged: (() -> Unit)? = null

    val count: Int get() = datas.size

    fun getItem(position: Int): T = datas[position]

    /** Rebuilds the tags from the (changed) list. */
    fun notifyDataChanged() {
        onDataChanged?.invoke()
    }

    abstract fun getView(parent: FlowLayout, position: Int, t: T): View

    open fun onSelected(position: Int, view: View) {}

    open fun unSelected(position: Int, view: View) {}
}
