/*
 * Dialog that shares an invitation to WeChat, shares a poster image, or saves the poster to the
 * device gallery. Callers configure it through chained setters before showing it, and convertView
 * then binds every click and fills the picture and code images. Poster and logo bitmaps are
 * snapshots of views in the shown layout, taken on the first tap that needs them and cached in
 * fields, so they reflect each view's size and content at that moment. Saving first asks for
 * storage permission through PermissionX, then writes a JPEG through MediaStore.
 */
package com.mq.kiddo.partner.ui.member.dialog

import android.Manifest
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.mq.kiddo.common.dialog.BaseDialog
import com.mq.kiddo.common.dialog.ViewHolder
import com.mq.kiddo.common.util.BitmapUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ShareUtils
import com.mq.kiddo.partner.util.Constant
import com.permissionx.guolindev.PermissionX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class DialogShare : BaseDialog() {

    /**
     * Decoded by BitmapUtils.stringToBitmap2 into the img_link_pic image each time convertView
     * runs.
     */
    private var mCode = ""
    /**
     * Picks the invitation title and forms the first segment of the shared path string.
     */
    private var mLevel = ""
    private var mInvite = ""
    private var mInviteCode = ""
    /**
     * Drawable resource id loaded by Glide into img_pic; 0 means no image is loaded.
     */
    private var mPicUrl = 0
    /**
     * Poster snapshot, created by generateBitmap on first use and reused after that.
     */
    private var mBitmap: Bitmap? = null
    private var mBitmapW: Bitmap? = null

    companion object {
        /**
         * Setters return this so calls chain, e.g. init().setLevel("2").setInviteCode(code).
         */
        fun init(): DialogShare {
            return DialogShare()
        }
    }

    /**
     * Created lazily on first access, which needs the dialog to be attached so context is
     * available; used here only to check whether WeChat is installed.
     */
    private val wxApi: IWXAPI by lazy {
        val api = WXAPIFactory.createWXAPI(context, Constant.WX_API)
        api
    }

    fun setBaseCode(code: String): DialogShare {
        mCode = code
        return this
    }

    fun setLevel(level: String): DialogShare {
        mLevel = level
        return this
    }

    fun setInvite(invite: String): DialogShare {
        mInvite = invite
        return this
    }

    fun setInviteCode(inviteCode: String): DialogShare {
        mInviteCode = inviteCode
        return this
    }

    fun setPicUrl(picUrl: Int): DialogShare {
        mPicUrl = picUrl
        return this
    }

    override fun intLayoutId(): Int {
        return R.layout.dialog_share
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        holder?.setOnClickListener(R.id.img_close) { dialog?.dismiss() }
        holder?.setOnClickListener(R.id.ll_weChat) { v: View ->

            if (mBitmapW == null) generateBitmapW()

            if (wxApi.isWXAppInstalled) {
                // A null or empty nickname gives ""; a 12-character nickname keeps its first 10
                // characters plus "...".
                val nick = if (Setting.userInfo.nickName.isNullOrEmpty()) ""
                else if (Setting.userInfo.nickName.length > 10) {
                    Setting.userInfo.nickName?.substring(0, 10) + "..."
                } else Setting.userInfo.nickName

                val bitmap = BitmapFactory.decodeResource(
                    context?.resources,
                    R.drawable.ic_invite_share
                )
                var relationNo = ""
                // Level "2" and invite code "AB12" give "2_1_AB12_"; the app name is appended at
                // the call below.
                val weChat = mLevel + "_" + 1 + "_" + mInviteCode + "_"

                // Levels "1", "2" and "3" map to invitations to upgrade to member, shop owner or
                // chief; any other level leaves the title empty.
                relationNo = when (mLevel) {
                    "1" -> {
                        nick + "邀请你升级会员"
                    }
                    "2" -> {
                        nick + "邀请你升级店主"
                    }
                    "3" -> {
                        nick + "邀请你升级首席"
                    }
                    else -> ""
                }

                ShareUtils.shareXiaoChengxu2(context, bitmap, weChat + AppUtils.getAppName(context), relationNo, mLevel)

                dialog?.dismiss()
            } else Toast.makeText(context, "您尚未安装微信", Toast.LENGTH_SHORT).show()
        }
        holder?.setOnClickListener(R.id.background) { dismiss() }
        // An empty listener lets view_line take its own clicks without dismissing the dialog.
        holder?.setOnClickListener(R.id.view_line) { }
        // The poster snapshot is built before the install check, so it exists even when WeChat is
        // missing.
        holder?.setOnClickListener(R.id.ll_penyou) { v: View ->

            if (mBitmap == null) generateBitmap()

            if (wxApi.isWXAppInstalled) {
                ShareUtils.shareImage(context, mBitmap, "", 2)
                dialog?.dismiss()
            } else Toast.makeText(context, "您尚未安装微信", Toast.LENGTH_SHORT).show()
        }
        holder?.setOnClickListener(R.id.ll_savePic) { v: View -> savePoster() }

        val imgPic = holder?.getView(R.id.img_pic) as ImageView?
        if (mPicUrl != 0) {
            Glide.with(this).load(mPicUrl).into(imgPic!!)
        }
        (holder?.getView(R.id.img_link_pic) as ImageView?)?.setImageBitmap(BitmapUtils.stringToBitmap2(mCode))

    }

    /**
     * The poster is rendered before permissions are requested, while the view is still on screen;
     * if any permission is denied, nothing is saved and the dialog stays open.
     */
    private fun savePoster() {
        if (mBitmap == null) generateBitmap()
        PermissionX.init(requireActivity())
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "为了正常使用，请开启权限", "确定", "取消")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "为了正常使用，请开启权限", "确定", "取消")
            }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    // The file name is the current millisecond timestamp plus ".jpg", so repeated
                    // saves get distinct names.
                    addBitmapToAlbum(
                        mBitmap!!, System.currentTimeMillis().toString() + ".jpg",
                        "image/jpeg", Bitmap.CompressFormat.JPEG
                    )
                }
            }
    }

    /**
     * Sizes the bitmap from ll_poster's laid-out width and height; createBitmap throws if either
     * is 0, so this must run after layout. The white fill goes under the view drawing because JPEG
     * keeps no alpha.
     */
    private fun generateBitmap() {
        mBitmap = Bitmap.createBitmap(
            requireView().findViewById<ConstraintLayout>(R.id.ll_poster).width,
            requireView().findViewById<ConstraintLayout>(R.id.ll_poster).height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(mBitmap!!)
        canvas.save()
        // 防止保存一片漆黑
        canvas.drawColor(Color.WHITE)
        requireView().findViewById<ConstraintLayout>(R.id.ll_poster).draw(canvas)
        canvas.restore()
    }

    /**
     * Same snapshot steps as generateBitmap, applied to img_logo and stored in mBitmapW.
     */
    private fun generateBitmapW() {
        mBitmapW = Bitmap.createBitmap(
            requireView().findViewById<ImageView>(R.id.img_logo).width,
            requireView().findViewById<ImageView>(R.id.img_logo).height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(mBitmapW!!)
        canvas.save()
        // 防止保存一片漆黑
        canvas.drawColor(Color.WHITE)
        requireView().findViewById<ImageView>(R.id.img_logo).draw(canvas)
        canvas.restore()
    }

    private fun addBitmapToAlbum(
        bitmap: Bitmap, displayName: String,
        mimeType: String, compressFormat: Bitmap.CompressFormat
    ) {
        // 保存图片的信息，ContentValues是一个类似Map的类，其中key的类型固定为String
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        // From Android Q the location is given as a path relative to the shared volume; older
        // versions need the absolute file path, e.g. <external storage>/DCIM/<displayName>.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM
            )
        } else {
            values.put(
                MediaStore.Images.Media.DATA, (Environment.getExternalStorageDirectory()
                    .toString() + "/" + Environment.DIRECTORY_DCIM).toString() + "/" + displayName
            )
        }

        // insert can return null; then nothing is written, no toast appears and the dialog stays
        // open.
        val uri = requireActivity().contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
        )
        if (uri != null) {
            // A null stream skips the write. Quality 100 keeps JPEG at its highest setting, and
            // the dialog closes only after a successful write and toast.
            requireActivity().contentResolver.openOutputStream(uri).run {
                if (this != null) {
                    bitmap.compress(compressFormat, 100, this)
                    close()
                    Toast.makeText(activity, "保存图片到相册成功", Toast.LENGTH_SHORT).show()
                    dialog?.dismiss()
                }
            }
        }
    }
}
