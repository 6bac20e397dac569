/*
 * Shows a payment-detail screen in which four titled tabs, backed by a ViewPager2, each hold a
 * PaymentDetailSortFragment built with a different category argument.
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
import com.mq.kiddo.partner.ui.main.manage.fragment.PaymentDetailSortFragment

/**
 * Description: 账户-支付详情
 */
class PaymentDetailActivity : BaseActivity() {
    /**
     * Holds the tab titles, kept index-aligned with fragments; the tab mediator reads
     * titles[position] for each tab label.
     */
    private val titles = mutableListOf<String>()
    private var fragments = mutableListOf<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle("货款明细")
        titles.add("全部")
        titles.add("充值")
        titles.add("交易")
        titles.add("提现")

        // The fragment arguments do not follow tab order: the tabs at indexes 0 to 3 receive 0, 3,
        // 1 and 2.
        fragments.add(PaymentDetailSortFragment.newInstance(0))
        fragments.add(PaymentDetailSortFragment.newInstance(3))
        fragments.add(PaymentDetailSortFragment.newInstance(1))
        fragments.add(PaymentDetailSortFragment.newInstance(2))

        findViewById<ViewPager2>(R.id.viewpager).run {
            adapter = MyPager2FragmentStateAdapter(this@PaymentDetailActivity, fragments, titles)
        }

        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tablayout),
            findViewById<ViewPager2>(R.id.viewpager)
        ) { tab, position -> tab.text = titles[position] }.attach()
        // Setting the limit to titles.size (4) keeps every page alive once it is created, so
        // switching tabs does not rebuild the fragments.
        findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = titles.size
    }

    override fun layoutRes() = R.layout.activity_balance_detail
}
