/*
 * Shows each share-material entry's image and a tappable selection mark, storing the choice on the
 * entity.
 */
package com.mq.kiddo.partner.ui.main.material

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.util.GlideImageLoader

class MaterialShareAdapter(data: MutableList<MaterialShareEntity>) : BaseQuickAdapter<MaterialShareEntity, BaseViewHolder>(R.layout.item_material_share, data) {
    override fun convert(holder: BaseViewHolder, item: MaterialShareEntity) {
        GlideImageLoader.displayImage(context,
                item.url,
                R.drawable.ic_default_material,
                holder.getView<ImageView>(R.id.iv_material))

        // Set on every bind because recycled views may still show another row's state.
        holder.getView<ImageView>(R.id.iv_selector).isSelected = item.isSelected

        holder.getView<ImageView>(R.id.iv_selector)
                .setOnClickListener {
                    // Flips the entity's flag, then redraws this row so the bind above re-reads
                    // it.
                    item.isSelected = !item.isSelected
                    notifyItemChanged(holder.adapterPosition)
                }
    }
}
