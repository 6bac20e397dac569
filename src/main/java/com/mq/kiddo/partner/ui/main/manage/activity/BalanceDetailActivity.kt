/*
 * Shows three tabs, each a BalanceDetailSortFragment created with index 0, 1 or 2, paged by a
 * ViewPager2 and labelled from titles through TabLayoutMediator. titles and fragments are filled
 * in the same order, so tab position n shows fragment n under titles[n].
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.mq.kiddo.common.util.MyPager2FragmentStateAdapter
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseActivity
import com.mq.kiddo.partner.ui.main.manage.fragment.BalanceDetailSortFragment

/**
 *     desc   : 余额明细
 */
class BalanceDetailActivity : BaseActivity() {

    private val titles: MutableList<String> = ArrayList();
    private var fragments: MutableList<Fragment> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle("余额明细")

        titles.add("全部")
        titles.add("交易")
        titles.add("提现")

        fragments.add(BalanceDetailSortFragment.newInstance(0))
        fragments.add(BalanceDetailSortFragment.newInstance(1))
        fragments.add(BalanceDetailSortFragment.newInstance(2))

        // The adapter is handed both lists, so they must be filled before this line.
        findViewById<ViewPager2>(R.id.viewpager).adapter = MyPager2FragmentStateAdapter(this, fragments, titles)
        TabLayoutMediator(findViewById<TabLayout>(R.id.tablayout), findViewById<ViewPager2>(R.id.viewpager))
        { tab, position ->
            tab.text = titles[position]
        }.attach()

        // The limit equals titles.size, here 3, so with three pages every fragment stays alive off
        // screen and switching tabs does not recreate them.
        findViewById<ViewPager2>(R.id.viewpager).setOffscreenPageLimit(titles.size);

    }

    override fun layoutRes(): Int {
        return R.layout.activity_balance_detail;
    }

}
