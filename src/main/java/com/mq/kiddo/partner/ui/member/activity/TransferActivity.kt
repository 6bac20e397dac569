/*
 * Lets the user submit a manual bank transfer for review. The view model supplies temporary upload
 * credentials and the receiving account details. The user fills in the paying account and picks or
 * takes a screenshot. On commit, the form is checked, the image is compressed and then uploaded
 * through AliyunUploadFile. The upload callback stores the returned URL and sends the audit
 * request. A successful result broadcasts events, opens the success screen and finishes. When
 * started with a "data" bean, the same screen shows a pending application read-only.
 */
package com.mq.kiddo.partner.ui.member.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.EventTransfer
import com.mq.kiddo.partner.ui.member.bean.QueryOfflineRemitBean
import com.mq.kiddo.partner.ui.member.dialog.TransferPhotoPickerDialog
import com.mq.kiddo.partner.ui.member.event.TransferSuccessEvent
import com.mq.kiddo.partner.ui.member.event.UpdatePayEvent
import com.mq.kiddo.partner.ui.member.viewmodel.TransferViewModel
import com.mq.kiddo.partner.util.AliyunUploadFile
import com.mq.kiddo.partner.util.EventBusUtil
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.PicUtils
import com.permissionx.guolindev.PermissionX
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/*****
 * 手动转账
 */
class TransferActivity : BaseVMActivity<TransferViewModel>(), AliyunUploadFile.AliyunUploadView {
    /**
     * Created on the first upload and reused; this activity receives its success and failure
     * callbacks.
     */
    private var aliyunUploadFile: AliyunUploadFile? = null
    private var photoPickerDialog: TransferPhotoPickerDialog? = null
    /**
     * Taken from the config response and sent unchanged in the audit request; stays 0.0 if no
     * config arrives.
     */
    private var mAmount: Double = 0.0
    /**
     * Review period passed to the success screen as "day"; empty until the config response sets
     * it.
     */
    private var auditTimeLimit = ""
    /**
     * Local path of the chosen image; empty means nothing is chosen, which check rejects.
     */
    private var mSelectPicPath: String = ""
    /**
     * Camera target path, copied into mSelectPicPath only when the capture returns RESULT_OK.
     */
    private var mPendingPhotoPath: String = ""
    /**
     * These credential and storage fields are filled by the sksToken observer. They stay "" until
     * it fires, and a null response turns each into the text "null" through toString.
     */
    private var accessKeyId = ""
    private var securityToken = ""
    private var expiration = ""
    private var accessKeySecret = ""
    private var region = ""
    private var bucket = ""
    private var endpoint = ""
    private var ossUrl = ""
    /**
     * URL of the uploaded image, sent as "resources"; in read-only mode it is preset from the
     * bean.
     */
    private var mResource = ""
    /**
     * Defaults to "1" when the extra is missing; sent with both the config query and the audit
     * request.
     */
    private var payType = "1"

