/*
 * Shows one brand's goods in a two-column grid. It offers three sort tabs (default, price and
 * shelf time), pull-to-refresh, paged load-more and a share button. initView reads the launch
 * extras and wires the listeners and LiveData observers, while initData sends the first brand and
 * goods requests. Every goods request goes through mViewModel.goodsList, and the single
 * goodsResult observer uses curPage to decide whether to replace or append the list. The sort
 * state in currentItem and orderUp is shared by getSort, changeConditionState and every request
 * builder.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.mq.kiddo.common.util.SpaceItemDecoration
import com.mq.kiddo.mall.utils.clickWithTrigger
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.BrandEntity
import com.mq.kiddo.partner.entity.ConditionBean
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.entity.SortDTOSBean
import com.mq.kiddo.partner.ui.goods.adapter.GoodsAdapter
import com.mq.kiddo.partner.ui.goods.viewmodel.BrandListViewModel
import com.mq.kiddo.partner.util.KiddolBrandShareDialog
import kotlinx.android.synthetic.main.activity_brand_list.*

class BrandListActivity : BaseVMActivity<BrandListViewModel>() {

    // Also the end-of-list threshold: a page of 20 items calls loadMoreComplete, while a page of
    // 13 calls loadMoreEnd(true).
    private val mPageSize = 20

    // Starts at 1, is reset to 1 by refresh and tab clicks, and is incremented by load-more. The
    // goodsResult observer reads it when results arrive, so it must be set before goodsList is
    // called.
    private var curPage = 1
    // Shared by the initial load, refresh and tab clicks. Tab clicks only rewrite sortDTOS,
    // currentPage and brandId, so the condition and pageSize set by initData stay in place.
    private val body by lazy { GoodsRequestBody() }
    private lateinit var mAdapter : GoodsAdapter
    // Always one of DEFAULT, PRICE or TIME. It selects both the tab highlight and the sort sent to
    // the server.
    private var currentItem: Int = DEFAULT
    private var id : String = ""
    private var title : String = ""

    // Filled by brandResult. share does nothing until it is non-null.
    private var mBrand : BrandEntity? = null


    companion object{
        const val DEFAULT = 0
        const val PRICE = 1
        const val TIME = 2

        fun open(context: Context , id : String , title : String) {
            val intent = Intent(context, BrandListActivity::class.java)
            intent.putExtra("brandId",id)
            intent.putExtra("title",title)
            context.startActivity(intent)
        }

    }

    // Flipped before each price request. Starting from true, the first price tap sets it to false,
    // shows ic_price_down and sends SortDTOSBean("price", true).
    private var orderUp = true


    override fun layoutRes() = R.layout.activity_brand_list



    override fun initView() {

        id = intent.getStringExtra("brandId").toString()
        title = intent.getStringExtra("title").toString()
        // Placeholder title, used until brandResult replaces it with the brand name.
        tv_title.text = if(!TextUtils.isEmpty(title)) title else "品牌列表"

        initSwipeRefresh()

        initRecyclerView()

        img_share.setOnClickListener {
            share()
        }
        img_back.setOnClickListener {
            finish()
        }

        mViewModel.brandResult.observe(this){
            mBrand = it
            tv_title.text = if(!TextUtils.isEmpty(it?.name)) it?.name else "品牌列表"

        }

        // Completes the two-step share: the first tap only fetches the code, and this observer
        // stores it and calls share again to open the dialog.
        mViewModel.shareCode.observe(this){
            mShareQrcode = it
            share()
        }


        // Stops the refresh spinner for every result, whether the request came from refresh,
        // load-more or a tab.
        mViewModel.goodsResult.observe(this, Observer {
            swipe_refresh.isRefreshing = false
            if (!it.isNullOrEmpty()) {
                cc_empty_goods.visibility = View.GONE
                // 设置数据
                if (curPage == 1) {
                    // 重置时
                    mAdapter.setNewInstance(it.toMutableList())
                } else {
                    mAdapter.addData(it)
                }
                // A short page means the server has nothing after it, so the load-more footer is
                // ended rather than re-armed.
                if (it.size < mPageSize) {
                    mAdapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    mAdapter.loadMoreModule.loadMoreComplete()
                }

            } else {
                // An empty first page clears the grid and shows the empty view. An empty later
                // page leaves the loaded items and hides the empty view.
                mAdapter.loadMoreModule.loadMoreComplete()
                if (curPage == 1) {
                    mAdapter.setNewInstance(null)
                    cc_empty_goods.visibility = View.VISIBLE
                } else {
                    cc_empty_goods.visibility = View.GONE
                }
            }
        })
        tv_default.setOnClickListener {
            // Tapping the already-selected tab sends no request.
            if (currentItem == 0)  return@setOnClickListener
            currentItem = DEFAULT
            changeConditionState()
            curPage = 1
            body.apply {
                sortDTOS = getSort()
                currentPage = curPage
                this.brandId = id
            }
            mViewModel.goodsList(body)
        }
        // Each click toggles the price order, so clicks are throttled
        tv_price.clickWithTrigger(1500) {
            // There is no early return here, unlike the other tabs: every tap reverses the
            // direction and reloads page 1.
            orderUp = !orderUp
            currentItem = PRICE
            changeConditionState()
            curPage = 1
            body.apply {
                sortDTOS = getSort()
                currentPage = curPage
                this.brandId = id
            }
            mViewModel.goodsList(body)
        }
        tv_time.setOnClickListener {
            if (currentItem == 2) return@setOnClickListener
            currentItem = TIME
            changeConditionState()
            curPage = 1
            body.apply {
                sortDTOS = getSort()
                currentPage = curPage
                this.brandId = id
            }
            mViewModel.goodsList(body)
        }
    }

    private fun initRecyclerView() {
        rv_brand.layoutManager = GridLayoutManager(this, 2)
        rv_brand.addItemDecoration(SpaceItemDecoration(this))
        mAdapter = GoodsAdapter(arrayListOf())
        // Builds a fresh request instead of using the shared body, so the shared body's
        // currentPage keeps its last reset value for the next tab click or refresh.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            swipe_refresh.isRefreshing = false
            curPage++
            val body = GoodsRequestBody().apply {
                this.condition = ConditionBean().apply {
                    needResources = true
                }
                this.brandId = id
                this.currentPage = curPage
                this.pageSize = mPageSize
                this.sortDTOS = getSort()
            }
            mViewModel.goodsList(body)

        }
        // Expects every adapter item to be a GoodsEntity; the item's id opens its detail page.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as GoodsEntity
            GoodsDetailActivity.open(this, item.id)
        }
        rv_brand.adapter = mAdapter
    }

    private fun initSwipeRefresh() {
        swipe_refresh.setOnRefreshListener {
            curPage = 1
            // Re-enables paging so a list that reached its end can load more pages after a
            // refresh.
            mAdapter.loadMoreModule.isEnableLoadMore = true
            body.apply {
                condition = ConditionBean().apply {
                    needResources = true
                }
                this.brandId = id
                this.sortDTOS = getSort()
                currentPage = curPage
                pageSize = mPageSize
            }
            mViewModel.goodsList(body)
        }
    }

    override fun initData() {
        super.initData()

        // Sets condition and pageSize on the shared body; later tab clicks rely on them without
        // setting them again.
        body.apply {
            condition = ConditionBean().apply {
                needResources = true
            }
            this.brandId = id
            this.currentPage = curPage
            this.pageSize = mPageSize
            this.sortDTOS = getSort()
        }
        // Both calls use the id read in initView, so they depend on initView having already run.
        mViewModel.brandList(id)
        mViewModel.goodsList(body)
    }

    override fun viewModelClass(): Class<BrandListViewModel> {
        return BrandListViewModel::class.java
    }

    // Restyles all three tabs from currentItem. It must run after currentItem and orderUp change,
    // so the price arrow matches the order that getSort will send.
    private fun changeConditionState() {
        when (currentItem) {
            DEFAULT -> {
                tv_default.paint.isFakeBoldText = true
                tv_default.setTextColor(ContextCompat.getColor(this, R.color.black))
                line_default.visibility = View.VISIBLE
                iv_order_price.setImageResource(R.drawable.ic_price_default)
                tv_price.paint.isFakeBoldText = false
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_price.visibility = View.GONE
                tv_time.paint.isFakeBoldText = true
                tv_time.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_time.visibility = View.GONE
            }
            PRICE -> {
                tv_default.paint.isFakeBoldText = false
                tv_default.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_default.visibility = View.GONE
                if (orderUp) {
                    iv_order_price.setImageResource(R.drawable.ic_price_up)
                } else {
                    iv_order_price.setImageResource(R.drawable.ic_price_down)
                }
                tv_price.paint.isFakeBoldText = true
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.black))
                line_price.visibility = View.VISIBLE
                tv_time.paint.isFakeBoldText = true
                tv_time.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_time.visibility = View.GONE
            }
            TIME -> {
                tv_default.paint.isFakeBoldText = false
                tv_default.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_default.visibility = View.GONE
                iv_order_price.setImageResource(R.drawable.ic_price_default)
                tv_price.paint.isFakeBoldText = false
                tv_price.setTextColor(ContextCompat.getColor(this, R.color.text_9C))
                line_price.visibility = View.GONE
                tv_time.paint.isFakeBoldText = true
                tv_time.setTextColor(ContextCompat.getColor(this, R.color.black))
                line_time.visibility = View.VISIBLE
            }
        }
    }

    // Maps the current tab to a one-element sort list, with the price flag as the inverse of
    // orderUp. Any value other than the three constants falls back to shelf-time sorting.
    private fun getSort() = when (currentItem) {
        DEFAULT -> listOf(SortDTOSBean("defalut", false))
        PRICE -> listOf(SortDTOSBean("price", !orderUp))
        TIME -> listOf(SortDTOSBean("upShelfTime", false))
        else -> listOf(SortDTOSBean("upShelfTime", false))
    }

    // Stays empty until the share code is fetched, and emptiness is what makes share request it.
    private var mShareQrcode = ""

    private fun share() {
        if(mShareQrcode.isEmpty()){
            mViewModel.getShareQrcode(id)
        }else{
            // If the brand has not loaded yet, the tap is ignored. The code is kept, so a later
            // tap opens the dialog without fetching it again.
            if(mBrand == null) return
            KiddolBrandShareDialog.newInstance(mBrand!!,mShareQrcode).show(supportFragmentManager,"BRAND")
        }

    }


}
