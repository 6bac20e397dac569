/*
 * Shows a ranking screen: a banner filled by the view model above a pager whose tabs are built
 * from a category list, plus a share button. initView registers observers for bannerResult and
 * rankCategoryResult, and initData starts both queries. As a result, the banner and the tabs
 * appear only when their results arrive. Each category emission rebuilds the pager as an overall
 * tab followed by one tab per category, each a GoodsRankingFragment keyed by an ID argument.
 * Sharing snapshots the content layout once and reuses it, and banner taps go through toNextPage.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.adapter.GoodsRankingBannerAdapter
import com.mq.kiddo.partner.ui.goods.fragment.GoodsRankingFragment
import com.mq.kiddo.partner.ui.goods.viewmodel.GoodsRankingViewModel
import com.mq.kiddo.partner.util.ShareUtils
import com.mq.kiddo.partner.util.Util
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.util.BannerUtils

class GoodsRankingActivity : BaseVMActivity<GoodsRankingViewModel>() {
    /**
     * Snapshot of the content layout. It is created on the first share and reused afterwards,
     * because share regenerates it only while it is null.
     */
    private var mBitmap: Bitmap? = null

    override fun layoutRes(): Int {
        return R.layout.activity_goods_ranking
    }

    override fun viewModelClass(): Class<GoodsRankingViewModel> {
        return GoodsRankingViewModel::class.java
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            share()
        }

        // A null or empty banner list hides the banner. A non-empty list gets a new adapter, click
        // handling and indicator styling, and start() runs after every setting is in place.
        mViewModel.bannerResult.observe(this, {
            if (it != null && it.isNotEmpty()) {
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).visibility = View.VISIBLE
                val adapter: GoodsRankingBannerAdapter = GoodsRankingBannerAdapter(this, it)
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setAdapter(adapter).setOnBannerListener(object : OnBannerListener<BannerEntity> {
                    // Null data from a tap is skipped. Otherwise the item's jumpType and
                    // jumpParameter decide where to go.
                    override fun OnBannerClick(data: BannerEntity?, position: Int) {
                        data?.run {
                            toNextPage(jumpType, jumpParameter)
                        }
                    }

                })
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setIndicator(RectangleIndicator(this))
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setIndicatorHeight(
                        BannerUtils.dp2px(5F) // 指示器高度（单位像素）
                )
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setIndicatorNormalWidth(
                        BannerUtils.dp2px(5F) // 指示器未选中状态宽度（单位像素）
                )
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setIndicatorNormalColor(
                        ContextCompat.getColor(this, R.color.color_D8) // 指示器未选中状态颜色
                )
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setIndicatorSelectedWidth(
                        BannerUtils.dp2px(14F) // 指示器选中状态宽度（单位像素）
                )
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setIndicatorSelectedColor(
                        ContextCompat.getColor(this, R.color.color_blue_100) // 指示器选中状态颜色
                )
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setUserInputEnabled(true)
                // Auto loop combined with the 5000 ms loop time advances the slides every five
                // seconds.
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).isAutoLoop(true)
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setLoopTime(5000L)
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setIndicatorSpace(
                        BannerUtils.dp2px(7F) // 指示器之间的间距（单位像素）
                )
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).setIndicatorRadius(
                        BannerUtils.dp2px(10F) // 指示器圆角半径（单位像素）
                )
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).start()
            } else {
                findViewById<Banner<BannerEntity, GoodsRankingBannerAdapter>>(R.id.banner_ranking).visibility = View.GONE
            }
        })

        // Every emission builds a fresh page list and replaces the pager adapter, so the tabs
        // follow the latest category list.
        mViewModel.rankCategoryResult.observe(this, {
            val pages: FragmentPagerItems.Creator = FragmentPagerItems.with(this)
            // The overall tab comes first and gets an empty ID. It is added even when the list is
            // null or empty, which leaves a pager with just this tab.
            pages.add("总榜", GoodsRankingFragment::class.java, Bundler().putString("ID", "").get());
            if (it != null && it.size > 0) {
                for (item in it) {
                    // Each category becomes a tab whose title is the category title followed by 榜;
                    // for example, a title "X" gives "X榜". The category id is passed as the ID
                    // argument.
                    pages.add(
                            "${item.title}榜",
                            GoodsRankingFragment::class.java,
                            Bundler().putString("ID", item.id).get()
                    );
                }
            }

            val adapter: FragmentStatePagerItemAdapter = FragmentStatePagerItemAdapter(
                supportFragmentManager,
                pages.create()
            )
            findViewById<ViewPager>(R.id.vp_ranking).adapter = adapter
            // The tab strip is rebound after each adapter swap so it rebuilds its tabs from the
            // new page titles.
            findViewById<SmartTabLayout>(R.id.tab_ranking).setViewPager(findViewById<ViewPager>(R.id.vp_ranking))
        })
    }

    /**
     * Starts two queries: the banner list with the argument "4", and the category list that the
     * rankCategoryResult observer turns into tabs.
     */
    override fun initData() {
        mViewModel.queryBanner("4")
        mViewModel.queryFrontCategoryTree()
    }

    /**
     * Shares the cached snapshot with the fixed title "热卖排行". When ShareUtils.isWeixinAvilible
     * returns false, it shows a toast and shares nothing.
     */
    private fun share() {
        if (mBitmap == null) {
            generateBitmap()
        }
        if (ShareUtils.isWeixinAvilible(this)) {
            ShareUtils.shareXiaoChengxu(
                this,
                mBitmap,
                "",
                "热卖排行",
                7
            )
        } else {
            showToast(this, "您尚未安装微信")
        }
    }

    private fun generateBitmap() {
        val width = Util.getScreenWidth(this)
        // Height is 80% of the screen width. For example, a 1080 px wide screen gives a 1080×864
        // bitmap, and layout content below that height is cut off.
        val height = (width * 0.8).toInt()
        mBitmap = Bitmap.createBitmap(
                width, height,
                Bitmap.Config.ARGB_8888
        )
        //先画得到View视图
        val canvas = Canvas(mBitmap!!)
        canvas.save() //保存画布状态
        canvas.drawColor(Color.WHITE) //画白色背景
        // The content view is drawn onto the canvas over a white fill, so transparent regions come
        // out white in the snapshot.
        findViewById<CoordinatorLayout>(R.id.layout_content).draw(canvas)
        canvas.restore() //返回保存后的状态
    }

    /**
     * Maps a jump type and parameter to another screen. Each handled type first requires a
     * non-empty parameter, and unlisted types fall through to the empty else branch.
     */
    fun toNextPage(type: String, param: String) {
        when (type) {
            "0" -> {
                if (!TextUtils.isEmpty(param)) {
                    val intent = Intent(this, DynamicActivity::class.java)
                    intent.putExtra("configId", param)
                    startActivity(intent)
                }
            }
            "1" -> {
                if (!TextUtils.isEmpty(param)) {
                    // Hands the parameter to BrandListActivity.open with an empty third argument.
                    BrandListActivity.open(this, param, "")
                }
            }
            "2" -> {
                if (!TextUtils.isEmpty(param)) {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("url", param)
                    startActivity(intent)
                }
            }
            "3" -> {
                if (!TextUtils.isEmpty(param)) {
                    // Passes the parameter to GoodsListActivity.open, again with an empty third
                    // argument.
                    GoodsListActivity.open(this, param, "")
                }
            }
            "4" -> {
                if (!TextUtils.isEmpty(param)) {
                    val intent = Intent(this, GoodsDetailActivity::class.java)
                    intent.putExtra("goodsId", param)
                    startActivity(intent)
                }
            }
            "6" -> {
                if (!TextUtils.isEmpty(param)) {
                    // Here the parameter is an index among three screens rather than an id. Any
                    // other value opens nothing, and "2" opens a new GoodsRankingActivity on top
                    // of this one.
                    when (param) {
                        "0" -> {
                            val intent = Intent(this, GoodsNewlyActivity::class.java)
                            startActivity(intent)
                        }
                        "1" -> {
                            val intent = Intent(this, GoodsThemeActivity::class.java)
                            startActivity(intent)
                        }
                        "2" -> {
                            val intent = Intent(this, GoodsRankingActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }
            else -> {

            }
        }
    }
}