    /**
     * Gallery result: the path is resolved from the returned content URI by PicUtils; a cancelled
     * pick keeps the previous selection.
     */
    private val activityForPickPhoto: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            mSelectPicPath = PicUtils.getPath(this, result.data?.data)
            photoPickerDialog?.dismiss()
            Glide.with(this)
                .load(mSelectPicPath)
                .into(findViewById<ImageView>(R.id.iv_select_pic))
        }
    }
    /**
     * Camera results carry no data. The photo was already written to the file from
     * createImageFile, whose path was stored in mPendingPhotoPath before launch, so it becomes
     * the selection, is previewed, registered in the gallery and the dialog is closed.
     */
    private val activityForTakePhoto: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            mSelectPicPath = mPendingPhotoPath
            PicUtils.addPicToAlum(this, mSelectPicPath)
            photoPickerDialog?.dismiss()
            Glide.with(this)
                .load(mSelectPicPath)
                .into(findViewById<ImageView>(R.id.iv_select_pic))
        }
    }

    override fun layoutRes() = R.layout.activity_transfer
    override fun viewModelClass() = TransferViewModel::class.java

    override fun initView() {
        super.initView()
        setToolbarTitle("手动转账")
        payType = intent.getStringExtra("payType") ?: "1"
        val bean: QueryOfflineRemitBean? = intent.getParcelableExtra("data")


        // A bean means an application is already under review. Its values are shown, every input
        // and the commit button are disabled, and the button turns grey with the under-review
        // label.
        if (null != bean) {
            findViewById<EditText>(R.id.et_account_name).setText(bean.accountName)
            findViewById<EditText>(R.id.et_card_num).setText(bean.cardNumber)
            findViewById<EditText>(R.id.et_bank_name).setText(bean.bankName)
            GlideImageLoader.displayImage(this, bean.resources, findViewById<ImageView>(R.id.iv_select_pic))
            findViewById<ImageView>(R.id.iv_select_pic).isEnabled = false
            findViewById<Button>(R.id.btn_commit).isEnabled = false
            findViewById<EditText>(R.id.et_account_name).isEnabled = false
            findViewById<EditText>(R.id.et_card_num).isEnabled = false
            findViewById<EditText>(R.id.et_bank_name).isEnabled = false
            findViewById<Button>(R.id.btn_commit).setBackgroundColor(Color.parseColor("#B2B2B2"))
            findViewById<Button>(R.id.btn_commit).text = "审核中"
            mResource = bean.resources
        }

        // Safe calls plus toString mean a null token yields the literal string "null" in every
        // field rather than an exception.
        mViewModel.sksToken.observe(this, {
            securityToken = it?.securityToken.toString()
            expiration = it?.expiration.toString()
            accessKeyId = it?.accessKeyId.toString()
            accessKeySecret = it?.accessKeySecret.toString()
            region = it?.region.toString()
            bucket = it?.bucket.toString()
            endpoint = it?.endpoint.toString()
            ossUrl = it?.ossUrl.toString()
        })
        // A null amount falls back to 0.0 for both the formatted "¥" label and mAmount.
        mViewModel.queryArrivalInfoConfig.observe(this, {
            findViewById<TextView>(R.id.tv_name).text = it?.accountName
            findViewById<TextView>(R.id.tv_card).text = it?.cardNumber
            findViewById<TextView>(R.id.tv_bank).text = it?.bankName
            findViewById<TextView>(R.id.tv_amount).text =
                "¥${AmountConvertUtils.amountConversionFormat(it?.amount ?: 0.0)}"
            mAmount = it?.amount ?: 0.0
            findViewById<TextView>(R.id.tv_remark).text = it?.remark
            auditTimeLimit = it?.auditTimeLimit ?: ""
        })

        // Any emitted value is treated as success. UpdatePayEvent and TransferSuccessEvent are
        // posted on the default EventBus, EventTransfer(true) through EventBusUtil, and then this
        // screen closes behind the success screen.
        mViewModel.manualTransferResult.observe(this) {
            EventBus.getDefault().post(UpdatePayEvent(null))
            EventBus.getDefault().post(TransferSuccessEvent())
            startActivity(Intent(this@TransferActivity, TransferSuccessActivity::class.java)
                .putExtra("day", auditTimeLimit))
            EventBusUtil.post(EventTransfer(true))
            finish()
        }

        initClick()
    }

    private fun initClick() {
        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            check()
        }
        findViewById<ImageView>(R.id.iv_select_pic).setOnClickListener {
            selectPic()
        }
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            copyTextIntoClipboard(findViewById<TextView>(R.id.tv_card).text.toString())
            showToast("复制成功")
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. Whitespace-only input
     * counts as empty. Passing only starts compression; the request is sent later, after the
     * upload.
     */
    private fun check() {
        if (findViewById<EditText>(R.id.et_account_name).text.toString().trim().isEmpty()) {
            showToast("请输入打款账户姓名")
            return
        }
        if (findViewById<EditText>(R.id.et_card_num).text.toString().trim().isEmpty()) {
            showToast("请输入打款银行卡号")
            return
        }
        if (findViewById<EditText>(R.id.et_bank_name).text.toString().trim().isEmpty()) {
            showToast("请输入打款银行")
            return
        }
        if (mSelectPicPath.isEmpty()) {
            showToast("请上传转账截图")
            return
        }
        compressPic()
    }

    /**
     * Reached only from UploadSuccess, so mResource holds the freshly uploaded URL; "type" is
     * always 0.
     */
    private fun commitAudit() {
        val map = HashMap<String, Any>()
        map["accountName"] = findViewById<EditText>(R.id.et_account_name).text.toString().trim()
        map["cardNumber"] = findViewById<EditText>(R.id.et_card_num).text.toString().trim()
        map["amount"] = mAmount
        map["bankName"] = findViewById<EditText>(R.id.et_bank_name).text.toString().trim()
        map["resources"] = mResource
        map["payType"] = payType
        map["type"] = 0
        mViewModel.manualTransferRequest(map)
    }

    /**
     * A new dialog is built on each tap. Both options ask for permissions first and do nothing if
     * any is denied.
     */
    private fun selectPic() {
        photoPickerDialog = TransferPhotoPickerDialog.newInstance()
        photoPickerDialog?.setOnPickPhotoClickListener(object :
            TransferPhotoPickerDialog.OnPickPhotoClickListener {
            //从相册中选择
            override fun onPickPhotoClick() {
                PermissionX.init(this@TransferActivity)
                    .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            // ACTION_PICK on the external image collection, restricted to image
                            // MIME types.
                            val intent = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            )
                            intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*"
                            )
                            activityForPickPhoto.launch(intent)
                        }
                    }
            }

        })

        photoPickerDialog?.setOnTakePhotoClickListener(object :
            TransferPhotoPickerDialog.OnTakePhotoClickListener {
            //拍照
            override fun onTakePhotoClick() {
                PermissionX.init(this@TransferActivity)
                    .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // If no app can handle the capture intent, resolveActivity returns
                            // null and the tap silently does nothing.
                            takePictureIntent.resolveActivity(packageManager)?.also {
                                // Create the File where the photo should go
                                val photoFile: File? = try {
                                    createImageFile()
                                } catch (ex: IOException) {
                                    null
                                }
                                // Continue only if the File was successfully created
                                photoFile?.also {
                                    // The authority string must match the FileProvider declared
                                    // for the app, or getUriForFile throws.
                                    val photoURI: Uri = FileProvider.getUriForFile(
                                        this@TransferActivity,
                                        "com.mq.kiddo.partner.fileprovider",
                                        it
                                    )
                                    takePictureIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        photoURI
                                    )
                                    activityForTakePhoto.launch(takePictureIntent)
                                }
                            }
                        }
                    }


            }
        })
        photoPickerDialog?.setAnimStyle(R.style.bottomToTopDialogAnimation)
        photoPickerDialog?.show(supportFragmentManager, "PHOTO")
    }

    /**
     * The side effects in apply run before the camera opens. Only the pending path is recorded;
     * mSelectPicPath and the preview change once the capture succeeds.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            // Remember the file path until the capture completes
            mPendingPhotoPath = absolutePath
        }
    }

    /**
     * The progress dialog opened here is closed only by UploadSuccess or Uploaddefeated.
     */
    private fun compressPic() {
        showProgressDialog(null)
        updateImg(
            PicUtils.compressImageToSD(
                this,
                mSelectPicPath, 2048
            )
        )
    }

    /**
     * Uses whatever credentials the sksToken observer last stored, so an upload before the token
     * arrives sends empty strings.
     */
    private fun updateImg(file: File) {
        if (aliyunUploadFile == null) {
            aliyunUploadFile = AliyunUploadFile(this)
        }
        aliyunUploadFile?.UploadFile(
            this,
            accessKeyId,
            accessKeySecret,
            securityToken,
            bucket,
            endpoint,
            ossUrl,
            file.name,
            file.absolutePath,
            0
        )
    }

    /**
     * A null URL becomes "" and the audit request is still sent.
     */
    override fun UploadSuccess(url: String?, position: Int) {
        mResource = url ?: ""
        dismissProgressDialog()
        commitAudit()
    }

    /**
     * No request is sent; tapping commit again recompresses and re-uploads the same selection.
     */
    override fun Uploaddefeated(error: String?) {
        showToast("上传图片失败")
        dismissProgressDialog()
    }

    /**
     * Requests the upload credentials and the receiving account config for the current payType.
     */
    override fun initData() {
        super.initData()
        mViewModel.queryStsToken()
        mViewModel.queryArrivalInfoConfig(payType)

    }
}
