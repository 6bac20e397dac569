/*
 * Each recommendation card shows a banner image that reports its type and typeValue when tapped.
 * The card also hosts a nested horizontal HomeGoodsAdapter over the card's itemDTOS list.
 */
package com.mq.kiddo.partner.ui.main.home

import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.HomeRecommendEntity
import com.mq.kiddo.partner.util.AppUtils

class HomeRecommendAdapter : BaseQuickAdapter<HomeRecommendEntity, BaseViewHolder>(R.layout.item_home_recommend, null) {

    /**
     * This listener is read at bind time and handed to each nested adapter, so it must be set
     * before cards are bound. Later changes don't reach nested adapters that were already created.
     */
    var onHomeGoodItemClickListener: OnHomeGoodItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: HomeRecommendEntity) {
        GlideImageLoader.displayCenterRoundCornerImage(
            context, item.recommendUrl,
            AppUtils.dp2px(context, 15f), holder.getView(R.id.iv_recommend)
        )
        holder.getView<ImageView>(R.id.iv_recommend).setOnClickListener {
            onHomeGoodItemClickListener?.onHomeRecommendItemClick(
                item.type,
                item.typeValue
            )
        }
        val recyclerView = holder.getView<RecyclerView>(R.id.rv_recommend_goods)
        // A horizontal layout manager that reports it cannot scroll vertically.
        recyclerView.layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // A new nested adapter is built on every bind, passing the current listener.
        recyclerView.adapter = HomeGoodsAdapter(item.itemDTOS, onHomeGoodItemClickListener)
    }
}
