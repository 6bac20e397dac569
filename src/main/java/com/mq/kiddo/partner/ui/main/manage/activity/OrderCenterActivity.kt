/*
 * Shows an order list split into six status tabs, each page an OrderCenterSortFragment built with
 * the same client id, plus a search box, a three-entry source-type filter and a show/hide toggle.
 * Search, filter and toggle changes are not handed to the pages directly: each is posted as an
 * EventBus event for any listener to pick up. The screen opens in one of two modes through the
 * companion open methods. initView reads the intent extras before building the tabs, because the
 * tab fragments need clientId and the starting page needs currentIndex.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.common.shape.ShapeTextView
import com.mq.kiddo.common.util.MyPager2FragmentStateAdapter
import com.mq.kiddo.mall.utils.clickWithTrigger
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.manage.event.EyeOpenEvent
import com.mq.kiddo.partner.ui.main.manage.event.OrderSearchEvent
import com.mq.kiddo.partner.ui.main.manage.event.OrderSourceTypeEvent
import com.mq.kiddo.partner.ui.main.manage.fragment.OrderCenterSortFragment
import com.mq.kiddo.partner.ui.main.manage.viewmodel.OrderCenterViewModel
import com.mq.kiddo.partner.util.EventBusUtil
import com.mq.kiddo.partner.util.SoftInputUtil
import com.mq.kiddo.partner.widget.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_order_center.*
import org.greenrobot.eventbus.EventBus

/**
 * In client mode, set by IS_FROM_CLIENT, the title shows and the search box and type filter are
 * hidden.
 */
class OrderCenterActivity : BaseVMActivity<OrderCenterViewModel>() {
    private var isFromClient = false
    private var clientId: String = ""
    private var currentIndex = 0
    private val titles = mutableListOf<String>()
    private var fragments = mutableListOf<Fragment>()

    /**
     * The two overloads post different event types: a String becomes a search event and an Int
     * becomes a source-type event.
     */
    private fun refreshAllFragment(search: String) {
        EventBus.getDefault().post(OrderSearchEvent(search))
    }

    private fun refreshAllFragment(type: Int) {
        EventBus.getDefault().post(OrderSourceTypeEvent(type))
    }

