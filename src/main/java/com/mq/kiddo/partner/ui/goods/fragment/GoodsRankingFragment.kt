/*
 * Lists the ranked goods of one category in a single column, page by page, and owns showPage,
 * which both goods list tabs use. load records the page and asks the view model; when the answer
 * arrives, the observer stops the refresh spinner, shows the page and steps page back after a
 * failure so the same page is retried.
 */
package com.mq.kiddo.partner.ui.goods.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMFragment
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsRankRequestBody
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.ui.goods.adapter.GoodsRankingAdapter
import com.mq.kiddo.partner.ui.goods.viewmodel.GoodsRankingViewModel

/**
 * One tab of the sales ranking: arg "ID" is the category id ("" = overall). Pull to refresh,
 * load more by pages of 20, a tap opens the goods detail.
 */
class GoodsRankingFragment : BaseVMFragment<GoodsRankingViewModel>() {
    private val adapter = GoodsRankingAdapter(mutableListOf())
    private var page = 1

    override fun layoutRes(): Int = R.layout.fragment_goods_paged

    override fun viewModelClass(): Class<GoodsRankingViewModel> = GoodsRankingViewModel::class.java

    override fun initView() {
        val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_goods)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty_goods)
        adapter.onRankGoodsDetailClickListener = object : GoodsRankingAdapter.OnRankGoodsDetailClickListener {
            override fun onRankGoodsDetailClick(item: GoodsEntity) {
                GoodsDetailActivity.open(requireContext(), item.id)
            }
        }
        adapter.loadMoreModule.setOnLoadMoreListener { load(page + 1) }
        swipe.setOnRefreshListener { load(1) }
        mViewModel.rankGoodsResult.observe(viewLifecycleOwner) {
            swipe.isRefreshing = false
            showPage(adapter, page, it)
            if (it == null && page > 1) page--
        }
    }

    override fun lazyLoadData() {
        load(1)
    }

    private fun load(p: Int) {
        page = p
        mViewModel.queryItemHotRank(GoodsRankRequestBody(arguments?.getString("ID") ?: "", p, 20))
    }

    companion object {
        /** Shows one page: page 1 replaces the list, later pages append; fewer than 20 ends paging. */
        fun showPage(adapter: BaseQuickAdapter<GoodsEntity, BaseViewHolder>, page: Int, list: List<GoodsEntity>?) {
            when {
                // showPage treats a null list as a failed call: a failed first page leaves the
                // current list and the load-more state untouched, and only a failed later page
                // marks load more as failed.
                list == null -> if (page > 1) adapter.loadMoreModule.loadMoreFail()
                // The first page gets a fresh copy of the list; an empty one leaves the adapter
                // empty, so the empty view set in initView appears.
                page == 1 -> adapter.setNewInstance(list.toMutableList())
                else -> adapter.addData(list)
            }
            if (list != null) {
                // A short page ends paging: 20 items keep load more active for the next page,
                // while 7 items, or none, mark the end.
                if (list.size < 20) adapter.loadMoreModule.loadMoreEnd() else adapter.loadMoreModule.loadMoreComplete()
            }
        }
    }
}
