/*
 * Shows a paged list in a RecyclerView with pull-to-refresh and load-more, leaving fetching and
 * row binding to subclasses. initView finds the views, builds a ListAdapter over mDatas, and wires
 * both gestures to the subclass's loadData; initData triggers the first load. The subclass reports
 * each result through loadSuccess or loadFail. These callbacks replace or append to mDatas, stop
 * the refresh spinner, and set the load-more state or the empty and error panels. Both callbacks
 * treat any mCurrentPage of 2 or less as the first page.
 */
package com.mq.kiddo.partner.base

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R

abstract class BaseListVMActivity<T, VM : BaseViewModel> : BaseVMActivity<VM>() {
    // 刷新相关
    private var mRecyclerView: RecyclerView? = null
    private var mSwipeRefresh: SwipeRefreshLayout? = null
    /**
     * The adapter is built on this same list, so clearing or adding to it and then calling
     * notifyDataSetChanged updates the screen.
     */
    var mDatas = ArrayList<T>()
    var mCurrentPage = 1
    /**
     * A batch smaller than this ends load-more. For example, 20 items keep paging open, while 19
     * items close it.
     */
    var mPageSize = 20
    /**
     * Assigned in initRecycler, so the listener, header and footer helpers throw if called before
     * initView.
     */
    lateinit var mAdapter: ListAdapter

    open fun isPullRefreshEnable():Boolean = true
    open fun isLoadMoreEnable():Boolean = true
    override fun layoutRes(): Int = setLayoutId()

    /**
     * Both views must be found before the two init calls, because those calls dereference them
     * with !!.
     */
    override fun initView() {
        super.initView()
        mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mSwipeRefresh = findViewById<SwipeRefreshLayout>(com.mq.kiddo.common.R.id.swipe_refresh)
        initRecycler()
        initSwipeRefresh()
    }

    protected abstract fun loadData()
    protected abstract fun convertView(holder: BaseViewHolder, item: T)
    private fun initRecycler() {
        mAdapter = ListAdapter(setItemLayoutId(), mDatas)
        // The adapter has a load-more module because ListAdapter implements LoadMoreModule.
        val loadMoreModule: BaseLoadMoreModule = mAdapter.loadMoreModule
        if (isLoadMoreEnable()) {
            loadMoreModule.apply {
                isEnableLoadMore = true
                // Load-more will not fire when the first batch does not fill the screen.
                isEnableLoadMoreIfNotFullPage = false
                // Load-more calls loadData without changing mCurrentPage, so advancing the page is
                // left to the subclass.
                setOnLoadMoreListener { loadData() }
            }
        } else {
            loadMoreModule.isEnableLoadMore = false
        }

        mRecyclerView!!.apply {
            layoutManager = layoutManager()
            setHasFixedSize(true)
            adapter = mAdapter
        }
        // switchEmptyState searches this view for the loading, empty and error panels.
        mAdapter.setEmptyView(setEmptyView())
    }

    private fun initSwipeRefresh() {
        mSwipeRefresh!!.setColorSchemeResources( R.color.colorAccent)
        // When refresh is disabled, the gesture is turned off and no listener is set.
        mSwipeRefresh!!.isEnabled = isPullRefreshEnable()
        if (isPullRefreshEnable()) {
            mSwipeRefresh!!.setOnRefreshListener {
                // The page is reset before loadData, so the request fetches the first page again.
                mCurrentPage = 1
                loadData()
            }
        }
    }

    protected open fun setLayoutId(): Int {
        return R.layout.base_activity_list
    }

    protected abstract fun setItemLayoutId(): Int
    protected open fun setEmptyView(): View {
        return View.inflate(this, R.layout.base_empty_layout, null)
    }

    protected fun layoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    override fun initData() {
        loadData()
    }

    protected fun setOnItemClickListener(listener: OnItemClickListener?){
        mAdapter.setOnItemClickListener(listener)
    }
    protected fun setOnItemLongClickListener(listener: OnItemLongClickListener?){
        mAdapter.setOnItemLongClickListener(listener)
    }

