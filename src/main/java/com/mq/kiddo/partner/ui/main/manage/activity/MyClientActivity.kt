/*
 * Shows a paged, pull-to-refresh list of clients, optionally for the user id passed in the launch
 * intent, and filters it by a grade picked from a drop-down popup. Every fetch goes through
 * requireMyClients, which builds a request from the shared currentPage, pageSize and gradeCode and
 * passes it to the view model. The observer set up in initView then either replaces the list (page
 * 1) or appends to it, and settles the load-more and refresh indicators. Swipe refresh and grade
 * selection reset currentPage to 1 before fetching, while load-more increments it, and the failure
 * callback steps it back. mClientsAdapter is lateinit and is only assigned in initRecyclerView, so
 * every listener that touches it relies on initView having run first.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.ClientEntity
import com.mq.kiddo.partner.entity.MyClientRequestBody
import com.mq.kiddo.partner.ui.main.manage.adapter.MyClientAdapter
import com.mq.kiddo.partner.ui.main.manage.viewmodel.MyClientViewModel

class MyClientActivity : BaseVMActivity<MyClientViewModel>() {

    private lateinit var mClientsAdapter: MyClientAdapter
    private var popupWindow: PopupWindow? = null
    /**
     * Page numbers start at 1, and a result that arrives while this is 1 replaces the whole list
     * instead of being appended.
     */
    private var currentPage = 1 // 当前页码
    private var pageSize = 20 // 每页数量
    /**
     * Empty when no grade is selected; otherwise onLevelSelected sets "1", "2" or "3", and every
     * request sends it.
     */
    private var gradeCode = ""
    /**
     * Stays empty when the intent carries no user id, and then requireMyClients leaves userId
     * unset on the request body.
     */
    private var mUserId = ""

    companion object {
        /**
         * The default empty userId makes the activity load without a user id.
         */
        fun open(context: Context, userId: String = "") {
            context.startActivity(Intent(context, MyClientActivity::class.java).putExtra("userId", userId))
        }
    }


    override fun layoutRes(): Int = R.layout.activity_my_client

    override fun viewModelClass(): Class<MyClientViewModel> = MyClientViewModel::class.java

    override fun initView() {
        mUserId = intent.getStringExtra("userId") ?: ""
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            ClientSearchActivity.open(this, ClientSearchActivity.MY_CLIENT)
        }
        initSwipeRefresh()
        initRecyclerView()
        findViewById<LinearLayout>(R.id.layout_level).setOnClickListener {
            // 点击弹出下拉框
            if (!findViewById<ImageView>(R.id.iv_level).isSelected) {
                showLevelPopup()
            } else popupWindow?.dismiss()
            findViewById<ImageView>(R.id.iv_level).isSelected = !findViewById<ImageView>(R.id.iv_level).isSelected
        }
        mViewModel.myClients.observe(this) { result ->

            val newData = result?.data as? List<ClientEntity>
            // An empty first page clears the list and shows the empty layout. An empty later page
            // only marks the end of loading.
            if (newData.isNullOrEmpty()) {
                mClientsAdapter.loadMoreModule.loadMoreComplete()
                if (currentPage == 1) {
                    mClientsAdapter.setNewInstance(null)
                    mClientsAdapter.setEmptyView(R.layout.layout_empty_goods)
                } else {
                    mClientsAdapter.loadMoreModule.loadMoreEnd(true)
                }
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                return@observe
            } else {
                if (currentPage == 1) {
                    mClientsAdapter.setNewInstance(newData.toMutableList())
                } else {
                    mClientsAdapter.addData(newData)
                }
                // A page shorter than pageSize is taken as the last one. For example, 13 items
                // with pageSize 20 ends load-more, while exactly 20 items keep it armed for page
                // 2.
                if (newData.size < pageSize) {
                    mClientsAdapter.loadMoreModule.loadMoreEnd(true)
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                    return@observe
                } else {
                    mClientsAdapter.loadMoreModule.loadMoreComplete()
                }
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            }
        }
    }

    override fun initData() {
        requireMyClients()
    }

    private fun initSwipeRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            currentPage = 1
            // Load-more is turned back on because the list is reloaded from page 1.
            mClientsAdapter.loadMoreModule.isEnableLoadMore = true
            requireMyClients()
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_my_clients).layoutManager = LinearLayoutManager(this)
        mClientsAdapter = MyClientAdapter(arrayListOf())
        mClientsAdapter.loadMoreModule.setOnLoadMoreListener {
            // The page is advanced before the request is sent. If the request fails, the callback
            // in requireMyClients moves it back.
            currentPage++
            requireMyClients()
        }

        // Load-more is not triggered when the first page does not fill the screen.
        mClientsAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        // Both callbacks open the same detail screen for the tapped client.
        mClientsAdapter.onClientClickListener = (object : MyClientAdapter.OnClientClickListener {
            override fun onClientClick(item: ClientEntity) {
                MyClientDetailActivity.open(this@MyClientActivity, item)
            }

            override fun onClientDetailClick(item: ClientEntity) {
                MyClientDetailActivity.open(this@MyClientActivity, item)
            }
        })
        findViewById<RecyclerView>(R.id.rv_my_clients).adapter = mClientsAdapter
    }

    private fun showLevelPopup() {
        // The popup and its listeners are built once, on the first open, and the same window is
        // reused after that.
        if (popupWindow == null) {
            val view = LayoutInflater.from(this).inflate(R.layout.layout_pop_level, null)
            view.findViewById<TextView>(R.id.tv_level0).setOnClickListener {
                onLevelSelected(
                    0,
                    view.findViewById<TextView>(R.id.tv_level0),
                    view.findViewById<TextView>(R.id.tv_level1),
                    view.findViewById<TextView>(R.id.tv_level2)
                )
            }
            view.findViewById<TextView>(R.id.tv_level1).setOnClickListener {
                onLevelSelected(
                    1,
                    view.findViewById<TextView>(R.id.tv_level0),
                    view.findViewById<TextView>(R.id.tv_level1),
                    view.findViewById<TextView>(R.id.tv_level2)
                )
            }
            view.findViewById<TextView>(R.id.tv_level2).setOnClickListener {
                onLevelSelected(
                    2,
                    view.findViewById<TextView>(R.id.tv_level0),
                    view.findViewById<TextView>(R.id.tv_level1),
                    view.findViewById<TextView>(R.id.tv_level2)
                )
            }
            popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                animationStyle = R.style.CustomDialog
                isOutsideTouchable = false
                isTouchable = true
            }
        }
        popupWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.layout_level))
    }

    /**
     * Tapping the level that is already selected clears the filter and restores the "等级" title,
     * but leaves the popup open. Tapping any other level selects it alone, maps level 0, 1 or 2 to
     * gradeCode "1", "2" or "3", dismisses the popup and sets its label as the title. Any level
     * other than 0 or 1 falls into the else branch.
     */
    private fun onLevelSelected(level: Int, tv_0: TextView, tv_1: TextView, tv_2: TextView) {
        when (level) {
            0 -> {
                if (tv_0.isSelected) {
                    tv_0.isSelected = false
                    gradeCode = ""
                    currentPage = 1
                    findViewById<TextView>(R.id.tv_level).text = "等级"
                } else {
                    tv_0.isSelected = true
                    tv_1.isSelected = false
                    tv_2.isSelected = false
                    gradeCode = "1"
                    currentPage = 1
                    popupWindow?.dismiss()
                    // The popup is dismissed here without a tap on layout_level, so the arrow
                    // state is reset to make the next tap reopen it.
                    findViewById<ImageView>(R.id.iv_level).isSelected = false
                    findViewById<TextView>(R.id.tv_level).text = "会员"
                }
            }

            1 -> {
                if (tv_1.isSelected) {
                    tv_1.isSelected = false
                    gradeCode = ""
                    currentPage = 1
                    findViewById<TextView>(R.id.tv_level).text = "等级"
                } else {
                    tv_0.isSelected = false
                    tv_1.isSelected = true
                    tv_2.isSelected = false
                    gradeCode = "2"
                    currentPage = 1
                    popupWindow?.dismiss()
                    findViewById<ImageView>(R.id.iv_level).isSelected = false
                    findViewById<TextView>(R.id.tv_level).text = "店主"
                }
            }

            else -> {
                if (tv_2.isSelected) {
                    tv_2.isSelected = false
                    gradeCode = ""
                    currentPage = 1
                    findViewById<TextView>(R.id.tv_level).text = "等级"
                } else {
                    tv_0.isSelected = false
                    tv_1.isSelected = false
                    tv_2.isSelected = true
                    gradeCode = "3"
                    currentPage = 1
                    popupWindow?.dismiss()
                    findViewById<ImageView>(R.id.iv_level).isSelected = false
                    findViewById<TextView>(R.id.tv_level).text = "首席"
                }
            }
        }
        // Both paths set currentPage to 1 before this call, so the observer replaces the list with
        // the newly filtered results.
        requireMyClients()
    }

    private fun requireMyClients() {
        val body = MyClientRequestBody(gradeCode, currentPage, pageSize)
        if (mUserId.isNotEmpty()) {
            body.userId = mUserId
        }
        // The lambda is the failure path. It rolls back a page advanced by load-more so that a
        // retry asks for the same page again. For example, load-more moves 2 to 3, and a failure
        // returns it to 2, while page 1 is never lowered.
        mViewModel.requestMyClients(body) {
            if (currentPage > 1) {
                currentPage--
            }
            mClientsAdapter.loadMoreModule.loadMoreFail()
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        }
    }
}
