/*
 * Searches materials by the text in the search field, shows the results page by page in a list,
 * and autoplays one visible video item. The keyboard search, pull-to-refresh and the adapter's
 * load-more all build the same request from curPage, pageSize and the current text. Every reply
 * comes back through the single materialResult observer, which uses curPage to decide whether to
 * replace or append the list. Playback goes through the shared GSYVideoManager, whose playPosition
 * records the adapter index now playing. updateVideoPlayState reads and sets that position after
 * the first page loads and each time scrolling stops, and the lifecycle methods pause, resume and
 * release the player.
 */
package com.mq.kiddo.partner.ui.main.material

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.MaterialEntity
import com.mq.kiddo.partner.entity.MaterialRequestBody
import com.mq.kiddo.partner.entity.MaterialRequestCondition
import com.mq.kiddo.partner.ui.goods.activity.GoodsBannerDetailActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.SoftInputUtil
import com.mq.kiddo.partner.util.ToastUtil
import com.mq.kiddo.partner.widget.GSYCoverVideo
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.activity_material_search.*

/**
 * @Description: 素材搜索
 */
class MaterialSearchActivity : BaseVMActivity<MaterialViewModel>() {


    // Kept as a field because updateVideoPlayState reads the first and last visible positions from
    // it. It is set in initRecyclerView, so that must run before any scroll or delayed update.
    private lateinit var linearLayoutManager: LinearLayoutManager
    
    // Its data list is indexed by the same positions the layout manager reports, which
    // updateVideoPlayState relies on when it maps visible positions to items.
    lateinit var mAdapter: MaterialAdapter
    
    // 1-based page number sent with every request. Search and refresh reset it to 1 and load more
    // increments it; the result observer reads it to tell a fresh list from an appended page.
    private var curPage = 1
    // Also decides when paging stops: a reply shorter than this marks the end of the results.
    private var pageSize = 20

    companion object {
        /**
         * Starts the screen with no extras; the search text comes only from the field.
         */
        fun open(context: Context) {
            val intent = Intent(context, MaterialSearchActivity::class.java)
            
            context.startActivity(intent)
        }
    }

    override fun layoutRes() = R.layout.activity_material_search

    override fun viewModelClass() = MaterialViewModel::class.java

