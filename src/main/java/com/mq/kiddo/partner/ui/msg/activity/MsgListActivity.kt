/*
 * Shows one paged list of messages whose kind comes from the integer "type" intent extra, which is
 * 3 when absent. loadData sends the type and paging values to MsgListViewModel, and each
 * msgListResult it posts is handed to loadSuccess. convertView then binds each row, using the type
 * kept in mType to decide which image view shows the picture and what a tap opens, so initView
 * must set mType before any rows are bound.
 */
package com.mq.kiddo.partner.ui.msg.activity

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseListVMActivity
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.activity.DynamicActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyClientActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderDetailActivity
import com.mq.kiddo.partner.ui.msg.bean.MsgListBean
import com.mq.kiddo.partner.ui.msg.viewmodel.MsgListViewModel

class MsgListActivity : BaseListVMActivity<MsgListBean, MsgListViewModel>() {

    /**
     * Message type for this screen; it stays 3 until initView copies the intent extra, and
     * convertView compares it against 3 and 5.
     */
    private var mType = 3
    override fun setItemLayoutId(): Int {
        return R.layout.item_msg_list
    }

    override fun viewModelClass(): Class<MsgListViewModel> {
        return MsgListViewModel::class.java
    }

    override fun initView() {
        super.initView()
        // Only 5 and 6 get their own titles; 3, a missing extra and any other value all get the
        // default title.
        when (intent.getIntExtra("type", 3)) {
            5 -> setToolbarTitle("账户通知")
            6 -> setToolbarTitle("系统公告")
            else -> setToolbarTitle("交易动态")
        }
        mType = intent.getIntExtra("type", 3)
        // The observer is tied to this activity's lifecycle, and every posted result goes to
        // loadSuccess.
        mViewModel.msgListResult.observe(this) {
            loadSuccess(it)

        }
    }

    override fun loadData() {
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["type"] = intent.getIntExtra("type", 3)
        // Post-increment sends the current page and then advances the counter, so with
        // mCurrentPage at 1 this request asks for page 1 and the next call asks for page 2.
        hashMap["currentPage"] = mCurrentPage++
        hashMap["pageSize"] = mPageSize
        mViewModel.queryMessageListByUserId(hashMap)
    }

    override fun convertView(holder: BaseViewHolder, bean: MsgListBean) {
        val imgPath = bean?.messageNotifyDTO?.imgPath
        holder.setText(R.id.tv_title_msg_list, bean?.messageNotifyDTO?.title)
        holder.setText(R.id.tv_time_msg_list, bean?.messageNotifyDTO?.sendTime)
        // Both image views get an explicit visibility in every branch, so a recycled row never
        // keeps the image view that its previous message showed.
        if (imgPath.isNullOrEmpty()) {
            holder.getView<ImageView>(R.id.iv_msg_top).visibility = View.GONE
            holder.getView<ImageView>(R.id.iv_msg_list).visibility = View.GONE
        } else {
            if (mType == 3) {
                holder.getView<ImageView>(R.id.iv_msg_list).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_msg_top).visibility = View.GONE
                Glide.with(this).load(imgPath).into(holder.getView<ImageView>(R.id.iv_msg_list))

            } else {
                holder.getView<ImageView>(R.id.iv_msg_list).visibility = View.GONE
                holder.getView<ImageView>(R.id.iv_msg_top).visibility = View.VISIBLE
                Glide.with(this).load(imgPath).into(holder.getView<ImageView>(R.id.iv_msg_top))

            }
        }
        holder.setText(R.id.tv_title_msg_list, bean?.messageNotifyDTO?.title)
        holder.setText(R.id.tv_content_msg_list, bean?.messageNotifyDTO?.content)
        // Type 3 opens order details. Type 5 with subType "3" opens the client list. Otherwise
        // jumpType "0" opens jumpParam as a web URL and "1" passes it to DynamicActivity, while
        // any other jumpType or an empty jumpParam leaves the tap without effect.
        holder.getView<ConstraintLayout>(R.id.cl_msg_item).setOnClickListener {
            if (mType == 3) {
                // For type 3 a null jumpParam leaves the tap ignored; other branches check for null
                // or empty before navigating.
                bean?.messageNotifyDTO?.params?.jumpParam?.let {
                    OrderDetailActivity.jumpToActivity(this, it)
                }
            } else if (mType == 5) {
                if (bean?.messageNotifyDTO?.params?.subType == "3") {
                    MyClientActivity.open(this)
                } else {
                    if (bean?.messageNotifyDTO?.params?.jumpType == "0") {
                        if (!bean.messageNotifyDTO?.params?.jumpParam.isNullOrEmpty()) {
                            WebViewActivity.open(this, url = bean.messageNotifyDTO?.params?.jumpParam!!)
                        }

                    } else if (bean?.messageNotifyDTO?.params?.jumpType == "1") {
                        if (!bean.messageNotifyDTO?.params?.jumpParam.isNullOrEmpty()) {
                            DynamicActivity.open(this, bean.messageNotifyDTO?.params?.jumpParam!!)
                        }
                    }
                }
            } else {
                // Every type other than 3 and 5, including 6, uses this jumpType routing without
                // the subType check.
                if (bean?.messageNotifyDTO?.params?.jumpType == "0") {
                    if (!bean.messageNotifyDTO?.params?.jumpParam.isNullOrEmpty()) {
                        WebViewActivity.open(this, url = bean.messageNotifyDTO?.params?.jumpParam!!)
                    }

                } else if (bean?.messageNotifyDTO?.params?.jumpType == "1") {
                    if (!bean.messageNotifyDTO?.params?.jumpParam.isNullOrEmpty()) {
                        DynamicActivity.open(this, bean.messageNotifyDTO?.params?.jumpParam!!)
                    }
                }
            }
        }


    }

}
