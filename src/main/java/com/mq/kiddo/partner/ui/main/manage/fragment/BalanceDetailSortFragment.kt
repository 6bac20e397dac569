/*
 * Shows a paged list of account flow records for accountType 1, narrowed by a filter type passed
 * in the fragment arguments. newInstance stores the type in a Bundle under "type", and initData
 * reads it back into the type field that loadData switches on. loadData builds the page parameters
 * and calls queryDisAccountFlowCondition on the view model. Its results come back through the
 * accountFlowConditionList LiveData, which initView observes and forwards to loadSuccess.
 * convertView then binds each row, and the detail button opens the order detail for that row's
 * orderId.
 */
package com.mq.kiddo.partner.ui.main.manage.fragment

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseListVMFragment
import com.mq.kiddo.partner.ui.main.manage.activity.OrderDetailActivity
import com.mq.kiddo.partner.ui.main.manage.bean.AccountFlowConditionBean
import com.mq.kiddo.partner.ui.main.manage.viewmodel.BalanceDetailViewModel
import com.mq.kiddo.partner.util.DateUtils

/**
 * 余额明细列表，按 type 筛选流水
 */
class BalanceDetailSortFragment :
    BaseListVMFragment<AccountFlowConditionBean?, BalanceDetailViewModel>() {

    companion object {
        /**
         * Pass ALL, DEAL or WITHDRAW here: loadData's when has no else branch, so any other value
         * sends no request.
         */
        fun newInstance(type: Int): BalanceDetailSortFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            val fragment = BalanceDetailSortFragment()
            fragment.arguments = bundle
            return fragment
        }

        //默认  所有   全部
        const val ALL = 0

        //总流水
        const val DEAL = 1

        //提现
        const val WITHDRAW = 2
    }

    /**
     * Stays 0 (ALL) until initData copies the argument in.
     */
    private var type = 0

    override fun initView() {
        super.initView()
        // Each emitted page goes to the base list's loadSuccess.
        mViewModel.accountFlowConditionList.observe(this) {
            loadSuccess(it)
        }
        mAdapter.addChildClickViewIds(R.id.btn_go_detail)
        // i indexes mDatas, and a null orderId is passed on as an empty string.
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            OrderDetailActivity.jumpToActivity(requireContext(), mDatas[i]!!.orderId ?: "")
        }

    }

    override fun setEmptyView(): View {
        return View.inflate(activity, R.layout.empty_order_list, null)
    }

    override fun initData() {
        super.initData()
        // A missing argument or key gives 0, which falls back to ALL.
        type = arguments?.getInt("type") ?: 0
    }

    override fun loadData() {
        when (type) {
            ALL -> {
                val params: MutableMap<String, Any> = HashMap()
                // The post-increment sends the current page and advances the counter: with a
                // counter of 1, this call asks for page 1 and leaves 2 for the next load.
                params["currentPage"] = mCurrentPage++
                params["pageSize"] = mPageSize
                params["accountType"] = 1
                mViewModel.queryDisAccountFlowCondition(params)
            }

            DEAL -> {
                val params: MutableMap<String, Any> = HashMap()
                params["accountType"] = 1
                // DEAL limits results to flow types 0, 1, 11 and 12.
                params["typeList"] = intArrayOf(0, 1, 11, 12)
                params["currentPage"] = mCurrentPage++
                params["pageSize"] = mPageSize
                params["accountType"] = 1
                mViewModel.queryDisAccountFlowCondition(params)
            }

            WITHDRAW -> {
                val params: MutableMap<String, Any> = HashMap()
                // WITHDRAW limits results to flow types 2 and 3.
                params["typeList"] = intArrayOf(2, 3)
                params["currentPage"] = mCurrentPage++
                params["pageSize"] = mPageSize
                params["accountType"] = 1
                mViewModel.queryDisAccountFlowCondition(params)
            }
        }
    }

    override fun setItemLayoutId(): Int {
        return  R.layout.item_balance_detail_sort
    }

    override fun viewModelClass(): Class<BalanceDetailViewModel> {
        return BalanceDetailViewModel::class.java
    }

    override fun convertView(holder: BaseViewHolder, item: AccountFlowConditionBean?) {
        // A missing title shows as "其他".
        holder.setText(R.id.tv_type, item?.title ?: "其他")
        holder.setText(R.id.tv_flow_id, "交易编号 ${item?.flowId}")
        holder.setText(
            R.id.tv_time,
            "交易时间 ${DateUtils.getDateToString(item?.gmtCreate ?: 0, "yyyy-MM-dd HH:mm:ss")}"
        )
        holder.setText(R.id.tv_money, item?.amountStr ?: "")
        //点击详情的按钮
        holder.setGone(R.id.btn_go_detail,true)
        if (item?.orderId.isNullOrEmpty().not()){
            holder.setGone(R.id.btn_go_detail,false)
        }
    }

}
