/*
 * Shows the reward payout card passed in under "BankEntity", with its name and a round bank icon.
 * The user can change the card through BankListActivity in reward mode, which receives the current
 * card. Only a non-null returned card replaces the stored one and redraws the view. Both the back
 * icon and the system back press return RESULT_OK with the current card, so the caller refreshes
 * its copy.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.viewmodel.MyRewardBankcardViewModel
import com.mq.kiddo.partner.util.BankMap
import com.mq.kiddo.partner.util.GlideImageLoader

/**
 * 我的奖励银行卡
 */
class MyRewardBankcardActivity : BaseVMActivity<MyRewardBankcardViewModel>() {

    private var mRewardBankCard: BankListBean? = null

    override fun layoutRes(): Int = R.layout.activity_my_reward_bankcard

    override fun viewModelClass(): Class<MyRewardBankcardViewModel> = MyRewardBankcardViewModel::class.java

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { closeActivity() }

        mRewardBankCard = intent.getParcelableExtra("BankEntity")
        updateBankCard()

        findViewById<TextView>(R.id.tv_change).setOnClickListener {
            val intent = Intent(this, BankListActivity::class.java)
            intent.putExtra("REWARD", true)
            intent.putExtra("BankEntity", mRewardBankCard)
            activityForBindRewardBankCard.launch(intent)
        }
    }

    /**
     * A null card shows no name, and an empty code is passed to the icon lookup.
     */
    private fun updateBankCard() {
        findViewById<TextView>(R.id.tv_bank).text = mRewardBankCard?.bankName
        GlideImageLoader.displayCircleImg(
            this,
            BankMap.getBankMap().getBankIcon(mRewardBankCard?.bankCode ?: ""),
            findViewById(R.id.iv_bank)
        )
    }

    /**
     * Sends system back through closeActivity, so the caller gets the result in this case too.
     */
    override fun onBackPressed() {
        closeActivity()
    }

    /**
     * Sends RESULT_OK even if the card never changed, and the card may be null.
     */
    private fun closeActivity() {
        val intent = Intent()
        intent.putExtra("BankEntity", mRewardBankCard)
        setResult(RESULT_OK, intent)

        finish()
    }

    /**
     * A cancelled result, or one with no card, keeps the current card on screen.
     */
    private val activityForBindRewardBankCard = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val bankEntity = it.data?.getParcelableExtra<BankListBean>("BankEntity")
            bankEntity?.let { entity ->
                mRewardBankCard = entity
                updateBankCard()
            }
        }
    }

    /**
     * Starts the screen without "BankEntity", so mRewardBankCard begins as null.
     */
    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, MyRewardBankcardActivity::class.java))
        }
    }

}
