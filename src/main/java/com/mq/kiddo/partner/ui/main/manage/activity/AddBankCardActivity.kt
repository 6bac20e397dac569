/*
 * Collects account holder, ID number, card number, phone, bank and branch, and submits them to the
 * view model to add a new bank card or modify an existing one. The mode depends on whether a
 * BankListBean "data" extra was passed; in modify mode the fields are prefilled and name, ID and
 * card are locked. The branch comes from WebSearchDialog or from the paged popup list, which share
 * the saved branch code and name fields. Search responses fill the shared mData list behind the
 * popup adapter, and mPageCurrent tracks the next page. A successful add or modify returns
 * RESULT_OK and closes the screen.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.mall.utils.clickWithTrigger
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.bean.BankSubBranchDTOS
import com.mq.kiddo.partner.ui.main.manage.dialog.WebSearchDialog
import com.mq.kiddo.partner.ui.main.manage.viewmodel.AddBankCardViewModel
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.widget.ContentWithSpaceEditText
import kotlinx.android.synthetic.main.activity_add_bank.*

class AddBankCardActivity : BaseVMActivity<AddBankCardViewModel>() {
    private val TYPE_ADD = 1 // 添加银行卡信息
    private val TYPE_MODIFY = 2 // 修改银行卡信息
    private var type = TYPE_ADD // 操作类型
    private var popupWindow: PopupWindow? = null
    private var adapter: BaseQuickAdapter<BankSubBranchDTOS, BaseViewHolder>? = null
    // Last branch picked from the dialog, the popup or the prefilled data. Requests send the code
    // only while the branch field text still equals mSubBankName.
    private var mSubBankCode: String = ""
    private var mSubBankName: String = ""
    // Backing list handed to the popup adapter; the search observer changes it in place and then
    // notifies the adapter.
    private val mData = arrayListOf<BankSubBranchDTOS>()
    // Next page to request. Each search call post-increments it, so it is 2 while the first page's
    // response is handled.
    private var mPageCurrent = 1

    override fun layoutRes(): Int = R.layout.activity_add_bank

    override fun viewModelClass(): Class<AddBankCardViewModel> = AddBankCardViewModel::class.java

    override fun initView() {
        super.initView()
        et_card.setContentType(1)
        val bankData = intent.getParcelableExtra<BankListBean>("data")
        // A missing extra means add mode, and a present one means modify mode.
        type = if (bankData == null) TYPE_ADD else TYPE_MODIFY
        setupView(bankData)
        btn_add_bank.clickWithTrigger { check() }
        et_web.clickWithTrigger {
            // The dialog needs a card number; the bank name may be empty.
            if (et_card.text.isNullOrEmpty()) {
                showToast("请输入您的卡号")
            } else {
                showWebSearchDialog(et_card.text.toString().trim(), et_bank.text.toString().trim())
            }
        }
        // Any emission counts as success; the emitted value is not read.
        mViewModel.addBankCardResult.observe(this) {
            showToast("添加成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
        mViewModel.modifyBankCardResult.observe(this) {
            showToast("修改成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
        mViewModel.searchBankListResult.observe(this) {
            // A null result and a null or empty branch list both go to the else branch.
            if (!it?.bankSubBranchDTOS.isNullOrEmpty()) {
                val data = it?.bankSubBranchDTOS
                // Example: the first request sends page 1 and leaves mPageCurrent at 2, so that
                // response replaces the list; later pages append to it.
                if (mPageCurrent <= 2) mData.clear()
                mData.addAll(data!!)
                adapter?.notifyDataSetChanged()
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                // An empty first page clears stale rows and shows tv_empty. Any empty page ends
                // paging through loadMoreEnd.
                if (mPageCurrent <= 2) {
                    mData.clear()
                    adapter?.notifyDataSetChanged()
                    popupWindow?.contentView?.findViewById<TextView>(R.id.tv_empty)?.visibility = View.VISIBLE
                }
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    private fun showWebSearchDialog(cardNumber: String, bankName: String) {
        WebSearchDialog.newInstance(cardNumber, bankName)
            .setListener {
                // Updates the visible text and the saved code and name together, so the code is
                // sent later.
                et_web.setText(it.subBankName)
                mSubBankCode = it.subBankCode ?: ""
                mSubBankName = it.subBankName ?: ""
            }.show(supportFragmentManager)
    }

    private fun searchWeb(page: Int) {
        if (et_card.text.isNullOrEmpty()) {
            showToast("请输入您的卡号")
        } else {
            val map = HashMap<String, Any>()
            // Spaces are removed from the card number before sending; modifyBankCard and
            // bindBankCard do the same.
            map["cardNumber"] = et_card.text.toString().trim().replace(" ", "")
            // The current branch text acts as the search filter.
            map["key"] = et_web.text.toString().trim() //搜索条件
            map["page"] = page
            mViewModel.searchBankList(map)
        }
    }

    private fun showWebPop() {
        val view = LayoutInflater.from(this).inflate(R.layout.pop_add_bank, null)
        popupWindow = PopupWindow(
            view,
            AppUtils.dp2px(this, 240f),
            AppUtils.dp2px(this, 135f),
        )
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView_add_bank)
        adapter = object : BaseQuickAdapter<BankSubBranchDTOS, BaseViewHolder>(
            R.layout.item_pop_add_bank, mData
        ), LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: BankSubBranchDTOS) {
                holder.setText(R.id.tv_pop_add_bank, item.subBankName)
            }
        }
        adapter?.loadMoreModule?.isEnableLoadMore = true
        // Paging does not start if the first page does not fill the list.
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        adapter?.loadMoreModule?.setOnLoadMoreListener {
            // Sends the current page and then advances the counter.
            searchWeb(mPageCurrent++)
        }
        adapter?.setOnItemClickListener { _, _, position ->
            et_web.setText(mData[position].subBankName)
            mSubBankCode = mData[position].subBankCode ?: ""
            mSubBankName = mData[position].subBankName ?: ""
            popupWindow?.dismiss()
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // With a background set, isOutsideTouchable lets a touch outside the popup dismiss it.
        popupWindow?.setBackgroundDrawable(BitmapDrawable())
        popupWindow?.isOutsideTouchable = true
        popupWindow?.showAsDropDown(et_web)
        // First request. It uses whatever value mPageCurrent holds, because it is not reset here.
        searchWeb(mPageCurrent++)
    }

    private fun setupView(bankData: BankListBean?) {
        if (type == TYPE_ADD) {
            tv_title_add_bank.text = "添加银行卡"
            tv_title_second.visibility = View.VISIBLE
            btn_add_bank.text = "添加"
        } else {
            tv_title_add_bank.text = "修改银行卡信息"
            tv_title_second.visibility = View.GONE
            et_name.setText(bankData?.accountName ?: "")
            et_id.setText(bankData?.idCard ?: "")
            et_card.setText(bankData?.cardNumber ?: "")
            // In modify mode holder, ID and card cannot be edited, and modifyBankCard never sends
            // holder or ID.
            et_name.isEnabled = false
            et_id.isEnabled = false
            et_card.isEnabled = false
            et_name.setTextColor(Color.parseColor("#B2B2B2"))
            et_id.setTextColor(Color.parseColor("#B2B2B2"))
            et_card.setTextColor(Color.parseColor("#B2B2B2"))
            btn_add_bank.text = "修改"
            et_phone.setText(bankData?.mobile ?: "")
            et_bank.setText(bankData?.bankName ?: "")
            et_web.setText(bankData?.subBankName ?: "")
            mSubBankCode = bankData?.subBankCode ?: ""
            mSubBankName = bankData?.subBankName ?: ""
        }
    }

    // Fields are checked in screen order; the first empty one shows its toast and nothing is
    // submitted.
    private fun check() {
        if (et_name.text.isNullOrEmpty()) {
            showToast("请输入您的姓名")
        } else if (et_id.text.isNullOrEmpty()) {
            showToast("请输入您的身份证号")
        } else if (et_card.text.isNullOrEmpty()) {
            showToast("请输入您的卡号")
        } else if (et_phone.text.isNullOrEmpty()) {
            showToast("请输入您的手机号")
        } else if (et_bank.text.isNullOrEmpty()) {
            showToast("请输入您的开户银行")
        } else if (et_web.text.isNullOrEmpty()) {
            showToast("请输入您的开户网点")
        } else {
            if (type == TYPE_ADD) bindBankCard() else modifyBankCard()
        }
    }

    private fun modifyBankCard() {
        val map = HashMap<String, Any>()
        map["cardNumber"] = et_card.text.toString().trim().replace(" ", "") //卡号
        map["bankName"] = et_bank.text.toString().trim() //银行名称
        map["subBankName"] = et_web.text.toString().trim() //支行名称
        map["mobile"] = et_phone.text.toString().trim() //手机号
        // If the user edited the branch text after picking, for example typed a different name,
        // the code no longer matches and is left out.
        if (et_web.text.toString().trim() == mSubBankName) {
            map["subBankCode"] = mSubBankCode //支行行号
        }
        mViewModel.modifyBankCard(map)
    }

    // Unlike modify, this also sends accountName and idCard.
    private fun bindBankCard() {
        val map = HashMap<String, Any>()
        map["accountName"] = et_name.text.toString().trim() //账户名称
        map["idCard"] = et_id.text.toString().trim() //身份证号
        map["cardNumber"] = et_card.text.toString().trim().replace(" ", "") //卡号
        map["mobile"] = et_phone.text.toString().trim() //手机号
        map["bankName"] = et_bank.text.toString().trim() //银行名称
        map["subBankName"] = et_web.text.toString().trim() //支行名称
        if (et_web.text.toString().trim() == mSubBankName) {
            map["subBankCode"] = mSubBankCode //支行行号
        }
        mViewModel.addBankCard(map)
    }

}
