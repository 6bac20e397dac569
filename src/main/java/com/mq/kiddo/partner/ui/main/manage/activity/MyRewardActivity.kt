/*
 * Shows the user's reward list and makes sure a payout bank card is set. On start it asks the view
 * model for the rewards and for the reward bank card. The observers fill the list, or show an
 * empty view, and stop the refresh spinner; they also prompt the user to bind a card when none
 * comes back. Tapping the bank icon opens the card screen if a card is known, or the bind prompt
 * if not. Both child screens hand the card back under "BankEntity", and it is stored in
 * mRewardBankCard.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.manage.adapter.MyRewardAdapter
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.viewmodel.MyRewardViewModel
import com.mq.kiddo.partner.util.KiddolTodoTioDialog

/**
 * 我的奖励
 */
class MyRewardActivity : BaseVMActivity<MyRewardViewModel>() {

    /**
     * Set in initRecyclerView, which initView calls before the observers are registered, so the
     * observer can use it safely.
     */
    private lateinit var mAdapter: MyRewardAdapter

    /**
     * Null until the view model or a child screen delivers a card; null is what triggers the bind
     * prompt.
     */
    private var mRewardBankCard: BankListBean? = null

    override fun layoutRes(): Int = R.layout.activity_my_reward

    override fun viewModelClass(): Class<MyRewardViewModel> = MyRewardViewModel::class.java

    override fun initView() {
        initSwipeRefresh()
        initRecyclerView()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // With a known card this opens the details screen and passes the card along; without one
        // it asks the user to bind a card first.
        findViewById<ImageView>(R.id.iv_bank).setOnClickListener {
            if (null != mRewardBankCard) {
                val intent = Intent(this, MyRewardBankcardActivity::class.java)
                intent.putExtra("BankEntity", mRewardBankCard)
                activityForRewardBankCard.launch(intent)
            } else {
                showBindBankDialog()
            }
        }

        findViewById<ImageView>(R.id.iv_tip).setOnClickListener {
            val dialog = KiddolTodoTioDialog.newInstance("平台奖励", "平台奖励将在截止时间25日后，30日内进行奖励发放。遇法定节假日顺延。", "确定")
            dialog.setOnTodoClickListener(object : KiddolTodoTioDialog.OnTodoClickListener {
                override fun onTodoClick() {
                    dialog.dismiss()
                }
            })
            dialog.show(supportFragmentManager, "TIP")
        }

        // Stops the spinner for every delivery; a null or empty list shows the empty layout,
        // otherwise the adapter gets a mutable copy of the list.
        mViewModel.myRewards.observe(this) { list ->
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            if (list.isNullOrEmpty()) {
                mAdapter.setEmptyView(R.layout.layout_empty_goods)
            } else {
                mAdapter.setNewInstance(list.toMutableList())
            }
        }
        // Every time the view model delivers a null card, the bind dialog is shown again.
        mViewModel.myRewardBankCard.observe(this) { entity ->
            mRewardBankCard = entity
            if (null == mRewardBankCard) {
                showBindBankDialog()
            }
        }
    }

    /**
     * Loads the rewards and the bank card together; pull-to-refresh repeats only the reward
     * request.
     */
    override fun initData() {
        requireMyReward()
        requireMyRewardBank()
    }

    private fun initSwipeRefresh() {
        val refreshView = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        refreshView.setOnRefreshListener {
            requireMyReward()
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_my_reward).layoutManager = LinearLayoutManager(this)
        mAdapter = MyRewardAdapter(arrayListOf())
        findViewById<RecyclerView>(R.id.rv_my_reward).adapter = mAdapter
    }

    /**
     * The launchers are property initializers because the Activity Result API needs them
     * registered before the activity is started. A result other than RESULT_OK leaves the stored
     * card unchanged.
     */
    private val activityForBindRewardBankCard = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            mRewardBankCard = it.data?.getParcelableExtra("BankEntity")
        }
    }

    /**
     * The details screen always returns RESULT_OK with its current card when it closes, so this
     * keeps the stored card in step with it.
     */
    private val activityForRewardBankCard = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            mRewardBankCard = it.data?.getParcelableExtra("BankEntity")
        }
    }

    /**
     * The confirm button opens BankListActivity in reward mode, and the chosen card comes back
     * through activityForBindRewardBankCard.
     */
    private fun showBindBankDialog() {
        val dialog = KiddolTodoTioDialog.newInstance("奖励发放设置", "请先设置奖励发放银行卡，以免影响奖励发放", "选择银行卡", true)
        dialog.setOnTodoClickListener(object : KiddolTodoTioDialog.OnTodoClickListener {
            override fun onTodoClick() {
                val intent = Intent(this@MyRewardActivity, BankListActivity::class.java)
                intent.putExtra("REWARD", true)
                activityForBindRewardBankCard.launch(intent)
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "TIP")
    }

    private fun requireMyReward() {
        mViewModel.requireMyReward()
    }

    private fun requireMyRewardBank() {
        mViewModel.requireMyRewardBank()
    }

    /**
     * Opens the screen with no extras; both the rewards and the card are fetched here.
     */
    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, MyRewardActivity::class.java))
        }
    }

}
