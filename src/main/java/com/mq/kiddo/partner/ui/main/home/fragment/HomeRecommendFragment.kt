/*
 * Lists recommended goods for a date that is day days ahead of now. The fragment requests the list
 * through HomeViewModel and receives it through LiveData observers. These observers fill
 * HomeRecommendAdapter or show an empty layout, and always tell the parent HomeFragment to stop
 * its refresh indicator. Item taps open the goods detail page, recommendation taps are routed by a
 * type code, and share taps go through a two-step flow: first fetch a QR code, then show
 * KiddolShareDialog. refresh() repeats the same request.
 */
package com.mq.kiddo.partner.ui.main.home.fragment

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMFragment
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.ShareInfoEntity
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.activity.DynamicActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.ui.main.home.adapter.HomeRecommendAdapter
import com.mq.kiddo.partner.ui.main.home.adapter.OnHomeGoodItemClickListener
import com.mq.kiddo.partner.ui.main.home.viewmodel.HomeViewModel
import com.mq.kiddo.partner.util.KiddolShareDialog
import com.mq.kiddo.partner.util.Setting
import kotlinx.android.synthetic.main.fragment_home_recommend.*

class HomeRecommendFragment : BaseVMFragment<HomeViewModel>() {
    // Read from the "DAY" argument in onCreate. If it is missing, it defaults to 0, which queries
    // from the current time.
    private var day: Int = 0
    private lateinit var mHomeRecommendAdapter: HomeRecommendAdapter
    // Set by a share tap and read later by the shareInfo observer, which needs to know which item
    // the fetched QR code belongs to.
    private lateinit var selectedItem: GoodsEntity
    private var mShareInfo = ShareInfoEntity()
    companion object {
        fun newInstance(d: Int): HomeRecommendFragment {
            val bundle = Bundle()
            bundle.putInt("DAY", d)
            return HomeRecommendFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            day = it.getInt("DAY", 0)
        }
    }

    override fun initView() {
        initRecyclerView()
        // The fragment must be a child of HomeFragment, because this observer and the failure
        // callback cast parentFragment to HomeFragment.
        mViewModel.homeRecommendData.observe(this) {
            if (it.isNullOrEmpty()) {
                mHomeRecommendAdapter.setEmptyView(R.layout.layout_empty_home)
            } else {
                mHomeRecommendAdapter.setNewInstance(it.toMutableList())
            }
            (parentFragment as HomeFragment).stopRefreshing()
        }
        mViewModel.shareInfo.observe(this) {
            // Responses with an empty QR code are ignored. Without this check, shareGoods would
            // see no code, request one again, and could loop.
            if (!TextUtils.isEmpty(it.shareQrcode)) {
                mShareInfo = it
                shareGoods(selectedItem)
            }
        }
    }

    override fun initData() {
        requireHomeRecommendData()
    }

    private fun initRecyclerView() {
        rv_home_recommend.layoutManager = LinearLayoutManager(requireContext())
        mHomeRecommendAdapter = HomeRecommendAdapter()
        mHomeRecommendAdapter.onHomeGoodItemClickListener = (object : OnHomeGoodItemClickListener {
            override fun onHomeRecommendItemClick(type: String, value: String) {
                toNextPage(type, value)
            }

            override fun onHomeGoodItemClick(item: GoodsEntity) {
                GoodsDetailActivity.open(requireContext(), item.id)
            }

            override fun onHomeGoodItemShareClick(item: GoodsEntity) {
                selectedItem = item
                mShareInfo = ShareInfoEntity()
                shareGoods(item)
            }

        })
        rv_home_recommend.adapter = mHomeRecommendAdapter
    }

    // On failure this shows layout_empty_goods, which differs from layout_empty_home used for an
    // empty result. It still stops the parent's refresh so the indicator ends in both cases.
    private fun requireHomeRecommendData() {
        // Query time is shifted forward by the given number of days
        mViewModel.homeRecommend(System.currentTimeMillis() + day * 86400000L, onFail = {
            mHomeRecommendAdapter.setEmptyView(R.layout.layout_empty_goods)
            (parentFragment as HomeFragment).stopRefreshing()
        })
    }

    private fun toNextPage(type: String, value: String) {
        if (!TextUtils.isEmpty(value)) {
            // Type "0" opens DynamicActivity with value and "2" opens WebViewActivity with value.
            // Any other type, or an empty value, does nothing.
            when(type) {
                "0" -> {
                    DynamicActivity.open(requireContext(), value)
                }
                "2" -> {
                    WebViewActivity.open(requireContext(), value)
                }
            }
        }
    }

    // Reissues the request with the same day offset. The new list arrives through the
    // homeRecommendData observer, not as a return value.
    fun refresh() {
        requireHomeRecommendData()
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_home_recommend
    }

    override fun viewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    // The first share asks for a QR code and returns. The observer then calls this again with the
    // cached code and opens the dialog. Each share tap clears mShareInfo, so every item gets its
    // own code.
    private fun shareGoods(mGoodsDetail: GoodsEntity?) {
        if (mGoodsDetail != null) {
            if (TextUtils.isEmpty(mShareInfo.shareQrcode)) {
                // The first argument joins the goods id, a literal 1, the invitation code and the
                // user id with underscores, for example id 42 gives "42_1_<code>_<userId>". The
                // page path carries the same id, 1 and invitation code.
                mViewModel.getShareQrcode(
                    "${mGoodsDetail.id}_1_${Setting.userInfo.invitationCode}_${Setting.userInfo.userId}",
                    "1",
                    "pagesA/detail/index?id=${mGoodsDetail.id}_1_${Setting.userInfo.invitationCode}",
                    "点击查看\uD83D\uDC49",
                    mGoodsDetail.itemName)
            } else {
                // While a groupon is active, "1" is passed as an extra argument to the share
                // dialog. Otherwise the shorter overload is used.
                if (isInGroupon(mGoodsDetail)) {
                    KiddolShareDialog.newInstance(mGoodsDetail, mShareInfo, "1").show(childFragmentManager, "SHARE")
                } else {
                    KiddolShareDialog.newInstance(mGoodsDetail, mShareInfo)
                        .show(childFragmentManager, "SHARE")
                }
            }
        }
    }

    // Returns true only if the item is flagged as a groupon and both DTOs are present.
    private fun isInGroupon(mGoodsDetail: GoodsEntity?): Boolean {
        if (mGoodsDetail != null) {
            if (mGoodsDetail.isGroupon && mGoodsDetail.grouponTemplateDTO != null && mGoodsDetail.grouponItemDTO != null) {
                val grouponTemplateDTO = mGoodsDetail.grouponTemplateDTO!!
                val currentTime = grouponTemplateDTO.nowTime
                // This uses the server-supplied nowTime, not the device clock, and both bounds are
                // exclusive. With start 100 and end 200, a nowTime of 100 or 200 returns false and
                // 150 returns true.
                return currentTime > grouponTemplateDTO.startTime && currentTime < grouponTemplateDTO.endTime
            }
        }
        return false
    }

}
