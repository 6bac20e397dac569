/*
 * Shows a list of featured goods groups, where each row holds its own horizontal list built by
 * FeaturedSingleAdapter. Every row gets a 15dp left margin, and only the last row also gets a 15dp
 * right margin. A tap on any cover inside a row's nested list goes up through
 * onFeaturedItemClickListener. It carries the whole group's goods, not the single good that was
 * tapped.
 */
package com.mq.kiddo.partner.ui.goods.featured

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsFeaturedEntity
import com.mq.kiddo.partner.util.AppUtils

class FeaturedAdapter(data: List<GoodsFeaturedEntity>) :
    BaseQuickAdapter<GoodsFeaturedEntity, BaseViewHolder>(R.layout.item_featured, data.toMutableList()) {

    interface OnFeaturedItemClickListener {
        fun onFeaturedItemClick(items: List<GoodsEntity>)
    }

    var onFeaturedItemClickListener: OnFeaturedItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: GoodsFeaturedEntity) {
        val params = holder.getView<LinearLayout>(R.id.ll_container).layoutParams as RecyclerView.LayoutParams
        // With three groups, positions 0 and 1 take this branch and get a right margin of 0.
        // Position 2 takes the else branch and gets a 15dp right margin.
        if (holder.layoutPosition < data.size - 1) {
            params.leftMargin = AppUtils.dp2px(context, 15f)
            params.rightMargin = AppUtils.dp2px(context, 0f)
        } else {
            params.leftMargin = AppUtils.dp2px(context, 15f)
            params.rightMargin = AppUtils.dp2px(context, 15f)
        }
        // Assigning the params back makes the view apply the changed margins.
        holder.getView<LinearLayout>(R.id.ll_container).layoutParams = params

        val rv = holder.getView<RecyclerView>(R.id.rv_single)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // A new nested adapter is built on every bind, so a recycled row never keeps the previous
        // group's goods.
        val featuredSingleAdapter = FeaturedSingleAdapter(item.itemDTOS)
        featuredSingleAdapter.onSingleItemClickListener = object : FeaturedSingleAdapter.OnSingleItemClickListener {
            override fun onSingleItemClick() {
                // With no listener set, the tap is ignored.
                if (onFeaturedItemClickListener != null) {
                    onFeaturedItemClickListener?.onFeaturedItemClick(item.itemDTOS)
                }
            }
        }
        rv.adapter = featuredSingleAdapter
    }
}
