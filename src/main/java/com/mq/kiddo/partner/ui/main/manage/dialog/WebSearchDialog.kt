/*
 * Shows a dialog where the user searches bank sub-branches for a given card and bank name, pages
 * through the results and passes the tapped branch to a callback. newInstance stores the card
 * number and bank name in the arguments; convertView reads them, wires the buttons and observes
 * searchBankListResult. searchWeb fetches one page on a background coroutine and posts it into
 * that LiveData, where the observer replaces or extends mData. The search button, the load-more
 * listener and the failure path all share mPageCurrent. setListener must be called before any item
 * is tapped, because mListener is lateinit.
 */
package com.mq.kiddo.partner.ui.main.manage.dialog

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.common.dialog.BaseDialog
import com.mq.kiddo.common.dialog.ViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.main.manage.bean.BankSubBranchDTOS
import com.mq.kiddo.partner.ui.main.manage.bean.SearchBankListBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebSearchDialog : BaseDialog() {

    companion object {
        fun newInstance(
            cardNum: String,
            bankName: String
        ): WebSearchDialog {
            val args = Bundle()
            args.putString("cardNum", cardNum)
            args.putString("bankName", bankName)
            val fragment = WebSearchDialog()
            fragment.arguments = args
            return fragment
        }
    }

    private var adapter: BaseQuickAdapter<BankSubBranchDTOS, BaseViewHolder>? = null

    lateinit var mListener: (BankSubBranchDTOS) -> Unit
    private val mData = ArrayList<BankSubBranchDTOS>()
    /**
     * Next page to request. It is bumped right after each request is issued, so once page n is
     * requested it holds n+1, and the observer reads a value of 2 or less as the first page.
     */
    private var mPageCurrent = 1
    private var cardNum: String = ""
    private var bankName = ""
    private lateinit var editText: EditText
    val searchBankListResult = MutableLiveData<SearchBankListBean>()
    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        // Missing arguments fall back to empty strings, which are then sent unchanged in the
        // request.
        cardNum = arguments?.getString("cardNum") ?: ""
        bankName = arguments?.getString("bankName") ?: ""
        val recyclerView = holder?.getView<RecyclerView>(R.id.recyclerView_add_bank)
        val viewEmpty = holder?.getView<TextView>(R.id.view_empty)
        // The non-null assertion throws if the holder is null, so the later holder calls can
        // assume it exists.
        editText = holder?.getView(R.id.editText_bank)!!
        initRv(recyclerView)
        holder.setOnClickListener(R.id.iv_close) {
            dialog?.dismiss()
        }
        holder.setOnClickListener(R.id.btn_search) {
            mPageCurrent = 1
            mData.clear()
            // Requests page 1 and leaves mPageCurrent at 2, which the observer treats as a fresh
            // first page.
            searchWeb(mPageCurrent++)
        }
        searchBankListResult.observe(this, {
            if (it?.bankSubBranchDTOS == null || it.bankSubBranchDTOS.isEmpty()) {
                // Nothing found on the first page: clear the list and show the empty view
                if (mPageCurrent <= 2) {
                    mData.clear()
                    adapter?.notifyDataSetChanged()
                    viewEmpty?.visibility = View.VISIBLE
                }
                // An empty page ends load-more paging.
                adapter?.loadMoreModule?.loadMoreEnd(false)
            } else {
                viewEmpty?.visibility = View.GONE
                // First page replaces the list, later pages append to it
                if (mPageCurrent <= 2) {
                    mData.clear()
                }
                mData.addAll(it.bankSubBranchDTOS)
                adapter?.notifyDataSetChanged()
                adapter?.loadMoreModule?.loadMoreComplete()
            }
        })
    }

    override fun intLayoutId() = R.layout.pop_add_bank

    private fun initRv(recyclerView: RecyclerView?) {
        adapter = object : BaseQuickAdapter<BankSubBranchDTOS, BaseViewHolder>(
            R.layout.item_pop_add_bank, mData
        ), LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: BankSubBranchDTOS) {
                holder.setText(R.id.tv_pop_bank, item.subBankName)
            }
        }
        val loadMoreModule = adapter?.loadMoreModule
        loadMoreModule?.isEnableLoadMore = true
        loadMoreModule?.setOnLoadMoreListener {
            // After a first search mPageCurrent is 2, so reaching the list end requests page 2 and
            // moves the counter to 3.
            searchWeb(mPageCurrent++)
        }
        adapter?.setOnItemClickListener { _, _, i ->
            dismiss()
            // The dialog is dismissed before the callback runs. If setListener was never called,
            // reading mListener throws.
            mListener.invoke(mData[i])
        }
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = adapter
    }

    fun setListener(listener: (BankSubBranchDTOS) -> Unit): WebSearchDialog {
        this.mListener = listener
        return this
    }

    private fun searchWeb(page: Int) {
        val paramsData = HashMap<String, Any?>()
        // Spaces are stripped from the card number, so "6222 0000" is sent as "62220000".
        paramsData["cardNumber"] = cardNum.replace(" ", "")
        paramsData["key"] = editText.text.toString().trim()
        paramsData["page"] = page
        paramsData["bankName"] = bankName
        // Requests run on the fragment's lifecycle scope, so they are cancelled with it.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val queryBankInfoByCard = RetrofitHelper.manageApi.queryBankInfoByCard(paramsData)
                // postValue is used because this runs on the IO dispatcher, and the observer then
                // receives the value on the main thread.
                searchBankListResult.postValue(queryBankInfoByCard.data)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Resets the counter to the failed page so a retry asks for it again. For
                    // example, if page 3 fails, the counter goes from 4 back to 3.
                    mPageCurrent = page
                    adapter?.loadMoreModule?.loadMoreFail()
                }
            }
        }
    }
}