    protected fun addHeadView(view: View, position: Int) {
        mAdapter.addHeaderView(view, position)
    }

    protected fun addFooterView(view: View) {
        mAdapter.addFooterView(view)
    }


    /**
     * For example, at mCurrentPage 2 with 20 items, the list is cleared, refilled and marked
     * complete. At mCurrentPage 3 with 5 items, the items are appended and load-more ends.
     */
    protected fun loadSuccess(datas: List<T>?) {
        // Results that arrive after the activity starts finishing are ignored.
        if (isFinishing) return
        if (datas != null && datas.isNotEmpty()) {
            if (mCurrentPage <= 2) {
                if (isPullRefreshEnable()) {
                    mSwipeRefresh!!.isRefreshing = false
                }
                mDatas.clear()
            }
            mDatas.addAll(datas)
            mAdapter.notifyDataSetChanged()
            if (datas.size < mPageSize) {
                if (isLoadMoreEnable()) {
                    mAdapter.loadMoreModule.loadMoreEnd()
                }
            } else {
                if (isLoadMoreEnable()) {
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        } else {
            // An empty first page clears the list and shows the empty panel. An empty later page
            // keeps the loaded rows and only ends paging.
            if (mCurrentPage <= 2) {
                showEmpty()
                if (isPullRefreshEnable()) {
                    mSwipeRefresh!!.isRefreshing = false
                }
                mDatas.clear()
                mAdapter.notifyDataSetChanged()
            }
            if (isLoadMoreEnable()) {
                mAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    protected fun loadFail(msg: String?) {
        if (isFinishing) return
        // A first-page failure resets to page 1, clears the rows and shows the error panel. A
        // later failure steps the page back by one, so a retry of load-more requests the same
        // page.
        if (mCurrentPage <= 2) {
            mCurrentPage = 1
            showError()
            mDatas.clear()
            mAdapter.notifyDataSetChanged()
            if (isPullRefreshEnable()) {
                mSwipeRefresh!!.isRefreshing = false
            }
        } else {
            mCurrentPage--
            if (isLoadMoreEnable()) {
                mAdapter.loadMoreModule.loadMoreFail()
            }
        }
    }

    private fun showEmpty() {
        switchEmptyState(EMPTY_LAYOUT_STATE_EMPTY)
    }

    private fun showLoading() {
        switchEmptyState(EMPTY_LAYOUT_STATE_LOADING)
    }

    private fun showError() {
        switchEmptyState(EMPTY_LAYOUT_STATE_ERROR)
    }

    /**
     * Exactly one of the three panels is made visible, and the other two are set to GONE.
     */
    private fun switchEmptyState(state: Int) {

        if (mAdapter.emptyLayout != null) {
            val loadingView =
                mAdapter.emptyLayout!!.findViewById<View>(R.id.ll_loading_layout)
            val emptyView = mAdapter.emptyLayout!!.findViewById<View>(com.mq.kiddo.common.R.id.ll_empty_layout)
            val errorView =
                mAdapter.emptyLayout!!.findViewById<View>(R.id.ll_error_layout)
            loadingView.visibility = if (state == EMPTY_LAYOUT_STATE_LOADING) View.VISIBLE else View.GONE
            errorView.visibility = if (state == EMPTY_LAYOUT_STATE_ERROR) View.VISIBLE else View.GONE
            emptyView.visibility = if (state == EMPTY_LAYOUT_STATE_EMPTY) View.VISIBLE else View.GONE

        }

    }

    companion object {
        private const val EMPTY_LAYOUT_STATE_LOADING = 1
        private const val EMPTY_LAYOUT_STATE_EMPTY = 2
        private const val EMPTY_LAYOUT_STATE_ERROR = 3
    }


    /**
     * Declared inner so convert can reach the activity's convertView. Implementing LoadMoreModule
     * gives the adapter its loadMoreModule.
     */
    inner class ListAdapter(layoutResId: Int, data: MutableList<T>) :
        BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data), LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: T) {
            convertView(holder, item)
        }
    }
}
