/*
 * Shows a paged, pull-to-refresh list of the user's favorited materials and auto-plays one visible
 * video row. Swipe refresh resets curPage to 1 and load-more increments it, and both then ask the
 * view model for that page. The favorMaterialResult observer reads curPage to decide whether to
 * replace or append rows, so curPage must not change between a request and its reply. Two
 * triggers, the scroll becoming idle and a delayed post after page 1 loads, run
 * updateVideoPlayState, which drives the shared GSYVideoManager player. The activity lifecycle
 * forwards pause, resume and release to that same manager.
 */
package com.mq.kiddo.partner.ui.main.material

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.MaterialEntity
import com.mq.kiddo.partner.ui.goods.activity.GoodsBannerDetailActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.ToastUtil
import com.mq.kiddo.partner.widget.GSYCoverVideo
import com.shuyu.gsyvideoplayer.GSYVideoManager

/**
 * 素材收藏夹
 */
class MaterialFavorActivity : BaseVMActivity<MaterialViewModel>() {

    companion object {
        /**
         * Starts the screen with a bare intent and no extras, so it always begins at page 1.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, MaterialFavorActivity::class.java))
        }
    }

    override fun layoutRes(): Int {
        return R.layout.activity_material_favor
    }

    override fun viewModelClass(): Class<MaterialViewModel> {
        return MaterialViewModel::class.java
    }

    /**
     * Assigned in initRecyclerView. The refresh listener set up before it only reads it once a
     * swipe happens, after initView has finished.
     */
    lateinit var mAdapter: MaterialAdapter

    /**
     * One-based page index, shared by the refresh listener, the load-more listener and the result
     * observer; for example, after two load-mores it is 3.
     */
    private var curPage = 1
    /**
     * A reply holding fewer than this many items marks the last page.
     */
    private var pageSize = 20

    override fun initView() {
        setToolbarTitle("收藏夹")
        initSwipeRefresh()
        initRecyclerView()
    }

    override fun initData() {
        queryMaterialFavorList()
    }

    private fun initSwipeRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_material).setOnRefreshListener {
            curPage = 1
            // Load more stays off until page 1's reply arrives, which also undoes a loadMoreEnd.
            mAdapter.loadMoreModule.isEnableLoadMore = false
            queryMaterialFavorList()
        }
    }

    private fun initRecyclerView() {
        // Kept in a field because updateVideoPlayState reads the visible positions from this
        // manager.
        linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_material).layoutManager = linearLayoutManager
        (findViewById<RecyclerView>(R.id.rv_material).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mAdapter = MaterialAdapter(arrayListOf())
        mAdapter.onMaterialClickListener = (object : MaterialAdapter.OnMaterialClickListener {
            override fun onFavorClick(item: MaterialEntity, position: Int) {
                // Only rows whose isFavor is "1" can be unfavorited; a click on any other row does
                // nothing.
                if ("1" == (item.isFavor)) {
                    mViewModel.materialCancelFavor(item) {
                        if (it) {
                            // With several rows, only the clicked row is removed and animated out,
                            // so position must still match its index in data; removing index 2 of
                            // 5 leaves 4 rows.
                            if (mAdapter.data.size > 1) {
                                mAdapter.data.remove(item)
                                mAdapter.notifyItemRemoved(position)
                            } else if (mAdapter.data.size == 1) {
                                // Removing the final row clears the list and shows the empty
                                // layout instead.
                                mAdapter.setNewInstance(null)
                                mAdapter.setEmptyView(R.layout.layout_empty_material)
                            }
                            ToastUtil.showShortToast("取消收藏")
                        }
                    }
                }
            }

            override fun onShareImageClick(imageUrls: ArrayList<String>, desc: String) {
                // The third argument is false for this image list and true for the one-URL video
                // list below.
                MaterialShareDialog.newInstance(imageUrls, desc, false).show(supportFragmentManager, "DIALOG")
            }

            override fun onShareVideoClick(videoUrl: String, desc: String) {
                val list: ArrayList<String> = ArrayList()
                list.add(videoUrl)
                MaterialShareDialog.newInstance(list, desc, true).show(supportFragmentManager, "DIALOG")
            }

            override fun onDetailClick(urls: ArrayList<String>, position: Int) {
                GoodsBannerDetailActivity.open(this@MaterialFavorActivity, urls, position)
            }

            override fun onGoodsClick(goodsId: String) {
                GoodsDetailActivity.open(this@MaterialFavorActivity, goodsId)
            }
        })
        findViewById<RecyclerView>(R.id.rv_material).adapter = mAdapter

        // Playback is re-checked only when a scroll settles, not on every scroll frame.
        findViewById<RecyclerView>(R.id.rv_material).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateVideoPlayState()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // 初始化上拉加载
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            // Stops any refresh spinner so that a refresh and a load-more are not both shown as
            // running.
            findViewById<SwipeRefreshLayout>(R.id.refresh_material).isRefreshing = false
            // Incremented before the query so that the observer sees a page above 1 and appends
            // the rows.
            curPage++
            queryMaterialFavorList()
        }
        // Every reply stops the spinner and re-enables load-more, whether it brought data or not.
        mViewModel.favorMaterialResult.observe(this) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_material).isRefreshing = false
            mAdapter.loadMoreModule.isEnableLoadMore = true
            if (it.isNullOrEmpty()) {
                // An empty reply ends paging. On page 1 it also shows the empty layout, while on
                // page 3, for example, the rows already loaded stay.
                mAdapter.loadMoreModule.loadMoreEnd(false)
                if (curPage == 1) {
                    mAdapter.setNewInstance(null)
                    mAdapter.setEmptyView(R.layout.layout_empty_material)
                }
            } else {
                if (curPage == 1) {
                    mAdapter.setNewInstance(it.toMutableList())
                    // Autoplay is checked once the first page is laid out, because no scroll
                    // event has fired yet. 延迟刷新视频播放状态
                    Handler(Looper.getMainLooper()).postDelayed({ updateVideoPlayState() }, 500)
                } else {
                    mAdapter.addData(it)
                }
                // A 13-item reply ends paging. A full 20-item reply allows another request, whose
                // empty reply is handled by the branch above.
                if (it.size < pageSize) {
                    mAdapter.loadMoreModule.loadMoreEnd(false)
                } else {
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    private fun queryMaterialFavorList() {
        // Sends the current page and size; the rows come back through favorMaterialResult.
        mViewModel.queryMaterialFavorList(curPage, pageSize)
    }

    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Picks at most one visible video row and plays it muted. It first releases the current player
     * if its position has scrolled out of the visible range, unless that player is in full screen,
     * in which case the method returns without doing anything else.
     */
    private fun updateVideoPlayState() {
        if (mAdapter.data.size > 0) {
            val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
            if (firstVisibleItem >= 0) {
                val parentView = findViewById<RecyclerView>(R.id.rv_material) ?: return
                val firstPosition = linearLayoutManager.findFirstVisibleItemPosition()
                var lastPosition = linearLayoutManager.findLastVisibleItemPosition()
                // Clamps a last position one past the data, such as a footer row after 20 items,
                // to 19, so that data[i] stays in range.
                if (lastPosition == mAdapter.data.size) {
                    lastPosition -= 1
                }
                // 可见多个条目时逐个检测
                if (firstPosition < lastPosition) {
                    // Only a player tagged "VIDEO_TAG" is released for going off screen.
                    if (GSYVideoManager.instance().playPosition >= 0 && GSYVideoManager.instance().playTag == "VIDEO_TAG") {
                        //当前播放的位置
                        val position = GSYVideoManager.instance().playPosition
                        // 不可视或者不完整的时候
                        if (position < firstPosition || position > lastPosition) {
                            //如果是全屏就不需要处理
                            if (GSYVideoManager.isFullState(this)) {
                                // In full screen the whole method stops, so no other row starts
                                // playing.
                                return
                            }
                            GSYVideoManager.releaseAllVideos()
                        }
                    }
                    // 如果是最后一项
                    if (lastPosition == mAdapter.data.size - 1) {
                        // When the bottom of the list is visible, the scan runs upward so the
                        // lowest video wins; with videos at 17 and 19 and rows 17–19 visible, 19
                        // plays.
                        for (i in lastPosition downTo firstPosition) {
                            // 如果是视频类型
                            if ("2" == (mAdapter.data[i].articleType)) {
                                // Child views are indexed from the first visible row, so if the
                                // first visible row is 4, adapter row 6 is child 2.
                                val child = parentView.getChildAt(i - firstPosition)
                                // A video row without this view ends the whole method, not just
                                // this row.
                                val gsyCoverVideo = child.findViewById<GSYCoverVideo>(R.id.vd_content) ?: return
                                // 关闭声音
                                AppUtils.closeVolume(this)
                                if (GSYVideoManager.instance().playPosition >= 0) {
                                    // If row i is already playing, nothing changes; otherwise the
                                    // old player is released before row i starts.
                                    if (GSYVideoManager.instance().playPosition != i) {
                                        GSYVideoManager.releaseAllVideos()
                                        gsyCoverVideo.startPlayLogic()
                                        GSYVideoManager.instance().playPosition = i
                                    }
                                } else {
                                    gsyCoverVideo.startPlayLogic()
                                    GSYVideoManager.instance().playPosition = i
                                }
                                // Stops after the first video row found, so one call starts at
                                // most one video.
                                break
                            }
                        }
                    } else {
                        // With the bottom not visible, the scan runs downward so the topmost
                        // visible video wins.
                        for (i in firstPosition..lastPosition) {
                            // 如果是视频类型
                            if ("2" == (mAdapter.data[i].articleType)) {
                                val child = parentView.getChildAt(i - firstPosition)
                                val gsyCoverVideo = child.findViewById<GSYCoverVideo>(R.id.vd_content) ?: return
                                // 关闭声音
                                AppUtils.closeVolume(this)
                                if (GSYVideoManager.instance().playPosition >= 0) {
                                    if (GSYVideoManager.instance().playPosition != i) {
                                        GSYVideoManager.releaseAllVideos()
                                        gsyCoverVideo.startPlayLogic()
                                        GSYVideoManager.instance().playPosition = i
                                    }
                                } else {
                                    gsyCoverVideo.startPlayLogic()
                                    GSYVideoManager.instance().playPosition = i
                                }
                                break
                            }
                        }
                    }
                } else {
                    // 只可见一个条目时只取头部
                    if (GSYVideoManager.instance().playPosition >= 0 && GSYVideoManager.instance().playTag == "VIDEO_TAG") {
                        //当前播放的位置
                        val position = GSYVideoManager.instance().playPosition
                        // 不可视或者不完整的时候
                        if (position < firstPosition || position > lastPosition) {
                            //如果是全屏就不需要处理
                            if (GSYVideoManager.isFullState(this)) {
                                return
                            }
                            GSYVideoManager.releaseAllVideos()
                        }
                    }
                    // With one row visible, the row starts only if nothing is playing; unlike the
                    // branches above, it never switches away from a player that is still running.
                    if ("2" == (mAdapter.data[firstPosition].articleType)) {
                        // The only visible row is the first child.
                        val child = parentView.getChildAt(0)
                        val gsyCoverVideo = child.findViewById<GSYCoverVideo>(R.id.vd_content)
                        // 关闭声音
                        AppUtils.closeVolume(this)
                        if (gsyCoverVideo == null) {
                            return
                        }
                        if (GSYVideoManager.instance().playPosition < 0) {
                            gsyCoverVideo.startPlayLogic()
                            GSYVideoManager.instance().playPosition = firstPosition
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the shared player along with the activity.
        GSYVideoManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the shared player while the activity is not in front.
        GSYVideoManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees all players so that none outlives the screen.
        GSYVideoManager.releaseAllVideos()
    }

}
