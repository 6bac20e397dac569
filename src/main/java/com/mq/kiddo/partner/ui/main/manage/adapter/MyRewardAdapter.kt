/*
 * Binds each reward entity to a reward card. The status code picks the card background, the state
 * label and the prefix word before the reward amount. The period, monthly sales and team total are
 * set for every status. Each amount text is rebuilt by clearing the TextView, then appending a
 * plain prefix, a resized "¥" span and the value divided by 100 and formatted through TextFormat.
 */
package com.mq.kiddo.partner.ui.main.manage.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.RewardEntity
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat

/**
 * 我的奖励
 */
class MyRewardAdapter(data: MutableList<RewardEntity>) :
    BaseQuickAdapter<RewardEntity, BaseViewHolder>(R.layout.item_my_reward, data) {
    override fun convert(holder: BaseViewHolder, item: RewardEntity) {
        holder.setText(R.id.tv_style, item.teamRewardName)

        var textView = holder.getView<TextView>(R.id.tv_reward)
        // Statuses other than "0", "1" and "2" match no branch, so this call leaves the
        // background, state label and reward text as they were.
        when (item.status) {
            "0" -> {
                holder.setBackgroundResource(R.id.layout_item, R.drawable.bg_my_reward_enable)
                holder.setText(R.id.tv_state, "统计中")
                 // Clearing is needed because rows are recycled and append would otherwise add to
                 // the previous item's text.
                 textView . text = ""
                textView.append("预计")
                // The symbol is a separate span at size 16f, so it can differ in size from the
                // number after it.
                textView.append(LightSpanString.getTextSizeString("¥", 16f))
                textView.append(TextFormat.formatDoubleTwoDecimal(item.rewardPayable / 100))
            }
            "1" -> {
                holder.setBackgroundResource(R.id.layout_item, R.drawable.bg_my_reward_enable)
                holder.setText(R.id.tv_state, "待结算")
                textView . text = ""
                textView.append("预计")
                textView.append(LightSpanString.getTextSizeString("¥", 16f))
                textView.append(TextFormat.formatDoubleTwoDecimal(item.rewardPayable / 100))
            }
            "2" -> {
                // Only the settled status uses the disable background and the prefix "获得" instead
                // of "预计".
                holder.setBackgroundResource(R.id.layout_item, R.drawable.bg_my_reward_disable)
                holder.setText(R.id.tv_state, "已结算")
                textView . text = ""
                textView.append("获得")
                textView.append(LightSpanString.getTextSizeString("¥", 16f))
                textView.append(TextFormat.formatDoubleTwoDecimal(item.rewardPayable / 100))
            }
        }

        holder.setText(R.id.tv_period, "统计周期：${item.statisticalPeriod}")
        var tvSaleAmount = holder.getView<TextView>(R.id.tv_sale_amount)
        // Cleared for the same reason as tv_reward, and here the symbol span uses size 9f.
        tvSaleAmount . text = ""
        tvSaleAmount.append("月销售额：")
        tvSaleAmount.append(LightSpanString.getTextSizeString("¥", 9f))
        tvSaleAmount.append(TextFormat.formatDoubleTwoDecimal(item.totalAmountMonth / 100))

        var teamAmount = holder.getView<TextView>(R.id.tv_team_amount)
        teamAmount . text = ""
        teamAmount.append("团队总额：")
        teamAmount.append(LightSpanString.getTextSizeString("¥", 9f))
        // Unlike the other amounts, the team total goes through the Wan variant of the formatter.
        teamAmount.append(TextFormat.formatDoubleTwoDecimalWan(item.totalAmount /100))
    }
}
