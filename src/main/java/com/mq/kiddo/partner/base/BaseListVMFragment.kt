/*
 * Base fragment that shows a paged list of T in a RecyclerView inside a swipe-refresh layout, with
 * a load-more footer and an empty view that switches between loading, empty and error panels. A
 * subclass's loadData fetches a page and must report back through loadSuccess or loadFail. These
 * fill or clear mDatas, notify the adapter, and settle the refresh spinner and the load-more
 * state. Pull-to-refresh resets mCurrentPage to 1 before calling loadData, while load-more calls
 * it as is. Subclasses supply the item layout, convertView and viewModelClass, and may turn
 * refresh or load-more off.
 */
package com.mq.kiddo.partner.base

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R

abstract class BaseListVMFragment<T, VM : BaseViewModel> : BaseVMFragment<VM>() {
    /**
     * Set in initRecycler during initView; being lateinit, any use before that throws.
     */
    lateinit var mAdapter: ListAdapter
    var mRecyclerView: RecyclerView? = null
    private var mSwipeRefresh: SwipeRefreshLayout? = null
    private val EMPTY_LAYOUT_STATE_LOADING = 1
    private val EMPTY_LAYOUT_STATE_EMPTY = 2
    private val EMPTY_LAYOUT_STATE_ERROR = 3

    /**
     * Handed to the adapter as its data; loadSuccess and loadFail change it in place and then call
     * notifyDataSetChanged.
     */
    open var mDatas: ArrayList<T> = ArrayList()
    /**
     * Here only pull-to-refresh and loadFail change it. A value of 1 or 2 counts as the first
     * page, so results replace the list instead of being appended.
     */
    var mCurrentPage = 1
    var mPageSize = 20

    override fun layoutRes(): Int {
        return setLayoutId()
    }

