/*
 * Shows a full-screen dialog for sharing or saving a set of material images or one material video,
 * built from the arguments that newInstance packs and onCreate unpacks. Opening the view copies
 * the text in desc to the clipboard, then either fills a three-column grid of images or hides that
 * grid for a video. Each action button asks for storage permissions first. For images it loads
 * every selected URL through Glide, saves each one to the album, and shares or confirms once the
 * last load reports back. For a video it downloads the file on a worker thread, saves it, and then
 * shares it or shows a toast.
 */
package com.mq.kiddo.partner.ui.main.material

import android.Manifest
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseDialogFragment
import com.mq.kiddo.partner.network.api.DownloadApi
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.MediaUtil
import com.mq.kiddo.partner.util.ShareUtils
import com.mq.kiddo.partner.util.ToastUtil
import com.mq.kiddo.partner.widget.GridItemDecoration
import com.permissionx.guolindev.PermissionX
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class MaterialShareDialog : BaseDialogFragment() {

    /**
     * Text that initViews puts on the clipboard and that is passed along with shared images and
     * videos; onCreate sets it from the arguments, or to an empty string when the key is absent.
     */
    var desc = ""
    /**
     * Entries built from the URLs in onCreate; in image mode this same list is handed to
     * MaterialShareAdapter.
     */
    private val mShareList = mutableListOf<MaterialShareEntity>()
    /**
     * Only assigned in image mode, so selectedImages may be read only on that path; reading it
     * after a video setup would throw for an uninitialized lateinit.
     */
    private lateinit var mAdapter: MaterialShareAdapter
    /**
     * Kept so the video buttons can take the first URL; null or empty means those buttons do
     * nothing.
     */
    private var urls: ArrayList<String>? = null
    private var isVideo = false

    companion object {
        /**
         * The keys written here have to match the ones onCreate reads, or the dialog opens with
         * defaults and no entries.
         */
        fun newInstance(urls: ArrayList<String>, desc: String, isVideo: Boolean): MaterialShareDialog {
            val args = Bundle()
            args.putStringArrayList("URLS", urls)
            args.putString("DESC", desc)
            args.putBoolean("IS_VIDEO", isVideo)
            val fragment = MaterialShareDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Arguments are read before onCreateView so that initViews already sees desc, isVideo and the
     * list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            desc = requireArguments().getString("DESC", "")
            isVideo = requireArguments().getBoolean("IS_VIDEO", false)
            urls = requireArguments().getStringArrayList("URLS")
            // An empty or missing URL list leaves mShareList empty, and image sharing then reaches
            // the "select at least one image" toast path.
            if (urls != null && urls!!.size > 0) {
                for (url in urls!!) {
                    // Each URL becomes one entry, in the order given, with true passed as the
                    // second argument.
                    mShareList.add(MaterialShareEntity(url, true))
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog window is set up before the layout is inflated, so title removal and sizing
        // take effect.
        val dialog = dialog
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Touching outside does not close the dialog, but because it stays cancelable the back
            // key still does.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(true)
            val window = dialog.window
            if (window != null) {
                // Clearing the decor padding together with MATCH_PARENT width and height lets the
                // layout fill the whole screen.
                window.decorView.setPadding(0, 0, 0, 0)
                val params = window.attributes
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                // The transparent background lets the layout draw its own backdrop in place of the
                // default dialog frame.
                window.setBackgroundDrawableResource(R.color.transparent)
                window.attributes = params
            }
        }
        val view = inflater.inflate(R.layout.dialog_material_share, null)
        initViews(view)
        return view
    }

    private fun initViews(view: View) {
        // This runs each time the view is created, so every opening overwrites the clipboard with
        // desc, even if that is empty.
        context?.copyTextIntoClipboard(desc)
        if (isVideo) {
            view.findViewById<LinearLayout>(R.id.layout_poster).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.layout_poster).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.iv_material_images).layoutManager = GridLayoutManager(context, 3)
            (view.findViewById<RecyclerView>(R.id.iv_material_images).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // Uses 9 dp gaps both ways and a transparent divider color, so the decoration only
            // spaces the cells out.
            val itemDecoration = GridItemDecoration.Builder(context)
                .setHorizontalSpan(AppUtils.dp2px(context, 9f).toFloat())
                .setVerticalSpan(AppUtils.dp2px(context, 9f).toFloat())
                .setColorResource(R.color.transparent)
                .setShowLastLine(false)
                .build()
            view.findViewById<RecyclerView>(R.id.iv_material_images).addItemDecoration(itemDecoration)
            mAdapter = MaterialShareAdapter(mShareList)
            view.findViewById<RecyclerView>(R.id.iv_material_images).adapter = mAdapter
        }
        // This button passes type 2 and the next one passes type 1. Either way the value is
        // forwarded unchanged to ShareUtils.
        view.findViewById<TextView>(R.id.tv_wx_place_share).setOnClickListener {
            // When isWeixinAvilible reports false, no permission request or download starts and
            // only the toast appears.
            if (ShareUtils.isWeixinAvilible(context)) {
                if (isVideo) {
                    if (urls != null && urls!!.size > 0) {
                        shareVideoToWx(urls!![0], 2, true)
                    }
                } else {
                    shareImagesToWx(2, true)
                }
            } else {
                ToastUtil.showShortToast("您尚未安装微信")
            }
        }
        view.findViewById<TextView>(R.id.tv_wx_friend_share).setOnClickListener {
            if (ShareUtils.isWeixinAvilible(context)) {
                if (isVideo) {
                    if (urls != null && urls!!.size > 0) {
                        shareVideoToWx(urls!![0], 1, true)
                    }
                } else {
                    shareImagesToWx(1, true)
                }
            } else {
                ToastUtil.showShortToast("您尚未安装微信")
            }
        }
        // Saving reuses the share methods with needShare false, so the file is still written to
        // the album but nothing is shared; the type argument then has no effect.
        view.findViewById<TextView>(R.id.tv_save_poster).setOnClickListener {
            if (isVideo) {
                if (urls != null && urls!!.size > 0) {
                    shareVideoToWx(urls!![0], 1, false)
                }
            } else {
                shareImagesToWx(1, false)
            }
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    /**
     * If any requested permission is denied, the callback does nothing and the dialog stays open.
     */
    private fun shareImagesToWx(type: Int, needShare: Boolean) {
        PermissionX.init(requireActivity())
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .request { allGranted: Boolean, grantedList: List<String>?, deniedList: List<String>? ->
                if (allGranted) {
                    // The getter is evaluated once here, so later changes to the selection do not
                    // alter the count that arrived() compares against.
                    val selectedImages = selectedImages
                    var bitmap: Bitmap? = null
                    // loaded and bitmap are captured by every target, and the callbacks are
                    // delivered on the main thread, so the counter is never raced.
                    var loaded = 0
                    if (selectedImages.size > 0) {
                        // The progress dialog stays up until every load completes.
                        showProgressDialog(null)
                        // All loads start at once, and their callbacks can come back in any order.
                        selectedImages.forEachIndexed { index, url ->
                            Glide.with(this)
                                .asBitmap()
                                .load(url)
                                .into(object : CustomTarget<Bitmap?>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                                        MediaUtil.saveBitmapToAlbum(
                                            requireContext(),
                                            resource,
                                            System.currentTimeMillis().toString() + ".jpg",
                                            "image/jpeg",
                                            Bitmap.CompressFormat.JPEG,
                                            false
                                        )
                                        // Only the first selected image is shared; it is kept as a
                                        // copy because Glide may reuse the resource it passed in
                                        // once the target is cleared.
                                        if (index == 0) {
                                            bitmap = resource.copy(resource.config, false)
                                        }
                                        // Finishing waits for the last image to arrive, in
                                        // whatever order they do. Then the progress dialog closes,
                                        // the share or "saved" toast runs, and the dialog is
                                        // dismissed.
                                        arrived()
                                    }

                                    // A picture that fails to load counts as arrived too.
                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        // Example: with three images where the second fails,
                                        // loaded still reaches 3 on the last callback. If the
                                        // first image fails, though, bitmap stays null, and the
                                        // dialog closes with neither a share nor a toast.
                                        arrived()
                                    }

                                    private fun arrived() {
                                        if (++loaded == selectedImages.size) {
                                            dismissProgressDialog()
                                            if (bitmap != null) {
                                                if (needShare) {
                                                    ShareUtils.shareImage(requireContext(), bitmap, desc, type)
                                                } else {
                                                    ToastUtil.showShortToast("保存成功")
                                                }
                                            }
                                            dismiss()
                                        }
                                    }

                                    // Nothing is held from the resource here, since the copy kept
                                    // in bitmap is separate from it.
                                    override fun onLoadCleared(placeholder: Drawable?) {}
                                })
                        }
                    } else {
                        ToastUtil.showShortToast("请至少选中一张图片")
                    }
                }
            }
    }

    private fun shareVideoToWx(url: String, type: Int, needShare: Boolean) {
        PermissionX.init(requireActivity())
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .request { allGranted: Boolean, grantedList: List<String>?, deniedList: List<String>? ->
                if (allGranted) {
                    // The progress dialog closes on every outcome: a failed response, a failed
                    // call, or the end of the worker thread.
                    showProgressDialog(null)
                    // Downloads go into an "Addol" folder under the public Pictures directory;
                    // mkdir creates only that last level.
                    val file = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "Addol"
                    )
                    if (!file.exists()) {
                        file.mkdir()
                    }
                    // A millisecond timestamp gives each download its own name, for example
                    // 1700000000000.mp4.
                    val fileName = System.currentTimeMillis().toString() + ".mp4"
                    val videoFile = File(file, fileName)

                    // Retrofit refuses to build without a base URL.
                    val retrofit = Retrofit.Builder()
                        .baseUrl("https://download.example/")
                        .client(OkHttpClient().newBuilder().build())
                        .build()
                    val service = retrofit.create(DownloadApi::class.java)
                    val call = service.download(url)
                    call.enqueue(object : Callback<ResponseBody?> {
                        override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                            if (!response.isSuccessful || response.body() == null) {
                                dismissProgressDialog()
                                ToastUtil.showShortToast("下载失败")
                                return
                            }
                            // Reading the stream and writing the file are moved off the main
                            // thread, where Retrofit on Android delivers onResponse.
                            object : Thread() {
                                override fun run() {
                                    var `is`: InputStream? = null
                                    val buf = ByteArray(1024)
                                    var len = 0
                                    var fos: FileOutputStream? = null
                                    var ok = false
                                    `is` = response.body()!!.byteStream()
                                    val total = response.body()!!.contentLength()
                                    try {
                                        var sum: Long = 0
                                        fos = FileOutputStream(videoFile)
                                        // Copies in 1,024-byte chunks until read returns -1 at the
                                        // end of the stream.
                                        while (`is`.read(buf).also { len = it } != -1) {
                                            fos.write(buf, 0, len)
                                            sum += len.toLong()
                                            // A percentage of the content length so far: 1,024
                                            // bytes read out of 4,096 gives 25.
                                            val progress = (sum * 100 / total).toInt()
                                        }
                                        // Only reached when the copy loop ends without an
                                        // exception, so ok marks a complete download.
                                        ok = true
                                    } catch (e: FileNotFoundException) {
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    } finally {
                                        // Both streams are closed before the file is used, so the
                                        // album scan sees the fully written data.
                                        if (fos != null) {
                                            try {
                                                fos.close()
                                            } catch (e: IOException) {
                                                e.printStackTrace()
                                            }
                                        }
                                        if (`is` != null) {
                                            try {
                                                `is`.close()
                                            } catch (e: IOException) {
                                                e.printStackTrace()
                                            }
                                        }
                                        dismissProgressDialog()
                                        if (ok) {
                                            MediaUtil.saveVideoToAlbum(requireContext(), videoFile)
                                            if (needShare) {
                                                ShareUtils.shareVideo(context, url, "", desc, type)
                                            } else {
                                                // This code runs on a plain worker thread, so the
                                                // toast is shown from the main thread.
                                                Handler(Looper.getMainLooper()).post { ToastUtil.showShortToast("保存成功") }
                                            }
                                        } else {
                                            // A partly written file is removed, so no broken video
                                            // stays in the folder.
                                            videoFile.delete()
                                            Handler(Looper.getMainLooper()).post { ToastUtil.showShortToast("下载失败") }
                                        }
                                        // Uses the state-loss variant because this runs on a
                                        // worker thread after an asynchronous download, when the
                                        // host state may already have been saved and a plain
                                        // dismiss would throw.
                                        dismissAllowingStateLoss()
                                    }
                                }
                            }.start()
                        }

                        override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                            // Network failures also end here, with the progress dialog closed and
                            // a failure toast, but the share dialog stays open.
                            dismissProgressDialog()
                            ToastUtil.showShortToast("下载失败")
                        }
                    })
                }
            }
    }

    // URLs of the checked images, asking the image service for a reduced-quality version
    private val selectedImages: List<String>
        get() {
            // Rebuilt on every read from the adapter's current data, so it reflects the latest
            // checked state.
            val images = mutableListOf<String>()
            for (item in mAdapter.data) {
                if (item.isSelected) {
                    // Example: an entry with URL a.jpg yields a.jpg followed by the fixed query
                    // suffix; the suffix is appended as-is, without checking what the URL already
                    // holds.
                    images.add(item.url + "?x-oss-process=image//quality,Q_15")
                }
            }
            return images
        }
}
