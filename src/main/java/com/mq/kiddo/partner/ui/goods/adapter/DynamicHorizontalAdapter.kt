/*
 * Binds goods entries to cards in a horizontal list. Margins depend on position: every card has a
 * left margin and the last card also has a right one. When titleRadio is "1", the title and the
 * price block are shown, and the selling and mark prices are rebuilt as spans with a smaller
 * currency sign and decimals. Otherwise both are hidden. The first resource's image and an
 * optional tag logo are loaded last.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat
import com.mq.kiddo.partner.widget.ImageTextView
import com.mq.kiddo.partner.widget.RadiusImageView

class DynamicHorizontalAdapter(data: MutableList<GoodsEntity>) :
    BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_home_horizontal, data) {
    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {

        val priceTv = holder.getView<TextView>(R.id.tv_price_original)
        // The plain prices set here are what the card holds before the titleRadio branch. Inside
        // that branch both price views are cleared and rebuilt.
        priceTv.paintFlags = priceTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.setText(
            R.id.tv_price_original,
            "￥" + TextFormat.formatDoubleTwoDecimal(item.markPrice / 100.0)
        );
        // The positive-member-price rule here matches the one used later for the spanned price.
        if (item.memberPrice > 0) {
            holder.setText(
                R.id.tv_price_saled,
                "￥" + TextFormat.formatDoubleTwoDecimal(item.memberPrice / 100.0)
            )
        } else {
            holder.setText(
                R.id.tv_price_saled,
                "￥" + TextFormat.formatDoubleTwoDecimal(item.retailPrice / 100.0)
            )
        }
        // Last item also gets a right margin
        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // With 5 items, positions 0–3 get 10dp left and 0 right, and position 4 gets 10dp on both
        // sides. Both margins are set in both branches because recycled views keep old values.
        if (holder.layoutPosition < (data.size - 1)) {
            params.leftMargin = AppUtils.dp2px(context, 10f)
            params.rightMargin = AppUtils.dp2px(context, 0f)
        } else {
            params.leftMargin = AppUtils.dp2px(context, 10f)
            params.rightMargin = AppUtils.dp2px(context, 10f)
        }
        // Assigning the params back makes the view lay out again with the new margins.
        holder.itemView.layoutParams = params
        if ("1" == item.titleRadio) {
            holder.getView<TextView>(R.id.tv_goods_title).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.layout_price).visibility = View.VISIBLE
            holder.setText(R.id.tv_goods_title, item.itemName)

            // The badge drawable is added only for new items.
            if (item.isNew) {
                holder.getView<ImageTextView>(R.id.tv_goods_title).insertDrawable(
                    R.drawable.ic_newly_tab
                )
            }

            var priceValue = TextFormat.formatDoubleMaxTwoDecimal(item.retailPrice / 100.0)

            if (item.memberPrice > 0) {
                priceValue =
                    TextFormat.formatDoubleMaxTwoDecimal(item.memberPrice / 100.0)
            }

            // "12.5" splits into "12" and "5" and is drawn as a small ￥, a normal-size 12, then a
            // small .5. A value with no dot gives one part and no decimal span.
            val price: List<String> = priceValue.split(".")
            val sizeStr = 9f
            val priceTv = holder.getView<TextView>(R.id.tv_price_saled)
            // The text is cleared first because append would otherwise add to the text of the
            // recycled view.
            priceTv.text = ""
            priceTv.append(LightSpanString.getTextSizeString("￥", sizeStr))
            priceTv.append(price[0])
            if (price.size > 1) {
                priceTv.append(LightSpanString.getTextSizeString("." + price[1], sizeStr))
            }

            // markPriceRadio decides whether the mark price is filled in. isMarkPrice only
            // switches between VISIBLE and INVISIBLE, so the space stays reserved and the row does
            // not shift.
            if ("1" == item.markPriceRadio) {
                if ("1" == item.isMarkPrice) {
                    holder.getView<TextView>(R.id.tv_price_original).visibility =
                        View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.tv_price_original).visibility =
                        View.INVISIBLE
                }
                val priceLine = holder.getView<TextView>(R.id.tv_price_original)
                priceLine.paintFlags = priceLine.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                priceLine.text = ""
                priceLine.append(LightSpanString.getTextSizeString("￥", 7f))
                priceLine.append(
                    TextFormat.formatDoubleMaxTwoDecimal(item.markPrice / 100.0)
                )
            } else {
                holder.getView<TextView>(R.id.tv_price_original).visibility =
                    View.INVISIBLE
            }

        } else {
            holder.getView<TextView>(R.id.tv_goods_title).visibility = View.GONE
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
