/*
 * Drives a dashboard screen showing a partner's sales, earnings, customer counts and recent
 * activity, refreshed from a view model while the screen is visible. `initView` builds the lists
 * and pie charts and binds one observer per view-model result. It also wires click handlers and
 * issues the first sales queries. While the fragment is resumed on its tab and not hidden, a timer
 * calls `requestManageData` every 30 seconds to re-query every section. The current tab of each
 * sales card and the tier labels `ka`/`kb`/`kc` live in fields that later queries and pie-label
 * placement read back.
 */
package com.mq.kiddo.partner.ui.main.manage

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.mall.utils.clickWithTrigger
import com.mq.kiddo.partner.MainActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMFragment
import com.mq.kiddo.partner.entity.DistUserEntity
import com.mq.kiddo.partner.entity.EventUserInfoUpdate
import com.mq.kiddo.partner.entity.IntentionUserEntity
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyCapitalActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyClientActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyIntentionUserActivity
import com.mq.kiddo.partner.ui.main.manage.activity.MyRewardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.NewMyRewardActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderCenterActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderListActivity
import com.mq.kiddo.partner.ui.main.manage.adapter.ManageIntentionUserAdapter
import com.mq.kiddo.partner.ui.main.manage.adapter.ManageSaleAdapter
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.ScreenCaptureUtil
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.TextFormat
import com.mq.kiddo.partner.util.ToastUtil
import com.mq.kiddo.partner.util.Util
import com.permissionx.guolindev.PermissionX

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ManageFragment : BaseVMFragment<ManageViewModel>() {
    /**
     * Handle of the running refresh timer, or null when not polling. Every start and stop path
     * disposes the old handle and then nulls it, so at most one timer is active at a time.
     */
    var dispose: Disposable? = null

    /**
     * Adapters for the first sales card's day and month lists. They are rebuilt on every sales
     * result, taking the current selection state of `iv_eye`.
     */
    private lateinit var mDaySaleAdapter: ManageSaleAdapter
    private lateinit var mMonthSaleAdapter: ManageSaleAdapter

    /**
     * Team sales adapters. Like the others, they are created only once `initTeamSaleView` runs on
     * a shown result, and they are always built with a fixed `true` second argument.
     */
    private lateinit var mDayTeamSaleAdapter: ManageSaleAdapter
    private lateinit var mMonthTeamSaleAdapter: ManageSaleAdapter

    /**
     * Adapters for the second sales card, which is tied to `iv_eye_2` the way the first card is
     * tied to `iv_eye`.
     */
    private lateinit var mDaySaleAdapter2: ManageSaleAdapter
    private lateinit var mMonthSaleAdapter2: ManageSaleAdapter

    /**
     * Adapters for the third statistics card, fed with `leftList` and `rightList` from
     * `cycleCardStatisticsResult`.
     */
    private lateinit var mZunxiangLeftAdapter: ManageSaleAdapter
    private lateinit var mZunxiangRightAdapter: ManageSaleAdapter

    private lateinit var mIntentionUserAdapter: ManageIntentionUserAdapter

    /**
     * Set from the remote config requested in `initData`. It stays false until that config answers
     * `isShow == "1"`, so the reward entry opens the native page by default.
     */
    private var rewardH5Switch: Boolean = false

    /**
     * Tab codes for the three sales cards. They are kept so that every timer tick re-queries the
     * tab the user last picked rather than the default one.
     */
    private var mSaleType: String = "0"
    private var mSaleType2: String = "0"
    private var mSaleType3: String = "0"
    override fun layoutRes(): Int {
        return R.layout.fragment_manage
    }

    override fun viewModelClass(): Class<ManageViewModel> {
        return ManageViewModel::class.java
    }

    /**
     * Observers are registered before the first queries are sent, so every answer has a receiver.
     */
    override fun initView() {
        // Both eye toggles start selected, and `initSaleView`/`initSaleView2` copy this state into
        // the adapters they build.
        requireView().findViewById<ImageView>(R.id.iv_eye).isSelected = true
        requireView().findViewById<ImageView>(R.id.iv_eye_2).isSelected = true
        initIntentionView()
        initPieChart(requireView().findViewById<PieChart>(R.id.chart_direct))
        initPieChart(requireView().findViewById<PieChart>(R.id.chart_indirect))
        setUserInfo()

        mViewModel.rewardH5Result.observe(this) {
            // Only the exact string "1" turns the H5 reward page on; a null result or any other
            // value turns it off.
            rewardH5Switch = it?.isShow == "1"
        }

        mViewModel.distUserResult.observe(this) {
            // Each empty tier name falls back to a fixed default label. The results are stored in
            // fields because `modifyPie` reads the fields, not the parameters passed to
            // `updatePieChart`, so they must be set before either chart is updated.
            ka =
                if (TextUtils.isEmpty(it?.directDistUser?.seniorAgentName)) "首席" else it?.directDistUser?.seniorAgentName.toString()
            kb =
                if (TextUtils.isEmpty(it?.directDistUser?.intermediateAgentName)) "店主" else it?.directDistUser?.intermediateAgentName.toString()
            kc =
                if (TextUtils.isEmpty(it?.directDistUser?.primaryAgentName)) "会员" else it?.directDistUser?.primaryAgentName.toString()

            // A null result or a null direct section still reaches `updatePieChart`, which then
            // shows zeros and a grey empty ring.
            val mdistUserEntity = it?.directDistUser
            updatePieChart(
                mdistUserEntity,
                requireView().findViewById<PieChart>(R.id.chart_direct),
                requireView().findViewById<TextView>(R.id.tv_direct_num),
                requireView().findViewById<TextView>(R.id.tv_direct_ka_name),
                requireView().findViewById<TextView>(R.id.tv_direct_increase_ka),
                ka,
                requireView().findViewById<TextView>(R.id.tv_direct_kb_name),
                requireView().findViewById<TextView>(R.id.tv_direct_increase_kb),
                kb,
                requireView().findViewById<TextView>(R.id.tv_direct_kc_name),
                requireView().findViewById<TextView>(R.id.tv_direct_increase_kc),
                kc,
                requireView().findViewById<TextView>(R.id.tv_direct_today),
                isDirect = true
            )

            // The indirect chart uses the same labels. Its `isDirect = false` makes `modifyPie`
            // place the right-hand label views instead of the left-hand ones.
            val mdistUserEntity2 = it?.indirectDistUser
            updatePieChart(
                mdistUserEntity2,
                requireView().findViewById<PieChart>(R.id.chart_indirect),
                requireView().findViewById<TextView>(R.id.tv_indirect_num),
                requireView().findViewById<TextView>(R.id.tv_indirect_ka_name),
                requireView().findViewById<TextView>(R.id.tv_indirect_increase_ka),
                ka,
                requireView().findViewById<TextView>(R.id.tv_indirect_kb_name),
                requireView().findViewById<TextView>(R.id.tv_indirect_increase_kb),
                kb,
                requireView().findViewById<TextView>(R.id.tv_indirect_kc_name),
                requireView().findViewById<TextView>(R.id.tv_indirect_increase_kc),
                kc,
                requireView().findViewById<TextView>(R.id.tv_indirect_today),
                isDirect = false
            )
            // The same three tier names also fill the label row outside the charts.
            requireView().findViewById<TextView>(R.id.tv_user_ka).text = ka
            requireView().findViewById<TextView>(R.id.tv_user_kb).text = kb
            requireView().findViewById<TextView>(R.id.tv_user_kc).text = kc
        }

        mViewModel.invitedUserResult.observe(this) {
            if (it != null) {
                // Keeps only the last four characters of the mobile number, so "13812345678" shows
                // as "5678". Numbers of four characters or fewer are shown whole.
                val mobileTail = if (it.mobile.length > 4) {
                    it.mobile.substring(it.mobile.length - 4, it.mobile.length)
                } else {
                    it.mobile
                }
                requireView().findViewById<TextView>(R.id.tv_invite_dynamic)
                    .text = "您已成功邀请${it.nickname}尾号${mobileTail}成为${it.agentName}"
                requireView().findViewById<TextView>(R.id.tv_invite_dynamic).visibility = View.VISIBLE
            } else {
                // A null result clears the text as well as hiding it, so stale text cannot
                // reappear when a later result makes the view visible again.
                requireView().findViewById<TextView>(R.id.tv_invite_dynamic).text = ""
                requireView().findViewById<TextView>(R.id.tv_invite_dynamic).visibility = View.GONE

            }
        }

        mViewModel.tradeDynamicResult.observe(this) {
            // The line is hidden unless there is a nickname and a positive amount, so a
            // zero-quantity or anonymous trade is never announced.
            if (it == null || TextUtils.isEmpty(it.nickname) || it.amount <= 0) {
                requireView().findViewById<TextView>(R.id.tv_trade_dynamic).text = ""
                requireView().findViewById<TextView>(R.id.tv_trade_dynamic).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_trade_dynamic)
                    .text = "${it.nickname}购买了${it.amount}件${it.itemName}"
                requireView().findViewById<TextView>(R.id.tv_trade_dynamic).visibility = View.VISIBLE
            }
        }

        mViewModel.orderCountResult.observe(this) {
            // A null result leaves the previously shown counts in place.
            if (it != null) {
               requireView().findViewById<TextView>(R.id.tv_wait_pay_count).text = "${it.waitPayCount}"
               requireView().findViewById<TextView>(R.id.tv_close_count).text = "${it.closeCount}"
                requireView().findViewById<TextView>(R.id.tv_wait_ship_count).text = "${it.waitShipCount}"
                requireView().findViewById<TextView>(R.id.tv_refund_count).text = "${it.refundCount}"
            }
        }

        mViewModel.intentionUserResult.observe(this) {
            // An empty or null list swaps the grid for the empty-state text.
            if (it != null && it.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.rv_intention_user).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_empty_intention_user).visibility = View.GONE

                val list = it.toMutableList()
                val lp =
                    requireView().findViewById<RecyclerView>(R.id.rv_intention_user).layoutParams as LinearLayout.LayoutParams

                // The grid cannot scroll by itself, so its height is set to hold every row: 15dp
                // plus 32dp per two-column row, with odd counts rounded up. For example, 5 users
                // give 3 rows, which is 15 + 96 = 111dp.
                lp.height = if (list.size % 2 == 0) {
                    AppUtils.dp2px(requireContext(), 15 + (list.size / 2) * 32f)
                } else {
                    AppUtils.dp2px(requireContext(), 15 + (list.size / 2 + 1) * 32f)
                }

                requireView().findViewById<RecyclerView>(R.id.rv_intention_user).layoutParams = lp
                // At most the first ten users are handed to the adapter.
                if (list.size > 10) {
                    mIntentionUserAdapter.setNewInstance(list.subList(0, 10))
                } else {
                    mIntentionUserAdapter.setNewInstance(list)
                }

                // The listener is replaced on every result so it captures the newest `list`.
                // Because the displayed items are a prefix of `list`, the adapter position indexes
                // it directly.
                mIntentionUserAdapter.setOnItemLongClickListener { adapter, view, position ->
                    requireContext().copyTextIntoClipboard(list[position].mobile)
                    ToastUtil.showShortToast("复制成功")

                    true
                }
            } else {
                requireView().findViewById<RecyclerView>(R.id.rv_intention_user).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_empty_intention_user).visibility = View.VISIBLE
            }
        }

        mViewModel.profitEarnResult.observe(this) {
            if (it != null) {
                // `showData` and `show` are independent switches: the first controls the
                // cumulative block `layout_profit_0`, the second the monthly block
                // `layout_profit_1`.
                if (it.showData) {
                    requireView().findViewById<RelativeLayout>(R.id.layout_profit_0).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_profit_name).text =
                        (if (TextUtils.isEmpty(it.allAmountName)) "累计总收益" else it.allAmountName).toString()
                    // Each amount view is cleared and then rebuilt from two appended parts, a
                    // currency sign sized by `LightSpanString` and the number, so the sign can
                    // have its own text size.
                    requireView().findViewById<TextView>(R.id.tv_profit).text = ""
                    requireView().findViewById<TextView>(R.id.tv_profit)
                        .append(LightSpanString.getTextSizeString("￥", 16f))
                    // Amounts arrive in hundredths and are divided by 100.0 before formatting, so
                    // 12345 is shown as 123.45.
                    requireView().findViewById<TextView>(R.id.tv_profit)
                        .append(TextFormat.formatDoubleTwoDecimal(it.allAmount / 100.0))

                    requireView().findViewById<TextView>(R.id.tv_commission_name).text =
                        (if (TextUtils.isEmpty(it.allCommissionName)) "累计佣金" else it.allCommissionName).toString()
                    requireView().findViewById<TextView>(R.id.tv_commission).text = ""
                    requireView().findViewById<TextView>(R.id.tv_commission)
                        .append(LightSpanString.getTextSizeString("￥", 10f))
                    requireView().findViewById<TextView>(R.id.tv_commission)
                        .append(TextFormat.formatDoubleTwoDecimal(it.allCommission / 100.0))

                    requireView().findViewById<TextView>(R.id.tv_profit2_name).text =
                        (if (TextUtils.isEmpty(it.teamServiceAmountName)) "累计团队服务费" else it.teamServiceAmountName).toString()
                    requireView().findViewById<TextView>(R.id.tv_profit2).text = ""
                    requireView().findViewById<TextView>(R.id.tv_profit2)
                        .append(LightSpanString.getTextSizeString("￥", 10f))
                    requireView().findViewById<TextView>(R.id.tv_profit2)
                        .append(TextFormat.formatDoubleTwoDecimal(it.teamServiceAmount / 100.0))
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.layout_profit_0).visibility = View.GONE
                }
                if (it.show) {
                    requireView().findViewById<LinearLayout>(R.id.layout_profit_1).visibility = View.VISIBLE

                    requireView().findViewById<TextView>(R.id.tv_m_name).text =
                        (if (TextUtils.isEmpty(it.currentMonthCommissionAmountName)) "" else it.currentMonthCommissionAmountName).toString()
                    requireView().findViewById<TextView>(R.id.tv_m_amount).text = ""
                    requireView().findViewById<TextView>(R.id.tv_m_amount)
                        .append(LightSpanString.getTextSizeString("￥", 13f))
                    requireView().findViewById<TextView>(R.id.tv_m_amount)
                        .append(TextFormat.formatDoubleTwoDecimal(it.currentMonthCommissionAmount / 100.0))

                    requireView().findViewById<TextView>(R.id.tv_k_name).text =
                        (if (TextUtils.isEmpty(it.currentMonthKAmountName)) "" else it.currentMonthKAmountName).toString()
                    requireView().findViewById<TextView>(R.id.tv_k_amount).text = ""
                    requireView().findViewById<TextView>(R.id.tv_k_amount)
                        .append(LightSpanString.getTextSizeString("￥", 13f))
                    requireView().findViewById<TextView>(R.id.tv_k_amount)
                        .append(TextFormat.formatDoubleTwoDecimal(it.currentMonthKAmount / 100.0))
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_profit_1).visibility = View.GONE
                }
            } else {
                // A null result hides both earnings blocks.
                requireView().findViewById<RelativeLayout>(R.id.layout_profit_0).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_profit_1).visibility = View.GONE
            }
        }
        mViewModel.salesResult.observe(this) {
            if (it != null && it.show) {
                requireView().findViewById<RelativeLayout>(R.id.layout_sales).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.card_sales).visibility = View.VISIBLE

                // Fresh adapters are built for every shown result. Each one picks up the current
                // `iv_eye` state, so the eye setting survives a refresh.
                initSaleView()
                mDaySaleAdapter.setNewInstance(it.salesDataToday)
                mMonthSaleAdapter.setNewInstance(it.salesDataMonth)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.layout_sales).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.card_sales).visibility = View.GONE
            }
        }
        mViewModel.superSalesResult.observe(this) {
            if (it != null && it.show) {
                requireView().findViewById<RelativeLayout>(R.id.layout_sales_2).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.card_sales_2).visibility = View.VISIBLE

                // Same rebuild pattern as the first card, tied to `iv_eye_2`.
                initSaleView2()
                mDaySaleAdapter2.setNewInstance(it.salesDataToday)
                mMonthSaleAdapter2.setNewInstance(it.salesDataMonth)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.layout_sales_2).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.card_sales_2).visibility = View.GONE
            }
        }
        mViewModel.salesTeamResult.observe(this) {
            if (it != null && it.show) {
                // The team adapters are created only here, so they do not exist until the first
                // shown team result arrives.
                initTeamSaleView()
                mDayTeamSaleAdapter.setNewInstance(it.leftList)
                mMonthTeamSaleAdapter.setNewInstance(it.rightList)

                // The detail link's visibility is updated only while the card is shown; when it is
                // hidden, the link keeps its last state inside the hidden card.
                if (it.showDetail) {
                    requireView().findViewById<TextView>(R.id.tv_sales_team_detail).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_sales_team_detail).visibility = View.GONE
                }
            }
            if (it != null && it.show) {
                requireView().findViewById<CardView>(R.id.card_team_sales).visibility = View.VISIBLE
            } else {
                requireView().findViewById<CardView>(R.id.card_team_sales).visibility = View.GONE
            }
        }
        mViewModel.cycleCardStatisticsResult.observe(this) {
            if (it != null && it.show) {
                requireView().findViewById<RelativeLayout>(R.id.layout_sales_3).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.card_sales_3).visibility = View.VISIBLE

                // Rebuilt on every shown result with a fixed `true` second argument, since this
                // card has no eye toggle.
                initZunxiangView()
                mZunxiangLeftAdapter.setNewInstance(it.leftList)
                mZunxiangRightAdapter.setNewInstance(it.rightList)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.layout_sales_3).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.card_sales_3).visibility = View.GONE
            }
        }

        // The eye toggles work on these adapters before the first sales figures arrive
        initSaleView()
        initSaleView2()
        initClick()

        // Initial tabs: personal for the first two cards. The third card uses code "2" as its
        // personal tab, where the other two use "0".
        querySalesPerformance("0")
        querySalesPerformance2("0")
        querySalesPerformance3("2")
    }

    /**
     * Installs vertical layout managers and empty adapters on the day and month lists. Running it
     * again discards the old adapters and whatever they held.
     */
    private fun initSaleView() {
        requireView().findViewById<RecyclerView>(R.id.rv_day).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_month).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // The second argument is the eye toggle's current selection; the eye click handler later
        // changes it through `disableHideItem`.
        mDaySaleAdapter = ManageSaleAdapter(
            mutableListOf(),
            requireView().findViewById<ImageView>(R.id.iv_eye).isSelected
        )
        mMonthSaleAdapter = ManageSaleAdapter(
            mutableListOf(),
            requireView().findViewById<ImageView>(R.id.iv_eye).isSelected
        )
        requireView().findViewById<RecyclerView>(R.id.rv_day).adapter = mDaySaleAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_month).adapter = mMonthSaleAdapter
    }

    private fun initSaleView2() {
        requireView().findViewById<RecyclerView>(R.id.rv_day_2).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_month_2).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mDaySaleAdapter2 = ManageSaleAdapter(
            mutableListOf(),
            requireView().findViewById<ImageView>(R.id.iv_eye_2).isSelected
        )
        mMonthSaleAdapter2 = ManageSaleAdapter(
            mutableListOf(),
            requireView().findViewById<ImageView>(R.id.iv_eye_2).isSelected
        )
        requireView().findViewById<RecyclerView>(R.id.rv_day_2).adapter = mDaySaleAdapter2
        requireView().findViewById<RecyclerView>(R.id.rv_month_2).adapter = mMonthSaleAdapter2
    }

    private fun initTeamSaleView() {
        requireView().findViewById<RecyclerView>(R.id.rv_team_day).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_team_month).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // Built with a fixed `true` second argument rather than reading an eye toggle.
        mDayTeamSaleAdapter = ManageSaleAdapter(mutableListOf(), true)
        mMonthTeamSaleAdapter = ManageSaleAdapter(mutableListOf(), true)
        requireView().findViewById<RecyclerView>(R.id.rv_team_day).adapter = mDayTeamSaleAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_team_month).adapter = mMonthTeamSaleAdapter
    }

    private fun initZunxiangView() {
        requireView().findViewById<RecyclerView>(R.id.rv_zunxiang_left).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_zunxiang_right).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mZunxiangLeftAdapter = ManageSaleAdapter(mutableListOf(), true)
        mZunxiangRightAdapter = ManageSaleAdapter(mutableListOf(), true)
        requireView().findViewById<RecyclerView>(R.id.rv_zunxiang_left).adapter = mZunxiangLeftAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_zunxiang_right).adapter = mZunxiangRightAdapter
    }

    /**
     * Sets up the intention-user grid once. Later results only swap its data and resize it.
     */
    private fun initIntentionView() {
        val context = requireContext()
        // 两列，不单独滚动
        requireView().findViewById<RecyclerView>(R.id.rv_intention_user).layoutManager =
            object : GridLayoutManager(context, 2) {
                // Vertical scrolling is turned off so the outer scroll view handles scrolling;
                // that is why the grid's height is set by hand when data arrives.
                override fun canScrollVertically(): Boolean = false
            }

        mIntentionUserAdapter =  ManageIntentionUserAdapter(mutableListOf<IntentionUserEntity>())
        requireView().findViewById<RecyclerView>(R.id.rv_intention_user).adapter = mIntentionUserAdapter
    }

    /**
     * Restarts polling. Disposing first means that calling this from both `onResume` and
     * `onHiddenChanged` never leaves two timers running.
     */
    private fun updatePageData() {
        dispose?.dispose()
        dispose = null

        // `interval(0, 30, SECONDS)` fires its first tick at once and then every 30 seconds, so
        // the screen refreshes as soon as it becomes visible.
        dispose = Observable.interval(0, 30L, TimeUnit.SECONDS).subscribe {
            requestManageData()
        }
    }

    private fun initClick() {
        // `clickWithTrigger` is used for the web-page links, while the other controls use a plain
        // `setOnClickListener`.
        requireView().findViewById<TextView>(R.id.tv_sales_team_detail).clickWithTrigger {
            WebViewActivity.open(requireContext(), "${Constant.COMMON_WEB_URL}superGruopBuy/gruopSelfRewards")
        }

        requireView().findViewById<TextView>(R.id.tv_tip).setOnClickListener {
            WebViewActivity.open(requireContext(), "${Constant.COMMON_WEB_URL}illustrate")
        }

        requireView().findViewById<View>(R.id.v_direct).setOnClickListener {
            MyClientActivity.open(requireContext())
        }

        requireView().findViewById<TextView>(R.id.tv_zunxiang_detail).clickWithTrigger {
            WebViewActivity.open(requireContext(), "${Constant.COMMON_WEB_URL}cycleCard/customer")
        }

        // Asks for read and write storage access and captures the `sv_manage` scroll view only
        // when every permission is granted; a denial does nothing.
        requireView().findViewById<TextView>(R.id.tv_screen).setOnClickListener {
            PermissionX.init(requireActivity())
                .permissions(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        ScreenCaptureUtil.saveAndCaptureScrollView(requireActivity(), requireView().findViewById<ScrollView>(R.id.sv_manage))
                    }
                }
        }
        requireView().findViewById<TextView>(R.id.tv_more_intention_user).setOnClickListener {
            MyIntentionUserActivity.open(requireContext())
        }

        // Each order container opens the order list with its own `status` extra: 0 for waiting
        // payment, 4 for cancelled, 1 for waiting delivery and 5 for refund.
        requireView().findViewById<LinearLayout>(R.id.container_wait_pay).setOnClickListener {
            startActivity(Intent(activity, OrderListActivity::class.java).putExtra("status", 0))
        }

        requireView().findViewById<LinearLayout>(R.id.container_cancel_pay).setOnClickListener {
            startActivity(Intent(activity, OrderListActivity::class.java).putExtra("status", 4))
        }
        requireView().findViewById<LinearLayout>(R.id.container_wait_delivery).setOnClickListener {
            startActivity(Intent(activity, OrderListActivity::class.java).putExtra("status", 1))
        }
        requireView().findViewById<LinearLayout>(R.id.container_refund).setOnClickListener {
            startActivity(Intent(activity, OrderListActivity::class.java).putExtra("status", 5))
        }
        requireView().findViewById<LinearLayout>(R.id.container_order_center).setOnClickListener {
            startActivity(Intent(activity, OrderCenterActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.container_clients).setOnClickListener {
            MyClientActivity.open(requireContext())
        }
        requireView().findViewById<LinearLayout>(R.id.container_capital).setOnClickListener {
            startActivity(Intent(activity, MyCapitalActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.container_reward).setOnClickListener {
            // With the H5 switch on, the reward page opens as a web page carrying the stored login
            // token in its query string; otherwise the native reward screen opens.
            if (rewardH5Switch) {
                NewMyRewardActivity.open(requireContext(), "${Constant.COMMON_WEB_URL}monthReward?token=${Setting.token}")
            } else {
                MyRewardActivity.open(requireContext())
            }
        }

        // Flips the eye selection and passes the new state to both first-card adapters. Both
        // adapters must already exist, which is why they are created before this handler is wired.
        requireView().findViewById<ImageView>(R.id.iv_eye).setOnClickListener {
            val mIsVisibility = requireView().findViewById<ImageView>(R.id.iv_eye).isSelected
            requireView().findViewById<ImageView>(R.id.iv_eye).isSelected = !mIsVisibility
            mDaySaleAdapter.disableHideItem(!mIsVisibility)
            mMonthSaleAdapter.disableHideItem(!mIsVisibility)
        }

        // Tab codes for the first card: 0 personal, 3 `tv_zs`, 1 team. Each tap sets the tab state
        // and then sends a query at once.
        requireView().findViewById<TextView>(R.id.tv_personal).setOnClickListener {
            querySalesPerformance("0")
        }

        requireView().findViewById<TextView>(R.id.tv_zs).setOnClickListener {
            querySalesPerformance("3")
        }

        requireView().findViewById<TextView>(R.id.tv_team).setOnClickListener {
            querySalesPerformance("1")
        }

        // Same toggle as `iv_eye`, for the second card's adapters.
        requireView().findViewById<ImageView>(R.id.iv_eye_2).setOnClickListener {
            val mIsVisibility2 = requireView().findViewById<ImageView>(R.id.iv_eye_2).isSelected
            requireView().findViewById<ImageView>(R.id.iv_eye_2).isSelected = !mIsVisibility2
            mDaySaleAdapter2.disableHideItem(!mIsVisibility2)
            mMonthSaleAdapter2.disableHideItem(!mIsVisibility2)
        }

        requireView().findViewById<TextView>(R.id.tv_personal_2).setOnClickListener {
            querySalesPerformance2("0")
        }

        requireView().findViewById<TextView>(R.id.tv_zs_2).setOnClickListener {
            querySalesPerformance2("3")
        }

        requireView().findViewById<TextView>(R.id.tv_team_2).setOnClickListener {
            querySalesPerformance2("1")
        }

        // The third card maps its tabs to codes 2, 3 and 1. These are the only codes its `when`
        // handles.
        requireView().findViewById<TextView>(R.id.tv_personal_3).setOnClickListener {
            querySalesPerformance3("2")
        }

        requireView().findViewById<TextView>(R.id.tv_zs_3).setOnClickListener {
            querySalesPerformance3("3")
        }

        requireView().findViewById<TextView>(R.id.tv_team_3).setOnClickListener {
            querySalesPerformance3("1")
        }
    }

    /**
     * Requests the remote config entry "REWARD_H5" once. Its answer sets `rewardH5Switch` through
     * the observer bound in `initView`.
     */
    override fun initData() {
        super.initData()
        val map = HashMap<String, Any>()
        map["key"] = "REWARD_H5"
        mViewModel.getJsonObj(map)
    }

    /**
     * Fills the header from the cached `Setting.userInfo`. It runs once in `initView` and again
     * whenever a user-info update event arrives.
     */
    private fun setUserInfo() {
        GlideImageLoader.displayCircleImg(
            requireContext(),
            Setting.userInfo.headPicUrl,
            R.drawable.ic_default_avatar,
            requireView().findViewById<ImageView>(R.id.iv_avatar)
        )
        // A non-empty real name is shown in preference to the nickname.
        requireView().findViewById<TextView>(R.id.tv_nickname).text =
            if (TextUtils.isEmpty(Setting.userInfo.realName)) Setting.userInfo.nickName else Setting.userInfo.realName
        // Grade code "1" maps to the KC icon, "2" to KB and "3" to KA; any other code falls back
        // to the KC icon.
        when (Setting.userInfo.gradeCode) {
            "1" -> {
                requireView().findViewById<ImageView>(R.id.iv_level)
                    .setImageResource(R.drawable.ic_home_kc)
            }

            "2" -> {
                requireView().findViewById<ImageView>(R.id.iv_level)
                    .setImageResource(R.drawable.ic_home_kb)

            }

            "3" -> {
                requireView().findViewById<ImageView>(R.id.iv_level)
                    .setImageResource(R.drawable.ic_home_ka)

            }

            else -> {
                requireView().findViewById<ImageView>(R.id.iv_level)
                    .setImageResource(R.drawable.ic_home_kc)

            }
        }
    }

    /**
     * An EventBus handler delivered on the main thread, so it can touch views directly. Events
     * with `isUpdate` false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdate(eventUserInfoUpdate: EventUserInfoUpdate) {
        if (eventUserInfoUpdate.isUpdate) {
            setUserInfo()
        }
    }

    /**
     * The fragment can resume while another tab of `MainActivity` is showing. Polling starts only
     * when this screen is the selected tab; `onHiddenChanged` handles later tab switches.
     */
    override fun onResume() {
        super.onResume()
        if ((activity as MainActivity).currentSelectedIndex == MainActivity.FRAGMENTMANAGE) {
            updatePageData()
        }

    }

    /**
     * Polling stops whenever the fragment pauses. It restarts only through `onResume` on this tab
     * or through being shown again.
     */
    override fun onPause() {
        super.onPause()
        dispose?.dispose()
        dispose = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding stops the timer and showing restarts it, so only the visible tab keeps polling.
        if (hidden) {
            dispose?.dispose()
            dispose = null
        } else {
            updatePageData()
        }
    }

    /**
     * Tier display names, replaced on each `distUserResult`. `modifyPie` reads these fields when
     * it builds the floating slice labels.
     */
    var ka: String = ""

    var kb: String = ""

    var kc: String = ""

    /**
     * Turns off the chart's own description, legend, rotation, tap highlight and labels, because
     * slice labels are drawn as separate TextViews by `modifyPie`.
     */
    private fun initPieChart(chart: PieChart) {
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.setRotationEnabled(false)
        chart.setHighlightPerTapEnabled(false)
        chart.setDrawEntryLabels(false)
        chart.setNoDataText("")
        chart.isDrawHoleEnabled = true
        // The hole covers 87 percent of the radius, so the chart appears as a thin ring.
        chart.holeRadius = 87f
    }

    /**
     * Fills one chart and its counters from a distribution summary. When that summary is null,
     * every number falls back to 0 and the ring is drawn empty.
     */
    private fun updatePieChart(
        distUser: DistUserEntity?,
        chart: PieChart,
        tvNum: TextView,
        tvKa: TextView,
        tvKaToday: TextView,
        ka: String,
        tvKb: TextView,
        tvKbToday: TextView,
        kb: String,
        tvKc: TextView,
        tvKcToday: TextView,
        kc: String,
        tvToday: TextView,
        isDirect: Boolean = false
    ) {
        var totalNum = 0
        if (distUser != null) {
            totalNum = distUser.total
        }
        // Today's increase is shown as a prefixed count, with 0 when there is no data.
        tvToday.text = "今日+${distUser?.totalToday ?: 0}"

        tvNum.text = totalNum.toString()
        tvKa.text = ka
        tvKaToday.text = (distUser?.seniorTotalToday ?: 0).toString()
        tvKb.text = kb
        tvKbToday.text = (distUser?.intermediateTotalToday ?: 0).toString()
        tvKc.text = kc
        tvKcToday.text = (distUser?.primaryTotalToday ?: 0).toString()

        val entries = mutableListOf<PieEntry>()
        val colors = mutableListOf<Int>()

        // With no total, one grey slice of value 1 fills the whole ring so the chart never shows
        // its no-data state. `modifyPie` is skipped, so the floating labels keep their previous
        // positions and text.
        if (totalNum <= 0) {
            entries.add(PieEntry(1f, ""))
            colors.add(ContextCompat.getColor(requireContext(), R.color.color_EC))
        } else {
            var seniorCount = 0
            var intermediateCount = 0
            var primaryCount = 0
            // Slices are added in the order primary, intermediate, senior, with the KC, KB and KA
            // colours. `modifyPie` computes label angles in this same order.
            if (distUser != null) {
                primaryCount = distUser.primaryCount

                entries.add(
                    PieEntry(
                        distUser.primaryCount.toFloat(),
                        "${kc} ${distUser.primaryCount}"
                    )
                )
                colors.add(ContextCompat.getColor(requireContext(), R.color.memberKC))

                intermediateCount = distUser.intermediateCount

                entries.add(
                    PieEntry(
                        distUser.intermediateCount.toFloat(),
                        "${kb} ${distUser.intermediateCount}"
                    )
                )
                colors.add(ContextCompat.getColor(requireContext(), R.color.memberKB))
                seniorCount = distUser.seniorCount

                entries.add(
                    PieEntry(
                        distUser.seniorCount.toFloat(),
                        "${ka} ${distUser.seniorCount}"
                    )
                )
                colors.add(ContextCompat.getColor(requireContext(), R.color.memberKA))
            }

            // The direct chart places the left-hand label views (`isRight` 0) and the indirect
            // chart places the right-hand ones (1). The counts are passed in the order senior,
            // intermediate, primary.
            if (isDirect) {
                modifyPie(seniorCount, intermediateCount, primaryCount, 0)
            } else {
                modifyPie(seniorCount, intermediateCount, primaryCount, 1)
            }

        }


        val dataSet = PieDataSet(entries, "")
        dataSet.colors = colors
        // Neither values nor entry labels are drawn on the slices, so the data set's label strings
        // are never displayed; the TextViews placed by `modifyPie` carry the text instead.
        dataSet.setDrawValues(false)
        dataSet.yValuePosition = PieDataSet.ValuePosition.INSIDE_SLICE
        dataSet.valueTextSize = 14f
        val data = PieData(dataSet)

        chart.setData(data)
        chart.setDrawEntryLabels(false)
        chart.setEntryLabelColor(Color.BLACK)
        chart.invalidate()
    }

    /**
     * Updates the first card's tab state and then always queries. An unrecognised code changes
     * nothing, and the query is sent with the previous `mSaleType`.
     */
    private fun querySalesPerformance(type: String) {
        when (type) {
            "0" -> {
                mSaleType = "0"
                requireView().findViewById<TextView>(R.id.tv_sales_tip).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_personal).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_zs).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_team).isSelected = false
            }

            "1" -> {
                mSaleType = "1"
                // Only the team tab shows the explanatory tip.
                requireView().findViewById<TextView>(R.id.tv_sales_tip).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_personal).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_zs).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_team).isSelected = true
            }

            "3" -> {
                mSaleType = "3"
                requireView().findViewById<TextView>(R.id.tv_sales_tip).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_personal).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_zs).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_team).isSelected = false
            }
        }
        querySalesPerformance()
    }

    /**
     * Mirror of `querySalesPerformance` for the second card, using `mSaleType2` and the `_2`
     * views.
     */
    private fun querySalesPerformance2(type: String) {
        when (type) {
            "0" -> {
                mSaleType2 = "0"
                requireView().findViewById<TextView>(R.id.tv_sales_tip_2).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_personal_2).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_zs_2).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_team_2).isSelected = false
            }

            "1" -> {
                mSaleType2 = "1"
                requireView().findViewById<TextView>(R.id.tv_sales_tip_2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_personal_2).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_zs_2).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_team_2).isSelected = true
            }

            "3" -> {
                mSaleType2 = "3"
                requireView().findViewById<TextView>(R.id.tv_sales_tip_2).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_personal_2).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_zs_2).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_team_2).isSelected = false
            }
        }
        querySalesPerformance2()
    }

    /**
     * Third-card version, whose personal tab is code "2". Codes outside 1, 2 and 3 leave
     * `mSaleType3` unchanged.
     */
    private fun querySalesPerformance3(type: String) {
        when (type) {
            "1" -> {
                mSaleType3 = "1"
                requireView().findViewById<TextView>(R.id.tv_sales_tip_3).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_personal_3).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_zs_3).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_team_3).isSelected = true
            }

            "2" -> {
                mSaleType3 = "2"
                requireView().findViewById<TextView>(R.id.tv_sales_tip_3).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_personal_3).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_zs_3).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_team_3).isSelected = false
            }

            "3" -> {
                mSaleType3 = "3"
                requireView().findViewById<TextView>(R.id.tv_sales_tip_3).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_personal_3).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_zs_3).isSelected = true
                requireView().findViewById<TextView>(R.id.tv_team_3).isSelected = false
            }
        }

        querySalesPerformance3()
    }

    private fun requireMyProfit() {
        mViewModel.requireMyEarnProfit()
    }

    private fun querySalesPerformance() {
        // Both sales cards use the same view-model call. The first argument picks the card, "0"
        // here and "1" in `querySalesPerformance2`, and is followed by the stored tab and the
        // user's distribution id.
        mViewModel.querySalesPerformance("0", mSaleType, Setting.userInfo.distUserId)
    }

    private fun querySalesPerformance2() {
        mViewModel.querySalesPerformance("1", mSaleType2, Setting.userInfo.distUserId)
    }

    private fun querySalesPerformance3() {
        mViewModel.queryCycleSalesPerformance(mSaleType3)
    }

    /**
     * Runs on every timer tick and re-issues every section's request, using each card's stored
     * tab. Results come back through the observers bound in `initView`.
     */
    private fun requestManageData() {
        mViewModel.manageData()
        querySalesPerformance()
        querySalesPerformance2()
        querySalesPerformance3()
        requireMyProfit()
        mViewModel.distGrouponPerformance()
    }

    override fun onDestroy() {
        // The timer is disposed before `super.onDestroy()` so no tick can arrive after the
        // fragment is torn down.
        dispose?.dispose()
        dispose = null
        super.onDestroy()
    }

    /**
     * Places the three floating count labels at the middle angle of each slice. The slices run KC
     * first, then KB, then KA, matching the entry order in `updatePieChart`.
     */
    private fun modifyPie(lKa: Int, lKb: Int, lKc: Int, isRight: Int) {
        // The total is a Double so that the divisions below are fractional. If all three counts
        // are 0, every angle becomes NaN and `initLp` leaves the layout params unchanged.
        val total = (lKa + lKb + lKc).toDouble()
        // 计算位置（各扇区中点角度）
        val cPosition = (lKc / total) * 360 / 2
        val bPosition = (lKc / total) * 360 + (lKb / total) * 360 / 2
        val aPosition = (lKb / total + lKc / total) * 360 + (lKa / total) * 360 / 2
        // 0 selects the left-hand label views used by the direct chart; any other value selects
        // the right-hand views.
        if (isRight == 0) {
            //c
            val cLp = initLp(cPosition, requireView().findViewById<TextView>(R.id.tv_left_kc).layoutParams as ConstraintLayout.LayoutParams)
            val cTopTextView = requireView().findViewById<TextView>(R.id.tv_left_kc)
            // A tier with a zero count has no slice, so its label is hidden; its position is still
            // recomputed.
            cTopTextView.visibility = if (lKc == 0) View.GONE else View.VISIBLE
            cTopTextView.text = "${kc} ${lKc}"
            cTopTextView.layoutParams = cLp

            //b
            val bLp = initLp(bPosition, requireView().findViewById<TextView>(R.id.tv_left_kb).layoutParams as ConstraintLayout.LayoutParams)
            val bTopTextView = requireView().findViewById<TextView>(R.id.tv_left_kb)
            bTopTextView.visibility = if (lKb == 0) View.GONE else View.VISIBLE
            bTopTextView.text = "${kb} ${lKb}"
            bTopTextView.layoutParams = bLp

            //a
            val aLp = initLp(aPosition, requireView().findViewById<TextView>(R.id.tv_left_ka).layoutParams as ConstraintLayout.LayoutParams)
            val aTopTextView = requireView().findViewById<TextView>(R.id.tv_left_ka)
            aTopTextView.visibility = if (lKa == 0) View.GONE else View.VISIBLE
            aTopTextView.text = "${ka} ${lKa}"
            aTopTextView.layoutParams = aLp
        } else {

            //c
            val cLp = initLp(cPosition, requireView().findViewById<TextView>(R.id.tv_right_kc).layoutParams as ConstraintLayout.LayoutParams)
            val cTopTextView = requireView().findViewById<TextView>(R.id.tv_right_kc)
            cTopTextView.visibility = if (lKc == 0) View.GONE else View.VISIBLE
            cTopTextView.text = "${kc} ${lKc}"
            cTopTextView.layoutParams = cLp

            //b
            val bLp = initLp(bPosition, requireView().findViewById<TextView>(R.id.tv_right_kb).layoutParams as ConstraintLayout.LayoutParams)
            val bTopTextView = requireView().findViewById<TextView>(R.id.tv_right_kb)
            bTopTextView.visibility = if (lKb == 0) View.GONE else View.VISIBLE
            bTopTextView.text = "${kb} ${lKb}"
            bTopTextView.layoutParams = bLp

            //a
            val aLp = initLp(aPosition, requireView().findViewById<TextView>(R.id.tv_right_ka).layoutParams as ConstraintLayout.LayoutParams)
            val aTopTextView = requireView().findViewById<TextView>(R.id.tv_right_ka)
            aTopTextView.visibility = if (lKa == 0) View.GONE else View.VISIBLE
            aTopTextView.text = "${ka} ${lKa}"
            aTopTextView.layoutParams = aLp
        }

    }

    // 通过位置信息获取坐标相关信息
    private fun initLp(
        position: Double,
        lp: ConstraintLayout.LayoutParams
    ): ConstraintLayout.LayoutParams {
        // 0--90度
        if (position > 0.0 && position <= 90.0) {
            // In the first quarter (0–90°), the left margin grows from 0 to a quarter of
            // `chart_direct`'s width and the top margin grows from 0 to 50dp, following 50 ×
            // position / 90. At 90°, that is the full quarter width and 50dp.
            lp.leftMargin = Util.dp2px(
                requireContext(),
                (((requireView().findViewById<PieChart>(R.id.chart_direct).width / 4)) * (position / 90.0)).toFloat()
            )
            lp.topMargin = Util.dp2px(
                requireContext(),
                (50 - (50 * ((90 - position) / 90)).toFloat())
            )
        } else if (position > 90.0 && position <= 180.0) {
            // 90--180度
            lp.leftMargin = Util.dp2px(
                requireContext(),
                ((requireView().findViewById<PieChart>(R.id.chart_direct).width / 4) * (1 - ((position - 90) / 90))).toFloat()
            )
            // From 90° to 180°, the left margin shrinks back to 0 while the top margin grows from
            // 50dp to 100dp.
            lp.topMargin =
                Util.dp2px(requireContext(), (50 + (50 * ((position - 90) / 90)).toFloat()))
        } else if (position > 180.0 && position <= 270.0) {
            // 180--270度
            lp.rightMargin = Util.dp2px(
                requireContext(),
                ((requireView().findViewById<PieChart>(R.id.chart_direct).width / 4) * ((position - 180) / 90)).toFloat()
            )
            // From 180° to 270°, the right margin is set instead, growing from 0 to a quarter
            // width while the top margin falls from 100dp back to 50dp.
            lp.topMargin =
                Util.dp2px(requireContext(), (50 + (50 * ((270 - position) / 90)).toFloat()))
        } else if (position > 270.0 && position <= 360.0) {
            // 270--360度
            lp.rightMargin = Util.dp2px(
                requireContext(),
                ((requireView().findViewById<PieChart>(R.id.chart_direct).width / 4) * (1 - ((position - 270) / 90))).toFloat()
            )
            // From 270° to 360°, the right margin shrinks to 0 and the top margin falls from 50dp
            // to 0, following 50 × (360 − position) / 90. For example, 315° gives an eighth of the
            // width and 25dp.
            lp.topMargin =
                Util.dp2px(
                    requireContext(),
                    (50 - (50 - ((360 - position) / 90.0) * 50).toFloat())
                )
        }
        // An angle of exactly 0, an angle above 360 or a NaN angle matches no branch, so the
        // params come back unchanged. Only one horizontal margin is written per call.
        return lp
    }
}
