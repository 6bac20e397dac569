/*
 * Shows and edits the signed-in user's profile: avatar, nickname, real name, gender and birthday,
 * plus a recommendation switch and an optional account-cancel entry. Profile values are read from
 * Setting.userInfo by setUserInfo, and each view-model LiveData result is written back there
 * before the screen is refreshed and an EventUserInfoUpdate is posted. Changing the avatar is a
 * chain of steps. A picked or captured photo's path is stored in currentPhotoPath, then an STS
 * token is requested. When the token arrives the file is uploaded to OSS, and the returned URL is
 * sent to modifyAvatarPic. Gender and birthday go straight to the view model from their picker
 * callbacks.
 */
package com.mq.kiddo.partner.ui.main.mine.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.mq.kiddo.common.dialog.BaseDialog
import com.mq.kiddo.mall.utils.clickWithTrigger
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.EventUserInfoUpdate
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.flutter.activity.MyFlutterActivity
import com.mq.kiddo.partner.ui.main.mine.viewmodel.UserInfoViewModel
import com.mq.kiddo.partner.ui.member.bean.QuerySksTokenBean
import com.mq.kiddo.partner.util.AliyunUploadFile
import com.mq.kiddo.partner.util.DateUtils
import com.mq.kiddo.partner.util.EventBusUtil
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.MMKVUtil
import com.mq.kiddo.partner.util.PhotoPickerDialog
import com.mq.kiddo.partner.util.PicUtils
import com.mq.kiddo.partner.util.Setting
import com.permissionx.guolindev.PermissionX
import com.qiyukf.unicorn.api.Unicorn
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_userinfo.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInfoActivity : BaseVMActivity<UserInfoViewModel>(), AliyunUploadFile.AliyunUploadView {
    override fun layoutRes() = R.layout.activity_userinfo
    override fun viewModelClass() = UserInfoViewModel::class.java


    private var photoPickerDialog: PhotoPickerDialog? = null
    private var accountDialog: BaseDialog? = null
    private var aliyunUploadFile: AliyunUploadFile? = null

    /**
     * Starts the profile and account-cancel visibility requests; their results arrive only through
     * the observers registered in initView.
     */
    override fun initData() {
        super.initData()
        mViewModel.queryUserInfo()
        mViewModel.getAccountShow()
    }
    /**
     * Fills the views from the cached Setting.userInfo first, so the screen shows stored values
     * before the fresh profile request returns.
     */
    override fun initView() {
        setToolbarTitle("账号设置")

        setUserInfo()
        layout_avatar.setOnClickListener {
            // A new dialog is built on every tap, and the field is overwritten, so the result
            // callbacks dismiss only the most recent instance.
            photoPickerDialog = PhotoPickerDialog.newInstance()
            photoPickerDialog?.setOnPickPhotoClickListener(object :
                PhotoPickerDialog.OnPickPhotoClickListener {
                override fun onPickPhotoClick() {
                    val permissions = arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    // The gallery is opened only if both storage permissions are granted; if any
                    // is denied, nothing happens.
                    PermissionX.init(this@UserInfoActivity)
                        .permissions(permissions.toList())
                        .request { allGranted, _, _ ->
                            if (allGranted) {
                                // 执行相应操作，即相册中选择照片
                                val intent = Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                )
                                activityForPickPhoto.launch(intent)
                            }
                        }
                }
            })
            photoPickerDialog?.setOnTakePhotoClickListener(object :
                PhotoPickerDialog.OnTakePhotoClickListener {
                override fun onTakePhotoClick() {

                    val permissions =
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    // Camera and storage permissions must both be granted before the capture
                    // intent is built.
                    PermissionX.init(this@UserInfoActivity)
                        .permissions(permissions.toList())
                        .request { allGranted, _, _ ->
                            if (allGranted) {
                                // 执行相应操作，即拍照
                                val takePictureIntent =
                                    Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                // 检查是否有应用程序可以处理相机意图
                                takePictureIntent.resolveActivity(packageManager)
                                    ?.also {
                                        // 创建保存照片的文件 photoFile
                                        val photoFile: File? = try {
                                            // Apart from returning the file, createImageFile also
                                            // stores its path in currentPhotoPath, and the
                                            // take-photo result handler reads that field. It must
                                            // therefore run before the camera is launched.
                                            createImageFile()
                                        } catch (ex: IOException) {
                                            // 如果创建照片的文件的过程中发生错误，不启动相机
                                            null
                                        }
                                        photoFile?.also {
                                            // FileProvider gives the camera app a content URI it
                                            // can write to. The authority string has to match a
                                            // FileProvider declared for this app, otherwise
                                            // getUriForFile throws.
                                            val photoURI: Uri = FileProvider.getUriForFile(
                                                this@UserInfoActivity,
                                                "com.mq.kiddo.partner.fileprovider",
                                                it
                                            )
                                            // With EXTRA_OUTPUT set, the camera writes the full
                                            // image into photoFile, so the result intent carries
                                            // no image data and the path is taken from
                                            // currentPhotoPath.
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
            photoPickerDialog?.show(supportFragmentManager, "PHOTO")
        }
        layout_nickname.setOnClickListener {
            ModifyNicknameActivity.open(this)
        }
        layout_real_name.setOnClickListener {
            ModifyRealNameActivity.open(this)
        }
        layout_gender.setOnClickListener {
            val options = arrayListOf("男", "女")
            // options1 is the selected index in options. For example, index 1 selects "女", which
            // is sent as gender "2", and "男" is sent as "1". The "0" branch cannot be reached from
            // this two-item list.
            OptionsPickerBuilder(
                this
            )
            { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                UserEntity().let {
                    it.gender = if (options[options1] == "男") {
                        "1"
                    } else if (options[options1] == "女") {
                        "2"
                    } else {
                        "0"
                    }
                    mViewModel.modifyUserGender(it)
                }
            }.setSelectOptions(0)//默认选中项
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubCalSize(16)
                .setContentTextSize(14)
                .setTitleSize(17)
                .setTitleText("性别")//标题
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setTitleColor(ContextCompat.getColor(this, R.color.black))//标题文字颜色
                .setSubmitColor(ContextCompat.getColor(this, R.color.black))//确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(this, R.color.black))//取消按钮文字颜色
                .setTitleBgColor(ContextCompat.getColor(this, R.color.white))//标题背景颜色 Night mode
                .setBgColor(ContextCompat.getColor(this, R.color.white))//滚轮背景颜色 Night mode
                .build<String>().apply {
                    setPicker(options)
                    //弹出选择器
                    show()
                }
        }
        layout_birth.setOnClickListener {
            val selectedDate = Calendar.getInstance()
            val startDate = Calendar.getInstance()
            val endDate = Calendar.getInstance()
            // Through Kotlin's indexed-set operator this calls Calendar.set(1900, 0, 1), which is
            // 1 January 1900 because months are zero-based. With endDate left at the current time,
            // birthdays range from 1900 to today.
            startDate[1900, 0] = 1
            TimePickerBuilder(this) { date, v ->

                UserEntity().let {

                    // Formats the picked Date as year-month-day, for example "1990-05-03", which
                    // is the form setUserInfo later shows in tv_birth unchanged.
                    it.birthday = DateUtils.getDateToString(date.time, "yyyy-MM-dd")
                    mViewModel.modifyUserBirth(it)
                }

            }
                .setType(booleanArrayOf(true, true, true, false, false, false)) //只显示年月日
                .setCancelText("取消") //取消按钮文字
                .setSubmitText("确定") //确认按钮文字
                .setSubCalSize(16)
                .setContentTextSize(14)
                .setTitleSize(17)
                .setTitleText("出生日期")
                .setOutSideCancelable(true) //点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false) //是否循环滚动
                .setTitleColor(ContextCompat.getColor(this, R.color.black))//标题文字颜色
                .setSubmitColor(ContextCompat.getColor(this, R.color.black))//确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(this, R.color.black))//取消按钮文字颜色
                .setTitleBgColor(ContextCompat.getColor(this, R.color.white))//标题背景颜色 Night mode
                .setBgColor(ContextCompat.getColor(this, R.color.white))//滚轮背景颜色 Night mode
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false) //是否显示为对话框样式
                .build()
                .show()
        }


        // Copies six profile fields from the server response into the cached user, then assigns
        // the object back to Setting.userInfo. This must happen before setUserInfo, which reads
        // only from Setting.
        mViewModel.userInfoResult.observe(this) {
            Setting.userInfo.let { userInfo ->
                userInfo.headPicUrl = it.headPicUrl
                userInfo.birthday = it.birthday
                userInfo.gender = it.gender
                userInfo.nickName = it.nickName
                userInfo.realName = it.realName
                userInfo.qiYuVipLevel = it.qiYuVipLevel
                Setting.userInfo = userInfo
                setUserInfo()
                // Other screens listening for EventUserInfoUpdate refresh from Setting. If this
                // activity is registered on the bus, its own onUserInfoUpdate will also receive
                // the event and refresh again.
                EventBusUtil.post(EventUserInfoUpdate(true))
            }
        }
        // The token request is sent only after a photo result, so this observer is the step that
        // uploads the photo. It reads currentPhotoPath as set by whichever picker finished last.
        mViewModel.sksToken.observe(this) {
            it?.let {
                //上传头像到阿里云
                uploadToAliYun(currentPhotoPath, it)
            }
        }
        mViewModel.avatarResult.observe(this) {
            Setting.userInfo.let { userInfo ->
                userInfo.headPicUrl = it
                Setting.userInfo = userInfo
                setUserInfo()
                EventBusUtil.post(EventUserInfoUpdate(true))
                // After the avatar changes, the customer-service SDK's options are rebuilt from
                // the application so that it shows the new avatar.
                Unicorn.updateOptions((application as KiddolApp).options())
            }
        }
        mViewModel.genderResult.observe(this) {
            Setting.userInfo.let { userInfo ->
                userInfo.gender = it
                Setting.userInfo = userInfo
                setUserInfo()
                EventBusUtil.post(EventUserInfoUpdate(true))
            }
        }
        mViewModel.birthResult.observe(this) {
            Setting.userInfo.let { userInfo ->
                userInfo.birthday = it
                Setting.userInfo = userInfo
                setUserInfo()
                EventBusUtil.post(EventUserInfoUpdate(true))
            }
        }
        // The row starts hidden and becomes visible only when isShow equals "1". A null response
        // or any other value leaves it hidden.
        mViewModel.accountShow.observe(this) {
            layout_delete_account.visibility = View.GONE
            it?.let {
                if (it.isShow == "1") {
                    //显示
                    layout_delete_account.visibility = View.VISIBLE
                } else {
                    //不显示
                    layout_delete_account.visibility = View.GONE
                }
            } ?: run {
                 layout_delete_account.visibility = View.GONE
            }
        }

        // The preference holds "1" for on and "-1" for off. If the key is missing, the default "1"
        // applies, so recommendations start switched on.
        switch_recommend.isChecked = MMKVUtil.decodeString("Setting_Recommend", "1") == "1"
        switch_recommend.setOnCheckedChangeListener { _, b ->
            if (b) {
                MMKVUtil.encodeString("Setting_Recommend", "1")
            } else {
                MMKVUtil.encodeString("Setting_Recommend", "-1")
            }

        }
        layout_delete_account.clickWithTrigger {
            startActivity(
                Intent(
                    this,
                    MyFlutterActivity::class.java
                ).apply {
                    // The account-cancel screen runs inside the Flutter activity, and the "route"
                    // extra tells it which page to show.
                    putExtra("route", "/cancel")
                }
            )
        }
    }

    /**
     * Creates the uploader only on the first upload and reuses it afterwards. Passing this
     * activity as the view routes the result to UploadSuccess or Uploaddefeated.
     */
    private fun uploadToAliYun(path: String, querySksTokenBean: QuerySksTokenBean) {
        if (aliyunUploadFile == null) {
            aliyunUploadFile = AliyunUploadFile(this)
        }
        // The temporary OSS credentials, bucket, endpoint and public URL all come from the token
        // response. "avatar_image" and position 0 are passed to the uploader with the file path,
        // and position 0 comes back in UploadSuccess.
        aliyunUploadFile?.UploadFile(
            this,
            querySksTokenBean.accessKeyId,
            querySksTokenBean.accessKeySecret,
            querySksTokenBean.securityToken,
            querySksTokenBean.bucket,
            querySksTokenBean.endpoint,
            querySksTokenBean.ossUrl,
            "avatar_image", path, 0
        )
    }

    /**
     * Sends the uploaded URL to the server as the new avatar. If the uploader reports a null URL,
     * Setting.headUrl is sent instead.
     */
    override fun UploadSuccess(url: String?, position: Int) {
        UserEntity().apply {
            headPicUrl = url ?: Setting.headUrl
            mViewModel.modifyAvatarPic(this)
        }
    }

    override fun Uploaddefeated(Error: String?) {

    }

    /**
     * Set by the gallery result handler or by createImageFile before the camera runs. It stays
     * empty until a photo is chosen.
     */
    private var currentPhotoPath: String = ""

    /**
     * The activity-result launchers are created as property initializers, so they are registered
     * while the activity is being constructed. The Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val activityForPickPhoto =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult.resultCode == RESULT_OK) {
                val data = activityResult.data
                val uri = data?.data
                // Converts the content URI returned by the gallery into a file path, because the
                // uploader takes a path and not a URI.
                val path = PicUtils.getPath(this, uri)
                currentPhotoPath = path
                photoPickerDialog?.dismiss()
                mViewModel.queryStsToken()
            }
        }
    private val activityForTakePhoto =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult.resultCode == RESULT_OK) {
                // Runs only when the camera reports RESULT_OK, and adds the saved file to the
                // gallery before the upload starts.
                PicUtils.addPicToAlum(this, currentPhotoPath)
                photoPickerDialog?.dismiss()
                mViewModel.queryStsToken()
            }
        }

    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // Uses the app-specific Pictures directory on external storage, which the FileProvider URI
        // points into.
        val storageDir: File = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val absolutePath: String =
            File.createTempFile(
                "JPEG_${timeStamp}_", /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
            ).apply {
                currentPhotoPath = this.absolutePath
            }.absolutePath
        return File(absolutePath)
    }

    /**
     * Runs on the main thread because setUserInfo updates views. An event whose isUpdate is false
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdate(eventUserInfoUpdate: EventUserInfoUpdate) {
        if (eventUserInfoUpdate.isUpdate) {
            setUserInfo()
        }
    }

    /**
     * Always reads from Setting.userInfo, so callers must store changes in Setting before
     * calling this.
     */
    private fun setUserInfo() {
        // Loads the avatar as a circle. The default avatar drawable is used as the placeholder
        // when the URL is missing or cannot be loaded.
        GlideImageLoader.displayCircleImg(
            this,
            Setting.userInfo.headPicUrl,
            R.drawable.ic_default_avatar,
            findViewById(
                R.id.iv_avatar
            )
        )
        findViewById<TextView>(R.id.tv_nickname).text = Setting.userInfo.nickName
        findViewById<TextView>(R.id.tv_real_name).text = Setting.userInfo.realName
        // Maps the stored code back to a label: "1" and "2" are the two picker options, while "0"
        // or any unknown value shows blank.
        findViewById<TextView>(R.id.tv_gender).text = when (Setting.userInfo.gender) {
            "0" -> ""
            "1" -> "男"
            "2" -> "女"
            else -> ""
        }
        findViewById<TextView>(R.id.tv_birth).text = Setting.userInfo.birthday

    }

    companion object {
        /**
         * Starts this screen from any Context, without extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }
}
