/*
 * Shows one image cell per MaterialResourceEntity, loading its path with a placeholder. Taps are
 * reported by adapter position through an optional listener, and MaterialAdapter uses that
 * position to index its list of paths.
 */
package com.mq.kiddo.partner.ui.main.material

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.MaterialResourceEntity
import com.mq.kiddo.partner.util.GlideImageLoader

class MaterialChildAdapter(data: MutableList<MaterialResourceEntity>) :
    BaseQuickAdapter<MaterialResourceEntity, BaseViewHolder>(R.layout.item_material_child, data) {

    var onResourceClickListener: OnResourceClickListener? = null

    override fun convert(holder: BaseViewHolder, item: MaterialResourceEntity) {
        GlideImageLoader.displayImage(
            context,
            item.path, R.drawable.ic_default_material,
            holder.getView<ImageView>(R.id.iv_material)
        )
        holder.getView<ImageView>(R.id.iv_material).setOnClickListener {
            // The position is read when the tap happens, so it stays current if items move. It is
            // RecyclerView.NO_POSITION if the holder is no longer bound.
            onResourceClickListener?.onResourceClick(holder.adapterPosition)
        }
    }

    interface OnResourceClickListener {
        fun onResourceClick(position: Int)
    }
}
