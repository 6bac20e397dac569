/*
 * Shows why one refund order was refunded. open() starts the screen with the order id, initData
 * sends that id to RefundReasonViewModel.queryRefundReason, and the observer registered in
 * initView fills in the refund type label, content, explanation and a three-column image grid from
 * the result. initRv runs before the observer is registered, so the lateinit reasonAdapter is
 * already set when a result arrives. The adapter and the screen share the reasons list, which the
 * observer refills in place before notifying the adapter.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.Resource
import com.mq.kiddo.partner.ui.main.manage.viewmodel.RefundReasonViewModel
import com.mq.kiddo.partner.util.AppUtils

class RefundReasonActivity : BaseVMActivity<RefundReasonViewModel>() {


    companion object {
        fun open(context: Context, id: String) {
            context.startActivity(Intent(context, RefundReasonActivity::class.java).apply {
                // Only id is put here. initData reads it as refundOrderId.
                putExtra("id", id)
            })
        }
    }


    /**
     * Backing list handed to the adapter. It is cleared and refilled but never replaced, so the
     * adapter always reads the current contents.
     */
    private val reasons: MutableList<Resource> = mutableListOf()
    private lateinit var reasonAdapter: BaseQuickAdapter<Resource, BaseViewHolder>


    override fun layoutRes(): Int {
        return R.layout.activity_refund_reason
    }

    override fun initView() {
        super.initView()
        setToolbarTitle("退款原因")
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView_reason)
        initRv(recyclerView)
        
        //observe
        mViewModel.refundReasonResult.observe(this) { mBean ->
            val type = mBean?.type
            val tvRefundStatus: TextView = findViewById(R.id.tv_refund_status)
            // Type 0 and 1 each map to a label. Any other type, or a null result, leaves the
            // status text empty.
            val typeStr = when (type) {
                0 -> {
                    "仅退款"
                }
                1 -> {
                    "退货退款"
                }
                else -> {
                    ""
                }
            }
            tvRefundStatus.text = typeStr
            findViewById<TextView>(R.id.tv_refund_content).text = mBean?.content
            findViewById<TextView>(R.id.tv_refund_explain).text = mBean?.refundExplain
            // Clearing first keeps a repeated result from appending duplicate images. A null
            // resourceList leaves the grid empty.
            reasons.clear()
            mBean?.resourceList?.let { reasons.addAll(it) }
            reasonAdapter.notifyDataSetChanged()
            // The whole explanation block is hidden only when the explanation is an empty string
            // and there are no images. For example, an empty explanation with 2 images hides only
            // the text view below.
            if (mBean != null && mBean.refundExplain?.isEmpty() == true) {
                if ((mBean.resourceList?.size ?: 0) == 0) {
                    findViewById<LinearLayout>(R.id.container_explain).visibility = View.GONE
                }
            }
            // A null explanation keeps the text view visible, because null?.isEmpty() == true is
            // false.
            if (mBean?.refundExplain?.isEmpty() == true) {
                findViewById<TextView>(R.id.tv_refund_explain).visibility = View.GONE
            }
        }
    }

    override fun initData() {
        super.initData()
        val id = intent.getStringExtra("id") ?: ""
        // refundOrderId becomes "" if the extra is missing. buyerId is sent only when the intent
        // carries a non-empty CLIENT_ID; otherwise the request holds refundOrderId alone.
        val map = HashMap<String, Any>()
        map["refundOrderId"] = id
        map["buyerId"] = intent.getStringExtra("CLIENT_ID") ?: ""
        if ((map["buyerId"] as String).isEmpty()) map.remove("buyerId")
        mViewModel.queryRefundReason(map)
    }

    override fun viewModelClass(): Class<RefundReasonViewModel> {
        return RefundReasonViewModel::class.java
    }


    private fun initRv(recyclerView: RecyclerView) {
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        reasonAdapter = object :
            BaseQuickAdapter<Resource, BaseViewHolder>(R.layout.item_refund_reason, reasons) {
            override fun convert(holder: BaseViewHolder, item: Resource) {
                Glide.with(this@RefundReasonActivity).load(item.path)
                    .into(holder.getView<ImageView>(R.id.iv_reason_refund))
            }
        }

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, itemPosition: Int, parent: RecyclerView
            ) {
                // Column index in the 3-column grid. The first column gets 18dp on its right, the
                // middle column 9dp on each side and the last column 18dp on its left, so every
                // column gives up 18dp in total.
                when (itemPosition % 3) {
                    0 -> {
                        outRect.right = AppUtils.dp2px(this@RefundReasonActivity, 18f)
                    }
                    1 -> {
                        outRect.right = AppUtils.dp2px(this@RefundReasonActivity, 9f)
                        outRect.left = AppUtils.dp2px(this@RefundReasonActivity, 9f)
                    }
                    2 -> {
                        outRect.left = AppUtils.dp2px(this@RefundReasonActivity, 18f)
                    }
                }
            }

        })

        recyclerView.adapter = reasonAdapter

    }
}
