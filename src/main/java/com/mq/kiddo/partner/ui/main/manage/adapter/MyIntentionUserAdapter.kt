/*
 * Binds each intention-user entity to one list row, showing the avatar as a circle, the nickname,
 * the mobile passed through TextFormat.mobileHideFour, the formatted registration time, and a tag
 * shown only when the user has bought. A long press on the row copies the number to the clipboard
 * and shows a toast. LoadMoreModule lets the list page in more rows.
 */
package com.mq.kiddo.partner.ui.main.manage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.IntentionUserEntity
import com.mq.kiddo.partner.util.DateUtils
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.TextFormat
import com.mq.kiddo.partner.util.ToastUtil

/**
 * 我的意向用户
 */
class MyIntentionUserAdapter(datas:MutableList<IntentionUserEntity>) : BaseQuickAdapter<IntentionUserEntity, BaseViewHolder>(R.layout.item_my_intention_user,datas),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: IntentionUserEntity) {
        GlideImageLoader.displayCircleImg(context,item.headPicUrl,holder.getView<ImageView>(R.id.iv_head))
        holder.setText(R.id.tv_nick_name,item.nickname)
        holder.setText(R.id.tv_phone, TextFormat.mobileHideFour(item.mobile))
        holder.setText(R.id.tv_create_time,"注册时间：${DateUtils.getDateToString(item.gmtCreate,"yyyy.MM.dd HH:mm")}")
        // GONE rather than INVISIBLE, so rows without a purchase leave no blank space for the tag.
        holder.getView<TextView>(R.id.tv_bug_tag).visibility=if(item.hadBuy )View.VISIBLE else View.GONE
        // 长按复制手机号
        holder.getView<LinearLayout>(R.id.layout_item_my_intention_user).setOnLongClickListener {
            // Copies the raw item.mobile, not the text shown in tv_phone.
            context.copyTextIntoClipboard(item.mobile)
            ToastUtil.showShortToast("复制成功")
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }
}
