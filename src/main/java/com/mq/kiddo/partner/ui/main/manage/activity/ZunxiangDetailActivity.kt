/*
 * Lists paged account-flow entries for the card number passed in through start(). loadData sends
 * the page, page size and cardNo to the view model's cycleCardFlowList request. The LiveData of
 * the same name, observed in initView, hands each result to loadSuccess. Rows that carry an
 * orderId show a button that opens OrderDetailActivity for that order.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Context
import android.content.Intent
import android.view.View

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseListVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.AccountFlowConditionBean
import com.mq.kiddo.partner.ui.main.manage.viewmodel.BalanceDetailViewModel
import com.mq.kiddo.partner.util.DateUtils

class ZunxiangDetailActivity : BaseListVMActivity<AccountFlowConditionBean, BalanceDetailViewModel>() {

    private var cardNo = ""

    override fun viewModelClass(): Class<BalanceDetailViewModel> = BalanceDetailViewModel::class.java

    override fun initView() {
        super.initView()

        setToolbarTitle("明细")

        // A missing extra becomes an empty string, which is still sent as cardNo in every request.
        cardNo = intent.getStringExtra("cardNo") ?: ""

        mViewModel.cycleCardFlowList.observe(this) {
            loadSuccess(it)

        }

        mAdapter.addChildClickViewIds(R.id.btn_go_detail)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            OrderDetailActivity.jumpToActivity(this, mDatas[position].orderId ?: "")
        }
    }

    override fun loadData() {
        mViewModel.cycleCardFlowList(HashMap<String,Any>().apply {
            // Post-increment sends the current page and then advances the counter, so a value of 1
            // requests page 1 and leaves 2 for the next load.
            put("currentPage", mCurrentPage++)
            put("pageSize", mPageSize)
            put("cardNo", cardNo)
        })
    }

    override fun setEmptyView(): View {
        return View.inflate(this, R.layout.empty_order_list, null)
    }

    override fun convertView(baseViewHolder: BaseViewHolder, item: AccountFlowConditionBean) {
        baseViewHolder.setText(R.id.tv_type, item?.title?: "其他")
        baseViewHolder.setText(R.id.tv_flow_id, "交易编号 ${item?.flowId}")
        baseViewHolder.setText(R.id.tv_time, "交易时间 ${DateUtils.getDateToString(item?.gmtCreate ?: 0L, "yyyy-MM-dd HH:mm:ss")}")
        baseViewHolder.setText(R.id.tv_money, item?.amountStr?: "")

        // The button is hidden first and re-shown only for a non-empty orderId, so a recycled
        // holder never keeps the button from an earlier row.
        baseViewHolder.setGone(R.id.btn_go_detail, true)
        if(!item?.orderId.isNullOrEmpty()) {
            baseViewHolder.setGone(R.id.btn_go_detail, false)
        }
    }

    override fun setItemLayoutId() = R.layout.item_balance_detail_sort

    companion object {
        @JvmStatic
        fun start(context: Context, cardNo: String) {
            Intent(context, ZunxiangDetailActivity::class.java)
                .putExtra("cardNo", cardNo)
                .apply {
                    context.startActivity(this)
                }
        }
    }
}
