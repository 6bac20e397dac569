/*
 * Shows the review outcome of an offline remittance record passed in as the "data" extra. A status
 * of 1 shows success and hides the resubmit button. A status of 2 shows the rejection reason and
 * lets the user resubmit. Resubmitting posts updateOfflineRemitRecord through the view model, and
 * that result sends the user back to TransferActivity.
 */
package com.mq.kiddo.partner.ui.member.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.member.bean.QueryOfflineRemitBean
import com.mq.kiddo.partner.ui.member.viewmodel.AuditViewModel

class AuditActivity : BaseVMActivity<AuditViewModel>() {
    /**
     * The payment type forwarded to TransferActivity; it defaults to "1" when the intent has no
     * "payType" extra.
     */
    private var payType = "1"
    override fun initView() {
        super.initView()
        setToolbarTitle("审核结果")

        payType = intent.getStringExtra("payType") ?: "1"

        // With no "data" extra, neither status branch runs, so the labels and the button keep
        // their layout defaults.
        val data = intent.getParcelableExtra<QueryOfflineRemitBean>("data")
        if (data != null) {

            // Status values other than 1 and 2 leave the screen untouched.
            when (data.status) {
                1 -> {
                    findViewById<TextView>(R.id.tv_status).text = "审核成功"
                    findViewById<Button>(R.id.btn_remit).visibility = View.GONE
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_status).text = "审核驳回"
                    findViewById<TextView>(R.id.tv_reason_tips).text = "驳回原因："
                    findViewById<TextView>(R.id.tv_reason).text = data.remark
                    findViewById<Button>(R.id.btn_remit).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_remit).setOnClickListener {
                        val params = HashMap<String, Any>()
                        params["processEndFlag"] = 1
                        // The resubmission uses the record's own payType, while navigation uses
                        // the intent's payType field.
                        params["payType"] = data.payType
                        mViewModel.updateOfflineRemitRecord(params)
                    }

                }

            }
        }


        // Any update result, whatever its content, moves on to TransferActivity.
        mViewModel.updateOfflineRemitRecordResult.observe(this) {
            startActivity(
                Intent(
                    this@AuditActivity,
                    TransferActivity::class.java
                )
                    .putExtra("payType", payType)
            )
            // Finishing here means Back from TransferActivity does not return to this review
            // screen.
            finish()
        }
    }

    override fun viewModelClass() = AuditViewModel::class.java

    override fun layoutRes(): Int = R.layout.activity_audit
}
