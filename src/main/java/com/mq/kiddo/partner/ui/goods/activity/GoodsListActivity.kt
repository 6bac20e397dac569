/*
 * Shows a two-column, paged grid of goods for one or more categories, with three sort tabs,
 * pull-to-refresh and load-more. Category ids and the title come in through Intent extras in
 * initView. Every request goes to mViewModel.goodsList, and its answer comes back through
 * goodsResult. The fields body, curPage, currentItem and orderUp are shared by the refresh, tab
 * and load-more handlers, so each handler resets curPage to 1 or advances it before sending. The
 * observer uses curPage to decide whether to replace the list or append to it.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.ConditionBean
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.entity.SortDTOSBean
import com.mq.kiddo.partner.ui.goods.adapter.GoodsAdapter
import com.mq.kiddo.partner.ui.goods.viewmodel.GoodsListViewModel
import kotlinx.android.synthetic.main.activity_goods_list.*

class GoodsListActivity : BaseVMActivity<GoodsListViewModel>() {
    companion object {

        /**
         * Used both as the requested page size and as the end-of-data test: a page with fewer
         * items than this marks the list as finished.
         */
        const val mPageSize = 20
        // 默认排序方式
        const val DEFAULT = 0

        // 价格排序
        const val PRICE = 1

        // 上架时间排序
        const val TIME = 2
        /**
         * Packs the extras that initView reads back; categoryIdOrList is a comma-separated id
         * string.
         */
        fun open(context: Context, categoryIdOrList: String,title: String){
            context.startActivity(Intent(context,GoodsListActivity::class.java).apply {
                putExtra("categoryIdOrList",categoryIdOrList)
                putExtra("title",title)
            })
        }
    }

    // Holds one of DEFAULT, PRICE or TIME; it drives both the sort getter and the tab styling.
    private var currentItem = 0

    // Page index starting at 1; the observer replaces the list on page 1 and appends on any later
    // page.
    private var curPage = 1

    private lateinit var mAdapter: GoodsAdapter

    // Reused by the initial load, the refresh and tab requests, so fields set once in initData,
    // such as categoryIdOrList, carry over to later requests.
    private val body: GoodsRequestBody by lazy {
        GoodsRequestBody()
    }

    private val sortBody: SortDTOSBean by lazy {
        SortDTOSBean()
    }

    private var id_2 = ""

    private var categoryIds = mutableListOf<String>()

    // Only meaningful for PRICE. True means ascending, since the price sort sends isDesc =
    // !orderUp.
    private var orderUp = true

    // Rebuilds the one-element sort list from currentItem on each read, so the load-more and
    // refresh requests follow whichever tab was chosen last.
    private val sort
        get() = when(currentItem){
            DEFAULT -> listOf(SortDTOSBean("defalut",false))
            PRICE -> listOf(SortDTOSBean("price",!orderUp))
            else -> listOf(SortDTOSBean("upShelfTime",false))
        }


    // Reads id_2 and categoryIds, so it gives the right request only after initView has filled
    // them.
    override fun initData() {
        // 需要返回商品资源
        body.condition = ConditionBean().apply {
            needResources = true
        }
        body.categoryId = id_2
        body.categoryIdOrList = categoryIds
        sortBody.sortBy = "defalut"
        sortBody.isDesc = false
        body.sortDTOS = sort
        body.currentPage = curPage
        body.pageSize = mPageSize
        mViewModel.goodsList(body)
    }

    override fun layoutRes(): Int = R.layout.activity_goods_list

    override fun initView() {
        // No caller puts "id"; an absent extra leaves categoryId empty.
        id_2 = intent.getStringExtra("id") ?: ""
        // For example, "12,34" becomes ["12","34"]; an empty extra keeps the list empty.
        intent.getStringExtra("categoryIdOrList")?.let {
            if (it.isNotEmpty())
            categoryIds = it.split(",").toMutableList()
        }
        val title = intent.getStringExtra("title").toString()


        findViewById<TextView>(R.id.tv_title).text = title

        initSwipeRefresh()

        initRecyclerView()

        // Every answer stops the refresh spinner first, because a refresh and a load-more both end
        // here.
        mViewModel.goodsResult.observe(this) {
            swipe_refresh.isRefreshing = false
            if (!it.isNullOrEmpty()) {
                cc_empty_goods.visibility = View.GONE
                if (curPage == 1) {
                    mAdapter.setNewInstance(it.toMutableList())
                } else {
                    mAdapter.addData(it)
                }
                // For example, a page of 13 items ends paging, while a page of exactly 20 lets
                // another load-more fire.
                if (it.size < mPageSize)
                    mAdapter.loadMoreModule.loadMoreEnd(true)
                else mAdapter.loadMoreModule.loadMoreComplete()
            } else {
                // An empty answer after page 1 just ends the load-more spinner and keeps the items
                // already shown; the empty view appears only when page 1 is empty.
                mAdapter.loadMoreModule.loadMoreComplete()
                if (curPage == 1) {
                    mAdapter.setNewInstance(null)
                    cc_empty_goods.visibility = View.VISIBLE
                } else cc_empty_goods.visibility = View.GONE
            }
        }

        img_back.setOnClickListener {
            finish()
        }

        // 默认排序
        tv_default.setOnClickListener {
            // Tapping the tab that is already active sends nothing.
            if (currentItem != DEFAULT) {
                currentItem = DEFAULT
                changeConditionState()
                curPage = 1
                body.sortDTOS = listOf(SortDTOSBean("defalut",false))
                body.currentPage = curPage
                mViewModel.goodsList(body)
            }
        }

        // 价格排序
        tv_price.setOnClickListener {
            // 切换排序方式
            orderUp = !orderUp
            // Unlike the other tabs, this one always reloads, because each tap flips the price
            // order. Starting from orderUp = true, the first tap sets it to false, so it sends
            // isDesc = true and shows the down icon.
            currentItem = PRICE
            changeConditionState()
            curPage = 1
            body.sortDTOS = listOf(SortDTOSBean("price",!orderUp))
            body.currentPage = curPage
            mViewModel.goodsList(body)
        }

        // 上架查询
        tv_time.setOnClickListener {
            if (currentItem != TIME) {
                currentItem = TIME
                changeConditionState()
                curPage = 1
                body.sortDTOS = listOf(SortDTOSBean("upShelfTime",false))
                body.currentPage = curPage
                mViewModel.goodsList(body)
            }
        }

    }

    private fun initRecyclerView() {
        rv_goods.layoutManager = GridLayoutManager(this, 2)
        mAdapter = GoodsAdapter(mutableListOf())
        // curPage is advanced before the request, so the observer treats the result as an appended
        // page.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            swipe_refresh.isRefreshing = false
            curPage += 1
            // The load-more request is built fresh rather than reusing body, with the same
            // categories as the first page.
            val bodyLoadMore = GoodsRequestBody().apply {
                condition = ConditionBean().apply {
                    needResources = true
                }
                categoryId = id_2
                categoryIdOrList = categoryIds
                currentPage = curPage
                sortDTOS = sort
                pageSize = mPageSize
            }
            mViewModel.goodsList(bodyLoadMore)
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val goodsEntity = (adapter.getItem(position) as GoodsEntity)
            // Assumes every adapter item is a GoodsEntity and opens its detail by id.
            GoodsDetailActivity.open(this@GoodsListActivity,goodsEntity.id)
        }
        rv_goods.adapter = mAdapter
    }

    // Resets to page 1 and turns load-more back on before reloading, so paging can run again after
    // an earlier end-of-list. The sort is taken from the current tab.
    private fun initSwipeRefresh() {
        swipe_refresh.setOnRefreshListener {
            curPage = 1
            mAdapter.loadMoreModule.isEnableLoadMore = true
            body.condition = ConditionBean().apply {
                needResources = true
            }
            body.categoryId = id_2
            body.sortDTOS = sort
            body.currentPage = curPage
            body.pageSize = mPageSize
            mViewModel.goodsList(body)
        }
    }

    /**
     * Items=0:默认排序
     * Items=1:价格排序
     * Items=2:上架查询
     */
    private fun changeConditionState() {
        // Restyles all three tabs on every call: the active one turns black with its underline
        // shown, and the price arrow shows the direction only while PRICE is active. Call it after
        // changing currentItem or orderUp.
        when (currentItem) {
            DEFAULT -> {
                tv_default.paint.apply { isFakeBoldText = true }
                tv_default.setTextColor(ContextCompat.getColor(this, R.color.black))
                line_default.visibility = View.VISIBLE
                iv_order_price.setImageResource(R.drawable.ic_price_default)
                tv_price.paint.apply { isFakeBoldText = false }
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_price.visibility = View.GONE
                tv_time.paint.apply { isFakeBoldText = true }
                tv_time.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_time.visibility = View.GONE
            }
            PRICE -> {
                tv_default.paint.apply { isFakeBoldText = false }
                tv_default.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_default.visibility = View.GONE
                if (orderUp)
                    iv_order_price.setImageResource(R.drawable.ic_price_up)
                else
                    iv_order_price.setImageResource(R.drawable.ic_price_down)
                tv_price.paint.apply { isFakeBoldText = true }
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.black))
                line_price.visibility = View.VISIBLE
                tv_time.paint.apply { isFakeBoldText = true }
                tv_time.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_time.visibility = View.GONE
            }
            TIME -> {
                tv_default.paint.apply { isFakeBoldText = false }
                tv_default.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_default.visibility = View.GONE
                iv_order_price.setImageResource(R.drawable.ic_price_default)
                tv_price.paint.apply { isFakeBoldText = false }
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_price.visibility = View.GONE
                tv_time.paint.apply { isFakeBoldText = true }
                tv_time.setTextColor(ContextCompat.getColor(this, R.color.black))
                line_time.visibility = View.VISIBLE
            }
        }
    }

    override fun viewModelClass(): Class<GoodsListViewModel> = GoodsListViewModel::class.java


}
