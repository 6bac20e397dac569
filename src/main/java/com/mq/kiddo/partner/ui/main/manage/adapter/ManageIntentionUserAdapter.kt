/*
 * Binds intention-user entries into item_manage_intention_user rows for a BaseQuickAdapter list
 * with load-more support. Each row shows a circular avatar, the nickname, the mobile passed
 * through TextFormat.mobileHideFour, and a tag shown only for users with hadBuy.
 */
package com.mq.kiddo.partner.ui.main.manage.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.IntentionUserEntity
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.TextFormat

class ManageIntentionUserAdapter : BaseQuickAdapter<IntentionUserEntity, BaseViewHolder>, LoadMoreModule {
    constructor(datas: MutableList<IntentionUserEntity>) : super(R.layout.item_manage_intention_user, datas)

    override fun convert(holder: BaseViewHolder, item: IntentionUserEntity) {
        GlideImageLoader.displayCircleImg(context, item.headPicUrl, holder.getView(R.id.iv_head))
        holder.setText(R.id.tv_nikeName, item.nickname)
        holder.setText(R.id.tv_mobile, TextFormat.mobileHideFour(item.mobile))
        // Both visibilities are set explicitly so that a recycled row never keeps the tag from an
        // earlier item.
        holder.getView<TextView>(R.id.tv_bug_tag).visibility = if(item.hadBuy) View.VISIBLE else View.GONE
    }
}
