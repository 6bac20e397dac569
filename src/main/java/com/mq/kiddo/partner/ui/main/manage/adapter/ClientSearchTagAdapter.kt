/*
 * Builds the tag views of a search-history FlowLayout from a list of keyword strings. Each tag
 * shows its keyword cut to eight characters and reports taps with the full keyword through
 * onSearchKeywordClickListener. On a long press it records its position and asks the layout to
 * redraw. refresh clears that recorded position and then redraws.
 */
package com.mq.kiddo.partner.ui.main.manage.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import com.mq.kiddo.common.shape.ShapeTextView
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.widget.tag.FlowLayout
import com.mq.kiddo.partner.widget.tag.TagAdapter

class ClientSearchTagAdapter(private val mContext: Context, datas: List<String>) : TagAdapter<String>(
    datas
) {
    /**
     * A value of -1 means no tag is recorded as long-pressed. It is set in onLongClick and reset
     * to -1 only by refresh.
     */
    private var longClickedPosition = -1

    var onSearchKeywordClickListener: OnSearchKeywordClickListener? = null

    interface OnSearchKeywordClickListener {
        fun onSearchKeywordClick(keyword: String)
    }

    var onSearchKeywordDeleteClickListener: OnSearchKeywordDeleteClickListener? = null

    interface OnSearchKeywordDeleteClickListener {
        fun onSearchKeywordDeleteClick(keyword: String?)
    }

    fun refresh() {
        longClickedPosition = -1
        notifyDataChanged()
    }

    override fun getView(parent: FlowLayout, position: Int, keyword: String): View {
        val logView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tag_search_history_client, parent, false)
        // Keywords longer than eight characters keep their first eight plus "...", so a
        // ten-character keyword shows eight characters and the ellipsis.
        if (!TextUtils.isEmpty(keyword) && keyword.length > 8) {
            logView.findViewById<ShapeTextView>(R.id.tv_search_keyword).text =
                keyword.substring(0, 8) + "..."
        } else {
            logView.findViewById<ShapeTextView>(R.id.tv_search_keyword).text = keyword
        }
        logView.findViewById<ShapeTextView>(R.id.tv_search_keyword).setOnClickListener {
            // The listener receives the untruncated keyword, not the text shown on the tag.
            if (null != onSearchKeywordClickListener) onSearchKeywordClickListener!!.onSearchKeywordClick(
                keyword
            )
        }
        logView.findViewById<ShapeTextView>(R.id.tv_search_keyword)
            .setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    // A long press on a new position consumes the event and redraws. A second long
                    // press on the same position returns false, so that event is not consumed.
                    if (position != longClickedPosition) {
                        longClickedPosition = position
                        notifyDataChanged()
                        return true
                    }
                    return false
                }
            })
        return logView
    }

    override fun onSelected(position: Int, view: View) {
        onItemClicked(position, view)
    }

    override fun unSelected(position: Int, view: View) {
        onItemClicked(position, view)
    }

    private fun onItemClicked(position: Int, v: View) {
    }
}
