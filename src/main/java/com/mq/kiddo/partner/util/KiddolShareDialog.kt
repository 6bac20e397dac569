/*
 * Shows a full-screen dialog with a goods sharing poster and lets the user share it through
 * ShareUtils, save it to the photo album, or copy a short link. The goods and share data come from
 * a bundle built by one of the newInstance factories. onCreate reads that bundle into fields, and
 * onCreateView inflates the layout and calls initViews to fill in prices, name, image and QR code
 * and to set the button listeners. The price shown is chosen in order: an active groupon first,
 * then limit-time buying, then the ordinary retail price. The poster bitmap is drawn from the
 * laid-out layout_poster view on the first button tap and cached in shareImage, and both the share
 * and save actions use that cached bitmap.
 */
package com.mq.kiddo.partner.util

import android.Manifest
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.common.util.BitmapUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.ShareInfoEntity
import com.permissionx.guolindev.PermissionX

class KiddolShareDialog : DialogFragment() {

    /**
     * Poster bitmap, null until createShareBitmap runs on the first share or save tap. Later taps
     * reuse it, so the image always shows the poster as it looked on that first tap.
     */
    private var shareImage: Bitmap? = null
    /**
     * Stays null when the dialog has no arguments. initViews then shows a zero price and leaves
     * the member price layout as the XML defines it.
     */
    private var item: GoodsEntity? = null
    /**
     * Starts as an empty instance, so shortLink and shareQrcode can be read even without
     * arguments.
     */
    private var shareInfo: ShareInfoEntity = ShareInfoEntity()
    /**
     * Set only by the four-argument newInstance. The other factory leaves it false.
     */
    private var isGroupon :Boolean = false
    /**
     * Set only by the four-argument newInstance, otherwise "". It is sent as the share id only
     * when isGroupon is true.
     */
    private var grouponId :String = ""
    /**
     * Set only by the three-argument newInstance, which defaults to "0". The value "1" adds the
     * groupon title prefix when sharing to a friend.
     */
    private var shareType = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Both factories always store ITEM and SHARE_INFO. The non-null casts require both
            // keys whenever any arguments are present.
            item = requireArguments().getSerializable(ITEM) as GoodsEntity
            shareInfo = requireArguments().getSerializable(SHARE_INFO) as ShareInfoEntity
            isGroupon = requireArguments().getBoolean(GROUPON,false)
            // With the default "", a bundle from the first factory, which has no GROUPON_ID, still
            // yields a non-null string.
            grouponId = requireArguments().getString(GROUPON_ID,"")
            shareType = requireArguments().getString(SHARE_TYPE,"")
        }
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The window is set up before the content is inflated because requestWindowFeature has to
        // come before content is added.
        dialog?.let {
            //去掉dialog默认的padding
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // A tap outside does not close the dialog, but the back key does, because the dialog
            // stays cancelable.
            it.setCanceledOnTouchOutside(false)
            it.setCancelable(true)
            // Zero decor padding, MATCH_PARENT in both directions and a transparent background
            // together make the layout fill the whole screen.
            it.window?.let {
                it.decorView.setPadding(0, 0, 0, 0)
                val lp = it.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT //宽高可设置具体大小
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                it.setBackgroundDrawableResource(R.color.transparent)
                it.attributes = lp
            }
        }
        // The view is inflated with a null root, so its size comes from the window settings above
        // rather than from a container.
        val view = inflater.inflate(R.layout.dialog_goods_share,  null)
        initViews(view)

        return view
    }

    /**
     * Fills the poster in three separate passes (sale price, member price, marked price), then
     * sets name, intro, image and QR code, and last sets the button listeners.
     */
    private fun initViews(view: View) {

        //团购
        view.findViewById<LinearLayout>(R.id.ll_group_on_tag).visibility = View.GONE
        item?.let { it ->
            if (it.isGroupon){
                // A groupon counts as active only when both DTOs exist and nowTime is strictly
                // between startTime and endTime. A nowTime equal to either bound falls through to
                // limit-time buying or retail.
                if (it.grouponTemplateDTO != null && it.grouponItemDTO != null && it.grouponTemplateDTO!!.nowTime > it.grouponTemplateDTO!!.startTime && it.grouponTemplateDTO!!.nowTime < it.grouponTemplateDTO!!.endTime){
                    view.findViewById<LinearLayout>(R.id.ll_group_on_tag).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_group_on_tag).text = it.grouponTemplateDTO!!.tag
                    // The text is cleared and the currency sign is appended as a 12f span, so the
                    // number appended next keeps its own size.
                    view.findViewById<TextView>(R.id.tv_price).text =""
                    view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("\uffe5", 12f))
                    // One price is shown when min equals max or max is zero or less. Otherwise
                    // "min~max" is shown. For example, 1500 and 2500 are each divided by 100,
                    // formatted as 15 and 25, and joined with "~".
                    if (it.grouponItemDTO!!.minSalePrice == it.grouponItemDTO!!.maxSalePrice || it.grouponItemDTO!!.maxSalePrice <= 0){
                        view.findViewById<TextView>(R.id.tv_price).append(
                            TextFormat.formatDoubleMaxTwoDecimal(
                                it.grouponItemDTO!!.minSalePrice / 100)
                        )
                    }else{
                        view.findViewById<TextView>(R.id.tv_price).append(
                            TextFormat.formatDoubleMaxTwoDecimal(
                                it.grouponItemDTO!!.minSalePrice / 100 ) +
                                    "~" + TextFormat.formatDoubleMaxTwoDecimal(it.grouponItemDTO!!.maxSalePrice / 100))
                    }
                    // return@let leaves only this let block. It skips the limit-time and retail
                    // branches, and the member and marked price sections below still run.
                    return@let
                }
            }

            // The flag is a string, and only "1" selects limit-time pricing. Without
            // limitTimeBuyingItemDTO the code falls through to the retail price.
            if (it.isLimitTimeBuying == "1"){//限时购
                if (it.limitTimeBuyingItemDTO != null){
                    view.findViewById<TextView>(R.id.tv_price).text =""
                    view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("\uffe5", 12f))
                    if (it.limitTimeBuyingItemDTO!!.minLimitPrice == it.limitTimeBuyingItemDTO!!.maxLimitPrice || it.limitTimeBuyingItemDTO!!.maxLimitPrice <= 0){
                        view.findViewById<TextView>(R.id.tv_price).append(
                            TextFormat.formatDoubleMaxTwoDecimal(
                                it.limitTimeBuyingItemDTO!!.minLimitPrice / 100)
                        )
                    }else{
                        view.findViewById<TextView>(R.id.tv_price).append(
                            TextFormat.formatDoubleMaxTwoDecimal(
                                it.limitTimeBuyingItemDTO!!.minLimitPrice / 100 ) +
                                    "~" + TextFormat.formatDoubleMaxTwoDecimal(it.limitTimeBuyingItemDTO!!.maxLimitPrice / 100))
                    }
                    return@let
                }
            }
            //普通商品
            view.findViewById<TextView>(R.id.tv_price).text =""
            view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("\uffe5", 12f))
            if (it.retailPrice == it.maxRetailPrice || it.maxRetailPrice <= 0){
                view.findViewById<TextView>(R.id.tv_price).append(
                    TextFormat.formatDoubleMaxTwoDecimal(
                        it.retailPrice / 100)
                )
            }else{
                view.findViewById<TextView>(R.id.tv_price).append(
                    TextFormat.formatDoubleMaxTwoDecimal(
                        it.retailPrice / 100 ) +
                            "~" + TextFormat.formatDoubleMaxTwoDecimal(it.maxRetailPrice / 100))
            }
        } ?: kotlin.run {
            // Runs only when item is null, because the let block above returns Unit for a non-null
            // item. It shows the currency sign followed by 0.00.
            view.findViewById<TextView>(R.id.tv_price).text = "\uffe5" + TextFormat.formatDoubleTwoDecimal(0.00)
        }

        //会员价格
        if (item?.isOpenMemberPrice == "1"){
            view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_member_sale).text =""
            // The currency sign is appended before any branch runs, so it stays in the hidden view
            // when the layout is later hidden at the end.
            view.findViewById<TextView>(R.id.tv_member_sale).append(LightSpanString.getTextSizeString("\uffe5", 10f))
            item?.let { it ->
                if (it.isGroupon){
                    // Uses the same activity-window test as the sale price, so the sale price and
                    // the member price always come from the same promotion.
                    if (it.grouponTemplateDTO != null && it.grouponItemDTO != null && it.grouponTemplateDTO!!.nowTime > it.grouponTemplateDTO!!.startTime && it.grouponTemplateDTO!!.nowTime < it.grouponTemplateDTO!!.endTime){
                        if (it.grouponItemDTO!!.minMemberPrice == it.grouponItemDTO!!.maxMemberPrice || it.grouponItemDTO!!.maxMemberPrice <= 0){
                            view.findViewById<TextView>(R.id.tv_member_sale).append(
                                TextFormat.formatDoubleMaxTwoDecimal(
                                    it.grouponItemDTO!!.minMemberPrice / 100)
                            )

                        }else{
                            view.findViewById<TextView>(R.id.tv_member_sale).append(
                                TextFormat.formatDoubleMaxTwoDecimal(
                                    it.grouponItemDTO!!.minMemberPrice / 100 ) +
                                        "~" + TextFormat.formatDoubleMaxTwoDecimal(it.grouponItemDTO!!.maxMemberPrice / 100))
                        }
                        return@let
                    }
                }

                if (it.isLimitTimeBuying == "1"){//限时购
                    if (it.limitTimeBuyingItemDTO != null){
                        if (it.limitTimeBuyingItemDTO!!.minLimitMemberPrice == it.limitTimeBuyingItemDTO!!.maxLimitMemberPrice || it.limitTimeBuyingItemDTO!!.maxLimitMemberPrice <= 0){

                            view.findViewById<TextView>(R.id.tv_member_sale).append(
                                TextFormat.formatDoubleMaxTwoDecimal(
                                    it.limitTimeBuyingItemDTO!!.minLimitMemberPrice / 100)
                            )
                        }else{

                            view.findViewById<TextView>(R.id.tv_member_sale).append(
                                TextFormat.formatDoubleMaxTwoDecimal(
                                    it.limitTimeBuyingItemDTO!!.minLimitMemberPrice / 100 ) +
                                        "~" + TextFormat.formatDoubleMaxTwoDecimal(it.limitTimeBuyingItemDTO!!.maxLimitMemberPrice / 100))
                        }
                    }else{
                        val price = it.memberPrice / 100
                        view.findViewById<TextView>(R.id.tv_member_sale).append(
                            TextFormat.formatDoubleMaxTwoDecimal(
                                price)
                        )
                    }
                    return@let
                }
                //普通商品
                if (it.memberPrice >0  && (it.memberPrice != it.maxMemberPrice) && (it.maxMemberPrice > 0)){

                    view.findViewById<TextView>(R.id.tv_member_sale).append(
                        TextFormat.formatDoubleMaxTwoDecimal(
                            it.memberPrice / 100 ) +
                                "~" + TextFormat.formatDoubleMaxTwoDecimal(it.maxMemberPrice / 100))
                }else if (it.memberPrice > 0) {
                    view.findViewById<TextView>(R.id.tv_member_sale).append(
                        TextFormat.formatDoubleMaxTwoDecimal(
                            it.memberPrice / 100)
                    )
                }else {
                    view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.GONE
                }

            }
        }else if (item != null) view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.GONE



        //原价
        if (item?.isMarkPrice == "1"){
            view.findViewById<TextView>(R.id.tv_original_price).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_original_price).text = ""
            view.findViewById<TextView>(R.id.tv_original_price).append(LightSpanString.getTextSizeString("\uffe5", 8f))
            view.findViewById<TextView>(R.id.tv_original_price).append(TextFormat.formatDoubleTwoDecimal((item?.markPrice ?: 0.0) / 100))
            view.findViewById<TextView>(R.id.tv_original_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }else {
            view.findViewById<TextView>(R.id.tv_original_price).visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.tv_name).setText(item?.itemName ?: "")
        // The intro line is the current user's nickname from Setting.userInfo followed by a fixed
        // recommendation phrase.
        view.findViewById<TextView>(R.id.tv_intro).setText(Setting.userInfo.nickName + "向您推荐")


        // Only the first image in resourceDTOS is used. With a null or empty list, an empty path is passed.
        GlideImageLoader.displayImage(
            context,
            item?.resourceDTOS?.firstOrNull()?.path ?: "", view.findViewById<ImageView>(R.id.iv_good)
        )
        // The QR image is decoded from the shareQrcode string in shareInfo. It is rebuilt each
        // time the view is created.
        view.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(
            BitmapUtils.stringToBitmap2(
                shareInfo.shareQrcode
            )
        )



        // Builds the poster if needed before checking whether WeChat is installed. The dialog
        // closes only after a share call. Otherwise a toast appears and the dialog stays open.
        view.findViewById<TextView>(R.id.tv_wx_place_share).setOnClickListener {

            if (shareImage == null)
                createShareBitmap()
            if (ShareUtils.isWeixinAvilible(context)) {
                ShareUtils.shareImage(context, shareImage,"",2)
                dismiss()
            } else {
                ToastUtil.showShortToast("您尚未安装微信")
            }

        }


        view.findViewById<TextView>(R.id.tv_wx_friend_share).setOnClickListener {

            if (shareImage == null)
                createShareBitmap()
            if (ShareUtils.isWeixinAvilible(context)) {

                // The groupon prefix uses grouponTemplateDTO.num when isGroupon is true or
                // shareType is "1". Either case requires item and its grouponTemplateDTO to be
                // non-null.
                var itemName = if (isGroupon){"【限时${item!!.grouponTemplateDTO!!.num}人团，快来一起拼！】${item?.itemName}"}else{ if (shareType == "1") "【限时${item!!.grouponTemplateDTO!!.num}人团，快来一起拼！】${item?.itemName}" else  item?.itemName.orEmpty()}

                val itemId = item?.id ?: ""
                // Groupon shares send grouponId with type 9. Every other share sends the item id,
                // or "" without one, with type 1.
                if (isGroupon){
                    val type = 9
                    ShareUtils.shareXiaoChengxu(context, shareImage,grouponId,itemName,type)
                }else{
                    val type = 1
                    ShareUtils.shareXiaoChengxu(context, shareImage,itemId,itemName,type)
                }
                dismiss()
            } else {
                ToastUtil.showShortToast("您尚未安装微信")
            }

        }

        // The bitmap is created before the permission request, while the view is still shown. If
        // any permission is denied, nothing is saved and the dialog stays open.
        view.findViewById<TextView>(R.id.tv_save_poster).setOnClickListener {
            if (shareImage == null)
                createShareBitmap()
            PermissionX.init(this).permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            )
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        val timeStamp = System.currentTimeMillis().toString()
                        // The file name is the current epoch milliseconds plus ".jpg", so each
                        // save gets a new name.
                        val picName = timeStamp + ".jpg"
                        addBitmapToAlbum(shareImage!!, picName, "image/jpeg", Bitmap.CompressFormat.JPEG)
                    }
                }
        }

        view.findViewById<TextView>(R.id.tv_link).setOnClickListener {
            // A non-empty shortLink is copied, with the groupon prefix when isGroupon is true. If
            // the link is empty, a failure toast appears with linkError appended when one exists.
            if (!TextUtils.isEmpty(shareInfo.shortLink)){
                if (isGroupon){
                    context?.apply {
                        val text = "【限时${item!!.grouponTemplateDTO!!.num}人团，快来一起拼！】${ shareInfo.shortLink}"
                        this.copyTextIntoClipboard(text)
                    }
                }else{
                    context?.apply {
                        this.copyTextIntoClipboard(shareInfo.shortLink)
                    }
                }

                ToastUtil.showShortToast("复制成功")
            }else{
                var msg = if (TextUtils.isEmpty(shareInfo.linkError)) "复制失败" else {"复制失败-" + shareInfo.linkError}
                ToastUtil.showShortToast(msg)
            }

        }

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }



    }


    /**
     * Draws layout_poster into an ARGB_8888 bitmap of its current measured size. It is called only
     * from click handlers, after layout, because a zero width or height makes Bitmap.createBitmap
     * throw.
     */
    private fun createShareBitmap() {
        shareImage = Bitmap.createBitmap(
            requireView().findViewById<LinearLayout>(R.id.layout_poster)!!.width,
            requireView().findViewById<LinearLayout>(R.id.layout_poster)!!.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(shareImage!!)
        canvas.save()
        // The white fill goes under the view's drawing, so transparent areas come out white rather
        // than black in the JPEG, which has no alpha channel.
        canvas.drawColor(Color.WHITE)
        requireView().findViewById<LinearLayout>(R.id.layout_poster)!!.draw(canvas)
        canvas.restore()
    }

    /**
     * @param displayName 图片文件名
     */
    private fun addBitmapToAlbum(
        bitmap: Bitmap,
        displayName: String,
        mimeType: String,
        compressFormat: Bitmap.CompressFormat
    ) {
        // Inserts a MediaStore image row first and then writes the compressed bitmap into the
        // stream it returns.
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        // From Android Q on, the image goes to DCIM through RELATIVE_PATH. Older versions get an
        // absolute DATA path under external storage DCIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM
            )
        } else {
            values.put(
                MediaStore.Images.Media.DATA,
                Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_DCIM + "/" + displayName
            )
        }
        // A null uri or stream writes nothing, shows no toast and leaves the dialog open.
        val uri = requireActivity().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        if (uri != null) {
            val outputStream = requireActivity().contentResolver.openOutputStream(uri)
            if (outputStream != null) {
                // Compresses at quality 100 in the requested format, which is JPEG from the save
                // button.
                bitmap.compress(compressFormat, 100, outputStream)
                outputStream.close()
                ToastUtil.showShortToast("保存图片到相册成功")
                dismiss()
            }
        }
    }

    /**
     * Bundle keys shared by the factories and onCreate. Each stored key has to match the one read.
     */
    companion object {
        private const val ITEM: String = "ITEM"
        private const val SHARE_INFO: String = "SHARE_INFO"
        private const val SHARE_TYPE: String = "SHARE_TYPE"
        private const val GROUPON: String = "GROUPON"
        private const val GROUPON_ID: String = "GROUPON_ID"

        /**
         * For ordinary sharing. GROUPON is not stored, so onCreate reads it as false, and
         * shareType defaults to "0".
         */
        fun newInstance(
            item: GoodsEntity,
            shareInfo: ShareInfoEntity,
            shareType: String = "0"
        ): KiddolShareDialog {
            return KiddolShareDialog().apply {
                val bundle = Bundle()
                bundle.putSerializable(ITEM, item)
                bundle.putSerializable(SHARE_INFO, shareInfo)
                bundle.putString(SHARE_TYPE, shareType)
                arguments = bundle
            }
        }

        /**
         * For sharing from a groupon list. SHARE_TYPE is not stored, so onCreate reads it as "".
         */
        fun newInstance(
            item: GoodsEntity,
            shareInfo: ShareInfoEntity,
            isGrouponList:Boolean,
            grouponId:String
        ): KiddolShareDialog {
            return KiddolShareDialog().apply {
                val bundle = Bundle()
                bundle.putSerializable(ITEM, item)
                bundle.putSerializable(SHARE_INFO, shareInfo)
                bundle.putBoolean(GROUPON,isGrouponList)
                bundle.putString(GROUPON_ID,grouponId)
                arguments = bundle
            }
        }

    }

}
