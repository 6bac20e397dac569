/*
 * Shows a paged list of after-sale order items, optionally filtered by a buyer id passed in the
 * intent. loadData builds the query map and calls the view model, whose refundListResult LiveData
 * feeds loadSuccess; convertView then binds each row. The eyeOpen flag is shared between the
 * toolbar menu and convertView: toggling it rebinds every row, masking or revealing the nickname
 * and both commission amounts. The pay price and product price are never masked.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseListVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.RefundListBean
import com.mq.kiddo.partner.ui.main.manage.viewmodel.RefundListViewModel
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.DateUtils
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.hidePhone

/**
 * @description：售后中订单列表页
 */
class RefundListActivity :
    BaseListVMActivity<RefundListBean, RefundListViewModel>() {

    /**
     * Read on every bind; true shows the real nickname and commissions, false shows "****" in
     * their place.
     */
    var eyeOpen = true

    companion object {
        /**
         * The id is stored under "CLIENT_ID", which loadData reads as the buyerId filter.
         */
        fun open(context: Context, id: String) {
            var intent = Intent(context, RefundListActivity::class.java)
            intent.putExtra("CLIENT_ID", id)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        super.initView()
        setToolbarTitle("售后中订单")

        mViewModel.refundListResult.observe(this) {
            loadSuccess(it)
        }
        setOnItemClickListener { _, _, position ->
            showToast(mDatas[position].orderId)
        }

        //menu：切换金额和昵称的显示/隐藏
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            // The flag is flipped first, then notifyDataSetChanged rebinds the visible rows so
            // convertView applies the new masking state.
            eyeOpen = !eyeOpen
            mAdapter.notifyDataSetChanged()
            return@setOnMenuItemClickListener true
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Supplies the menu items whose clicks the toolbar listener set in initView handles.
        menuInflater.inflate(R.menu.toolbar_menu_msg_center, menu)
        return true
    }

    override fun viewModelClass() = RefundListViewModel::class.java

    override fun setEmptyView(): View {
        return View.inflate(this, R.layout.empty_order_list, null)
    }

    override fun setItemLayoutId() = R.layout.item_refund_list

    override fun loadData() {
        var argMap = hashMapOf<String, Any?>()
        argMap["refundStatus"] = 1
        // Post-increment sends the current page and then advances it: if mCurrentPage is 1, the
        // request asks for page 1 and the next call asks for page 2.
        argMap["currentPage"] = mCurrentPage++
        argMap["pageSize"] = mPageSize

        // A missing extra becomes an empty string, so the String cast below cannot fail.
        if (intent.getStringExtra("CLIENT_ID") == null) {
            argMap["buyerId"] = ""
        } else {
            argMap["buyerId"] = intent.getStringExtra("CLIENT_ID")
        }
        // An empty id, whether missing or passed as "", drops the buyerId key, so the request is
        // sent unfiltered.
        if ((argMap["buyerId"] as String).isEmpty()){
            argMap.remove("buyerId")
        }
        mViewModel.queryRefundSubOrders(argMap)

    }

    override fun convertView(helper: BaseViewHolder, item: RefundListBean) {

        // 订单商品
        var goodContainer = helper.getView<LinearLayout>(R.id.ll_good_container)
        // The goods container is rebuilt on every bind.
        setUpGoods(goodContainer, item)

        //退款状态
        var tvRefundResult = helper.getView<TextView>(R.id.tv_refund_result)

        tvRefundResult.setOnClickListener {
            // Passes this row's refundOrderId under the extra key "id".
            startActivity(Intent(this, RefundReasonActivity::class.java).putExtra("id", item?.refundOrderId))
        }

        //订单时间
        helper.setText(R.id.tv_time, DateUtils.getDateToString(item?.gmtCreate ?: 0, "yyyy-MM-dd HH:mm:ss"))


        //昵称
        if (eyeOpen) {
            // A null nickname counts as length 0. A name longer than 10 characters is cut to its
            // first 10 plus "...", so a 12-character name shows 10 characters followed by "...".
            val length = item?.userInfo?.nickName?.length ?: 0
            if (length > 10) {
                helper.setText(
                    R.id.tv_nick,
                    (item?.userInfo?.nickName?.substring(0, 10) + "...")
                )
            } else {
                helper.setText(R.id.tv_nick, item?.userInfo?.nickName)
            }

        } else {
            helper.setText(R.id.tv_nick, "****")
        }

        //手机号
        helper?.setText(R.id.tv_phone, item?.userInfo?.mobile?.let { hidePhone(it) })

        //展示一下订单号
        helper.setText(R.id.tv_order_code, item?.orderId)

        //创客等级

        when (item?.userInfo?.gradeCode) {
            // gradeCode values 1, 2 and 3 each select their own badge background; any other value,
            // including null, falls through to the else branch.
            1 -> {
                helper.setBackgroundResource(
                    R.id.tv_member_level,
                    R.drawable.shape_kc_order_center
                )
            }
            2 -> {
                helper.setBackgroundResource(
                    R.id.tv_member_level,
                    R.drawable.shape_kb_order_center
                )
            }
            3 -> {
                helper.setBackgroundResource(
                    R.id.tv_member_level,
                    R.drawable.shape_ka_order_center
                )
            }
            else -> {
                helper.setBackgroundResource(
                    R.id.tv_member_level,
                    R.drawable.shape_kd_order_center
                )
            }
        }
        helper.setText(R.id.tv_member_level, item?.userInfo?.agentName)


        //支付金额
        val tvTotalMoney = helper.getView<TextView>(R.id.tv_total_money)
        // The text must be cleared before the appends because rows are recycled; otherwise the new
        // amount would be added after the previous item's text.
        tvTotalMoney.text = ""
        tvTotalMoney.append(LightSpanString.getTextSizeString("¥", 10f)) //小字号的人民币符号
        tvTotalMoney.append(AmountConvertUtils.amountConversionFormat(item?.distSubOrderExtension?.payPrice?:0.0).toString())

        //预估佣金合计
        val tvMonthLabel = helper.getView<TextView>(R.id.tv_yuangong_commission)
        // Assigning the flags replaces every paint flag with anti-aliasing alone, clearing any
        // others left on a recycled view.
        tvMonthLabel.paint.flags = Paint.ANTI_ALIAS_FLAG
        val promotionCommission = item?.promotionCommission
        // This uses the same view id as tvMonthLabel, so both variables point to the same
        // TextView.
        val tvMonth = helper.getView<TextView>(R.id.tv_yuangong_commission)

        // Rows are recycled, so the label and value are explicitly shown again when a commission
        // exists and hidden together when it is null.
        if (promotionCommission != null) {
            helper.setGone(R.id.tv_yuangong_commission,false)
            helper.setGone(R.id.tv_label_month_fan,false)
            helper.setText(R.id.tv_label_month_fan,"预估佣金合计")
            if (eyeOpen) {
                tvMonth.text = ""
                tvMonth.append(LightSpanString.getTextSizeString("¥", 10f)) //小字号的人民币符号
                tvMonth.append(AmountConvertUtils.amountConversionFormat(promotionCommission.toDouble()).toString())

            } else {
                tvMonth.text = "****"
            }

        } else {
            helper.setGone(R.id.tv_yuangong_commission,true)
            helper.setGone(R.id.tv_label_month_fan,true)
        }

        //预估佣金补贴
        val tvYear = helper.getView<TextView>(R.id.tv_li_price)
        tvYear.paint.flags = Paint.ANTI_ALIAS_FLAG

        // Follows the same show/hide and masking rule as the promotion commission, applied to
        // kCommission and its label.
        if (item?.kCommission != null ) {
            helper.setGone(R.id.tv_li_price,false)
            helper.setGone(R.id.tv_price_level_label,false)
            helper.setText(R.id.tv_price_level_label,"预估佣金补贴")
            if (eyeOpen) {
                tvYear.text = ""
                tvYear.append(LightSpanString.getTextSizeString("¥", 10f)) //小字号的人民币符号
                tvYear.append(AmountConvertUtils.amountConversionFormat(item?.kCommission!!.toDouble()).toString())

            } else {
                tvYear.text = "****"
            }

        } else {
            helper.setGone(R.id.tv_li_price,true)
            helper.setGone(R.id.tv_price_level_label,true)
        }
    }

    /**
     * 设置订单项组合
     */
    private fun setUpGoods(llGoodContainer: LinearLayout?, item: RefundListBean?) {
        // Clearing first keeps a recycled container from piling up old goods views; exactly one
        // goods view is added for each item.
        llGoodContainer?.removeAllViews()

        // The parent is passed only so the inflater can resolve layout params; attachToRoot is
        // false because the view is added below with its own params.
        val view = LayoutInflater.from(this).inflate(R.layout.item_order_list_good, llGoodContainer, false)
        val goodImg = view.findViewById<ImageView>(R.id.img_good)
        val goodName = view.findViewById<TextView>(R.id.tv_good_name)
        val goodNum = view.findViewById<TextView>(R.id.tv_num)
        val goodPrice = view.findViewById<TextView>(R.id.tv_good_price)
        Glide.with(this).load(item?.resources).into(goodImg)
        goodName.text = item?.itemName
        goodNum.text = "x " + item?.amount
        goodPrice.text = ""
        goodPrice.append(LightSpanString.getTextSizeString("¥", 10f)) //小字号的人民币符号
        goodPrice.append(AmountConvertUtils.amountConversionFormat(item?.distSubOrderExtension?.price?:0.0).toString())

        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Converts the 10dp gap between goods views into pixels for the bottom margin.
        layoutParams.bottomMargin = AppUtils.dp2px(this, 10f)

        llGoodContainer?.addView(view, layoutParams)
    }
}
