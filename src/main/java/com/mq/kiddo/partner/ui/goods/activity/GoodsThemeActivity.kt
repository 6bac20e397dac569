/*
 * Shows a paged, pull-to-refresh list of theme activities loaded through the view model, and sends
 * taps on items to other screens. refresh and the load-more listener both call queryThemeActivity,
 * and one themeResult observer handles every reply, reading the shared curPage to decide whether
 * to replace or append. The share button draws the refreshable area into a bitmap and passes it to
 * a mini-program share.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.GoodsThemeEntity
import com.mq.kiddo.partner.entity.GoodsThemeRequestBody
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.adapter.GoodsThemeAdapter
import com.mq.kiddo.partner.ui.goods.viewmodel.GoodsThemeViewModel
import com.mq.kiddo.partner.util.ShareUtils
import com.mq.kiddo.partner.util.Util

/**
 * 主题活动
 */
class GoodsThemeActivity :
    BaseVMActivity<GoodsThemeViewModel>() {

    /**
     * Made on the first share and reused afterwards, so later shares send the screen as it looked
     * at that first share.
     */
    private var mBitmap: Bitmap? = null

    private var mAdapter: GoodsThemeAdapter? = null

    /**
     * One-based page number shared by refresh, load-more and the result observer, which reads it
     * to tell the first page from later ones.
     */
    private var curPage: Int = 1

    private var pageSize: Int = 20

    override fun layoutRes(): Int {
        return R.layout.activity_goods_theme
    }

    override fun initData() {
        refresh()
    }

    override fun initView() {
        initSwipeRefresh()
        initRecyclerView()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            share()
        }

        mViewModel.themeResult.observe(this@GoodsThemeActivity) {
            // The spinner is stopped for every reply, whether it is the first page or a later one.
            findViewById<SwipeRefreshLayout>(R.id.refresh_goods_theme).isRefreshing=false
            mAdapter?.apply {
                // A null or empty reply ends paging. On page 1 the list is cleared and the empty
                // layout shown. On later pages the loaded items stay: if page 3 comes back empty,
                // pages 1 and 2 remain.
                if (it == null || it.isEmpty()) {
                    loadMoreModule.loadMoreEnd()
                    if (curPage == 1) {
                        setNewInstance(null)
                        setEmptyView(R.layout.layout_empty_theme)
                    }
                    return@observe
                }
                // Page 1 replaces the whole list with a mutable copy of the reply. Later pages are
                // appended after the items already shown.
                if (curPage == 1)
                    setNewInstance(it.toMutableList())
                else
                    addData(it)
                loadMoreModule.loadMoreComplete()
            }
        }
    }

    override fun viewModelClass(): Class<GoodsThemeViewModel> {
        return GoodsThemeViewModel::class.java
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_theme)
        recyclerView.layoutManager = LinearLayoutManager(
            this@GoodsThemeActivity,
            LinearLayoutManager.VERTICAL,
            false
        )
        mAdapter = GoodsThemeAdapter(mutableListOf())
        mAdapter?.onGoodsThemeClickListener = (object :
            GoodsThemeAdapter.OnGoodsThemeClickListener {
            override fun onGoodsThemeClick(item: GoodsThemeEntity) {
                toNextPage(item.jumpType, item.jumpParameter)
            }
        })
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            // The pull spinner is stopped so the two loading indicators do not show at once.
            findViewById<SwipeRefreshLayout>(R.id.refresh_goods_theme).isRefreshing = false
            // Incremented before the request is built, so after page 1 this asks for page 2 with
            // 20 items.
            curPage++
            val requestBody = GoodsThemeRequestBody(
                2, curPage, pageSize, true
            )
            mViewModel.queryThemeActivity(requestBody)
        }
        recyclerView.adapter = mAdapter
    }


    /**
     * 初始化下拉刷新
     */
    private fun initSwipeRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_goods_theme).setOnRefreshListener {
            refresh()
        }
    }

    private fun refresh() {
        curPage = 1
        mAdapter?.run {
            // Turned back on so that paging can resume after an earlier empty page ended it.
            loadMoreModule.isEnableLoadMore = true
            val requestBody = GoodsThemeRequestBody(
                2, curPage, pageSize, true
            )
            // Nothing is requested while mAdapter is null, so initRecyclerView has to run before
            // this call.
            mViewModel.queryThemeActivity(requestBody)
        }

    }

    private fun share() {
        // Guests get no share and no message.
        if (!KiddolApp.isGuest()) {
            // The bitmap is drawn only when none exists yet.
            if (mBitmap == null) generateBitmap()
            if (ShareUtils.isWeixinAvilible(this)) {
                ShareUtils.shareXiaoChengxu(
                    this,
                    mBitmap, "", "主题活动", 5
                )
            } else {
                showToast(this, "您尚未安装微信")
            }
        }
    }

    private fun generateBitmap() {
        val width = Util.getScreenWidth(this)
        // The height is 80% of the screen width. For example, a width of 1080 gives a 1080 by 864
        // bitmap.
        mBitmap = Bitmap.createBitmap(
            width, (width * 0.8).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(mBitmap!!)
        canvas.save()
        canvas.drawColor(Color.WHITE)
        // Draws the refresh layout and the list inside it from its top-left corner. Anything below
        // the bitmap's height is cut off.
        findViewById<SwipeRefreshLayout>(R.id.refresh_goods_theme).draw(canvas)
        canvas.restore()
    }

    private fun toNextPage(type: String, param: String) {
        // An empty parameter does nothing for any type. Types not listed below are ignored as
        // well.
        if(!TextUtils.isEmpty(param)) {
            when (type) {
                //原生页面
                "6" -> {
                    // For type "6", the parameter picks a native screen. "1" opens a new copy of
                    // this same screen, and any other value does nothing.
                    when (param) {
                        "0" -> {
                            startActivity(Intent(this, GoodsNewlyActivity::class.java))
                        }
                        "1" -> {
                            startActivity(Intent(this, GoodsThemeActivity::class.java))
                        }
                        "2" -> {
                            startActivity(Intent(this, GoodsRankingActivity::class.java))
                        }
                    }
                }
                //品牌
                "1" -> {
                    BrandListActivity.open(this, param, "")
                }
                //品类
                "3" -> {
                    GoodsListActivity.open(this, param, "")
                }
                //新闻详情
                "0" -> {
                    val intent = Intent(this, DynamicActivity::class.java)
                    intent.putExtra("configId", param)
                    startActivity(intent)
                }
                //商品详情
                "4" -> {
                    val intent = Intent(this, GoodsDetailActivity::class.java)
                    intent.putExtra("goodsId", param)
                    startActivity(intent)
                }
                //H5页面
                "2" -> {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("url", param)
                    startActivity(intent)
                }
            }
        }
    }

}
