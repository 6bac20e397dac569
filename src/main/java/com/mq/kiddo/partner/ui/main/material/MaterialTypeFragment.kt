/*
 * Shows one group's material records as a paged list with pull-to-refresh and load-more, and
 * auto-plays one visible video row. initData, the refresh listener and the load-more listener each
 * build a MaterialRequestBody from curPage, pageSize and groupId, then call queryMaterialType. The
 * materialResult observer registered in initView replaces the list for page 1 and appends other
 * pages, then sets the load-more state. When scrolling stops, a first page arrives, or the
 * fragment becomes visible, updateVideoPlayState compares the visible positions with
 * GSYVideoManager's playPosition, releases a player that is off screen, and starts one that is in
 * view.
 */
package com.mq.kiddo.partner.ui.main.material

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMFragment
import com.mq.kiddo.partner.entity.MaterialEntity
import com.mq.kiddo.partner.entity.MaterialRequestBody
import com.mq.kiddo.partner.entity.MaterialRequestCondition
import com.mq.kiddo.partner.ui.goods.activity.GoodsBannerDetailActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.ToastUtil
import com.mq.kiddo.partner.widget.GSYCoverVideo
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.fragment_type_material.view.*

/**
 * 素材记录列表页
 *
 */
class MaterialTypeFragment : BaseVMFragment<MaterialViewModel>() {
    // Page number of the latest request. The observer uses it to choose between replacing the list
    // (page 1) and appending, so every request path must set it before calling queryMaterialType.
    private var curPage = 1
    // Sent with each request and also used as the end-of-data threshold: a reply with fewer rows
    // than this, such as 12 of 20, means there are no further pages.
    private var pageSize = 20
    // Group filter sent in every request body; onCreate reads it from the GROUP_ID argument.
    private var groupId = ""
    var mAdapter: MaterialAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null

    companion object {
        /**
         * Returns the fragment with an empty Bundle as its arguments; onCreate later reads groupId
         * from the GROUP_ID key of that Bundle.
         */
        fun newInstance(): MaterialTypeFragment {
            val args = Bundle()
            val fragment = MaterialTypeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            groupId = requireArguments().getString("GROUP_ID", "")
        }
    }

