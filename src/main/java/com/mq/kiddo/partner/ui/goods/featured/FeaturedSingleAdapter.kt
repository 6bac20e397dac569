/*
 * Shows the goods of one featured group as a horizontal run of cover images. Every cover tap
 * raises onSingleItemClick without saying which good was tapped, so the parent reports the whole
 * group.
 */
package com.mq.kiddo.partner.ui.goods.featured

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.util.GlideImageLoader

class FeaturedSingleAdapter(data: List<GoodsEntity>) :
    BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_featured_single, data.toMutableList()) {

    interface OnSingleItemClickListener {
        fun onSingleItemClick()
    }

    var onSingleItemClickListener: OnSingleItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
        // The plus icon is hidden at position 0 and shown at every later position.
        holder.getView<ImageView>(R.id.iv_plus).visibility = if (holder.layoutPosition == 0) View.GONE else View.VISIBLE
        // Expects at least one entry in resourceDTOS.
        GlideImageLoader.displayCenterRoundCornerImage(context, item.resourceDTOS[0].path, 5, holder.getView(R.id.iv_goods_cover))
        holder.getView<ImageView>(R.id.iv_goods_cover).setOnClickListener { v ->
            if (onSingleItemClickListener != null) {
                onSingleItemClickListener?.onSingleItemClick()
            }
        }
    }
}
