/*
 * Lists the message types with the latest title, time and unread count of each. Tapping a type
 * first asks the server to clear its unread count, then opens MsgListActivity for that type. The
 * list reloads in onResume, so the counts are fresh when the user comes back from a list or from
 * settings.
 */
package com.mq.kiddo.partner.ui.msg.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.msg.bean.MsgCenterBean
import com.mq.kiddo.partner.ui.msg.viewmodel.MsgCenterViewModel
import com.mq.kiddo.partner.util.DateUtils

/**
 * 消息中心: the message types with their unread counts.
 */
class MsgCenterActivity : BaseVMActivity<MsgCenterViewModel>() {

    /**
     * A missing latest message shows "暂无消息", and a push time of 0 or less leaves the time blank.
     * The badge is hidden at 0 and reads "99+" above 99, so 150 shows "99+".
     */
    private val mAdapter = object : BaseQuickAdapter<MsgCenterBean, BaseViewHolder>(R.layout.item_msg_center) {
        override fun convert(holder: BaseViewHolder, item: MsgCenterBean) {
            holder.setText(R.id.tv_msg_center_title, item.title)
            holder.setText(R.id.tv_msg_center_content, item.messageNotifyDTO?.title ?: "暂无消息")
            holder.setText(R.id.tv_msg_center_time, if (item.gmtPushTime > 0) DateUtils.getMsgTime(item.gmtPushTime) else "")
            holder.setText(R.id.tv_msg_center_num, if (item.waitReadNum > 99) "99+" else item.waitReadNum.toString())
            holder.getView<View>(R.id.tv_msg_center_num).visibility = if (item.waitReadNum > 0) View.VISIBLE else View.GONE
        }
    }

    override fun layoutRes(): Int = R.layout.activity_msg_center

    override fun viewModelClass(): Class<MsgCenterViewModel> = MsgCenterViewModel::class.java

    override fun initView() {
        setToolbarTitle("消息中心")
        findViewById<RecyclerView>(R.id.rv_msg_center).apply {
            layoutManager = LinearLayoutManager(this@MsgCenterActivity)
            adapter = mAdapter
        }
        // The unread count is cleared before the list opens, so a return reloads the cleared
        // count. A non-numeric type is passed as 3.
        mAdapter.setOnItemClickListener { _, _, position ->
            val type = mAdapter.getItem(position).type
            mViewModel.cleanWaitReadNum(hashMapOf<String, Any>("type" to type))
            startActivity(Intent(this, MsgListActivity::class.java).putExtra("type", type.toIntOrNull() ?: 3))
        }
        findViewById<View>(R.id.tv_msg_setting).setOnClickListener {
            startActivity(Intent(this, MsgSettingActivity::class.java))
        }
        mViewModel.msgCenterResult.observe(this) { mAdapter.setList(it) }
    }

    /**
     * Reloads on every resume so the counts reflect reads and clears made elsewhere.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.queryMessageTypeListByUserId(hashMapOf<String, Any>("clientType" to "1"))
    }
}
