/*
 * Builds a page whose content is configured on the server: it asks DynamicViewModel for the page
 * behind the configId extra, and when pageData arrives it turns each component into a view. Every
 * view except the final product list is added as a header of one RecyclerView adapter,
 * lastAdapter. A trailing one-line or two-line "product" component becomes that adapter's own
 * paged list. Goods results come back through two LiveData streams: goodsListKey fills embedded
 * product sections looked up in productMap, and goodsListLast fills the main list page by page
 * using curPage. Swipe-to-refresh releases the videos and countdowns, clears the shared state and
 * requests the page again. Video autoplay follows the scroll position, and every tappable item
 * goes through toNextPage, which opens a screen chosen by a type code.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.ComponentData
import com.mq.kiddo.partner.entity.ConditionBean
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.entity.SortDTOSBean
import com.mq.kiddo.partner.entity.SubData
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.adapter.DepthPageTransformer
import com.mq.kiddo.partner.ui.goods.adapter.DynamicAdapter
import com.mq.kiddo.partner.ui.goods.adapter.DynamicHorizontalAdapter
import com.mq.kiddo.partner.ui.goods.adapter.DynamicTwoLinesAdapter
import com.mq.kiddo.partner.ui.goods.adapter.FlipPagerAdapter
import com.mq.kiddo.partner.ui.goods.viewmodel.DynamicViewModel
import com.mq.kiddo.partner.ui.main.home.adapter.NavAdapterViewHolder
import com.mq.kiddo.partner.ui.main.home.adapter.TopBannerAdapter
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.NetworkUtil
import com.mq.kiddo.partner.util.ShareUtils
import com.mq.kiddo.partner.util.Util
import com.mq.kiddo.partner.widget.KiddolVideoView
import com.mq.kiddo.partner.widget.TopBar
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.util.BannerUtils
import com.zaaach.transformerslayout.TransformersLayout
import com.zaaach.transformerslayout.TransformersOptions
import com.zaaach.transformerslayout.holder.Holder
import com.zaaach.transformerslayout.holder.TransformersHolderCreator
import kotlinx.android.synthetic.main.activity_dynamic.*

class DynamicActivity : BaseVMActivity<DynamicViewModel>() {
    // The string template turns a missing extra into the text "null", so this is set to a non-null
    // value once initView has run.
    private lateinit var configId: String
    // Share thumbnail, created on the first share and reused for every later share.
    private var mBitmap: Bitmap? = null

    // Background colour taken from the topBar component; empty means the bar falls back to white.
    private var topColor: String = ""

    // Host adapter for the whole page. addView assigns it, through setLastProduct or
    // setFakeProduct, before any header is added, and a refresh replaces it with a new instance.
    private lateinit var lastAdapter: BaseQuickAdapter<GoodsEntity, BaseViewHolder>
    // Backing list handed to whichever main-list adapter gets created.
    private var mDatas = arrayListOf<GoodsEntity>()
    // Maps a component key to the adapter of an embedded (non-last) product section, so a
    // goodsListKey result reaches the matching list. It is cleared on refresh so old adapters stop
    // receiving data.
    private var productMap: java.util.HashMap<Int, BaseQuickAdapter<GoodsEntity, BaseViewHolder>> = hashMapOf()
    // Page number of the main product list: 1 on the first load and after a refresh, then
    // incremented by each load-more.
    private var curPage = 1
    // Page size of the main list; a response with fewer items than this ends load-more.
    private val pageSize = 20
    // Countdown controls that must have destroy called when the page is rebuilt or the activity is
    // destroyed.
    private val cLockControlList: MutableList<CLockControl> = arrayListOf()

    private fun initSwipe() {
        swipe_refresh.isEnabled = true
        swipe_refresh.setOnRefreshListener {
            // Resetting to page 1 makes the goodsListLast observer replace the list instead of
            // appending to it.
            curPage = 1
            productMap.clear()
            // addView builds a new adapter and new header views, so the old players and countdowns
            // are stopped here; otherwise the views being thrown away would keep playing and
            // ticking.
            GSYVideoManager.releaseAllVideos()
            mVideos.clear()
            cLockControlList.forEach {
                it.destroy()
            }
            cLockControlList.clear()
            queryReleasePage()
        }
    }

    override fun initView() {
        configId = "${intent.getStringExtra("configId")}"

        initSwipe()
        mViewModel.run {
            // A non-empty key sends the page into queryNormalPage; an empty key is ignored.
            key.observe(this@DynamicActivity) {
                if (it.isNotEmpty()) {
                    queryNormalPage(it)
                }
            }
            pageData.observe(this@DynamicActivity) {
                // The spinner stops even when the page is null. A null page adds no views, and the
                // views of the last successful load stay on screen.
                swipe_refresh.isRefreshing = false
                if (it != null) {
                    addView(it.componentData.toMutableList(), it.pageName)
                }
            }
            goodsListKey.observe(this@DynamicActivity) {
                // The result is routed by component key. A key with no adapter, for example one
                // cleared by a refresh while its request was in flight, is dropped.
                productMap[it.key]?.setNewInstance(it.data)
            }
            goodsListLast.observe(this@DynamicActivity) {
                // Once the activity is finishing the result is ignored, so views that are being
                // torn down are not touched.
                if (isFinishing) return@observe
                swipe_refresh.isRefreshing = false
                // Null or empty: page 1 clears the list, and a later page only ends the current
                // loading state without marking the end.
                if (it.isNullOrEmpty()) {
                    if (curPage == 1) {
                        lastAdapter?.setNewInstance(null)
                    }
                    lastAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    // Page 1 replaces the contents and later pages append. A full page of 20 keeps
                    // load-more available, while a short page, such as 13 items, ends paging.
                    if (curPage == 1) {
                        lastAdapter?.setNewInstance(it.toMutableList())
                    } else {
                        lastAdapter.addData(it)
                    }
                    if (it.size < pageSize) {
                        lastAdapter?.loadMoreModule?.loadMoreEnd(true)
                    } else {
                        lastAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                }
            }
        }

        // Scroll-driven autoplay is only registered on API 23 and above; on older versions videos
        // start only through their own autoPlay setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recycler_dynamic.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    //newState是当前RecyclerView滑动的状态，SCROLL_STATE_IDLE表示当前RecyclerView处于静止状态
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Goes through the videos in the order they were added and keeps the last
                        // one that is visible and allowed to autoplay. With videos 0, 1 and 2,
                        // where 1 and 2 are visible, index 2 plays. If none qualifies, index 0 is
                        // played.
                        if (mVideos.size > 0) {
                            var currentPlayIndex = 0
                            for (i in mVideos.indices) {
                                val videoView: KiddolVideoView = mVideos[i]
                                val isVisShow: Boolean = getLocalVisibleRect(this@DynamicActivity, videoView, recyclerView.scrollY)
                                if (isVisShow && mVideos[i].canAutoPlay()) {
                                    currentPlayIndex = i
                                }
                            }
                            mVideos[currentPlayIndex].autoPlay()
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // RecyclerView reports a scroll of dx = 0 and dy = 0 after a layout pass, so
                    // this starts the first video once the headers have been laid out, without the
                    // user scrolling.
                    if (dx == 0 && dy == 0) {
                        //第一个视频自动播放
                        if (mVideos.size > 0) {
                            mVideos[0].autoPlay()
                        }
                    }
                }
            })
        }
    }

    override fun initData() {
        // The first load; later loads come from swipe-to-refresh.
        queryReleasePage()
    }

    private fun queryReleasePage() {
        // The response arrives through the pageData observer, which builds the views.
        mViewModel.queryReleasePage(configId)
    }

    private fun addView(data: MutableList<ComponentData>, pageName: String) {
        // An empty component list gets an empty single-column list. Only a trailing "product"
        // with layout "oneline" or "twoline" becomes the
        // paged main list; any other last component gets an empty single-column list, so every
        // other component ends up as a header view of lastAdapter.
        val computerProduct = data.lastOrNull()
        // This has to run before the loop below, because every set* call adds a header to
        // lastAdapter, and this call is what assigns lastAdapter.
        if (computerProduct != null && computerProduct.name == "product" && (computerProduct.formData.layout == "oneline" || computerProduct.formData.layout == "twoline")) {
            setLastProduct(computerProduct)
        } else {
            setFakeProduct()
        }
        // Headers are added in list order, so the on-screen order follows the configured component
        // order. Component names not listed in the when block produce no view.
        data.forEach {
            var isLastProduct = false
            // This test looks only at the layout, but it is used only by the "product" branch. It
            // stops the trailing product list, which setLastProduct already built, from being
            // added a second time as a header.
            if (it == data.last()
                && (data.last().formData.layout == "oneline" || data.last().formData.layout == "twoline")
            ) {
                isLastProduct = true
            }
            when (it.name) {
                "topBar" -> setTopBar(it, pageName)
                "banner" -> setBanner(it)
                "navigation" -> setNavigation(it)
                "product" -> {
                    if (!isLastProduct) {
                        setProduct(it.key, it)
                    }
                }
                "imgHot" -> setImageHot(it)
                "magazine" -> setMagazine(it)
                "marketing" -> setMarking(it)
                "video" -> setVideo(it)
                "clock" -> setCLockView(it)
            }
        }
    }

    private fun setImageHot(item: ComponentData) {
        //广告组件
        val topData = LayoutInflater.from(this).inflate(R.layout.framelayout_image_hot, null, false)
        // The listener receives an index into areaData. An index with no entry yields empty
        // strings, and toNextPage ignores an empty parameter, so the tap does nothing.
        val imgHotControl = ImgHotControl(this, topData, item)
        imgHotControl.setListener { i: Int ->
            val type: String = item.formData?.areaData?.get(i)?.type ?: ""
            val value: String = item.formData?.areaData?.get(i)?.`val` ?: ""
            toNextPage(type, value)
        }
        lastAdapter.addHeaderView(topData)
    }

    //倒计时
    private fun setCLockView(item: ComponentData) {
        val topData = LayoutInflater.from(this).inflate(R.layout.framelayout_clock, null, false)
        // Same index-to-subData routing as the image hotspot, except that it reads params instead
        // of val.
        val cLockControl = CLockControl(this, topData, item)
        cLockControl.setListener { i: Int ->
            val type: String = item.formData?.subData?.get(i)?.type ?: ""
            val value: String = item.formData?.subData?.get(i)?.params ?: ""
            toNextPage(type, value)
        }
        lastAdapter.addHeaderView(topData)
        // Stored so that a refresh or onDestroy can call destroy on it.
        cLockControlList.add(cLockControl)
    }

    // addView only calls this for "oneline" or "twoline". The layout manager and the adapter are
    // both chosen from the same layout string, so a grid always gets the two-column adapter.
    private fun setLastProduct(data: ComponentData) {
        //动态的商品列表
        val linearLayoutManager = when (data.formData.layout) {
            "oneline" -> {
                LinearLayoutManager(this)
            }
            "twoline" -> {
                GridLayoutManager(this, 2)
            }
            "scroll" -> {
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            }
            else -> {
                LinearLayoutManager(this)
            }
        }
        recycler_dynamic.layoutManager = linearLayoutManager
        lastAdapter = when (data.formData.layout) {
            "oneline" -> {
                DynamicAdapter(mDatas)
            }
            "twoline" -> {
                DynamicTwoLinesAdapter(mDatas)
            }
            "scroll" -> {
                DynamicHorizontalAdapter(mDatas)
            }
            else -> {
                DynamicAdapter(mDatas)
            }
        }
        lastAdapter.setOnItemClickListener { adapter, _, position ->
            GoodsDetailActivity.open(this, (adapter.data[position] as GoodsEntity).id)
        }

        lastAdapter.loadMoreModule.isEnableLoadMore = true
        // Load-more does not trigger while the first page is shorter than the screen.
        lastAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        lastAdapter.loadMoreModule.setOnLoadMoreListener {
            // The page number is incremented before the request, so the observer sees curPage
            // above 1 and appends. Example: the first scroll to the bottom requests page 2.
            curPage++
            loadLastProduct(data)
        }
        recycler_dynamic.adapter = lastAdapter
        // Requests page 1 (or the current curPage) immediately; the result comes back through
        // goodsListLast.
        loadLastProduct(data)
    }

    // Restricts the query to the component's configured item and category ids. The page number is
    // read from curPage at the moment of the call.
    private fun loadLastProduct(data: ComponentData) {
        val goodsRequestBody = GoodsRequestBody()
        goodsRequestBody.condition = ConditionBean()
        goodsRequestBody.condition.needResources = true
        goodsRequestBody.itemIdOrList = data.formData.itemIds
        goodsRequestBody.categoryIdOrList = data.formData.categoryIds
        goodsRequestBody.pageSize = pageSize
        goodsRequestBody.currentPage = curPage
        goodsRequestBody.sortDTOS = listOf(SortDTOSBean("defalut", false))
        mViewModel.goodsListLast(goodsRequestBody, data.formData)
    }

    // Used when the page has no paged product list. It gives the headers a single-column host with
    // no load-more and no data request.
    private fun setFakeProduct() {
        //动态的商品列表
        val linearLayoutManager = LinearLayoutManager(this)
        recycler_dynamic.layoutManager = linearLayoutManager
        lastAdapter = DynamicAdapter(mDatas)
        recycler_dynamic.adapter = lastAdapter
    }

    // Video headers in the order they were added; the scroll listener uses their indices to choose
    // which one plays.
    var mVideos = arrayListOf<KiddolVideoView>()
    private fun setVideo(data: ComponentData) {
        val mVideo = KiddolVideoView(this)
        var isAutoPlay = false
        // "0" never autoplays, "1" always does, and "2" autoplays only when Wi-Fi is connected at
        // build time. Any other value leaves autoplay off.
        when (data.formData.autoPlay) {
            "0" -> {
                isAutoPlay = false
            }
            "1" -> {
                isAutoPlay = true
            }
            "2" -> {
                isAutoPlay = NetworkUtil.isWiFiConnected(this)
            }
        }
        mVideo.initPlayer(this, data.formData.url, data.formData.backgroundImage, isAutoPlay)
        val videoWidth = Util.getScreenWidth(this)
        // Height is width divided by ratio, for example 1080 / 1.5 = 720. A ratio of 0 falls back
        // to 600/750 of the width, so 1080 gives 864.
        val videoHeight: Number = if (data.formData.ratio != 0F) {
            videoWidth / data.formData.ratio
        } else {
            ((videoWidth * 600) / 750).toInt()
        }
        val layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoHeight.toInt())
        mVideo.layoutParams = layoutParams
        mVideos.add(mVideo)
        lastAdapter.addHeaderView(mVideo)
    }

    private fun setTopBar(data: ComponentData, pageName: String) {
        topColor = data.formData.backgroundColor
        topBar.visibility = View.VISIBLE
        // An empty colour falls back to opaque white. A non-empty value has to be in a form
        // Color.parseColor accepts, or that call throws.
        if (topColor.isEmpty()) {
            initBar("#ffffffff")
        } else {
            initBar(topColor)
        }
        topBar.setting(data.formData.showShoppingCart, data.formData.showShare)
        topBar.setTitle(pageName)
        topBar.setBackgroundColor(Color.parseColor(if (topColor.isEmpty()) "#ffffffff" else topColor))
        topBar.onClick(object : TopBar.ClickListener {
            override fun onBack() {
                // A page launched with OPEN set to true first starts MainActivity, so backing out
                // does not leave the user with no screen to return to.
                if (intent.hasExtra(open) && intent.getBooleanExtra(open, false)) {
                    startActivity(Intent(this@DynamicActivity, MainActivity::class.java))
                }
                finish()
            }

            override fun onAdd() {
            }

            override fun onShare() {
                // Guests get no response to the share button.
                if (!KiddolApp.isGuest()) {
                    // The decor view is captured once, on the first share, so later shares reuse
                    // that first snapshot.
                    if (mBitmap == null) {
                        generateBitmap()
                    }
                    if (ShareUtils.isWeixinAvilible(this@DynamicActivity)) {
                        ShareUtils.shareXiaoChengxu(
                            this@DynamicActivity,
                            mBitmap,
                            configId,
                            pageName,
                            4
                        )
                    } else {
                        showToast("您尚未安装微信")
                    }
                }
            }
        })
    }

    private fun initBar(color: String) {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(true)
            .statusBarColor(color)
            .statusBarDarkFont(true)
            .keyboardEnable(false)
            .init()
    }

    private fun setBanner(data: ComponentData) {
        val subData = data.formData.subData
        val mBanner = Banner<SubData?, TopBannerAdapter>(this)
        // The height follows the first slide's aspect ratio: width × imgHeight / imgWidth. A
        // 1080-wide screen with a 750×400 image gives 576. Without both sizes it falls back to
        // 600/750 of the width.
        var mHeight: Number = AppUtils.getScreenWidth(this)
        if (subData.isNotEmpty() && !TextUtils.isEmpty(subData[0].imgHeight) && !TextUtils.isEmpty(subData[0].imgWidth)) {
            mHeight = mHeight.toFloat() * subData[0].imgHeight.toFloat() / subData[0].imgWidth.toFloat()
        } else {
            mHeight = ((mHeight.toInt() * 600) / 750)
        }
        val mBannerLP = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight.toInt())
        mBanner.layoutParams = mBannerLP
        // The listener dereferences the slide with !!, so each slide passed to the banner has to
        // be non-null.
        mBanner.setAdapter(TopBannerAdapter(this, subData as MutableList<SubData?>?).apply {
            setOnBannerListener { data, _ ->
                toNextPage(data!!.type, data.params)
            }
        })
        mBanner.setIndicator(RectangleIndicator(this))
        mBanner.setIndicatorHeight(BannerUtils.dp2px(4f))
        mBanner.setIndicatorNormalWidth(BannerUtils.dp2px(4f))
        mBanner.setIndicatorNormalColor(ContextCompat.getColor(this@DynamicActivity, R.color.blue_100))
        mBanner.setIndicatorSelectedWidth(BannerUtils.dp2px(20f))
        // Slides advance every 5000 ms.
        mBanner.setLoopTime(5000L)
        mBanner.setIndicatorSpace(BannerUtils.dp2px(5f))
        mBanner.setIndicatorRadius(BannerUtils.dp2px(10f))
        lastAdapter.addHeaderView(mBanner)
    }

    private fun setMagazine(data: ComponentData) {
        val subData = data.formData.subData
        // Same sizing as the banner: the first page's aspect ratio, or 600/750 of the screen
        // width.
        var mHeight: Number = AppUtils.getScreenWidth(this)
        if (subData.isNotEmpty() && !TextUtils.isEmpty(subData[0].imgHeight) && !TextUtils.isEmpty(subData[0].imgWidth)) {
            mHeight = mHeight.toFloat() * subData[0].imgHeight.toFloat() / subData[0].imgWidth.toFloat()
        } else {
            mHeight = ((mHeight.toInt() * 600) / 750)
        }
        val mViewPager = ViewPager2(this) //ViewPager2
        val mPagerLP = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight.toInt())
        mViewPager.layoutParams = mPagerLP
        mViewPager.setPageTransformer(DepthPageTransformer())
        val mPagerAdapter = FlipPagerAdapter(this, subData as MutableList<SubData>).apply {
            onItemClickListener = (object : FlipPagerAdapter.OnItemClickListener {
                // Only ACTION_UP counts as a tap. On a 1000 px wide pager, x at or below 200 goes
                // back, x at or above 800 goes forward, and anything in between opens the current
                // page's target.
                override fun onTouch(event: MotionEvent) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        val currentItem = mViewPager.currentItem
                        if (event.x <= (mViewPager.width * 0.2f)) { //点击区域为ViewPaer的左侧，返回上一页
                            // The bounds checks keep the pager from moving past the first or last
                            // page.
                            if (currentItem > 0) {
                                mViewPager.setCurrentItem(currentItem - 1, true)
                            }
                        } else if (event.x >= (mViewPager.width * 0.8f)) { //点击区域为ViewPaer的右侧，转到下一页
                            if (currentItem < subData.size - 1) {
                                mViewPager.setCurrentItem(currentItem + 1, true)
                            }
                        } else {
                            val subBean = subData[currentItem]
                            val nextType = subBean!!.type
                            toNextPage(nextType ?: "", subBean.params)
                        }
                    }
                }
            })
        }
        mViewPager.adapter = mPagerAdapter
        lastAdapter.addHeaderView(mViewPager)
    }

    private fun setNavigation(data: ComponentData) {
        val list = data.formData.subData
        // Uses one column per item, up to five. Three items give three columns; eight items give
        // five columns on a single paged line.
        val gridSpanCount = if (list.size <= 5) list.size else 5
        val mc = TransformersLayout<SubData?>(this)
        mc.setPadding(0, AppUtils.dp2px(this, 8f), AppUtils.dp2px(this, 0f), AppUtils.dp2px(this, 8f))
        // The background colour is applied only when one is configured, and it must be accepted by
        // Color.parseColor.
        if (!TextUtils.isEmpty(data.formData.backgroundColor)) {
            mc.setBackgroundColor(Color.parseColor(data.formData.backgroundColor))
        }
        mc.apply(
            TransformersOptions.Builder()
                .lines(1)
                .spanCount(gridSpanCount)
                .pagingMode(true)
                .scrollBarWidth(AppUtils.dp2px(this, 48f))
                .scrollBarHeight(AppUtils.dp2px(this, 4f))
                .scrollBarRadius(AppUtils.dp2px(this, 4f) / 2.toFloat())
                .scrollBarTopMargin(AppUtils.dp2px(this, 6f))
                .scrollBarTrackColor(Color.parseColor("#e5e5e5"))
                .build())
            .addOnTransformersItemClickListener { position ->
                toNextPage(list[position]!!.type ?: "", list[position]!!.params)
            }
            .load(list, object : TransformersHolderCreator<SubData?> {
                override fun createHolder(itemView: View?): Holder<SubData?> {
                    // Each navigation cell is bound by NavAdapterViewHolder using the
                    // item_nav_list layout.
                    return NavAdapterViewHolder(itemView!!)
                }

                override fun getLayoutId(): Int = R.layout.item_nav_list
            })
        lastAdapter.addHeaderView(mc)
    }

    private fun setMarking(data: ComponentData) {
        val list: List<SubData?> = data.formData.subData
        val layout = data.formData.layout
        val mMarketingView = LinearLayout(this)
        var mMarketingLP: LinearLayout.LayoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        mMarketingView.layoutParams = mMarketingLP
        // A height of 80 is used when an image does not report both sizes; it is passed to
        // LayoutParams as raw pixels.
        var mHeight: Number = 80
        if (layout == "spaceBetween") {
            mMarketingView.orientation = LinearLayout.HORIZONTAL //设置Item水平显示
            // Each horizontal item gets an equal share of screen width.
            val mWidth = AppUtils.getScreenWidth(this) / list.size.coerceAtLeast(1)
            for (item in list) {
                val mIvV4 = ImageView(this)
                mIvV4.scaleType = ImageView.ScaleType.FIT_XY
                if (!TextUtils.isEmpty(item!!.imgHeight) && !TextUtils.isEmpty(item.imgWidth)) {
                    // imgHeight / (imgWidth / mWidth) scales the image to the column width. On a
                    // 1080 screen with two items each column is 540, so a 300×200 image becomes
                    // 360 high.
                    mHeight = item.imgHeight.toFloat() / (item.imgWidth.toFloat() / mWidth)
                } else {
                    mHeight = 80
                }
                mMarketingLP = LinearLayout.LayoutParams(mWidth, mHeight.toInt())
                mIvV4.layoutParams = mMarketingLP
                mIvV4.setOnClickListener { v: View? -> toNextPage(item.type, item.params) }
                GlideImageLoader.displayImage(this, item.url, mIvV4)
                mMarketingView.addView(mIvV4)
            }
        } else {
            // In the vertical layout each image spans the full screen width and is scaled the same
            // way.
            mMarketingView.orientation = LinearLayout.VERTICAL //设置Item垂直显示
            for (item in list) {
                val mScreenW = AppUtils.getScreenWidth(this)
                if (!TextUtils.isEmpty(item!!.imgHeight) && !TextUtils.isEmpty(item.imgWidth)) {
                    mHeight = item.imgHeight.toFloat() / (item.imgWidth.toFloat() / mScreenW)
                } else {
                    mHeight = 80
                }
                val mIvV4 = ImageView(this)
                mMarketingLP = LinearLayout.LayoutParams(mScreenW, mHeight.toInt())
                mIvV4.layoutParams = mMarketingLP
                mIvV4.scaleType = ImageView.ScaleType.FIT_XY
                mIvV4.setOnClickListener { v: View? -> toNextPage(item.type, item.params) }
                GlideImageLoader.displayImage(this, item.url, mIvV4)
                mMarketingView.addView(mIvV4)
            }
        }
        lastAdapter.addHeaderView(mMarketingView)
    }

    // Builds a non-paged product section nested inside the header area and fetches a single page
    // for it. The result reaches the section through productMap[key].
    private fun setProduct(key: Int, data: ComponentData) {
        val layout = data.formData.layout
        val formData = data.formData

        val recyclerView = RecyclerView(this)
        val viewLp = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        recyclerView.layoutParams = viewLp
        // Turning off overscroll keeps the nested list from showing its own edge glow inside the
        // outer list.
        recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER

        //动态的商品列表
        val linearLayoutManager = when (layout) {
            "oneline" -> {
                LinearLayoutManager(this)
            }
            "twoline" -> {
                GridLayoutManager(this, 2)
            }
            "scroll" -> {
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            }
            else -> {
                LinearLayoutManager(this)
            }
        }
        recyclerView.layoutManager = linearLayoutManager
        val adapter = when (layout) {
            "oneline" -> {
                DynamicAdapter(arrayListOf())
            }
            "twoline" -> {
                DynamicTwoLinesAdapter(arrayListOf())
            }
            "scroll" -> {
                DynamicHorizontalAdapter(arrayListOf())
            }
            else -> {
                DynamicAdapter(arrayListOf())
            }
        }
        adapter.setOnItemClickListener { a, _, position ->
            GoodsDetailActivity.open(this, (a.data[position] as GoodsEntity).id)
        }
        recyclerView.adapter = adapter
        // If two components share a key, the later adapter replaces the earlier one in the map and
        // receives the results for that key.
        productMap[key] = adapter
        val mProductViewLP = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // This replaces the RecyclerView.LayoutParams set above, so the section is added to the
        // header with LinearLayout parameters.
        recyclerView.layoutParams = mProductViewLP
        val productPadding = AppUtils.dp2px(this, 5.0f)
        recyclerView.setPadding(productPadding, 0, productPadding, 0)
        lastAdapter.addHeaderView(recyclerView)
        val goodsRequestBody = GoodsRequestBody()
        goodsRequestBody.condition = ConditionBean()
        goodsRequestBody.condition.needResources = true
        goodsRequestBody.itemIdOrList = data.formData.itemIds
        goodsRequestBody.categoryIdOrList = data.formData.categoryIds
        goodsRequestBody.pageSize = 20
        // Uses whatever curPage is when the page is built; after a refresh or on the first load
        // that is 1.
        goodsRequestBody.currentPage = curPage
        goodsRequestBody.sortDTOS = listOf(SortDTOSBean("defalut", false))
        mViewModel.goodsListKey(goodsRequestBody, key, formData)
    }

    private fun generateBitmap() {
        val dView = window.decorView
        val screenW = Util.getScreenWidth(this)
        // The bitmap is screen width by 0.8 × screen width, so 1080 gives 1080×864. Only the top
        // of the decor view fits, and the rest is clipped.
        mBitmap = Bitmap.createBitmap(screenW, (screenW * 0.8).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mBitmap!!)
        canvas.apply {
            save()
            // The white fill stops any transparent part of the window from showing as transparent
            // pixels in the thumbnail.
            drawColor(Color.WHITE)
            dView.draw(this)
            restore()
        }
    }

    fun toNextPage(type: String?, param: String?) {
        // A null or empty parameter makes the tap do nothing, whatever the type. Type codes not
        // handled below, such as "5", are also ignored.
        if (!TextUtils.isEmpty(param)) {
            when (type) {
                //跳转动态页面configId
                "0" -> {
                    // Opens another instance of this page with the given configId, with OPEN set
                    // to false.
                    open(this, param!!)
                }
                //跳转品牌列表
                "1" -> {
                    BrandListActivity.open(this, param!!, "")
                }
                //跳转h5
                "2" -> {
                    WebViewActivity.open(this, param!!)
                }
                //跳转商品列表
                "3" -> {
                    GoodsListActivity.open(this, param!!, "")
                }
                //跳转商品详情goodsId
                "4" -> {
                    GoodsDetailActivity.open(this, param!!)
                }
                //跳转原生
                "6" -> {
                    // For type "6" the parameter chooses the native screen; values other than "0",
                    // "1" or "2" open nothing.
                    when (param) {
                        "0" -> startActivity(Intent(this, GoodsNewlyActivity::class.java)) //新品
                        "1" -> startActivity(Intent(this, GoodsThemeActivity::class.java))  //专题
                        "2" -> startActivity(Intent(this, GoodsRankingActivity::class.java))  //排行榜
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the first view with id player in the hierarchy is paused; other players are not
        // affected.
        val player = findViewById<StandardGSYVideoPlayer>(R.id.player)
        if (player != null) {
            player.onVideoPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops every player and countdown, so nothing keeps running after the activity is gone.
        GSYVideoManager.releaseAllVideos()
        cLockControlList.forEach {
            it.destroy()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the same first player that onPause paused.
        val player = findViewById<StandardGSYVideoPlayer>(R.id.player)
        if (player != null) {
            player.onVideoResume()
        }
    }

    // Returns true when any part of the view is visible on screen. As a side effect it stores the
    // view's y position in the window as the view's tag.
    fun getLocalVisibleRect(activity: Activity, view: View, offsetY: Int): Boolean {
        val point = Point()
        activity.windowManager.defaultDisplay.getSize(point)
        val screenWidth = point.x
        val screenHeight = point.y
        val rect = Rect(0, 0, screenWidth, screenHeight)
        //位于0，0的矩形代表屏幕

        //location[0],location[1]分别代表view在屏幕的x,y坐标
        val location = IntArray(2)
        location[1] += Util.dp2px(this, offsetY.toFloat())
        view.getLocationInWindow(location)
        view.setTag(location[1])
        return view.getLocalVisibleRect(rect)
    }

    override fun onBackPressed() {
        // OPEN set to true means back leads to MainActivity instead of the previous screen. A
        // missing or false flag keeps the default behaviour.
        if (intent.hasExtra(open)) {
            if (intent.getBooleanExtra(open, false)) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun layoutRes(): Int = R.layout.activity_dynamic
    override fun viewModelClass(): Class<DynamicViewModel> = DynamicViewModel::class.java

    companion object {
        /**
         * Intent extra key for the OPEN flag; open writes the same literal, and onBack and
         * onBackPressed read it.
         */
        private const val open = "OPEN"

        /**
         * isFromOpen is stored under OPEN and decides whether back goes to MainActivity.
         */
        fun open(context: Context, configId: String, isFromOpen: Boolean = false) {
            val intent = Intent(context, DynamicActivity::class.java)
            intent.putExtra("configId", configId)
            intent.putExtra("OPEN", isFromOpen)
            context.startActivity(intent)
        }
    }
}
