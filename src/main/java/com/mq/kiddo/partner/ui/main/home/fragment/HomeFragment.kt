/*
 * Runs the home tab: a pager of three dated recommendation pages, a banner, an unread badge, a
 * documents entry and a prompt to finish the profile. All data comes in through HomeViewModel
 * LiveData observed in initView, and initData and onResume make the requests. Changing the avatar
 * is a chain of steps: pickPhoto stores mPhotoPath and requests an STS token, sksToken uploads the
 * file, UploadSuccess saves the URL, and avatarResult updates Setting and the open dialog.
 * Pull-to-refresh reloads the current page, the banner and the unread count, and the spinner stays
 * until stopRefreshing is called.
 */
package com.mq.kiddo.partner.ui.main.home.fragment

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.viewModelScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMFragment
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.entity.DateEntity
import com.mq.kiddo.partner.ui.document.activity.DocumentListActivity
import com.mq.kiddo.partner.ui.main.home.adapter.HomeBannerAdapter
import com.mq.kiddo.partner.ui.main.home.adapter.HomeViewPagerAdapter
import com.mq.kiddo.partner.ui.main.home.dialog.ImproveInfoDialog
import com.mq.kiddo.partner.ui.main.home.viewmodel.HomeViewModel
import com.mq.kiddo.partner.ui.main.home.viewmodel.modifyUserInfoTask
import com.mq.kiddo.partner.ui.msg.activity.MsgCenterActivity
import com.mq.kiddo.partner.util.AliyunUploadFile
import com.mq.kiddo.partner.util.PicUtils
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.toNextPage
import com.youth.banner.Banner
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * 首页: banner, message badge, documents entry and the date-paged daily recommendations.
 */
class HomeFragment : BaseVMFragment<HomeViewModel>(), AliyunUploadFile.AliyunUploadView {
    /**
     * Holds exactly three pages, for today and the next two days.
     */
    private lateinit var mPagerAdapter: HomeViewPagerAdapter
    /**
     * Kept so a second prompt is not stacked on top of the first, and so save and avatar results
     * can reach the open dialog.
     */
    private var mImproveDialog: ImproveInfoDialog? = null
    /**
     * Set when a photo is picked and read later, once the STS token arrives.
     */
    private var mPhotoPath = ""

    override fun layoutRes(): Int = R.layout.fragment_home