    override fun initView() {
        super.initView()
        isFromClient = intent.getBooleanExtra("IS_FROM_CLIENT", false)
        // If CLIENT_ID is absent, which is the case for the index-only open method, the string
        // template turns the null into the text "null".
        clientId = "${intent.getStringExtra("CLIENT_ID")}"
        currentIndex = intent.getIntExtra("index", 0)
        tv_title.visibility = if(isFromClient)View.VISIBLE else View.GONE
        container_search.visibility = if(isFromClient)View.GONE else View.VISIBLE
        recyclerview_type.visibility = if(isFromClient)View.GONE else View.VISIBLE
        btn_eye.clickWithTrigger {
            // eyeOpen starts true, so the first tap sets the hide icon and flips the flag to
            // false. The icon shows the state being switched to.
            if (eyeOpen) {
                btn_eye.setImageResource(R.drawable.ic_hide_order)
            } else {
                btn_eye.setImageResource(R.drawable.ic_open_order)
            }
            eyeOpen = !eyeOpen
            // The event carries no value. Anything that needs the new state must read it from
            // elsewhere.
            EventBusUtil.post(EyeOpenEvent())
        }
        btn_back.setOnClickListener {
            finish()
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    btn_clear.visibility = View.INVISIBLE
                } else {
                    btn_clear.visibility = View.VISIBLE
                }
            }
        })
        btn_clear.clickWithTrigger {
            et_search.text.clear()
            // Clearing posts an empty query, so pages are reset without pressing search.
            refreshAllFragment("")
        }
        et_search.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SoftInputUtil.hideSoftInput(view)
                refreshAllFragment(view.text.toString().trim())
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
        initTabLayout()
        initTypeRv()
    }

    /**
     * select is mutable and shared with the adapter's list, so click handlers change the list
     * directly.
     */
    inner class TypeBean(val name: String, var select: Boolean, val type: Int)

    // Returns the type of the selected entry, or -1 when nothing is selected.
    fun getType(data: List<TypeBean>): Int {
        for (bean in data) {
            if (bean.select) {
                return bean.type
            }
        }
        return -1
    }
    private fun initTypeRv() {
        // Position of the last clicked entry; -1 when none has been clicked yet.
        var index = -1
        val list = mutableListOf<TypeBean>(
            TypeBean("本人", false, 1),
            TypeBean("直邀",  false, 2),
            TypeBean("间邀",  false, 3)
        )
        recyclerview_type.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerview_type.adapter =
            object : BaseQuickAdapter<TypeBean, BaseViewHolder>(R.layout.item_order_type, list) {
                override fun convert(holder: BaseViewHolder, item: TypeBean) {
                    holder.getView<ShapeTextView>(R.id.tv_type).isSelected = item.select
                    holder.setText(R.id.tv_type, item.name)
                    holder.getView<ShapeTextView>(R.id.tv_type)
                        .clickWithTrigger {
                            // Tapping the same entry again toggles it, which allows deselection.
                            // For example, tap position 1: index goes from -1 to 1 and 2 is
                            // posted. Tap it again: its select turns false and -1 is posted. A
                            // third tap posts 2 again.
                            if (index == holder.layoutPosition) {
                                item.select = !item.select
                                notifyItemChanged(index)
                            } else {
                                // This loop variable shadows the tapped item, so the line after
                                // the loop refers to the tapped entry again.
                                for(item in data) {
                                    item.select = false
                                }
                                item.select = true
                                // A full refresh is needed because the previously selected row
                                // must also redraw as unselected.
                                notifyDataSetChanged()
                                index = holder.layoutPosition
                            }
                            // The type is read back from the list, so a deselected state sends -1.
                            refreshAllFragment(getType(data))
                        }
                }
            }

    }

    private fun initTabLayout() {
        titles.add("全部")
        titles.add("待付款")
        titles.add("待发货")
        titles.add("已发货")
        titles.add("已完成")
        titles.add("已关闭")

        // Each fragment's status argument is matched to a title only by list position, starting at
        // -1 for the first tab. The two lists must keep the same order and length.
        fragments.add(OrderCenterSortFragment.newInstance(-1, clientId))
        fragments.add(OrderCenterSortFragment.newInstance(0, clientId))
        fragments.add(OrderCenterSortFragment.newInstance(1, clientId))
        fragments.add(OrderCenterSortFragment.newInstance(2, clientId))
        fragments.add(OrderCenterSortFragment.newInstance(3, clientId))
        fragments.add(OrderCenterSortFragment.newInstance(4, clientId))
        viewpager_order_center.adapter = MyPager2FragmentStateAdapter(this, fragments, titles)
        // Setting the limit to the page count keeps every page created once loaded, rather than
        // releasing distant pages.
        viewpager_order_center.offscreenPageLimit = titles.size
        val mediator =
            TabLayoutMediator(
                tablayout_order_center,
                viewpager_order_center
            ) { tab, position -> }
        mediator.setData(titles)
        mediator.attach()
        // This runs after the adapter is set and the mediator is attached. The jump is not
        // animated. The client-mode open method sets no index, so that mode starts on the first
        // tab.
        viewpager_order_center.setCurrentItem(currentIndex, false)
    }

    companion object {
        fun open(context: Context, index: Int) {
            val intent = Intent(context, OrderCenterActivity::class.java)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }

        /**
         * This opens client mode. The flag alone decides which views are hidden, whatever the id
         * is.
         */
        fun open(context: Context,id:String,isFromClient:Boolean) {
            val intent = Intent(context, OrderCenterActivity::class.java)
            intent.putExtra("CLIENT_ID", id)
            intent.putExtra("IS_FROM_CLIENT", isFromClient)
            context.startActivity(intent)
        }
    }

    var eyeOpen = true
    override fun layoutRes(): Int {
        return R.layout.activity_order_center
    }

    override fun viewModelClass(): Class<OrderCenterViewModel> {
        return OrderCenterViewModel::class.java
    }


}
