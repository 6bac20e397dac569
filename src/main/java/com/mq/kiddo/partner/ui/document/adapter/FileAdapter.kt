/*
 * Renders a list of file beans in rows that show a name, an icon and a check mark the user can tap
 * to select or clear the file. Each bind paints the check mark from the bean's isSelected flag, so
 * selection lives in the beans, not in the views. A tap flips the flag, repaints the mark at once
 * and reports the bean and its list position to an optional listener. The row's type decides
 * whether the check mark appears. For selectable types, the file extension decides which icon is
 * shown.
 */
package com.mq.kiddo.partner.ui.document.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.ui.document.bean.FileListBean

class FileAdapter(data: MutableList<FileListBean>) :
    BaseQuickAdapter<FileListBean, BaseViewHolder>(R.layout.item_download_file, data) {

    /**
     * Optional callback for check-mark taps; when it is null, a tap still toggles the bean but
     * nobody is told.
     */
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Called for every bind, including reused holders, so every view touched here must be set from
     * the current item and never left from an earlier row.
     */
    override fun convert(holder: BaseViewHolder, item: FileListBean) {
        // The listener is replaced on each bind, so a tap always acts on the bean bound now, not
        // on one from an earlier use of this holder.
        holder.getView<ImageView>(R.id.ic_download_check).setOnClickListener {
            // Mutates the shared bean, so the new state survives scrolling and is what a later
            // bind paints.
            item.isSelected = !item.isSelected
            if (item.isSelected) {
                holder.getView<ImageView>(R.id.ic_download_check)
                    .setImageResource(R.drawable.ic_download_check)
            } else {
                holder.getView<ImageView>(R.id.ic_download_check)
                    .setImageResource(R.drawable.ic_download_uncheck)
            }

            // The position is found by looking the bean up in the adapter's data, not taken from
            // the holder.
            onItemClickListener?.onItemClick(getItemPosition(item), item)
        }

        // Repaints the mark from stored state because a reused holder may still show the previous
        // row's mark.
        if (item.isSelected) {
            holder.getView<ImageView>(R.id.ic_download_check)
                .setImageResource(R.drawable.ic_download_check)
        } else {
            holder.getView<ImageView>(R.id.ic_download_check)
                .setImageResource(R.drawable.ic_download_uncheck)
        }

        holder.setText(R.id.tvLabel, item.fileName)


        // Types are compared as strings, so "1" matches but a number-like value such as "01" does
        // not.
        when (item.type) {
            "1" -> {
                // Type "1" rows hide the check mark, so they cannot be selected from this row.
                holder.getView<ImageView>(R.id.ic_download_check).visibility = View.GONE
                holder.getView<ImageView>(R.id.ic_file)
                    .setImageResource(R.drawable.ic_document_file)
            }

            "2", "100" -> {
                // Visibility must be set back explicitly, because a holder last used for a type
                // "1" row arrives with the mark hidden.
                holder.getView<ImageView>(R.id.ic_download_check).visibility = View.VISIBLE
                // Pick the file icon by extension; empty or unknown formats use the generic icon
                when (item.fileFormat.lowercase()) {
                    "pdf" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_pdf)
                    "doc" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_doc)

                    "docx" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_doc)

                    "xls" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_xls)

                    "xlsx" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_xls)

                    "ppt" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_ppt)

                    "pptx" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_ppt)

                    "jpg" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "png" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "svg" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "tif" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "webp" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "ico" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "bmp" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "gif" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "avif" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "jfif" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)
                    "pjpeg" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)
                    "pjp" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "xbm" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "svgz" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "mp4" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_video)
                    "avi" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_video)
                    "mov" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_video)
                    "rm" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_video)
                    "rmvb" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_video)
                    "flv" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_video)
                    "3gp" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_video)
                    "tiff" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)

                    "jpeg" -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_img)
                    else -> holder.getView<ImageView>(R.id.ic_file)
                        .setImageResource(R.drawable.ic_document_else)
                }

            }
        }

    }

    /**
     * Gives the tapped bean after its isSelected flag has already been flipped, so the flag shows
     * the new state.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, item: FileListBean)
    }
}
