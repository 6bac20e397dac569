/*
 * Lists orders of one status, given by the "status" extra, one page at a time on the
 * BaseListVMActivity list. loadData asks the view model for the next page, and orderListResult and
 * showError feed loadSuccess and loadFail. Status 5 has no list here: it forwards to the refund
 * list and closes. statusName maps the same codes both for the title and for each row's status.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseListVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.OrderListBean
import com.mq.kiddo.partner.ui.main.manage.viewmodel.OrderListViewModel
import com.mq.kiddo.partner.util.DateUtils

/**
 * 按状态查看订单（管理页的待付款/已关闭/待发货/售后入口），extra "status" 为订单状态
 */
class OrderListActivity : BaseListVMActivity<OrderListBean, OrderListViewModel>() {

    /**
     * Lazy, because the intent is only readable once the activity exists. A missing extra gives 0,
     * shown as "待付款".
     */
    private val status by lazy { intent.getIntExtra("status", 0) }

    override fun viewModelClass() = OrderListViewModel::class.java

    override fun setItemLayoutId() = R.layout.item_order_list

    override fun setEmptyView(): View = View.inflate(this, R.layout.empty_order_list, null)

    override fun initView() {
        super.initView()
        setToolbarTitle(statusName(status))
        mViewModel.orderListResult.observe(this) { loadSuccess(it) }
        // Only a true value counts as a failure.
        mViewModel.showError.observe(this) { if (it) loadFail(null) }
        setOnItemClickListener { _, _, position ->
            OrderDetailActivity.jumpToActivity(this, mDatas[position].orderId)
        }
    }

    /**
     * Each call requests the next page.
     */
    override fun loadData() {
        // 售后 (status 5) has a list of its own: the after-sale orders
        if (status == 5) {
            RefundListActivity.open(this, "")
            finish()
            return
        }
        val map = HashMap<String, Any>()
        map["orderStatus"] = status
        // Sends the current page and then advances it, so the next call asks for the following
        // page.
        map["currentPage"] = mCurrentPage++
        map["pageSize"] = mPageSize
        mViewModel.queryOrderList(map)
    }

    /**
     * Amounts go through amountConversionFormat. A missing order extension or sub-order extension
     * shows 0.0 formatted.
     */
    override fun convertView(holder: BaseViewHolder, item: OrderListBean) {
        holder.setText(R.id.tv_order_time, DateUtils.getDateToString(item.gmtCreate, "yyyy-MM-dd HH:mm:ss"))
        holder.setText(R.id.tv_order_status, statusName(item.orderStatus))
        holder.setText(R.id.tv_order_id, item.orderId)
        holder.setText(R.id.tv_nick, item.userInfo?.nickName)
        holder.setText(R.id.tv_pay_price, "¥" + AmountConvertUtils.amountConversionFormat(item.distOrderExtension?.payPrice ?: 0.0))
        holder.setText(R.id.tv_commission, "¥" + AmountConvertUtils.amountConversionFormat(item.commission))
        val goods = holder.getView<LinearLayout>(R.id.ll_good_container)
        // Rows are recycled, so the old goods views are removed before the current order's
        // sub-orders are added.
        goods.removeAllViews()
        item.distSubOrderList?.forEach {
            val view = LayoutInflater.from(this).inflate(R.layout.item_order_list_good, goods, false)
            Glide.with(this).load(it.resources).into(view.findViewById<ImageView>(R.id.iv_good_cover))
            view.findViewById<TextView>(R.id.tv_good_name).text = it.itemName
            view.findViewById<TextView>(R.id.tv_num).text = "x ${it.amount}"
            view.findViewById<TextView>(R.id.tv_price).text =
                "¥" + AmountConvertUtils.amountConversionFormat(it.distSubOrderExtension?.price ?: 0.0)
            goods.addView(view)
        }
    }

    /**
     * Unknown codes give an empty string, so the title or status label shows blank.
     */
    private fun statusName(status: Int) = when (status) {
        0 -> "待付款"
        1 -> "待发货"
        2 -> "已发货"
        3 -> "已完成"
        4 -> "已关闭"
        5 -> "售后"
        else -> ""
    }
}
