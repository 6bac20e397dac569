/*
 * Shows a paged list of intention users for the logged-in distributor, fetched through the view
 * model and shown with pull-to-refresh and load-more. currentPage is the shared cursor: a swipe
 * resets it to 1 and the load-more listener increments it, and both then call
 * requireMyIntentionUser. The single observer on intentionUserResult reads currentPage to decide
 * whether to replace the rows or append to them, and it ends or completes load-more based on page
 * size.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.manage.adapter.MyIntentionUserAdapter
import com.mq.kiddo.partner.ui.main.manage.viewmodel.MyIntentionUserViewModel
import com.mq.kiddo.partner.util.KiddolTipDialog
import com.mq.kiddo.partner.util.Setting

class MyIntentionUserActivity : BaseVMActivity<MyIntentionUserViewModel>() {
    private lateinit var myIntentionUserViewModel: MyIntentionUserAdapter
    /**
     * Page index sent with each request; the value 1 also tells the observer to replace the list
     * instead of appending.
     */
    private var currentPage = 1
    /**
     * Also the end-of-data threshold: a page returning fewer rows than this ends load-more.
     */
    private var pageSize = 20
    private var day = 1

    override fun layoutRes(): Int {
        return R.layout.activity_my_intention_user
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_tip).setOnClickListener {
            KiddolTipDialog.newInstance("意向用户为已经填写过邀请码但未升级的用户，且最多显示前1000位意向用户")
                .show(supportFragmentManager, "TIP")
        }

        initSwipeRefresh()
        initRecyclerView()
        // For example, page 1 with 20 rows calls setNewInstance and loadMoreComplete, while page 3
        // with 7 rows calls addData and loadMoreEnd, so no further page is requested.
        mViewModel.intentionUserResult.observe(this) {
            if (it?.data != null && it.data!!.isNotEmpty()) {
                val list = it.data!!.toMutableList()
                if (currentPage == 1) {
                    //下拉刷新
                    myIntentionUserViewModel.setNewInstance(list)
                } else {
                    //上拉加载
                    myIntentionUserViewModel.addData(list)
                }
                // A short page means no more rows: 20 rows keeps load-more open and 19 ends it.
                // The swipe spinner is cleared in both branches.
                if (list.size < pageSize) {
                    //加载完毕
                    myIntentionUserViewModel.loadMoreModule.loadMoreEnd(false)
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setRefreshing(false) //关闭刷新

                } else {
                    //加载完成
                    myIntentionUserViewModel.loadMoreModule.loadMoreComplete()
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setRefreshing(false) //关闭刷新
                }
            } else {
                // A null or empty result ends load-more. On page 1 the list is cleared and the
                // empty layout is shown; on later pages the rows already loaded stay.
                myIntentionUserViewModel.loadMoreModule.loadMoreEnd(false)
                if (currentPage == 1) {
                    //下拉刷新
                    myIntentionUserViewModel.setNewInstance(null)
                    myIntentionUserViewModel.setEmptyView(R.layout.layout_empty_goods)
                } else {
                    //加载完成
                    myIntentionUserViewModel.loadMoreModule.loadMoreEnd(false)
                }
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setRefreshing(false) //关闭刷新

            }

        }

        findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            ClientSearchActivity.open(this, ClientSearchActivity.MY_INTENTION)
        }
    }

    override fun initData() {
        requireMyIntentionUser()
    }

    private fun initSwipeRefresh() {
        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)

        // Going back to page 1 and re-enabling load-more undoes an earlier loadMoreEnd, so paging
        // starts over after a refresh.
        swipeRefresh.setOnRefreshListener {
            currentPage = 1
            myIntentionUserViewModel.loadMoreModule.isEnableLoadMore = true
            requireMyIntentionUser()
        }
    }

    private fun requireMyIntentionUser() {
        // The user id is read from Setting.userInfo each time a request is made.
        mViewModel.queryIntentionUserList(Setting.userInfo.distUserId, currentPage, pageSize)
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_my_clients)

        recyclerView.setLayoutManager(LinearLayoutManager(this))

        myIntentionUserViewModel = MyIntentionUserAdapter(java.util.ArrayList())
        // The page is advanced before the request, so the result is appended because currentPage
        // is no longer 1.
        myIntentionUserViewModel.loadMoreModule.setOnLoadMoreListener {
            currentPage++
            requireMyIntentionUser()
        }
        // When the list does not fill the screen, load-more is not triggered on its own.
        myIntentionUserViewModel.loadMoreModule.isEnableLoadMoreIfNotFullPage = false

        findViewById<RecyclerView>(R.id.rv_my_clients).setAdapter(myIntentionUserViewModel)

    }

    companion object {

        /**
         * No extras are needed, since the user id comes from Setting when the data is requested.
         */
        fun open(context: Context) {
            val intent = Intent(context, MyIntentionUserActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun viewModelClass(): Class<MyIntentionUserViewModel> {
        return MyIntentionUserViewModel::class.java
    }
}
