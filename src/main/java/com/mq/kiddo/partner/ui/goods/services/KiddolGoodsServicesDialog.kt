/*
 * Shows the service list of one goods as a bottom sheet. newInstance puts the goods into the
 * arguments, and onCreateView reads it back, styles the dialog window and binds the services to an
 * inline adapter; the close icon dismisses the sheet. Because the goods travels in the arguments,
 * the sheet can rebuild itself after the fragment is recreated.
 */
package com.mq.kiddo.partner.ui.goods.services

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsServiceDTO

/**
 * Bottom sheet listing the services of one goods (name and introduction of each).
 */
class KiddolGoodsServicesDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is created from it.
        setStyle(STYLE_NORMAL, R.style.bottomToTopDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.let {
            // Clearing the decor padding and the window background lets the layout reach both
            // screen edges and the bottom.
            it.decorView.setPadding(0, 0, 0, 0)
            it.setBackgroundDrawableResource(R.color.transparent)
            it.attributes = it.attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM
            }
        }
        val root = inflater.inflate(R.layout.dialog_goods_services, container, false)
        root.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        // requireArguments throws when the dialog was made without newInstance, and the cast needs
        // the stored value to be a GoodsEntity.
        val goods = requireArguments().getSerializable("GOODS") as GoodsEntity
        val rv = root.findViewById<RecyclerView>(R.id.rv_services)
        rv.layoutManager = LinearLayoutManager(requireContext())
        // The adapter gets its own mutable copy of the service list.
        rv.adapter = object : BaseQuickAdapter<GoodsServiceDTO, BaseViewHolder>(
            R.layout.item_goods_service, goods.itemServiceDTOS.toMutableList()
        ) {
            override fun convert(holder: BaseViewHolder, item: GoodsServiceDTO) {
                holder.setText(R.id.tv_service_name, item.serviceName)
                holder.setText(R.id.tv_service_introduce, item.serviceIntroduce)
            }
        }
        return root
    }

    companion object {
        fun newInstance(goods: GoodsEntity): KiddolGoodsServicesDialog {
            val fragment = KiddolGoodsServicesDialog()
            fragment.arguments = Bundle().apply { putSerializable("GOODS", goods) }
            return fragment
        }
    }
}
