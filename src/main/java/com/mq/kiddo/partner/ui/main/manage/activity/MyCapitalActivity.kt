/*
 * A hub screen with two rows: one opens the balance screen and the other opens the payment screen.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseActivity

class MyCapitalActivity : BaseActivity() {
    override fun layoutRes() = R.layout.activity_my_capital

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle("我的资金")
        // The balance row leads to MyBalanceActivity, which shows the amounts and offers
        // withdrawal.
        findViewById<LinearLayout>(R.id.container_balance)!!.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    MyBalanceActivity::class.java
                )
            )
        }

        // The payment row opens MyPaymentActivity, and no extras are passed to it.
        findViewById<LinearLayout>(R.id.container_payment)!!.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    MyPaymentActivity::class.java
                )
            )
        }
    }
}