    // Order matters: initRecyclerView creates mAdapter, which the search listener and result
    // observer below use.
    override fun initView() {
        initTransBar()
        initSwipeRefresh()
        initRecyclerView()
        
        
        iv_back.setOnClickListener {
            finish()
        }
        // The listener returns true for every action, so the editor treats all actions as handled,
        // but only the search action sends a request.
        edt_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SoftInputUtil.hideSoftInput(edt_search)
                // A new search restarts at page 1. Load more stays off until that page's reply
                // arrives.
                curPage = 1
                mAdapter.loadMoreModule.isEnableLoadMore = false
                mViewModel.queryMaterialType(
                    MaterialRequestBody(
                        curPage, pageSize, true,
                        condition = MaterialRequestCondition(),
                        articleContent = getSearchText()
                    )
                )
            }
            true
        }
        // Single sink for search, refresh and load-more replies. It clears the refresh spinner and
        // re-enables the load more that search and refresh switched off.
        mViewModel.materialResult.observe(this) {
            refresh_material.isRefreshing = false
            mAdapter.loadMoreModule.isEnableLoadMore = true
            if (!it.isNullOrEmpty()) {
                // curPage is 1 after a search or refresh, so the list is replaced; replies for
                // later pages are appended instead.
                if (curPage == 1) {
                    mAdapter.setNewInstance(it.toMutableList())
                    // Runs once the first page is laid out so the top video can autoplay without
                    // waiting for a scroll. 延迟刷新视频播放状态
                    Handler(Looper.getMainLooper()).postDelayed({ updateVideoPlayState() }, 500)
                } else {
                    mAdapter.addData(it)
                }
                // Example: with pageSize 20, a reply of 20 items leaves load more open for page 2,
                // while a reply of 7 marks the end so no further request is made.
                if (it.size < pageSize) {
                    mAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
            } else {
                // An empty or null reply ends paging. On page 1 the old list is cleared and the
                // empty layout shown; on later pages the items already loaded stay.
                mAdapter.loadMoreModule.loadMoreEnd()
                if (curPage == 1) {
                    mAdapter.setNewInstance(null)
                    mAdapter.setEmptyView(R.layout.layout_empty_material)
                }
            }
        }
    }

    private fun initSwipeRefresh() {
        // Repeats the current search text from page 1, the same request as the keyboard search
        // action.
        refresh_material.setOnRefreshListener {
            curPage = 1
            mAdapter.loadMoreModule.isEnableLoadMore = false
            mViewModel.queryMaterialType(
                MaterialRequestBody(
                    curPage, pageSize, true,
                    condition = MaterialRequestCondition(),
                    articleContent = getSearchText()
                )
            )
        }
    }

    // Builds the vertical list, the adapter with its item callbacks, the paging listener and the
    // scroll hook that drives autoplay.
    private fun initRecyclerView() {
        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_material.layoutManager = linearLayoutManager
        mAdapter = MaterialAdapter(arrayListOf())

        mAdapter.onMaterialClickListener = (object :
            MaterialAdapter.OnMaterialClickListener {
            override fun onFavorClick(item: MaterialEntity, position: Int) {
                // isFavor is a string flag where "1" means favoured. The flag is flipped locally
                // and the row redrawn only when the view model callback reports success, so a
                // failed request leaves the row as it was.
                if (item.isFavor == "1") {
                    mViewModel.materialCancelFavor(item) {
                        if (it) {
                            item.isFavor = "0"
                            // The payload true asks the adapter for a partial rebind of this one
                            // row rather than a full redraw.
                            mAdapter.notifyItemChanged(position, true)
                            ToastUtil.showShortToast("取消收藏")
                        }
                    }
                } else {
                    mViewModel.materialFavor(item) {
                        if (it) {
                            item.isFavor = "1"
                            mAdapter.notifyItemChanged(position, true)
                            ToastUtil.showShortToast("已收藏")
                        }
                    }
                }
            }

            override fun onShareImageClick(imageUrls: ArrayList<String>, desc: String) {
                MaterialShareDialog.newInstance(imageUrls, desc, false)
                    .show(supportFragmentManager, "DIALOG")
            }

            override fun onShareVideoClick(videoUrl: String, desc: String) {
                // The share dialog takes a list, so the single video URL is wrapped in one; the
                // last argument marks it as a video share.
                val list = arrayListOf<String>()
                list.add(videoUrl)
                MaterialShareDialog.newInstance(list, desc, true)
                    .show(supportFragmentManager, "DIALOG")
            }

            override fun onDetailClick(urls: ArrayList<String>, position: Int) {
                GoodsBannerDetailActivity.open(this@MaterialSearchActivity, urls, position)
            }

            override fun onGoodsClick(goodsId: String) {
                GoodsDetailActivity.open(this@MaterialSearchActivity, goodsId)
            }
        })

        // Clears any pull-to-refresh spinner, then asks for the next page with the same text; the
        // observer appends the reply.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            refresh_material.isRefreshing = false
            curPage += 1
            mViewModel.queryMaterialType(
                MaterialRequestBody(
                    curPage, pageSize, true,
                    condition = MaterialRequestCondition(),
                    articleContent = getSearchText()
                )
            )
        }
        rv_material.adapter = mAdapter

        rv_material.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Autoplay is reconsidered only when scrolling comes to rest, not on every
                // scrolled pixel.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateVideoPlayState()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

    }

    // Returns the field's text, or an empty string when the editable is null.
    private fun getSearchText(): String {
        var str = ""
        edt_search.text?.let {
            str = it.toString()
        }
        return str
    }

    /**
     * Auto-plays the first video item in the visible range (or the last one when the
     * list is scrolled to the end) and releases a player that scrolled out of view.
     */
    private fun updateVideoPlayState() {
        // There is nothing to play with an empty list, and a negative first position means no item
        // is laid out yet.
        if (mAdapter.data.size > 0) {
            if (linearLayoutManager.findFirstVisibleItemPosition() < 0) return
            if (rv_material == null) return
            val first =
                linearLayoutManager.findFirstVisibleItemPosition()

            var last =
                linearLayoutManager.findLastVisibleItemPosition()
            // A last position equal to the data size is one past the last data item; stepping back
            // keeps data[last] in range.
            if (last == mAdapter.data.size) {
                last--
            }

            // With more than one item visible, the player is chosen among them; otherwise only the
            // item at first is considered.
            if (first < last) {

                // A video under the list's tag that is playing outside first..last is released. If
                // it is in full screen, the method instead returns without starting anything.
                if (GSYVideoManager.instance().playPosition >= 0) {
                    //当前播放的位置
                    val position = GSYVideoManager.instance().playPosition

                    //对应的播放列表TAG
                    if (GSYVideoManager.instance().playTag == "VIDEO_TAG" && (position < first || position > last)) {
                        if (GSYVideoManager.isFullState(this)) {
                            return
                        }
                        GSYVideoManager.releaseAllVideos()
                    }
                }

                // At the bottom of the list the search runs from last back to first, so the lowest
                // visible video wins. Example: with items 17..19 of 20 visible and videos at 17
                // and 19, item 19 starts.
                if (last == mAdapter.data.size - 1) {
                    for (i in last downTo first) {
                        val material = mAdapter.data[i]
                        if (material.articleType == "2") {
                            // Child views are numbered from the first visible one, so adapter
                            // index i maps to child i - first.
                            val firstView = rv_material.getChildAt(i - first)
                            val videoPlayer: GSYCoverVideo? =
                                firstView.findViewById(R.id.vd_content)
                            if (videoPlayer != null) {
                                // Sound is switched off before autoplay starts.
                                AppUtils.closeVolume(this)
                                //如果已经在播放中
                                if (GSYVideoManager.instance().playPosition >= 0) {
                                    //当前播放的位置
                                    val position = GSYVideoManager.instance().playPosition
                                    //当前现实的位置如果是正在播放的位置，那么就不处理
                                    if (position != i) {
                                        // Only one video plays at a time: the previous player is
                                        // released before this one starts. playPosition moves to
                                        // i, and the next call compares against it.
                                        GSYVideoManager.releaseAllVideos()
                                        videoPlayer.startPlayLogic()
                                        GSYVideoManager.instance().playPosition = i
                                    }
                                } else {
                                    videoPlayer.startPlayLogic()
                                    GSYVideoManager.instance().playPosition = i
                                }
                            }
                            // The search stops at the first video item found, whether or not its
                            // view held a player.
                            break
                        }
                        if (i == first) {
                            break
                        }
                    }
                } else {
                    // Away from the bottom the search runs top-down, so the highest visible video
                    // wins. Example: with 3..6 visible and videos at 4 and 6, item 4 starts.
                    for (i in first..last) {
                        val material = mAdapter.data[i]
                        if (material.articleType == "2") {
                            val firstView = rv_material.getChildAt(i - first)
                            val videoPlayer: GSYCoverVideo? =
                                firstView.findViewById(R.id.vd_content)
                            if (videoPlayer != null) {
                                AppUtils.closeVolume(this)
                                //如果已经在播放中
                                if (GSYVideoManager.instance().playPosition >= 0) {
                                    //当前播放的位置
                                    val position = GSYVideoManager.instance().playPosition
                                    //当前现实的位置如果是正在播放的位置，那么就不处理
                                    if (position != i) {
                                        GSYVideoManager.releaseAllVideos()
                                        videoPlayer.startPlayLogic()
                                        GSYVideoManager.instance().playPosition = i
                                    }
                                } else {
                                    videoPlayer.startPlayLogic()
                                    GSYVideoManager.instance().playPosition = i
                                }
                            }
                            break
                        }
                        if (i == last) {
                            break
                        }
                    }
                }
            } else {

                // Same release rule as above, applied when first is not below last.
                if (GSYVideoManager.instance().playPosition >= 0) {
                    //当前播放的位置
                    val position = GSYVideoManager.instance().playPosition
                    //对应的播放列表TAG
                    if (GSYVideoManager.instance().playTag == "VIDEO_TAG" && (position < first || position > last)) {
                        if (GSYVideoManager.isFullState(this)) {
                            return
                        }
                        GSYVideoManager.releaseAllVideos()
                    }
                }

                // Only the item at first is checked, and its view is child 0. A video starts only
                // when nothing is playing, so a player already running is kept.
                if ((mAdapter.data[first]).articleType == "2") {
                    val firstView = rv_material.getChildAt(0)
                    val videoPlayer: GSYCoverVideo? = firstView.findViewById(R.id.vd_content)
                    AppUtils.closeVolume(this)
                    if (videoPlayer != null) {
                        //如果已经在播放中
                        if (GSYVideoManager.instance().playPosition < 0) {
                            videoPlayer.startPlayLogic()
                            GSYVideoManager.instance().playPosition = first
                        }
                    }

                }
            }
        }
    }

    // Pause and resume go through the shared manager so the playing video follows the screen's
    // lifecycle.
    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every player when the screen is destroyed so none keeps running after it is
        // gone.
        GSYVideoManager.releaseAllVideos()
    }
}