    /**
     * Passes each row binding to the fragment's convertView and mixes in LoadMoreModule so the
     * adapter exposes loadMoreModule.
     */
    inner class ListAdapter(
        layoutResId: Int,
        data: MutableList<T>
    ) :
        BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: T) {
            convertView(holder, item)
        }
    }


    override fun initView() {
        super.initView()
        // Both views are later dereferenced with !!, so whatever layoutRes returns must contain
        // these two ids.
        mRecyclerView = view?.findViewById(R.id.recyclerView_fragment)
        mSwipeRefresh = view?.findViewById(R.id.swipe_refresh_fragment)
        initRecycler()
        initSwipeRefresh()
        // A true value from the ViewModel's showError is handled like a failed load of the current
        // page.
        mViewModel.showError.observe(viewLifecycleOwner) { b -> if (b == true) loadFail(null) }
    }


    private fun initRecycler() {
        mAdapter = ListAdapter(setItemLayoutId(), mDatas)
        val loadMoreModule = mAdapter.loadMoreModule
        if (isLoadMoreEnable()) {
            loadMoreModule.isEnableLoadMore = true
            // Load-more does not fire while the items do not fill the screen; when it fires it
            // calls loadData without touching mCurrentPage.
            loadMoreModule.isEnableLoadMoreIfNotFullPage = false
            loadMoreModule.setOnLoadMoreListener {
                loadData()
            }
        } else {
            loadMoreModule.isEnableLoadMore = false
        }

        mRecyclerView!!.layoutManager = getLayoutManager()
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.adapter = mAdapter
        // The adapter shows this view while it has no items; switchEmptyState toggles the panels
        // inside it.
        mAdapter.setEmptyView(setEmptyView())
    }

    private fun initSwipeRefresh() {
        mSwipeRefresh!!.setColorSchemeResources(R.color.colorAccent)
        // With refresh off no listener is set, and loadSuccess and loadFail leave the spinner
        // alone.
        mSwipeRefresh!!.isEnabled = isPullRefreshEnable()
        if (isPullRefreshEnable()) {
            mSwipeRefresh!!.setOnRefreshListener {
                mCurrentPage = 1
                loadData()
            }
        }
    }


    /**
     * 空数据view
     */
    protected open fun setEmptyView(): View {
        return View.inflate(activity, R.layout.base_empty_layout, null)
    }

    protected fun setLayoutId(): Int {
        return R.layout.base_fragmnt_list
    }

    /**
     * 获取布局管理器
     */
    protected fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(activity)
    }

    /**
     * 默认加载一次数据
     */
    override fun lazyLoadData() {
        // Runs once, from the first onResume, so the first page is requested without a pull
        // gesture.
        super.lazyLoadData()
        loadData()
    }

    abstract fun loadData()


    protected open fun setOnItemClickListener(listener: OnItemClickListener?) {
        mAdapter.setOnItemClickListener(listener)
    }

    protected fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        mAdapter.setOnItemLongClickListener(listener)
    }

    /**
     * 添加headerView
     *
     * @param position 从0开始
     */
    protected fun addHeadView(view: View, position: Int) {
        mAdapter.addHeaderView(view, position)
    }


    protected abstract fun setItemLayoutId(): Int

    protected abstract fun convertView(holder: BaseViewHolder, t: T)

    /**
     * 加载数据成功
     */
    protected fun loadSuccess(datas: List<T>?) {
        // Results are dropped while the host activity is finishing; a null activity does not stop
        // the update.
        if (activity?.isFinishing == true) {
            return
        }
        if (datas?.isNotEmpty() == true) {
            // Example: after a refresh sets mCurrentPage to 1, 20 items arrive, so the list is
            // cleared and refilled. Since 20 is not below mPageSize 20, loadMoreComplete keeps the
            // footer ready; 12 items would call loadMoreEnd instead.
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
            // An empty or null first page clears the list and shows the empty panel; on later
            // pages existing items stay and only load-more is ended.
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


    /**
     * 获取数据失败
     */
    protected fun loadFail(msg: String?) {
        if (activity?.isFinishing == true) {
            return
        }
        // A first-page failure resets to page 1 and shows the error panel; a later failure lowers
        // mCurrentPage by one and marks the footer failed so it can be retried.
        if (mCurrentPage <= 2) {
            mCurrentPage = 1
            showError()
            mDatas.clear()
            mAdapter.notifyDataSetChanged()
            if (isPullRefreshEnable()) {
                mSwipeRefresh!!.isRefreshing = false
            }
        } else {
            --mCurrentPage
            if (isLoadMoreEnable()) {
                mAdapter.loadMoreModule.loadMoreFail()
            }
        }
    }

    /**
     * 加载更多
     */
    protected open fun isLoadMoreEnable(): Boolean {
        return true
    }

    /**
     * 下拉刷新是否可用
     */
    protected open fun isPullRefreshEnable(): Boolean {
        return true
    }

    /**
     * 刷新RecyclerView
     */
    protected open fun notifyDataSetChange() {
        mAdapter.notifyDataSetChanged()
    }


    /**
     * 显示为空的界面
     */
    private fun showEmpty() {
        switchEmptyState(EMPTY_LAYOUT_STATE_EMPTY)
    }

    /**
     * 展示加载的界面
     */
    fun showLoading() {
        switchEmptyState(EMPTY_LAYOUT_STATE_LOADING)
    }

    /**
     * 展示加载失败的界面
     */
    private fun showError() {
        switchEmptyState(EMPTY_LAYOUT_STATE_ERROR)
    }

    /**
     * 切换状态
     *
     * @param emptyLayoutState 空  加载中  加载失败
     */
    private fun switchEmptyState(emptyLayoutState: Int) {
        // Does nothing without an empty layout. Otherwise it shows only the panel matching the
        // state, and any panel id missing from that layout is skipped.
        if (mAdapter.emptyLayout != null) {
            mAdapter.emptyLayout?.run {
                val loadingLayout = findViewById<View>(R.id.ll_loading_layout)
                val emptyLayout = findViewById<View>(com.mq.kiddo.common.R.id.ll_empty_layout)
                val errorLayout = findViewById<View>(R.id.ll_error_layout)
                // 加载中
                loadingLayout?.visibility = if (emptyLayoutState == EMPTY_LAYOUT_STATE_LOADING) View.VISIBLE else View.GONE
                // 显示错误层
                errorLayout?.visibility = if (emptyLayoutState == EMPTY_LAYOUT_STATE_ERROR) View.VISIBLE else View.GONE
                // 显示空数据层
                emptyLayout?.visibility = if (emptyLayoutState == EMPTY_LAYOUT_STATE_EMPTY) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 刷新RecyclerView
     */
    protected open fun notifyItemChange(position: Int) {
        mAdapter.notifyItemChanged(position)
    }

    /**
     * RecyclerView局部刷新
     */
    protected open fun notifyItemRemoved(position: Int) {
        mAdapter.notifyItemRemoved(position)
    }

}
