/*
 * Shows a new-goods screen: a banner filled by the view model, a two-tab pager of
 * GoodsNewlyFragment pages and a share button. initView wires the back and share buttons, observes
 * bannerResult to build or hide the banner, and sets up the pager. initData asks the view model
 * for the banner list, and the result comes back through that observer. The page listener keeps
 * mCurrentPage and the title in step, and share reads mCurrentPage to pick the shared title.
 * Banner taps go through toNextPage, which maps a jump type and parameter to another screen.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.adapter.GoodsNewlyBannerAdapter
import com.mq.kiddo.partner.ui.goods.fragment.GoodsNewlyFragment
import com.mq.kiddo.partner.ui.goods.viewmodel.GoodsNewlyViewModel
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

class GoodsNewlyActivity : BaseVMActivity<GoodsNewlyViewModel>() {
    /**
     * Snapshot of the content layout. share creates it only while it is null, so the first share
     * builds it and every later share reuses the same bitmap.
     */
    private var mBitmap: Bitmap? = null

    /**
     * Index of the selected pager tab. 0 stands for today's new items and any other value for this
     * week's. share reads it to choose the shared title.
     */
    private var mCurrentPage = 0

    override fun layoutRes(): Int {
        return R.layout.activity_goods_newly
    }

    override fun viewModelClass(): Class<GoodsNewlyViewModel> {
        return GoodsNewlyViewModel::class.java
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            share()
        }

        // Runs on each banner list emission. A null or empty list hides the banner. A non-empty
        // list gets a fresh adapter, click listener and indicator setup, and start() is called
        // last, after all settings are applied.
        mViewModel.bannerResult.observe(this, {
            if (it != null && it.isNotEmpty()) {
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).visibility =
                    View.VISIBLE
                val adapter: GoodsNewlyBannerAdapter = GoodsNewlyBannerAdapter(this, it)
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setAdapter(
                    adapter
                ).setOnBannerListener(object : OnBannerListener<BannerEntity> {
                    // Taps that deliver null data are ignored. Otherwise the item's jumpType and
                    // jumpParameter choose the target screen.
                    override fun OnBannerClick(data: BannerEntity?, position: Int) {
                        data?.run {
                            toNextPage(
                                jumpType,
                                jumpParameter
                            )
                        }
                    }
                })
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setIndicator(
                    RectangleIndicator(this)
                )
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setIndicatorHeight(
                    BannerUtils.dp2px(5F) // 指示器高度（单位像素）
                )
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setIndicatorNormalWidth(
                    BannerUtils.dp2px(5F) // 指示器未选中状态宽度（单位像素）
                )
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setIndicatorNormalColor(
                    ContextCompat.getColor(this, R.color.color_D8) // 指示器未选中状态颜色
                )
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setIndicatorSelectedWidth(
                    BannerUtils.dp2px(14F) // 指示器选中状态宽度（单位像素）
                )
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setIndicatorSelectedColor(
                    ContextCompat.getColor(this, R.color.color_blue_100) // 指示器选中状态颜色
                )
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setUserInputEnabled(
                    true
                )
                // With auto loop on, the 5000 ms loop time makes the slides advance every five
                // seconds.
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).isAutoLoop(true)
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setLoopTime(5000L)
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setIndicatorSpace(
                    BannerUtils.dp2px(7F) // 指示器之间的间距（单位像素）
                )
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).setIndicatorRadius(
                    BannerUtils.dp2px(10F) // 指示器圆角半径（单位像素）
                )
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).start()
            } else {
                findViewById<Banner<BannerEntity, GoodsNewlyBannerAdapter>>(R.id.banner_newly).visibility =
                    View.GONE
            }
        })

        // Both tabs use GoodsNewlyFragment and differ only in the TYPE argument: 1 for the today
        // tab, 2 for the this-week tab.
        val pages: FragmentPagerItems.Creator = FragmentPagerItems.with(this)
        pages.add("今日新品", GoodsNewlyFragment::class.java, Bundler().putInt("TYPE", 1).get())
        pages.add("本周新品", GoodsNewlyFragment::class.java, Bundler().putInt("TYPE", 2).get())
        val adapter: FragmentStatePagerItemAdapter = FragmentStatePagerItemAdapter(
            supportFragmentManager,
            pages.create()
        )
        findViewById<ViewPager>(R.id.vp_newly).adapter = adapter
        findViewById<ViewPager>(R.id.vp_newly).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only position 0 gets the today title. Every other position gets the this-week title,
            // which covers the one remaining tab.
            override fun onPageSelected(position: Int) {
                mCurrentPage = position
                if (position == 0) {
                    findViewById<TextView>(R.id.tv_title).text = "今日新品"
                } else {
                    findViewById<TextView>(R.id.tv_title).text = "本周新品"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The tab strip is bound after the adapter is set, so it can take its tabs from the
        // adapter's page titles.
        findViewById<SmartTabLayout>(R.id.tab_newly).setViewPager(findViewById<ViewPager>(R.id.vp_newly))
    }

    override fun initData() {
        // Requests the banner list with the argument "3". The result reaches the bannerResult
        // observer registered in initView.
        mViewModel.queryBanner("3")
    }

    /**
     * Shares the screen snapshot with a title that follows the selected tab. When
     * ShareUtils.isWeixinAvilible returns false, it shows a toast instead and shares nothing.
     */
    private fun share() {
        // The bitmap is built lazily, so it holds whatever the layout showed at the moment of the
        // first share.
        if (mBitmap == null) {
            generateBitmap()
        }
        if (ShareUtils.isWeixinAvilible(this)) {
            ShareUtils.shareXiaoChengxu(
                this,
                mBitmap,
                "",
                if (mCurrentPage == 0) {
                    "今日新品"
                } else {
                    "本周新品"
                },
                6
            )
        } else {
            showToast(this, "您尚未安装微信")
        }
    }

    /**
     * Renders layout_content into a new ARGB_8888 bitmap sized from the screen width, on a white
     * fill so transparent areas of the view come out white.
     */
    private fun generateBitmap() {
        val width = Util.getScreenWidth(this)
        // Height is 80% of the width. For example, a 1080 px wide screen gives a 1080×864 bitmap.
        // Any part of the layout below 864 px falls outside the canvas and is not captured.
        val height = (width * 0.8).toInt()
        mBitmap = Bitmap.createBitmap(
            width, height,
            Bitmap.Config.ARGB_8888
        )
        //先画得到View视图
        val canvas = Canvas(mBitmap!!)
        canvas.save() //保存画布状态
        canvas.drawColor(Color.WHITE) //画白色背景
        // draw() paints the view tree onto the canvas from its top-left corner, over the white
        // background.
        findViewById<CoordinatorLayout>(R.id.layout_content).draw(canvas)
        canvas.restore() //返回保存后的状态
    }

    /**
     * Maps a jump type and parameter to a screen. Every handled type needs a non-empty parameter,
     * and types not listed here do nothing.
     */
    fun toNextPage(type: String, param: String) {
        when (type) {
            "0" -> {
                if (!TextUtils.isEmpty(param)) {
                    val intent = Intent(this, DynamicActivity::class.java)
                    // DynamicActivity receives the parameter under the configId extra.
                    intent.putExtra("configId", param)
                    startActivity(intent)
                }
            }
            "1" -> {
                if (!TextUtils.isEmpty(param)) {
                    // Passes the parameter to BrandListActivity.open with an empty string as the
                    // third argument.
                    BrandListActivity.open(this, param, "")
                }
            }
            "2" -> {
                if (!TextUtils.isEmpty(param)) {
                    val intent = Intent(this, WebViewActivity::class.java)
                    // The parameter is handed to WebViewActivity unchanged, as the url extra.
                    intent.putExtra("url", param)
                    startActivity(intent)
                }
            }
            "3" -> {
                if (!TextUtils.isEmpty(param)) {
                    GoodsListActivity.open(this, param, "")
                }
            }
            "4" -> {
                if (!TextUtils.isEmpty(param)) {
                    val intent = Intent(this, GoodsDetailActivity::class.java)
                    // GoodsDetailActivity receives the parameter under the goodsId extra.
                    intent.putExtra("goodsId", param)
                    startActivity(intent)
                }
            }
            "6" -> {
                if (!TextUtils.isEmpty(param)) {
                    // For type "6", the parameter picks one of three screens, none of which gets
                    // extras. Values other than "0", "1" or "2" open nothing. "0" starts another
                    // GoodsNewlyActivity on top of this one.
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
