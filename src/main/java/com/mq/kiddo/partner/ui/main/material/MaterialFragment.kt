/*
 * Builds the material screen. The search bar and the favourites icon each open their own activity.
 * The fragment observes `materialTypeResult` on the view model and turns each result into a row of
 * tabs over a pager of `MaterialTypeFragment` pages. `initData` asks the view model for the types.
 * The resume, pause and destroy callbacks are forwarded to `GSYVideoManager`, so video playback
 * follows this fragment's lifecycle.
 */
package com.mq.kiddo.partner.ui.main.material

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMFragment
import com.mq.kiddo.partner.entity.MaterialTypeEntity
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter
import com.shuyu.gsyvideoplayer.GSYVideoManager

/**
 *  素材模块
 */
class MaterialFragment : BaseVMFragment<MaterialViewModel>() {
    override fun viewModelClass(): Class<MaterialViewModel> = MaterialViewModel::class.java
    override fun layoutRes(): Int = R.layout.fragment_material

    override fun initView() {
        // 搜索
        requireView().findViewById<LinearLayout>(R.id.layout_search).setOnClickListener {
            MaterialSearchActivity.open(requireContext())
        }
        // 收藏
        requireView().findViewById<ImageView>(R.id.iv_favor).setOnClickListener {
            MaterialFavorActivity.open(requireContext())
        }

        // Each emission rebuilds every page and installs a new adapter, so a repeated result
        // replaces the tabs instead of adding to them.
        mViewModel.materialTypeResult.observe(this) {
            val pages = FragmentPagerItems.with(requireContext())
            // The first tab is always added ahead of the groups and carries an empty `GROUP_ID`,
            // so it shows even when the list is null or empty.
            pages.add("全部", MaterialTypeFragment::class.java, Bundler().putString("GROUP_ID", "").get())
            if (!it.isNullOrEmpty() && it.size > 0) {
                for (item in it) {
                    pages.add(
                        item.groupName,
                        MaterialTypeFragment::class.java,
                        Bundler().putString("GROUP_ID", item.id).get()
                    )
                }
            }
            // The child fragment manager is used because the pages are nested inside this
            // fragment. The state adapter can drop off-screen pages and restore them later.
            val adapter = FragmentStatePagerItemAdapter(childFragmentManager, pages.create())
            requireView().findViewById<ViewPager>(R.id.vp_material).adapter = adapter
            // The tab strip is bound only after the pager has its adapter, because the tabs take
            // their titles from that adapter.
            requireView().findViewById<SmartTabLayout>(R.id.tab_material).setViewPager(requireView().findViewById(R.id.vp_material))
        }
    }

    override fun initData() {
        mViewModel.queryMaterialType()
    }

    /**
     *  实现声音的暂停和返回
     */

    override fun onResume() {
        super.onResume()
        // Lets the shared video manager resume playback when the screen returns.
        GSYVideoManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback while the fragment is not in the foreground, which stops its sound.
        GSYVideoManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every player held by the video manager once the fragment is gone.
        GSYVideoManager.releaseAllVideos()
    }
}
