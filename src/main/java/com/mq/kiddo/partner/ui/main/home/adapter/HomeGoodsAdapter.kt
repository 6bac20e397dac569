/*
 * Binds one GoodsEntity to an item_home_goods card in a horizontal row. It sets margins by
 * position, loads the cover from the first resourceDTOS path and an optional promotion tag, and
 * fills the name, presale badge, price and an earnings or details label. Taps go to a nullable
 * shared listener, so with none set they do nothing.
 */
package com.mq.kiddo.partner.ui.main.home.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.TextFormat
import com.mq.kiddo.partner.widget.ImageTextView

class HomeGoodsAdapter(items: MutableList<GoodsEntity>, private var onHomeGoodItemClickListener: OnHomeGoodItemClickListener? = null) : BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_home_goods, items) {

    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
        val layoutParams: RecyclerView.LayoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // With three items, positions 0 and 1 take this branch and get only the 10dp left margin,
        // while position 2 falls to the else branch.
        if (holder.layoutPosition < data.size - 1) {
            layoutParams.leftMargin = AppUtils.dp2px(context, 10F)
        }
        // 最后一项额外加右边距
        else {
            layoutParams.leftMargin = AppUtils.dp2px(context, 10F)
            layoutParams.rightMargin = AppUtils.dp2px(context, 10F)
        }

        holder.itemView.layoutParams = layoutParams
        GlideImageLoader.displayCenterRoundCornerImage(context, item.resourceDTOS[0].path, 6, holder.getView(R.id.iv_src))

        holder.setText(R.id.tv_good_name, item.itemName)
        if (item.isNew) {
            (holder.getView(R.id.tv_good_name) as ImageTextView).insertDrawable(R.drawable.ic_newly_tab)
        }
        (holder.getView(R.id.tv_presale_status) as TextView).visibility = if (item.isPresale == "1") View.VISIBLE else View.GONE

        // Both prices are divided by 100 before two-decimal formatting. A memberPrice of zero or
        // less falls back to retailPrice.
        if (item.memberPrice > 0) {
            holder.setText(R.id.tv_good_price, "￥" + TextFormat.formatDoubleTwoDecimal(item.memberPrice.div(100)))
        } else {
            holder.setText(R.id.tv_good_price, "￥" + TextFormat.formatDoubleTwoDecimal(item.retailPrice.div(100)))
        }

        val tvEarn = holder.getView(R.id.tv_earn) as TextView
        // The profit amount shows only when KiddolApp.isKaMember() is true and the item's maximum
        // subsidy is positive. Otherwise the label shows the details text.
        if (KiddolApp.isKaMember() && item.maxProfitSubsidizePrice > 0) {
            tvEarn.text = "最高可得K金" + TextFormat.formatDoubleTwoDecimal(item.maxProfitSubsidizePrice.div(100))
        } else {
            tvEarn.text = "查看详情"
        }

        // TextUtils.isEmpty is true for null as well as for an empty string, so either one hides
        // the tag view.
        if (!TextUtils.isEmpty(item.tagUrl)) {
            GlideImageLoader.displayImageRoundCorner(
                context, item.tagUrl, holder.getView(R.id.iv_promotion_tag), 6,
                true, false, false, true
            )
            (holder.getView(R.id.iv_promotion_tag) as ImageView).visibility = View.VISIBLE
        } else {
            (holder.getView(R.id.iv_promotion_tag) as ImageView).visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            onHomeGoodItemClickListener?.onHomeGoodItemClick(item)
        }

        // The label is a second tap target that fires the same item-click callback as the whole
        // card.
        holder.getView<TextView>(R.id.tv_earn).setOnClickListener {
            onHomeGoodItemClickListener?.onHomeGoodItemClick(item)
        }
    }

}
