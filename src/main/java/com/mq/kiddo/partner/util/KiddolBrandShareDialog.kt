/*
 * Shows a full-screen brand poster dialog built from a BrandEntity and a QR-code string passed in
 * fragment arguments, with two share actions, a save-to-gallery action and cancel. Each action
 * first renders the on-screen poster layout into a bitmap kept in shareImage, so every action
 * reuses one image per dialog instance. Sharing runs only when ShareUtils.isWeixinAvilible reports
 * true. Saving first asks for storage permissions through PermissionX and then writes a JPEG
 * through MediaStore. A successful share or save dismisses the dialog.
 */
package com.mq.kiddo.partner.util

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mq.kiddo.common.util.BitmapUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.BrandEntity
import com.permissionx.guolindev.PermissionX
import java.io.OutputStream

class KiddolBrandShareDialog : DialogFragment() {
    companion object {
        /**
         * Arguments survive fragment recreation, so onCreate reads item and qrcode back under the
         * same "ITEM" and "QR_CODE" keys.
         */
        fun newInstance(item: BrandEntity, qrcode: String) : KiddolBrandShareDialog {
            val args = Bundle()
            args.putSerializable("ITEM", item)
            args.putString("QR_CODE", qrcode)
            val fragment = KiddolBrandShareDialog()
            fragment.arguments = args
            return fragment
        }
    }

    private var item: BrandEntity? = null
    private var qrcode: String = ""

    /**
     * Built lazily by createShareBitmap on the first action click and reused after that, so later
     * clicks get the poster as it was drawn at that first click.
     */
    private var shareImage: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, item stays null and qrcode stays empty, and initViews then shows
        // empty texts and passes an empty logo URL.
        if (arguments != null) {
            item = (requireArguments().getSerializable("ITEM") as BrandEntity)
            qrcode = requireArguments().getString("QR_CODE", "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is set up here, before the returned view becomes the dialog content, because
        // a window feature must be requested before content is set. Back press still cancels the
        // dialog but outside taps do not. MATCH_PARENT with a transparent background lets the
        // layout fill the screen.
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(false)
            setCancelable(true)
            window?.run {
                decorView.setPadding(0, 0, 0, 0)
                val layoutParams = attributes
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                setBackgroundDrawableResource(R.color.transparent)
                attributes = layoutParams
            }
        }
        val view = inflater.inflate(R.layout.dialog_brand_share, null)
        initViews(view)
        return view
    }

    private fun initViews(view: View) {
        view.findViewById<TextView>(R.id.tv_brand_title).text = item?.name ?: ""
        view.findViewById<TextView>(R.id.tv_brand_intro).text = item?.info ?: ""
        GlideImageLoader.displayImage(context, item?.pictureUrl ?: "", view.findViewById(R.id.iv_logo))
        view.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(BitmapUtils.stringToBitmap2(qrcode))
        view.findViewById<TextView>(R.id.tv_wx_place_share).setOnClickListener {
            // createShareBitmap reads the poster's laid-out size, so the layout must already have
            // a non-zero width and height; Bitmap.createBitmap throws otherwise.
            if (shareImage == null) {
                createShareBitmap()
            }
            if (ShareUtils.isWeixinAvilible(context)) {
                ShareUtils.shareImage(context, shareImage, "", 2)
                dismiss()
            } else {
                ToastUtil.showShortToast("您尚未安装微信")
            }
        }
        view.findViewById<TextView>(R.id.tv_wx_friend_share).setOnClickListener {
            if (shareImage == null) {
                createShareBitmap()
            }
            if (ShareUtils.isWeixinAvilible(context)) {
                ShareUtils.shareXiaoChengxu(context, shareImage, item?.id ?: "", item?.name ?: "", 2)
                dismiss()
            } else {
                ToastUtil.showShortToast("您尚未安装微信")
            }
        }
        view.findViewById<TextView>(R.id.tv_save_poster).setOnClickListener {
            if (shareImage == null) {
                createShareBitmap()
            }
            // The poster is saved only if both storage permissions are granted; on denial nothing
            // is written and the dialog stays open.
            PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        // The name is the current epoch milliseconds plus ".jpg", so a value of
                        // 123456 gives "123456.jpg".
                        val imageTitle = System.currentTimeMillis().toString() + ".jpg"
                        addBitmapToAlbum(shareImage!!, imageTitle, "image/jpeg", Bitmap.CompressFormat.JPEG)
                    }
                }
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Draws the poster layout onto a white-filled ARGB_8888 bitmap of the layout's exact size, so
     * transparent parts of the layout come out white.
     */
    private fun createShareBitmap() {
        shareImage = Bitmap.createBitmap(requireView().findViewById<LinearLayout>(R.id.layout_poster).width, requireView().findViewById<LinearLayout>(R.id.layout_poster).height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shareImage!!)
        canvas.save()
        canvas.drawColor(Color.WHITE)
        requireView().findViewById<LinearLayout>(R.id.layout_poster).draw(canvas)
        canvas.restore()
    }

    /**
     * 保存bitmap到相册
     * @param bitmap  bitmap资源
     * @param displayName 图片名字
     * @param mimeType 类型 image/jpeg   image/png
     */
    private fun addBitmapToAlbum(
        bitmap: Bitmap, displayName: String,
        mimeType: String, compressFormat: Bitmap.CompressFormat
    ) {
        val values = ContentValues()
        val uri: Uri?
        var fos: OutputStream?
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        // From Android Q the entry goes into DCIM through RELATIVE_PATH; on older versions the
        // absolute file path under external storage is given in DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        } else {
            values.put(
                MediaStore.Images.Media.DATA,
                Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_DCIM + "/" + displayName
            )
        }
        fos = null
        uri = requireActivity().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        // insert can return null; then no stream is opened, nothing is written, no toast shows and
        // the dialog stays open.
        if (uri != null) {
            fos = requireActivity().contentResolver.openOutputStream(uri)
        }
        fos?.let {
            bitmap.compress(compressFormat, 100, it)
            it.close()
            ToastUtil.showShortToast("保存图片到相册成功")
            dismiss()
        }
    }
}
