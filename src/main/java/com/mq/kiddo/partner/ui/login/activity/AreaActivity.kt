/*
 * Shows a country/area code picker. initData asks AreaViewModel for the list, and the observers
 * fill a RecyclerView, switch the loading and error panels, and load the index letters into a side
 * bar. Tapping a row returns the chosen CountryAreaCodeDTO to the caller under the "areaBean"
 * extra with RESULT_OK, then closes the screen. Touching a side-bar letter smooth-scrolls the
 * first row with that initial to the top. While the user scrolls, the side bar is told the initial
 * of the first visible row. The adapter holds the same areaList instance the observers change, so
 * any update must change that list and then call notify.
 */
package com.mq.kiddo.partner.ui.login.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.mall.utils.clickWithTrigger
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.login.repository.CountryAreaCodeDTO
import com.mq.kiddo.partner.ui.login.viewmodel.AreaViewModel
import com.mq.kiddo.partner.widget.SideBarSortView
import com.mq.kiddo.partner.widget.TopSmoothScroller
import kotlinx.android.synthetic.main.activity_area.*

class AreaActivity : BaseVMActivity<AreaViewModel>() {

    // Holds the last RecyclerView scroll state, or -1 when no scroll is being tracked. onScrolled
    // updates the side bar only while this is not -1, and resets it to -1 once the recorded state
    // is idle.
    private var mScrollState = -1
    // The adapter's backing list. It is cleared and refilled in place, never replaced, so the
    // adapter keeps seeing the current rows.
    private val areaList: ArrayList<CountryAreaCodeDTO> = arrayListOf()
    private lateinit var areaAdapter: BaseQuickAdapter<CountryAreaCodeDTO, BaseViewHolder>
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun layoutRes(): Int {
        return R.layout.activity_area
    }

    override fun viewModelClass(): Class<AreaViewModel> {
        return AreaViewModel::class.java
    }

    override fun initView() {
        super.initView()
        setToolbarTitle("国家与地区")
        initAreaRv()
        // Only a non-empty result replaces the rows and hides both panels. A null or empty result
        // leaves the current rows and panels as they are.
        mViewModel.areaListResult.observe(this) {
            if (!it.isNullOrEmpty()) {
                areaList.clear()
                areaList.addAll(it)
                areaAdapter.notifyDataSetChanged()
                container_error.visibility = View.GONE
                container_loading.visibility = View.GONE
            }
        }
        // A true flag shows the error panel with its retry button and hides loading. A false flag
        // changes nothing.
        mViewModel.areaListNullResult.observe(this) {
            if (it) {
                container_error.visibility = View.VISIBLE
                container_loading.visibility = View.GONE
            }
        }
        mViewModel.letterListResult.observe(this) {
            sidebar_area.list.clear()
            sidebar_area.list.addAll(it)
            sidebar_area.requestLayout()
        }
        // Retry shows the loading panel again and re-runs initData. It also clears scroll
        // tracking, so the side bar is left alone until the user scrolls again.
        btn_retry.clickWithTrigger {
            mScrollState = -1
            container_loading.visibility = View.VISIBLE
            container_error.visibility = View.GONE
            initData()
        }
    }

    override fun initData() {
        super.initData()
        // The area query is always sent with an empty parameter map.
        val map = HashMap<String, Any>()
        mViewModel.getAreaList(map)
    }

    private fun initAreaRv() {
        rv_area.isNestedScrollingEnabled = false
        rv_area.setHasFixedSize(true)
        linearLayoutManager = LinearLayoutManager(this)
        rv_area.layoutManager = linearLayoutManager
        val topSmoothScroller = TopSmoothScroller(this)

        // Each row shows the Chinese name and "+code". The letter header is shown only on rows
        // whose isFirst is set, so headers follow whatever flags the list arrives with.
        areaAdapter =
            object : BaseQuickAdapter<CountryAreaCodeDTO, BaseViewHolder>(R.layout.item_area,
                areaList) {
                override fun convert(helper: BaseViewHolder, item: CountryAreaCodeDTO) {
                    helper.setText(R.id.tv_name_area, item.chineseName ?: "")
                    helper.setText(R.id.tv_code_area, "+${item.code ?: ""}")
                    if (item.isFirst) {
                        helper.setText(R.id.tv_letter_area, item.initials)
                        helper.setGone(R.id.tv_letter_area, false)
                    } else {
                        helper.setGone(R.id.tv_letter_area, true)
                    }
                }
            }
        areaAdapter.addChildClickViewIds(R.id.container_area)
        // Clicks come from the container_area child view registered above, and position indexes
        // straight into areaList.
        areaAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.container_area) {
                val intent = Intent()
                intent.putExtra("areaBean", areaList[position])
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        rv_area.adapter = areaAdapter
        sidebar_area.setOnSideBarListener(object : SideBarSortView.OnSideBarLayoutListener {
            override fun onSideBarScrollUpdateItem(letter: String) {
                // Searches the list in order for the first row whose initials equals the touched
                // letter. If no row matches, nothing scrolls.
                for (index in areaList.indices) {
                    val sortModel = areaList[index]
                    if (sortModel.initials == letter) {
                        //滚动到顶部
                        topSmoothScroller.targetPosition = index
                        val linearLayoutManager = rv_area.layoutManager as LinearLayoutManager
                        linearLayoutManager.startSmoothScroll(topSmoothScroller)
                        break
                    }
                }
            }

            override fun onSideBarScrollEndHideText() {

            }
        })
        rv_area.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // While a scroll is tracked, the first visible row's initial (or "" if null) is
                // pushed to the side bar. For example, if row 12 with initials "B" becomes first
                // visible, the side bar shows B.
                if (mScrollState != -1) {
                    val position = linearLayoutManager.findFirstVisibleItemPosition()
                    if (position != RecyclerView.NO_POSITION) {
                        sidebar_area.onitemScrollUpdateText(areaList[position].initials ?: "")
                        // Seeing the idle state here ends tracking, so later onScrolled calls,
                        // such as those RecyclerView sends after a layout, leave the side bar
                        // alone.
                        if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            mScrollState = -1
                        }
                    }
                }
            }

            // Records every state change, idle included, so the next onScrolled call knows a
            // scroll is under way.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                mScrollState = newState
            }
        })
    }
}
