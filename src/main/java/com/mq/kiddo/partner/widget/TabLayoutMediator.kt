/*
 * Keeps a TabLayout and a ViewPager2 in step in both directions. attach must be called once, after
 * the pager has its adapter. It registers a page callback that drives the strip's scroll and
 * selection, a tab listener that moves the pager, and an adapter observer that rebuilds every tab
 * on any adapter change. populateTabs makes one tab per adapter item, takes its text from the list
 * given to setData, then passes the tab to the strategy. setData may come before or after attach;
 * only after attach does it rebuild the tabs at once.
 */
package com.mq.kiddo.partner.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/**
 * Links a TabLayout to a ViewPager2 the way Material's TabLayoutMediator does (one tab per page,
 * rebuilt when the adapter changes, selection and scroll kept in step both ways), and in addition
 * takes the tab titles through setData.
 */
class TabLayoutMediator(
    private val tabLayout: TabLayout,
    private val viewPager: ViewPager2,
    private val tabConfigurationStrategy: TabConfigurationStrategy
) {
    private var titles: List<String> = emptyList()
    private var adapter: RecyclerView.Adapter<*>? = null
    private var attached = false
    /**
     * The current and previous scroll states. The page callbacks read the pair to tell a user drag
     * from a jump made with setCurrentItem.
     */
    private var scrollState = ViewPager2.SCROLL_STATE_IDLE
    private var previousScrollState = ViewPager2.SCROLL_STATE_IDLE

    fun setData(titles: MutableList<String>) {
        this.titles = titles
        if (attached) populateTabs()
    }

    fun attach() {
        check(!attached) { "TabLayoutMediator is already attached" }
        val pagerAdapter = checkNotNull(viewPager.adapter) { "TabLayoutMediator attached before ViewPager2 has an adapter" }
        adapter = pagerAdapter
        attached = true
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                previousScrollState = scrollState
                scrollState = state
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Tab text follows the scroll except while the pager settles after something other
                // than a drag. The indicator stays still while the pager settles straight from
                // idle, which is the pattern of a setCurrentItem jump; in that case onPageSelected
                // moves it instead.
                val updateText = scrollState != ViewPager2.SCROLL_STATE_SETTLING ||
                        previousScrollState == ViewPager2.SCROLL_STATE_DRAGGING
                val updateIndicator = !(scrollState == ViewPager2.SCROLL_STATE_SETTLING &&
                        previousScrollState == ViewPager2.SCROLL_STATE_IDLE)
                tabLayout.setScrollPosition(position, positionOffset, updateText, updateIndicator)
            }

            override fun onPageSelected(position: Int) {
                // Skips a page whose tab is already selected, for instance because a tap on that
                // tab started this page change. Also skips a page index that has no tab yet.
                if (tabLayout.selectedTabPosition != position && position < tabLayout.tabCount) {
                    val updateIndicator = scrollState == ViewPager2.SCROLL_STATE_IDLE ||
                            (scrollState == ViewPager2.SCROLL_STATE_SETTLING &&
                                    previousScrollState == ViewPager2.SCROLL_STATE_IDLE)
                    tabLayout.selectTab(tabLayout.getTabAt(position), updateIndicator)
                }
            }
        })
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Smooth-scrolls the pager to the tapped tab. The onPageSelected that follows
                // finds the tab already selected and does nothing.
                viewPager.setCurrentItem(tab.position, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        pagerAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = populateTabs()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = populateTabs()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = populateTabs()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = populateTabs()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = populateTabs()
        })
        // The tabs exist before the scroll position is set, so the strip has a tab at the pager's
        // current item.
        populateTabs()
        tabLayout.setScrollPosition(viewPager.currentItem, 0f, true)
    }

    private fun populateTabs() {
        // Every adapter change rebuilds all tabs. Each addTab passes false so that adding never
        // selects; the selection is set once, after the loop.
        tabLayout.removeAllTabs()
        val count = adapter?.itemCount ?: 0
        for (i in 0 until count) {
            val tab = tabLayout.newTab()
            // If the titles run out before the pages, the remaining tabs have no text and the
            // strategy can fill it; extra titles are ignored.
            if (i < titles.size) tab.text = titles[i]
            tabConfigurationStrategy.onConfigureTab(tab, i)
            tabLayout.addTab(tab, false)
        }
        if (count > 0) {
            // Clamped to the last tab: a current item of 5 with only 3 tabs selects tab 2, and
            // through the tab listener that also moves the pager there.
            val current = minOf(viewPager.currentItem, tabLayout.tabCount - 1)
            if (current != tabLayout.selectedTabPosition) tabLayout.selectTab(tabLayout.getTabAt(current))
        }
    }

    fun interface TabConfigurationStrategy {
        fun onConfigureTab(tab: TabLayout.Tab, position: Int)
    }
}
