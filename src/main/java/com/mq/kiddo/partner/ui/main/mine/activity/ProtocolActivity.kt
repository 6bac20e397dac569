/*
 * Shows the platform agreements screen: it sets the toolbar title and wires three text rows, each
 * opening a fixed web page in WebViewActivity. It keeps no state, and every tap starts a new web
 * view activity.
 */
package com.mq.kiddo.partner.ui.main.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseActivity
import com.mq.kiddo.partner.ui.WebViewActivity

class ProtocolActivity : BaseActivity() {

    companion object {
        fun open(context: Context) = context.startActivity(
            Intent(context, ProtocolActivity::class.java)
        )
    }

    override fun layoutRes(): Int = R.layout.activity_protocol

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle("平台协议")

        // The service agreement, privacy policy and promotion agreement rows each pass a
        // hard-coded URL, so changing a document means editing its URL here.
        findViewById<TextView>(R.id.tv_service_protocol).setOnClickListener {
            WebViewActivity.open(this, "https://static.partner.example/addol-platform-agreement.html")
        }

        findViewById<TextView>(R.id.tv_privacy_protocol).setOnClickListener {
            WebViewActivity.open(this, "https://oss.partner.example/addol-privacy.html")
        }

        findViewById<TextView>(R.id.tv_promote_protocol).setOnClickListener {
            WebViewActivity.open(this, "https://static.partner.example/addol-sale-agreement.html")
        }
    }

}
