/*
 * Hosts the four main tabs in one container: the radio group's checked id maps to a tab index, and
 * showFragment hides every cached tab fragment and shows the chosen one, creating it on first use.
 * Two view-model results adjust the shell: one shows or hides the material tab button, the other
 * stores the category switch in MMKV; initData asks for both once.
 */
package com.mq.kiddo.partner

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.home.fragment.HomeFragment
import com.mq.kiddo.partner.ui.main.manage.ManageFragment
import com.mq.kiddo.partner.ui.main.material.MaterialFragment
import com.mq.kiddo.partner.ui.main.mine.MineFragment
import com.mq.kiddo.partner.util.MMKVUtil

/**
 * The tab host the app returns to: home, material, manage and mine, switched by show/hide.
 */
class MainActivity : BaseVMActivity<MainViewModel>() {

    companion object {
        const val FRAGMENTHOME = 0
        const val FRAGMENTMATERIAL = 1
        const val FRAGMENTMANAGE = 2
        const val FRAGMENTMINE = 3
    }

    var currentSelectedIndex = FRAGMENTHOME
    private val fragments = arrayOfNulls<Fragment>(4)
    /**
     * The order must match the FRAGMENT* indices, since the listener turns a checked id into an
     * index by its position here.
     */
    private val tabIds = intArrayOf(R.id.rb_home, R.id.rb_material, R.id.rb_manage, R.id.rb_mine)

    override fun viewModelClass() = MainViewModel::class.java

    override fun layoutRes() = R.layout.activity_main

    override fun initView() {
        findViewById<RadioGroup>(R.id.rg_main_tab).setOnCheckedChangeListener { _, checkedId ->
            val index = tabIds.indexOf(checkedId)
            if (index >= 0) showFragment(index)
        }
        // Checking home fires the listener set just above, which shows the home tab, so the
        // listener has to exist first.
        findViewById<RadioButton>(R.id.rb_home).isChecked = true
        mViewModel.tabResult.observe(this) {
            findViewById<RadioButton>(R.id.rb_material).visibility = if (it) View.VISIBLE else View.GONE
        }
        mViewModel.categorySwitchResult.observe(this) {
            MMKVUtil.encodeString("CATEGORY_NEW", it.is_new)
        }
    }

    override fun initData() {
        mViewModel.queryJsonObj()
        mViewModel.pageConfig(hashMapOf("key" to "CATEGORY_NEW"))
    }

    private fun showFragment(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEach { if (it != null) transaction.hide(it) }
        // After the activity is recreated the array is empty, but the FragmentManager still holds
        // the fragments under their tab tags, so they are looked up before a new one is made.
        val fragment = fragments[index] ?: supportFragmentManager.findFragmentByTag("tab$index")
        ?: when (index) {
            FRAGMENTHOME -> HomeFragment()
            FRAGMENTMATERIAL -> MaterialFragment()
            FRAGMENTMANAGE -> ManageFragment()
            else -> MineFragment()
        }.also { transaction.add(R.id.fl_main_container, it, "tab$index") }
        fragments[index] = fragment
        // commitAllowingStateLoss lets a tab switch go through even after the activity's state was
        // saved, where commit would throw.
        transaction.show(fragment).commitAllowingStateLoss()
        currentSelectedIndex = index
    }
}
