/*
 * Lets the user pick one value per specification of a goods and reports every change. The adapter
 * keeps its own ordered copy of the chosen values, draws each row's value chips from it, and on a
 * tap updates it, redraws all rows and hands the listener a copy together with a stock check
 * against the SKU list.
 */
package com.mq.kiddo.partner.ui.goods.sku

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.SkuDTO
import com.mq.kiddo.partner.entity.SkuShowSpecificationDTO

/**
 * One row per specification: its name and its values; tapping a value chooses it (again: clears
 * it). Each change reports the choice (in specification order) and whether it lacks stock: no SKU
 * matches every chosen value, or the matched one (its groupon stock inside a groupon) is sold out.
 */
class SkuAdapter(
    private val skuShowDTOS: List<SkuShowSpecificationDTO>,
    private val skuDTOS: List<SkuDTO>,
    selected: Map<String, String>,
    private val isInGroupon: Boolean
) : RecyclerView.Adapter<SkuAdapter.Holder>() {
    /**
     * A copy, so taps never change the caller's map.
     */
    private val selected = LinkedHashMap(selected)
    private var listener: OnSkuChooseListener? = null

    fun setOnSkuChooseListener(listener: OnSkuChooseListener) {
        this.listener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_spec_name)
        val values: LinearLayout = view.findViewById(R.id.layout_spec_values)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_sku, parent, false))

    override fun getItemCount() = skuShowDTOS.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val spec = skuShowDTOS[position]
        holder.name.text = spec.specificationName
        // Chips are inflated anew at each bind, so old ones are removed first to keep a reused row
        // from doubling them.
        holder.values.removeAllViews()
        for (value in spec.specificationValues) {
            val tv = LayoutInflater.from(holder.itemView.context)
                .inflate(R.layout.item_sku_value, holder.values, false) as TextView
            tv.text = value
            tv.isSelected = selected[spec.specificationName] == value
            tv.setOnClickListener {
                if (tv.isSelected) selected.remove(spec.specificationName) else selected[spec.specificationName] = value
                // A LinkedHashMap keeps an overwritten key in its old place and puts new keys
                // last, so the choice would follow tap order; rebuilding by specification order
                // turns {Size=M, Color=Red} into {Color=Red, Size=M} when Color is listed first.
                val ordered = LinkedHashMap<String, String>()
                skuShowDTOS.forEach { s -> selected[s.specificationName]?.let { ordered[s.specificationName] = it } }
                selected.clear()
                selected.putAll(ordered)
                // Every row is redrawn because the chip states come from the map, not from the
                // tapped view.
                notifyDataSetChanged()
                listener?.onSkuChoose(LinkedHashMap(selected), isLack())
            }
            holder.values.addView(tv)
        }
    }

    private fun isLack(): Boolean {
        if (selected.size != skuShowDTOS.size) return true
        val sku = skuDTOS.firstOrNull { s ->
            s.specificationDTOS.all { selected[it.specificationName] == it.specificationValue }
        } ?: return true
        // Inside a groupon, an SKU without groupon data counts as stock 0 and so lacks stock.
        return (if (isInGroupon) sku.grouponSkuDTO?.useInventory ?: 0 else sku.useInventory) <= 0
    }

    interface OnSkuChooseListener {
        fun onSkuChoose(skuSelectMap: Map<String, String>, isLack: Boolean)
    }
}
