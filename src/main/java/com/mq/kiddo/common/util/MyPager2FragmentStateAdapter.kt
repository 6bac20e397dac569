/*
 * Serves a fixed list of fragments to a ViewPager2 by position; createFragment hands back the very
 * instance held in the list, and titles, kept in the same order, is only stored for callers.
 */
package com.mq.kiddo.common.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2 pages from a fixed list of fragments; [titles] go with them for the tab titles.
 */
class MyPager2FragmentStateAdapter(
    activity: FragmentActivity,
    private val fragments: MutableList<Fragment>,
    val titles: MutableList<String>
) : FragmentStateAdapter(activity) {

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int) = fragments[position]
}
