/*
 * Binds GoodsThemeEntity entries to item_goods_theme cards in a load-more list of themed
 * activities and hands taps back through onGoodsThemeClickListener. Each bind loads the picture
 * with rounded corners, then sets the activity name and description.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsThemeEntity
import com.mq.kiddo.partner.util.GlideImageLoader

/**
 * 主题活动列表
 */
class GoodsThemeAdapter(data: MutableList<GoodsThemeEntity>) :
    BaseQuickAdapter<GoodsThemeEntity, BaseViewHolder>(R.layout.item_goods_theme, data),
    LoadMoreModule {
    /**
     * 主题活动-item-监听器
     */
    var onGoodsThemeClickListener: OnGoodsThemeClickListener?=null
    override fun convert(holder: BaseViewHolder, item: GoodsThemeEntity) {
        // Radius 4 with the flags true, true, false, false and bg_default_theme as the fallback;
        // GoodsAdapter's tag image passes a different flag pattern to the same loader.
        GlideImageLoader.displayImageRoundCorner(
            context,
            item.pictureUrl,
            holder.getView(R.id.iv_theme),
            4,
            true,
            true,
            false,
            false,
            R.drawable.bg_default_theme
        )
        holder.setText(R.id.tv_title,item.activityName)
        holder.setText(R.id.tv_desc,item.description)
        // The listener is read at tap time, so assigning it after binding still takes effect, and
        // while it is null taps do nothing.
        holder.getView<ConstraintLayout>(R.id.layout_item).setOnClickListener{
            onGoodsThemeClickListener?.onGoodsThemeClick(item)
        }
    }

    /**
     * 主题活动-点击监听器
     */
    interface OnGoodsThemeClickListener {
        fun onGoodsThemeClick(item:GoodsThemeEntity)
    }
}