    override fun initView() {
        initSwipeRefresh()
        initRecyclerView()
        mViewModel.run {
            // Handles each page reply. It stops the refresh spinner and turns load more back on,
            // since a pull to refresh turns it off, then fills or extends the list.
            materialResult.observe(viewLifecycleOwner) {
                view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_material).isRefreshing = false
                mAdapter?.loadMoreModule?.isEnableLoadMore = true
                if (null != mAdapter) {
                    // A null or empty reply counts as no more data; on page 1 it also clears the
                    // list and shows the empty layout.
                    if (null != it && it.isNotEmpty()) {
                        if (curPage == 1) {
                            // Page 1 replaces all the data, which covers both the first load and a
                            // pull to refresh.
                            mAdapter?.setNewInstance(it.toMutableList())
                            // 延迟刷新视频播放状态
                            Handler(Looper.getMainLooper()).postDelayed({
                                // The play check reads visible positions from the layout manager,
                                // so it waits for the new rows to be laid out first.
                                updateVideoPlayState()
                            }, 500)
                        } else {
                            mAdapter?.addData(it)
                        }
                        // With pageSize 20, a reply of 20 rows allows another load, while 19 or
                        // fewer rows calls loadMoreEnd so no further pages are requested.
                        if (it.size < pageSize) {
                            mAdapter?.loadMoreModule?.loadMoreEnd()
                        } else {
                            mAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreEnd()
                        if (curPage == 1) {
                            mAdapter?.setNewInstance(null)
                            mAdapter?.setEmptyView(R.layout.layout_empty_material)
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        // Uses the same body shape as the refresh and load-more requests; only the page number
        // differs between them.
        val request = MaterialRequestBody(curPage, pageSize, true, condition = MaterialRequestCondition(), groupId = groupId)
        mViewModel.queryMaterialType(request)
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_type_material
    }

    override fun viewModelClass(): Class<MaterialViewModel> {
        return MaterialViewModel::class.java
    }

    private fun initSwipeRefresh() {
        view!!.refresh_material.setOnRefreshListener {
            // A pull to refresh resets to page 1. Load more stays off until that page's reply
            // arrives, which also undoes an end set by an earlier short page.
            curPage = 1
            if (null != mAdapter) {
                mAdapter?.loadMoreModule?.isEnableLoadMore = false
                val request = MaterialRequestBody(curPage, pageSize, true, condition = MaterialRequestCondition(), groupId = groupId)
                mViewModel.queryMaterialType(request)
            }
        }
    }

    private fun initRecyclerView() {
        this.linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.rv_material.layoutManager = this.linearLayoutManager
        (view!!.rv_material.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        this.mAdapter = MaterialAdapter(ArrayList())
        this.mAdapter?.onMaterialClickListener = (object : MaterialAdapter.OnMaterialClickListener {
            override fun onFavorClick(item: MaterialEntity, position: Int) {
                // Toggles isFavor between "1" and "0". The item and its row change only when the
                // view model's callback reports success, so a failed call leaves the row as it
                // was.
                if (item.isFavor == "1") {
                    mViewModel.materialCancelFavor(item) {
                        if (it) {
                            item.isFavor = "0"
                            // Passes true as a payload, so the adapter's bind for this row
                            // receives a non-empty payload list.
                            mAdapter?.notifyItemChanged(position, true)
                            ToastUtil.showShortToast("取消收藏")
                        }
                    }
                } else {
                    mViewModel.materialFavor(item) {
                        if (it) {
                            item.isFavor = "1"
                            mAdapter?.notifyItemChanged(position, true)
                            ToastUtil.showShortToast("已收藏")
                        }
                    }
                }
            }

            override fun onShareImageClick(imageUrls: ArrayList<String>, desc: String) {
                MaterialShareDialog.newInstance(imageUrls, desc, false).show(childFragmentManager, "DIALOG")
            }

            // The single video is wrapped in a one-element list, and the dialog's third argument
            // is true here but false for images.
            override fun onShareVideoClick(videoUrl: String, desc: String) {
                val videoUrls = ArrayList<String>().apply {
                    add(videoUrl)
                }
                MaterialShareDialog.newInstance(videoUrls, desc, true).show(childFragmentManager, "DIALOG")
            }

            override fun onDetailClick(urls: ArrayList<String>, position: Int) {
                GoodsBannerDetailActivity.open(requireContext(), urls, position)
            }

            override fun onGoodsClick(goodsId: String) {
                GoodsDetailActivity.open(requireContext(), goodsId)
            }
        })
        view!!.rv_material.adapter = mAdapter
        view!!.rv_material.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Play state is recomputed only when scrolling stops, not on every scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateVideoPlayState()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // Load more stops any refresh spinner and pre-increments curPage, so page 1 is followed by
        // requests for pages 2, 3 and so on.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            view!!.refresh_material.isRefreshing = false
            val request = MaterialRequestBody(++curPage, pageSize, true, condition = MaterialRequestCondition(), groupId = groupId)
            mViewModel.queryMaterialType(request)
        }
    }

    // Starts the vd_content player of at most one visible item whose articleType is "2", after
    // releasing a player whose playPosition has left the visible range. Positions are adapter
    // indexes, and a child view is found by subtracting firstIndex, so the row at position i is
    // child i - firstIndex.
    private fun updateVideoPlayState() {
        val adapter = this.mAdapter
        val manager = this.linearLayoutManager
        if (null != adapter && null != manager && null != view) {
            if (adapter.data.size > 0) {
                // findFirstVisibleItemPosition gives -1 when no row is laid out, and the check
                // below skips that case.
                val firstIndex = manager.findFirstVisibleItemPosition()
                if (firstIndex >= 0 && null != view!!.rv_material) {
                    var startIndex = manager.findFirstVisibleItemPosition()
                    var endIndex = manager.findLastVisibleItemPosition()
                    // 空item显示时的处理
                    if (endIndex == adapter.data.size) {
                        // A last visible position equal to data.size is a row past the data, so it
                        // is dropped to keep data[endIndex] in range.
                        endIndex--
                    }

                    // With two or more visible rows the code scans the range; with a single row,
                    // the else branch checks only that row.
                    if (startIndex < endIndex) {
                        //大于0说明有播放
                        if (GSYVideoManager.instance().playPosition >= 0) {
                            //当前播放的位置
                            val position = GSYVideoManager.instance().playPosition
                            //对应的播放列表TAG
                            if (GSYVideoManager.instance().playTag == "VIDEO_TAG" && (position < startIndex || position > endIndex)) {
                                //如果已经是全屏的话
                                if (GSYVideoManager.isFullState(requireActivity())) {
                                    // In fullscreen the pass ends without releasing or starting
                                    // anything, so the fullscreen player keeps running.
                                    return
                                }
                                //释放掉视频
                                GSYVideoManager.releaseAllVideos()
                            }
                        }
                        // With 10 items and rows 7 to 9 visible, the list is at its end, so the
                        // scan runs backwards from 9 and the lowest video row on screen is chosen.
                        if (endIndex == adapter.data.size - 1) {
                            while (startIndex <= endIndex) {
                                val endItem = adapter.data[endIndex]
                                if (endItem.articleType == "2") {
                                    //当前正好显示该条
                                    val endVideoIndex = endIndex - firstIndex
                                    // For example, firstIndex 7 and endIndex 9 give child 2, the
                                    // third attached row.
                                    val child = view!!.rv_material.getChildAt(endVideoIndex)
                                    val videoView = child.findViewById<GSYCoverVideo>(R.id.vd_content)
                                    if (videoView != null) {
                                        // 检测是否需要关闭音量
                                        AppUtils.closeVolume(context)
                                        //大于0说明有播放
                                        if (GSYVideoManager.instance().playPosition >= 0) {
                                            //当前播放的位置
                                            if (GSYVideoManager.instance().playPosition != endIndex) {
                                                //非重播的view的才空
                                                GSYVideoManager.releaseAllVideos()
                                                videoView.startPlayLogic()
                                                // playPosition is recorded so the next pass can tell
                                                // whether this row is already playing or has
                                                // scrolled away.
                                                GSYVideoManager.instance().playPosition = endIndex
                                            }
                                        } else {
                                            videoView.startPlayLogic()
                                            GSYVideoManager.instance().playPosition = endIndex
                                        }
                                    }
                                    // The first video row found ends the scan, so each pass starts
                                    // at most one player.
                                    break
                                }
                                if (endIndex == startIndex) {
                                    break
                                }
                                endIndex--
                            }
                        } else {
                            // With rows 3 to 6 of 10 visible, the scan runs forwards from 3 and
                            // the topmost video row on screen is chosen.
                            var i = startIndex
                            while (i <= endIndex) {
                                val indexItem = adapter.data[i]
                                if (indexItem.articleType == "2") {
                                    //当前正好显示该条
                                    val child = view!!.rv_material.getChildAt(i - firstIndex)
                                    val videoView = child.findViewById<GSYCoverVideo>(R.id.vd_content)
                                    if (videoView != null) {
                                        // 检测是否需要关闭音量
                                        AppUtils.closeVolume(context)
                                        //大于0说明有播放
                                        if (GSYVideoManager.instance().playPosition >= 0) {
                                            //当前播放的位置
                                            if (GSYVideoManager.instance().playPosition != i) {
                                                //非重播的view的才空
                                                GSYVideoManager.releaseAllVideos()
                                                videoView.startPlayLogic()
                                                GSYVideoManager.instance().playPosition = i
                                            }
                                        } else {
                                            videoView.startPlayLogic()
                                            GSYVideoManager.instance().playPosition = i
                                        }
                                    }
                                    break
                                }
                                if (i == endIndex) {
                                    break
                                }
                                i++
                            }
                        }
                    } else {
                        //大于0说明有播放,
                        if (GSYVideoManager.instance().playPosition >= 0) {
                            //当前播放的位置
                            val position = GSYVideoManager.instance().playPosition
                            //对应的播放列表TAG
                            if (GSYVideoManager.instance().playTag == "VIDEO_TAG" && (position < startIndex || position > endIndex)) {
                                //如果已经是全屏的话
                                if (GSYVideoManager.isFullState(requireActivity())) {
                                    return
                                }
                                //释放掉视频
                                GSYVideoManager.releaseAllVideos()
                            }
                        }

                        // Here startIndex is the only visible row, which is child 0. Playback
                        // starts only while playPosition is negative, so a running player is not
                        // replaced.
                        val item = adapter.data[startIndex]
                        if (item.articleType == "2") {
                            //当前正好显示该条
                            val child = view!!.rv_material.getChildAt(0)
                            val videoView = child.findViewById<GSYCoverVideo>(R.id.vd_content)
                            // 检测是否需要关闭音量
                            AppUtils.closeVolume(context)
                            if (videoView != null && GSYVideoManager.instance().playPosition < 0) {
                                videoView.startPlayLogic()
                                GSYVideoManager.instance().playPosition = startIndex
                            }
                        }
                    }
                }
            }
        }
    }

    // Becoming visible re-runs the play check; becoming hidden releases every player, so a hidden
    // page leaves no video playing.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            updateVideoPlayState()
        } else {
            GSYVideoManager.releaseAllVideos()
        }
    }

}
