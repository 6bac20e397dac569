/*
 * Binds goods entries to two-column cards in a list that supports load-more. When titleRadio is
 * "1", it shows the title with an optional new badge. It rebuilds the selling price as spans with
 * an 11-size currency sign and decimals, and fills a struck-through mark price whose visibility
 * depends on isMarkPrice. Otherwise the title and price block are hidden. It then loads the first
 * resource's image and an optional tag logo.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat
import com.mq.kiddo.partner.widget.ImageTextView
import com.mq.kiddo.partner.widget.RadiusImageView

class DynamicTwoLinesAdapter(data: MutableList<GoodsEntity>) :
    BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_home_double_line, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {

        if ("1" == item.titleRadio) {
            // The title view ID comes from the common module's R class, not this module's.
            holder.getView<TextView>(com.mq.kiddo.common.R.id.tv_title).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.layout_price).visibility =
                View.VISIBLE
            holder.setText(com.mq.kiddo.common.R.id.tv_title, item.itemName)

            if (item.isNew) {
                holder.getView<ImageTextView>(com.mq.kiddo.common.R.id.tv_title).insertDrawable(
                    R.drawable.ic_newly_tab
                )
            }

            var priceValue = TextFormat.formatDoubleMaxTwoDecimal(item.retailPrice / 100.0)

            // memberPrice replaces retailPrice only when it is positive.
            if (item.memberPrice > 0) {
                priceValue =
                    TextFormat.formatDoubleMaxTwoDecimal(item.memberPrice / 100.0)
            }

            // "99.9" splits into "99" and "9": the integer part keeps the normal size, while ￥ and
            // ".9" are drawn at size 11. A value with no dot gives no decimal span.
            val price: List<String> = priceValue.split(".")
            val priceTv = holder.getView<TextView>(R.id.tv_price_real)
            // Clearing before appending stops a recycled view from keeping the previous item's
            // price.
            priceTv.text = ""
            priceTv.append(LightSpanString.getTextSizeString("￥", 11f))
            priceTv.append(price[0])
            if (price.size > 1) {
                priceTv.append(LightSpanString.getTextSizeString("." + price[1], 11f))
            }

            // INVISIBLE rather than GONE keeps the mark price's space, so prices line up across
            // cards.
            if ("1" == item.markPriceRadio) {
                if ("1" == item.isMarkPrice) {
                    holder.getView<TextView>(R.id.tv_price_pre).visibility = View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.tv_price_pre).visibility = View.INVISIBLE
                }
                val priceLine = holder.getView<TextView>(R.id.tv_price_pre)
                // OR keeps the existing paint flags and adds strike-through.
                priceLine.paintFlags = priceLine.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                priceLine.text = ""
                priceLine.append(LightSpanString.getTextSizeString("￥", 7f))
                priceLine.append(TextFormat.formatDoubleMaxTwoDecimal(item.markPrice / 100.0))
            } else {
                holder.getView<TextView>(R.id.tv_price_pre).visibility = View.INVISIBLE
            }

        } else {
            holder.getView<TextView>(com.mq.kiddo.common.R.id.tv_title).visibility = View.GONE
            holder.getView<LinearLayout>(R.id.layout_price).visibility = View.GONE
        }

        // Only the first resource is read, and its image is loaded only when its path is not
        // empty.
        val path = item.resourceDTOS[0].path
        if (path.isNotEmpty()) {
            GlideImageLoader.displayImage(context, path, holder.getView<ImageView>(R.id.img))
        }
        // A null or empty tagUrl hides the logo.
        if (!TextUtils.isEmpty(item.tagUrl)) {
            GlideImageLoader.displayImage(
                context,
                item.tagUrl,
                holder.getView<ImageView>(R.id.img_logo)
            )
            holder.getView<RadiusImageView>(R.id.img_logo).visibility = View.VISIBLE
        } else {
            holder.getView<RadiusImageView>(R.id.img_logo).visibility = View.GONE
        }
    }
}
