/*
 * Binds each GoodsEntity into an item_home_goods card in a horizontal goods row, showing its
 * image, name, price and "earn" amount. Margins are set so that the last card also gets a
 * right-hand gap. Taps on the card and taps on the earn label go to the optional
 * OnHomeGoodItemClickListener, as item clicks and share clicks.
 */
package com.mq.kiddo.partner.ui.main.home

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat

class HomeGoodsAdapter(
    items: MutableList<GoodsEntity>,
    private var onHomeGoodItemClickListener: OnHomeGoodItemClickListener? = null
) : BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_home_goods, items) {

    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {

        val layoutParams: RecyclerView.LayoutParams =
            holder.itemView.layoutParams as RecyclerView.LayoutParams
        // Every card gets a 10dp left margin. Only the last position (index data.size - 1) also
        // gets a 10dp right margin, which closes off the end of the row.
        if (holder.layoutPosition < (data.size - 1)) {
            layoutParams.leftMargin = AppUtils.dp2px(context, 10f)
        } else {
            layoutParams.leftMargin = AppUtils.dp2px(context, 10f)
            layoutParams.rightMargin = AppUtils.dp2px(context, 10f)
        }
        holder.itemView.layoutParams = layoutParams

        // Only the first resource's path is loaded as the thumbnail, with 2dp rounded corners.
        GlideImageLoader.displayCenterRoundCornerImage(
            context,
            item.resourceDTOS[0].path,
            AppUtils.dp2px(context, 2f),
            holder.getView(R.id.iv_good_icon)
        )
        holder.setText(R.id.tv_good_name, item.itemName)
        // The member price is used when it is positive, otherwise the retail price. Either value
        // is divided by 100 before two-decimal formatting, so 12900 shows as ￥129.00.
        if (item.memberPrice > 0) {
            holder.setText(
                R.id.tv_good_price,
                "￥" + TextFormat.formatDoubleTwoDecimal(item.memberPrice / 100)
            )
        } else {
            holder.setText(
                R.id.tv_good_price,
                "￥" + TextFormat.formatDoubleTwoDecimal(item.retailPrice / 100)
            )
        }
        val tvEarn = holder.getView<TextView>(R.id.tv_earn)
        // The text is cleared first because holders are reused, and appending onto the old text
        // would stack amounts from earlier bindings. The ￥ sign is appended as a span at size 9.
        tvEarn.text = ""
        tvEarn.append("最高赚")
        tvEarn.append(LightSpanString.getTextSizeString("￥", 9f))
        tvEarn.append(TextFormat.formatDoubleTwoDecimal(item.maxDifferenceMemberPrice / 100))

        holder.itemView.setOnClickListener {
            onHomeGoodItemClickListener?.onHomeGoodItemClick(item)
        }

        holder.getView<TextView>(R.id.tv_earn).setOnClickListener {
            onHomeGoodItemClickListener?.onHomeGoodItemShareClick(item)
        }
    }
}
