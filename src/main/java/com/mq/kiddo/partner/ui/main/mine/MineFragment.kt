/*
 * Shows the account screen: it binds each menu row to a screen or action and draws the user's
 * profile from the cached Setting.userInfo. Each resume asks the view model for user data. The
 * userDistInfo and userInfo observers write the results into Setting.userInfo, and setUserInfo
 * then fills the avatar, name, level and invite code from that cache alone. An EventUserInfoUpdate
 * handler can trigger the same redraw. Logout arrives through logoutResult: on true the handler
 * clears the stored session fields, restarts at the phone login screen, and logs out of the Qiyu
 * and push services.
 */
package com.mq.kiddo.partner.ui.main.mine

import android.text.TextUtils
import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMFragment
import com.mq.kiddo.partner.entity.EventUserInfoUpdate
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.manage.activity.BankListActivity
import com.mq.kiddo.partner.ui.main.mine.activity.ModifyMobileActivity
import com.mq.kiddo.partner.ui.main.mine.activity.ProtocolActivity
import com.mq.kiddo.partner.ui.main.mine.activity.ServeMasterActivity
import com.mq.kiddo.partner.ui.main.mine.activity.UserInfoActivity
import com.mq.kiddo.partner.ui.member.activity.MemberCenterActivity
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.KefuUtils
import com.mq.kiddo.partner.util.KiddolChoiceDialog
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import com.qiyukf.unicorn.api.Unicorn
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseVMFragment<MineViewModel>() {
    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the profile is fetched again whenever the user comes back
        // from any screen opened here.
        mViewModel.getDistUserInfo() // 获取个人信息
    }

    override fun initView() {

        // The label adds a "v" before KiddolApp.appVersion, so an appVersion of "1.2.0" shows as
        // "当前版本: v1.2.0".
        requireView().findViewById<TextView>(R.id.tv_app_version).text = "当前版本: v" + KiddolApp.appVersion

        GlideImageLoader.displayResourceCircleImg(
            requireContext(), R.drawable.shape_common_white,
            requireView().findViewById(R.id.iv_white)
        )

        // Setting even an empty listener makes the header clickable, so taps on it are taken here
        // and do nothing.
        requireView().findViewById<RelativeLayout>(R.id.layout_user).setOnClickListener { }

        // 充值
        requireView().findViewById<LinearLayout>(R.id.layout_recharge).setOnClickListener {
            // The left button only closes the dialog, and only the right button goes on to the
            // payment page.
            KiddolChoiceDialog.newInstance(
                "温馨提示",
                "消费充值的货款仅用于消费，无法用于会员升级，如需进行会员升级，请确认后继续操作~",
                "取消", "继续充值"
            ).apply {
                setOnChoiceClickListener(object : KiddolChoiceDialog.OnChoiceClickListener {
                    override fun onLeftClick() {
                        dismiss()
                    }

                    override fun onRightClick() {
                        // The page URL carries the current token and the current time in
                        // milliseconds, for example COMMON_WEB_URL +
                        // "pay?token=abc&timeStamp=<millis>", so every tap builds a new URL.
                        WebViewActivity.open(
                            this@MineFragment.requireContext(),
                            Constant.COMMON_WEB_URL + "pay?token=${Setting.token}&timeStamp=${System.currentTimeMillis()}"
                        )
                        dismiss()
                    }

                })
                // The dialog is shown through childFragmentManager with the tag "TIP", which ties
                // it to this fragment.
                show(this@MineFragment.childFragmentManager, "TIP")
            }

        }

        // 会员升级
        requireView().findViewById<LinearLayout>(R.id.layout_member_upgrade).setOnClickListener {
            MemberCenterActivity.open(requireContext())
        }
        // 服务大师
        requireView().findViewById<LinearLayout>(R.id.layout_serve_master).setOnClickListener {
            ServeMasterActivity.open(requireContext())
        }
        // 复制邀请码
        requireView().findViewById<TextView>(R.id.tv_invite_code).setOnClickListener {
            // This copies the raw invitationCode from the cache, not the view's text, which
            // carries a "我的邀请码: " prefix.
            requireContext().copyTextIntoClipboard(Setting.userInfo.invitationCode)
            ToastUtil.showShortToast("邀请码已复制")
        }

        // 用户编辑
        requireView().findViewById<LinearLayout>(R.id.layout_user_info).setOnClickListener {
            UserInfoActivity.open(requireContext())
        }

        // 修改手机号
        requireView().findViewById<LinearLayout>(R.id.layout_modify_phone).setOnClickListener {
            ModifyMobileActivity.open(requireContext())
        }

        // 我的银行卡 <银行卡管理页> 不带点击
        requireView().findViewById<LinearLayout>(R.id.layout_bank).setOnClickListener {
            // This starts BankListActivity directly with a plain Intent, and arrowVisible=false is
            // its only extra.
            startActivity(
                Intent(requireContext(), BankListActivity::class.java)
                    .putExtra("arrowVisible", false)
            )
        }

        // 协议
        requireView().findViewById<LinearLayout>(R.id.layout_protocol).setOnClickListener {
            ProtocolActivity.open(requireContext())
        }

        // 七鱼客服
        requireView().findViewById<LinearLayout>(R.id.layout_custom_service).setOnClickListener {
            KefuUtils.jumpToKefu(requireContext(), "MineFragment")
        }

        // 退出
        requireView().findViewById<TextView>(R.id.tv_logout)
            .setOnClickListener { mViewModel.logout() }

        // Both observers use this fragment as the lifecycle owner, so they only deliver while it
        // is at least started.
        mViewModel.run {
            userDistInfo.observe(this@MineFragment) {
                // A null result becomes a fresh UserEntity, so the cache is never set to null
                // here. This observer does not redraw the view.
                Setting.userInfo = it ?: UserEntity() // 存储个人信息
            }

            userInfo.observe(this@MineFragment) {
                // This merges into the cached entity and overwrites only realName and
                // qiYuVipLevel; a null response resets them to "" and 0. The object is then
                // assigned back through Setting.userInfo.
                val userEntity = Setting.userInfo.apply {
                    realName = it?.realName ?: ""
                    qiYuVipLevel = it?.qiYuVipLevel ?: 0
                }
                Setting.userInfo = userEntity

                // This is the only redraw triggered by the view model, so data from userDistInfo
                // appears on screen only after a later userInfo update or an update event.
                setUserInfo()
            }

            // 注销结果
            logoutResult.observe(this@MineFragment) {
                // A false result is ignored: the session stays and no screen changes.
                if (it) {
                    // Each session field is reset to empty or false so that nothing from the old
                    // account carries over to the next login.
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.userId = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()

                    // 全部finish
                    val current = ActivityManager.getInstance().currentActivity()
                    // finishAffinity closes this activity and those below it in the same task. If
                    // currentActivity() returns null, nothing is closed and login is not started,
                    // but the toast and both SDK logouts still run.
                    current?.finishAffinity()

                    // 启动login
                    current?.startActivity(Intent(current, PhoneLoginActivity::class.java))

                    ToastUtil.showShortToast("退出登录")

                    // 退出七鱼
                    Unicorn.logout()

                    // Both callbacks are empty, so a failed push unbind is ignored and logout goes
                    // ahead anyway.
                    PushServiceFactory.getCloudPushService()
                        .unbindAccount(object : CommonCallback {
                            override fun onSuccess(s: String?) {
                            }

                            override fun onFailed(s: String?, s1: String?) {
                            }
                        })
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdate(eventUserInfoUpdate: EventUserInfoUpdate) {
        // The handler redraws only when isUpdate is true, and it reads the cache rather than the
        // event itself.
        if (eventUserInfoUpdate.isUpdate) {
            setUserInfo()
        }
    }

    /**
     * Every value comes from Setting.userInfo, so callers must store fresh data there first. The
     * method must run only while the view exists, because requireView throws otherwise.
     */
    private fun setUserInfo() {
        GlideImageLoader.displayCircleImg(
            requireContext(), Setting.userInfo.headPicUrl,
            R.drawable.ic_default_avatar, requireView().findViewById(R.id.iv_avatar)
        )

        // 实名在前，昵称在后
        requireView().findViewById<TextView>(R.id.tv_nickname).text =
            if (TextUtils.isEmpty(Setting.userInfo.realName))
                // The real name wins when it is non-empty: if realName is "" and nickName is
                // "Kid", the view shows "Kid".
                Setting.userInfo.nickName else Setting.userInfo.realName

        requireView().findViewById<TextView>(R.id.tv_level).text =
            "会员等级:${Setting.userInfo.agentName}"

        requireView().findViewById<TextView>(R.id.tv_invite_code).text =
            "我的邀请码: ${Setting.userInfo.invitationCode}"

        // gradeCode is matched as a string. "3" and "2" each get their own background, text color
        // and icon, and any other value, including an empty one, falls through to the third style.
        when (Setting.userInfo.gradeCode) {
            "3" -> {
                requireView().findViewById<RelativeLayout>(R.id.rl_level).setBackgroundResource(R.drawable.bg_mine_ka)
                requireView().findViewById<RelativeLayout>(R.id.rl_level_bottom)
                    .setBackgroundResource(R.drawable.shape_corner_yellow1600_6dp)
                requireView().findViewById<TextView>(R.id.tv_level)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.color_blue_200))
                requireView().findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_mine_ka)
            }
            "2" -> {
                requireView().findViewById<RelativeLayout>(R.id.rl_level).setBackgroundResource(R.drawable.bg_mine_kb)
                requireView().findViewById<RelativeLayout>(R.id.rl_level_bottom)
                    .setBackgroundResource(R.drawable.shape_corner_pink100_6dp)
                requireView().findViewById<TextView>(R.id.tv_level)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.color_orange))
                requireView().findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_mine_kb)
            }
            else -> {
                requireView().findViewById<RelativeLayout>(R.id.rl_level).setBackgroundResource(R.drawable.bg_mine_kc)
                requireView().findViewById<RelativeLayout>(R.id.rl_level_bottom)
                    .setBackgroundResource(R.drawable.shape_corner_yellow1700_6dp)
                requireView().findViewById<TextView>(R.id.tv_level)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.color_blue_300))
                requireView().findViewById<ImageView>(R.id.iv_level).setImageResource(R.drawable.ic_mine_kc)
            }
        }

    }

    override fun layoutRes(): Int = R.layout.fragment_mine

    override fun viewModelClass(): Class<MineViewModel> = MineViewModel::class.java

}