    override fun viewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun initView() {
        val root = requireView()
        val pager = root.findViewById<ViewPager>(R.id.vp_home)
        // Indexed by DAY_OF_WEEK minus 1, since Calendar counts Sunday as 1.
        val weeks = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        mPagerAdapter = HomeViewPagerAdapter(childFragmentManager)
        // 今天及之后两天的推荐
        for (d in 0..2) {
            // For example, on Saturday 31 January with d = 1, the date is 1 February. DAY_OF_WEEK
            // is 1, giving "周日", and MONTH 1 plus 1 gives "2".
            val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, d) }
            mPagerAdapter.addFragment(HomeRecommendFragment.newInstance(d),
                DateEntity(c.get(Calendar.DAY_OF_MONTH).toString(), weeks[c.get(Calendar.DAY_OF_WEEK) - 1],
                    (c.get(Calendar.MONTH) + 1).toString()))
        }
        pager.adapter = mPagerAdapter
        // Page 0 needs its header set by hand, because onPageSelected fires only on a change.
        showDate(0)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showDate(position)
        })

        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.refresh_home)
        // The refresh gesture only starts when the current page's list cannot scroll further up. A
        // page without a view returns false, which allows the refresh.
        refresh.setOnChildScrollUpCallback { _, _ ->
            mPagerAdapter.getItem(pager.currentItem).view?.findViewById<View>(R.id.rv_home_recommend)?.canScrollVertically(-1) == true
        }
        refresh.setOnRefreshListener {
            mPagerAdapter.getItem(pager.currentItem).refresh()
            mViewModel.queryBanner()
            mViewModel.requireUnReadMessageNum()
        }

        root.findViewById<View>(R.id.layout_home_msg).setOnClickListener {
            startActivity(Intent(requireContext(), MsgCenterActivity::class.java))
        }
        root.findViewById<View>(R.id.tv_home_document).setOnClickListener {
            startActivity(Intent(requireContext(), DocumentListActivity::class.java))
        }

        // A null or empty list hides the banner. A new list replaces the adapter and click handler
        // each time.
        mViewModel.bannerResult.observe(viewLifecycleOwner) {
            val banner = root.findViewById<Banner<BannerEntity, HomeBannerAdapter>>(R.id.banner_home)
            if (it.isNullOrEmpty()) {
                banner.visibility = View.GONE
            } else {
                banner.visibility = View.VISIBLE
                banner.setAdapter(HomeBannerAdapter(requireContext(), it)).addBannerLifecycleObserver(viewLifecycleOwner)
                banner.setOnBannerListener { data, _ -> toNextPage(requireContext(), data.jumpType, data.jumpParameter) }
            }
        }
        mViewModel.unreadMessageNum.observe(viewLifecycleOwner) {
            val badge = root.findViewById<TextView>(R.id.tv_home_msg_num)
            // Null counts as 0, which hides the badge. For example, 120 shows "99+" and 7 shows
            // "7".
            val num = it ?: 0
            badge.visibility = if (num > 0) View.VISIBLE else View.GONE
            badge.text = if (num > 99) "99+" else num.toString()
        }
        mViewModel.documentState.observe(viewLifecycleOwner) {
            // The entry is shown only when is_open is exactly 1. Null or any other value hides it.
            root.findViewById<View>(R.id.tv_home_document).visibility = if (it?.is_open == 1) View.VISIBLE else View.GONE
        }
        mViewModel.userInfo.observe(viewLifecycleOwner) {
            // Stored first: the dialog fills in the phone, nickname and avatar from Setting.
            if (it != null) Setting.userInfo = it
            // Prompts when the nickname or the real name is empty. showImproveDialog ignores the
            // call if the dialog is already showing.
            if (it != null && (it.nickName.isEmpty() || it.realName.isEmpty())) showImproveDialog()
        }
        mViewModel.modifyInfoResult.observe(viewLifecycleOwner) {
            // Closes the prompt only on a true result. A failure leaves it open so the user can
            // retry.
            if (it == true) mImproveDialog?.dismiss()
        }
        // Uploads the photo stored by pickPhoto using the temporary credentials. The result comes
        // back in UploadSuccess with position 0.
        mViewModel.sksToken.observe(viewLifecycleOwner) {
            it?.let { t ->
                AliyunUploadFile(this).UploadFile(requireContext(), t.accessKeyId, t.accessKeySecret, t.securityToken,
                    t.bucket, t.endpoint, t.ossUrl, "avatar_image", mPhotoPath, 0)
            }
        }
        // Stores the new avatar URL and shows it in the dialog if one is open.
        mViewModel.avatarResult.observe(viewLifecycleOwner) {
            if (it != null) {
                Setting.userInfo = Setting.userInfo.apply { headPicUrl = it }
                mImproveDialog?.setHeadImg(it)
            }
        }
    }

    /**
     * Runs the one-off queries. The unread count is left to onResume, so it also refreshes on
     * return from the message centre.
     */
    override fun initData() {
        mViewModel.queryBanner()
        mViewModel.queryDocJsonObj()
        mViewModel.getDistUserInfo()
    }

    override fun onResume() {
        super.onResume()
        mViewModel.requireUnReadMessageNum()
    }

    /**
     * For example, a DateEntity with mont "3", day "5" and week "周二" shows "3月5日 周二".
     */
    private fun showDate(position: Int) {
        val date = mPagerAdapter.getDate(position)
        requireView().findViewById<TextView>(R.id.tv_home_date).text = "${date.mont}月${date.day}日 ${date.week}"
    }

    fun stopRefreshing() {
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_home)?.isRefreshing = false
    }

    /**
     * The isAdded check keeps repeated userInfo updates from showing a second dialog.
     */
    private fun showImproveDialog() {
        if (mImproveDialog?.isAdded == true) return
        mImproveDialog = ImproveInfoDialog.newInstance().apply {
            onImproveDialogClickListener = object : ImproveInfoDialog.OnConfirmClickListener {
                override fun onConfirmClick(nickname: String, realName: String) {
                    // Starts from the stored user and fills in only the two names. The phone and
                    // avatar stay as they were.
                    val user = Setting.userInfo.apply {
                        nickName = nickname
                        this.realName = realName
                    }
                    // Launched in the view model's scope, so the save is not tied to the dialog.
                    mViewModel.viewModelScope.launch { mViewModel.modifyUserInfoTask(user) }
                }

                override fun onPhotoClick() {
                    pickPhoto.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                }
            }
        }
        mImproveDialog?.show(childFragmentManager, "IMPROVE_INFO")
    }

    /**
     * Registered as a property so it exists before the fragment starts. A cancelled pick has no
     * data and does nothing.
     */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val uri = it.data?.data
        if (uri != null) {
            mPhotoPath = PicUtils.getPath(requireContext(), uri)
            mViewModel.queryStsToken()
        }
    }

    /**
     * A null URL is ignored. Otherwise the stored user with the new avatar is sent, and
     * avatarResult then updates the UI.
     */
    override fun UploadSuccess(url: String?, position: Int) {
        if (url != null) mViewModel.modifyAvatarPic(Setting.userInfo.apply { headPicUrl = url })
    }

    override fun Uploaddefeated(Error: String?) {
    }
}
