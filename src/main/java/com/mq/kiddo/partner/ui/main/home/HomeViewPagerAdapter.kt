/*
 * Holds pre-built HomeRecommendFragment pages and their dates in two parallel lists, which
 * addFragment keeps in step. This lets getDate(position) return the date of the page at that
 * position.
 */
package com.mq.kiddo.partner.ui.main.home

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.mq.kiddo.partner.entity.DateEntity

class HomeViewPagerAdapter(manager: FragmentManager) :
    FragmentStatePagerAdapter(manager) {
    private val mFragmentList: ArrayList<HomeRecommendFragment> = ArrayList()
    private val mFragmentDateList: ArrayList<DateEntity> = ArrayList()
    /**
     * Returns the stored fragment instance rather than creating a new one.
     */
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
