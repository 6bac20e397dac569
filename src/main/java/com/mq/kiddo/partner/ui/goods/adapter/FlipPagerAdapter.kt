/*
 * Shows one image per SubData entry, each loaded from its url. Touches are not turned into clicks:
 * every touch event on an image goes to onItemClickListener.onTouch, so the listener has to tell
 * taps from drags itself. The context and data are public vars, and replacing data needs a notify
 * call before the list shows the change.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.SubData
import com.mq.kiddo.partner.util.GlideImageLoader

class FlipPagerAdapter(
    context: Context,
    data: MutableList<SubData> = mutableListOf()
) : RecyclerView.Adapter<FlipPagerAdapter.FlipPagerViewHolder>() {
    var context: Context = context
    var data: MutableList<SubData> = data
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Despite the name, it receives raw touch events, not item clicks or positions.
     */
    interface OnItemClickListener {
        fun onTouch(event: MotionEvent)
    }

    class FlipPagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mFlipPager: ImageView = itemView.findViewById(R.id.iv_flip_pager)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlipPagerViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_flip_pager, parent, false)
        return FlipPagerViewHolder(view)
    }

    override fun onBindViewHolder(holder: FlipPagerViewHolder, position: Int) {
        GlideImageLoader.displayImage(context, data[position].url, holder.mFlipPager)
        // Forward every touch to the listener and consume it
        holder.mFlipPager.setOnTouchListener { _, event ->
            val listener = onItemClickListener
            if (null != listener) {
                listener.onTouch(event)
            }
            // Returning true consumes the event, so the ImageView's own touch and click handling
            // does not run.
            true
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
