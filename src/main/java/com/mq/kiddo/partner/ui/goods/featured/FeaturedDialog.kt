/*
 * Shows a list of goods in a dialog pinned to the bottom, spanning the full screen width and three
 * quarters of its height. newInstance turns the goods into JSON and stores it in the arguments
 * under "ITEMS". onCreate parses that JSON back into items. onCreateView then sizes the window,
 * inflates the layout and passes items to FeaturedDialogAdapter. Tapping a good's cover or title
 * opens GoodsDetailActivity with that good's id. The cancel icon, a tap outside or the back key
 * closes the dialog.
 */
package com.mq.kiddo.partner.ui.goods.featured

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.util.GsonUtil
import java.util.ArrayList

class FeaturedDialog : DialogFragment() {

    private lateinit var adapter: FeaturedDialogAdapter

    /**
     * Starts empty, so a dialog created without arguments shows an empty list.
     */
    private var items: List<GoodsEntity> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.bottomToTopDialogStyle)
        if (arguments != null) {
            // The TypeToken keeps the generic element type GoodsEntity, which plain List::class
            // would lose to erasure.
            items = GsonUtil.fromJson(requireArguments().getString("ITEMS"), object : TypeToken<List<GoodsEntity>>() {}.type)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = dialog
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(true) // 可以点击外部取消
            dialog.setCancelable(true) // 可以使用返回键取消
            val window = dialog.window
            if (window != null) {
                // Removing the decor view padding lets the MATCH_PARENT width reach the screen
                // edges.
                window.decorView.setPadding(0, 0, 0, 0)
                val attributes = window.attributes
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                val windowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val dm = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(dm)
                // On a display 2000 px tall, the dialog is 1500 px tall.
                attributes.height = (dm.heightPixels * 0.75).toInt()
                attributes.gravity = Gravity.BOTTOM
                window.setBackgroundDrawableResource(R.color.transparent)
                window.attributes = attributes
            }
        }
        val root = inflater.inflate(R.layout.dialog_featured, null)
        initViews(root)
        return root
    }

    private fun initViews(root: View) {
        root.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener { dismiss() }

        val rv = root.findViewById<RecyclerView>(R.id.rv_featured)
        rv.layoutManager = LinearLayoutManager(requireContext())
        // onCreate runs before onCreateView, so items is already parsed from the arguments here.
        adapter = FeaturedDialogAdapter(items)
        adapter.onSkuClickListener = object : FeaturedDialogAdapter.OnSkuClickListener {
            override fun onGoodsDetailClick(goods: GoodsEntity) {
                // context is null once the fragment is detached, and then the tap does nothing.
                if (context != null) {
                    GoodsDetailActivity.open(context!!, goods.id)
                }
            }
        }
        rv.adapter = adapter
    }

    companion object {
        fun newInstance(items: List<GoodsEntity>): FeaturedDialog {
            val args = Bundle()
            args.putString("ITEMS", GsonUtil.toJson(items))
            val fragment = FeaturedDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
