/*
 * Binds client entries into item_my_client rows for a load-more list, truncating names, masking
 * the mobile number and showing purchase and invite counts. Row taps and the detail button both go
 * to onClientClickListener, which the host sets. A long press on the number copies it to the
 * clipboard unmasked.
 */
package com.mq.kiddo.partner.ui.main.manage.adapter

import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.ClientEntity
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat
import com.mq.kiddo.partner.util.ToastUtil

class MyClientAdapter : BaseQuickAdapter<ClientEntity, BaseViewHolder>, LoadMoreModule {

    var onClientClickListener: OnClientClickListener? = null

    constructor(datas: MutableList<ClientEntity>) : super(R.layout.item_my_client, datas)

    override fun convert(holder: BaseViewHolder, item: ClientEntity) {

        GlideImageLoader.displayCircleImg(context, item.headUrl, holder.getView(R.id.iv_head))

        // Nicknames longer than six characters show their first six plus "...", so an
        // eight-character name shows six characters and the ellipsis.
        if (!TextUtils.isEmpty(item.nickname) && item.nickname.length > 6) {
            holder.setText(R.id.tv_nikeName, "${item.nickname.subSequence(0, 6)}...")
        } else {
            holder.setText(R.id.tv_nikeName, item.nickname)
        }

        // A real name is shown in parentheses and cut to four characters plus "..." when it is
        // longer. An empty real name clears the text so recycled rows hold no stale name.
        if (!TextUtils.isEmpty(item.realName)) {
            if (item.realName.length > 4) {
                holder.setText(R.id.tv_real_name, "(${item.realName.subSequence(0, 4)}...)")
            } else {
                holder.setText(R.id.tv_real_name, "(${item.realName})")
            }
        } else {
            holder.setText(R.id.tv_real_name,"")
        }

        // Characters 4 to 7 are replaced by asterisks, so an 11-digit number keeps its first three
        // and last four digits. Numbers shorter than eight characters are shown as they are.
        if (item.mobile.length >= 8) {
            val mobile = "${item.mobile.substring(0, 3)}****${item.mobile.substring(7, item.mobile.length)}"
            holder.setText(R.id.tv_mobile, mobile)
        } else {
            holder.setText(R.id.tv_mobile, item.mobile)
        }

        holder.getView<TextView>(R.id.tv_mobile).setOnLongClickListener {
            // The full item.mobile is copied, not the masked text shown in the row.
            context.copyTextIntoClipboard(item.mobile)
            ToastUtil.showShortToast("复制成功")
            true
        }

        // Grade code "3" gets the yellow_800 level text color, and every other code gets white.
        holder.getView<TextView>(R.id.tv_lv).setTextColor(ContextCompat.getColor(context, if(item.gradeCode == "3") R.color.yellow_800 else R.color.white))
        holder.setText(R.id.tv_lv, item.agentName)
        holder.setText(R.id.tv_boy_count, item.allQuantity.toString())
        holder.getView<TextView>(R.id.tv_boy_amount).apply {
            text = ""
            this.append(LightSpanString.getTextSizeString("￥", 10f)) //字体小一些
            // allConsumeAmount is divided by 100.0 before formatting, so 12345 is shown after the
            // smaller ￥ sign as 123.45.
            this.append(TextFormat.formatDoubleTwoDecimal(item.allConsumeAmount.div(100.0)))
        }
        // A null or empty last consume time shows the not-yet-consumed text instead.
        holder.setText(R.id.tv_last_boy_time, "最近消费时间：${item.lastConsumeTime.takeIf { !it.isNullOrEmpty() } ?: "暂未消费"}")
        holder.getView<TextView>(R.id.tv_invite_seniorCount).text = "${item.inviteInfo.seniorCount}"
        holder.getView<TextView>(R.id.tv_invite_intermediateCount).text = "${item.inviteInfo.intermediateCount}"
        holder.getView<TextView>(R.id.tv_invite_primaryCount).text = "${item.inviteInfo.primaryCount}"


        holder.getView<LinearLayout>(R.id.layout_item).setOnClickListener { onClientClickListener?.onClientClick(item) }
        holder.getView<TextView>(R.id.tv_to_detail).setOnClickListener { onClientClickListener?.onClientDetailClick(item) }
    }

    interface OnClientClickListener {
        fun onClientClick(item: ClientEntity)
        fun onClientDetailClick(item: ClientEntity)
    }
}
