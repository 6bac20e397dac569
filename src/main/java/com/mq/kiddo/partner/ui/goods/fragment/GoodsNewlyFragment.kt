/*
 * Lists new-arrival goods in a two-column grid, page by page. load records the requested page and
 * asks the view model; the observer then passes the answer and that page to
 * GoodsRankingFragment.showPage, which decides whether the list is replaced or extended and
 * whether more pages follow.
 */
package com.mq.kiddo.partner.ui.goods.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMFragment
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsNewlyRequestBody
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.ui.goods.adapter.GoodsNewlyAdapter
import com.mq.kiddo.partner.ui.goods.viewmodel.GoodsNewlyViewModel

/**
 * One tab of the new-arrivals screen: arg "TYPE" 1 = today, 2 = this week. Pull to refresh,
 * load more by pages of 20, a tap opens the goods detail.
 */
class GoodsNewlyFragment : BaseVMFragment<GoodsNewlyViewModel>() {
    private val adapter = GoodsNewlyAdapter(mutableListOf())
    private var page = 1

    override fun layoutRes(): Int = R.layout.fragment_goods_paged

    override fun viewModelClass(): Class<GoodsNewlyViewModel> = GoodsNewlyViewModel::class.java

    override fun initView() {
        val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_goods)
        rv.layoutManager = GridLayoutManager(context, 2)
        rv.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty_goods)
        adapter.onNewlyGoodsDetailClickListener = object : GoodsNewlyAdapter.OnNewlyGoodsDetailClickListener {
            override fun onNewlyGoodsDetailClick(item: GoodsEntity) {
                GoodsDetailActivity.open(requireContext(), item.id)
            }
        }
        adapter.loadMoreModule.setOnLoadMoreListener { load(page + 1) }
        swipe.setOnRefreshListener { load(1) }
        mViewModel.newlyGoodsResult.observe(viewLifecycleOwner) {
            swipe.isRefreshing = false
            GoodsRankingFragment.showPage(adapter, page, it)
            // A failed page is given back, so the next load more asks for it again: with page 2
            // shown and page 3 failing, page returns to 2 and the next attempt requests 3.
            if (it == null && page > 1) page--
        }
    }

    override fun lazyLoadData() {
        load(1)
    }

    private fun load(p: Int) {
        page = p
        // The page size 20 must match the 20 at which showPage ends paging; a missing TYPE
        // argument falls back to 1.
        mViewModel.queryItemNewPool(GoodsNewlyRequestBody(arguments?.getInt("TYPE", 1) ?: 1, p, 20))
    }
}
