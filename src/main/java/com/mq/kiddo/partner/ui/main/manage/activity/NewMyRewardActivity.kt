/*
 * Shows the monthly reward web page from the "url" extra, with the bank card that receives rewards
 * shown above it. The card starts from requireMyRewardBank, and later returns from the card
 * screens replace it. mRewardBankCard is the single source for both the label and which screen the
 * label opens.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.viewmodel.NewMyRewardViewModel

/**
 * 我的奖励（月度奖励H5页），上方显示奖励发放银行卡，点击可设置或更换
 */
class NewMyRewardActivity : BaseVMActivity<NewMyRewardViewModel>() {

    /**
     * Null means no card is set, so a tap opens the list to pick one instead of the card's detail
     * screen.
     */
    private var mRewardBankCard: BankListBean? = null

    override fun layoutRes() = R.layout.activity_new_my_reward

    override fun viewModelClass() = NewMyRewardViewModel::class.java

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        setToolbarTitle("我的奖励")
        // JavaScript is on for the page, and the plain WebViewClient keeps links inside this view.
        // A missing url loads an empty string.
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra("url") ?: "")
        }
        mViewModel.myRewardBankCard.observe(this) { updateBankCard(it) }
        // With a card set, the tap opens that card's screen. Without one, it opens
        // BankListActivity with REWARD=true, so it knows the pick is for rewards.
        findViewById<TextView>(R.id.tv_reward_bank).setOnClickListener {
            val card = mRewardBankCard
            bankCardResult.launch(
                if (card != null) Intent(this, MyRewardBankcardActivity::class.java).putExtra("BankEntity", card)
                else Intent(this, BankListActivity::class.java).putExtra("REWARD", true)
            )
        }
    }

    override fun initData() {
        mViewModel.requireMyRewardBank()
    }

    /**
     * For example, bankName "ABC Bank" and cardNumber "6222020012345678" show "ABC Bank（5678）".
     * Null shows "未设置".
     */
    private fun updateBankCard(card: BankListBean?) {
        mRewardBankCard = card
        findViewById<TextView>(R.id.tv_reward_bank).text =
            if (card == null) "未设置" else "${card.bankName}（${card.cardNumber?.takeLast(4)}）"
    }

    /**
     * Only RESULT_OK with a BankEntity changes the card. A cancelled return keeps the current one.
     */
    private val bankCardResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.getParcelableExtra<BankListBean>("BankEntity")?.let { card -> updateBankCard(card) }
        }
    }

    companion object {
        /**
         * Entry point; callers must pass the page URL.
         */
        fun open(context: Context, url: String) {
            context.startActivity(Intent(context, NewMyRewardActivity::class.java).putExtra("url", url))
        }
    }
}
