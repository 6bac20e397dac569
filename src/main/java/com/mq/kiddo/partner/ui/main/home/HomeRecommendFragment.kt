/*
 * One page of the home pager, showing recommendations for a day offset from today that is given at
 * creation. It loads data through HomeViewModel and fills HomeRecommendAdapter from
 * homeRecommendData, and after each result it tells the parent HomeFragment to stop refreshing.
 * Goods taps open the detail page and banner taps are routed by type. Share taps store the item
 * and then request a QR code, whose result opens the share dialog.
 */
package com.mq.kiddo.partner.ui.main.home

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMFragment
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.activity.DynamicActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.util.KiddolShareDialog

class HomeRecommendFragment : BaseVMFragment<HomeViewModel>() {
    companion object {
        /**
         * The offset is stored under "DAY" in the arguments and read back in onCreate, defaulting
         * to 0 when absent.
         */
        fun newInstance(day: Int): HomeRecommendFragment {
            val fragment = HomeRecommendFragment()
            val args = Bundle()
            args.putInt("DAY", day)
            fragment.arguments = args
            return fragment
        }
    }

    private var day: Int = 0

    private lateinit var mHomeRecommendAdapter: HomeRecommendAdapter
    /**
     * Set on each share tap before the QR request, and read when the QR code arrives. The dialog
     * pairs the code with whichever item was tapped last.
     */
    private lateinit var selectedItem: GoodsEntity

    override fun layoutRes(): Int = R.layout.fragment_home_recommend

    override fun viewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun initView() {
        // Runs before the observers so that mHomeRecommendAdapter is initialised when the first
        // value arrives.
        initRecyclerView()
        mViewModel.homeRecommendData.observe(this) {
            // A null or empty list sets the home empty layout instead of new data. Either way the
            // parent's refresh indicator is stopped, which requires the parent to be a
            // HomeFragment.
            if (!it.isNullOrEmpty()) {
                mHomeRecommendAdapter.setNewInstance(it.toMutableList())
            } else {
                mHomeRecommendAdapter.setEmptyView(R.layout.layout_empty_home)
            }
            (parentFragment as HomeFragment).stopRefreshing()
        }
        mViewModel.shareQrcode.observe(this) {
            KiddolShareDialog.newInstance(selectedItem, it)
                .show(childFragmentManager, "SHARE")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            day = requireArguments().getInt("DAY", 0)
        }
    }


    override fun initData() {
        requireHomeRecommendData()
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_home_recommend).layoutManager =
            LinearLayoutManager(requireContext())
        mHomeRecommendAdapter = HomeRecommendAdapter()
        mHomeRecommendAdapter.onHomeGoodItemClickListener = object : OnHomeGoodItemClickListener {
            override fun onHomeRecommendItemClick(type: String, value: String) {
                toNextPage(type, value)
            }

            override fun onHomeGoodItemClick(item: GoodsEntity) {
                GoodsDetailActivity.open(requireContext(), item.id)
            }

            override fun onHomeGoodItemShareClick(item: GoodsEntity) {
                selectedItem = item
                mViewModel.getShareQrcode(selectedItem.id)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_home_recommend).adapter =
            mHomeRecommendAdapter
    }

    private fun requireHomeRecommendData() {
        // Requests now plus day whole days, in epoch milliseconds: day 2 gives now + 172,800,000.
        // When the view model invokes the block passed in, it swaps in the goods empty layout and
        // stops refreshing.
        mViewModel.homeRecommend(System.currentTimeMillis() + day * 86400000L) {
            mHomeRecommendAdapter.setEmptyView(R.layout.layout_empty_goods)
            (parentFragment as HomeFragment).stopRefreshing()
        }
    }

    private fun toNextPage(type: String, typeValue: String) {
        // Type "2" opens a web page; "0" and any other value open DynamicActivity with the same
        // typeValue.
        if (type == "0") {
            DynamicActivity.open(requireContext(), typeValue)
        } else if (type == "2") {
            WebViewActivity.open(requireContext(), typeValue)
        } else {
            DynamicActivity.open(requireContext(), typeValue)
        }
    }

    /**
     * Reloads the same day offset the page was created with.
     */
    fun refresh() {
        requireHomeRecommendData()
    }
}
