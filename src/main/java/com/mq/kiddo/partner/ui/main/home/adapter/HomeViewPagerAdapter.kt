/*
 * Supplies a ViewPager with HomeRecommendFragment pages built ahead of time and kept in memory,
 * with a DateEntity held alongside each page.
 */
package com.mq.kiddo.partner.ui.main.home.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.mq.kiddo.partner.entity.DateEntity
import com.mq.kiddo.partner.ui.main.home.fragment.HomeRecommendFragment

class HomeViewPagerAdapter (manager: FragmentManager) : FragmentStatePagerAdapter(manager) {

    private val mFragmentList = ArrayList<HomeRecommendFragment>()
    /**
     * This list runs parallel to mFragmentList. addFragment appends to both, so index i in each
     * refers to the same page, and getDate(i) returns that page's date.
     */
    private val mFragmentDateList = ArrayList<DateEntity>()

    override fun getItem(position: Int): HomeRecommendFragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    fun addFragment(fragment: HomeRecommendFragment, date: DateEntity) {
        mFragmentList.add(fragment)
        mFragmentDateList.add(date)
    }

    fun getDate(position: Int): DateEntity {
        return mFragmentDateList[position]
    }

}
