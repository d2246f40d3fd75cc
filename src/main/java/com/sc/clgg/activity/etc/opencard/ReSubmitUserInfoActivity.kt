/*
 * Lets the user edit and resubmit the vehicle details of an existing ETC card application. The
 * Intent supplies an application number and a HasSubmittedInfoBean, and the bean's truck info both
 * fills the form and is the object sent back. Photos picked through the inherited photo flow are
 * stored by slot, and the two license slots are sent to recognition calls whose results overwrite
 * both truckInfo and the matching views. Coded fields are chosen with PickerDialog and stored as
 * codes, while the getXFromId helpers turn stored codes back into names. Submission is a fixed
 * chain: registerDateOk, then checkInvitationCode, then confirmSubmit, which runs canNext and
 * posts truckInfo.
 */
package com.sc.clgg.activity.etc.opencard

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.sc.clgg.R
import com.sc.clgg.activity.NewTakePhotoActivity
import com.sc.clgg.bean.BaseBean
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.HasSubmittedInfoBean
import com.sc.clgg.bean.PickerBean
import com.sc.clgg.bean.StatusBean

import app.base.core.adapter.PhotoAdapter
import app.util.Logger
import app.util.PrefsHelper
import app.login.AppExitHelper
import app.login.DisplayUtil
import app.login.StatusBarHelper
import app.login.StringUnitUtil
import app.login.UserPrefs
import app.dialog2.PickerDialog
import app.net.ApiClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * ETC 开卡：修改已提交的车辆信息。
 *
 *  1. 回显已提交的车辆信息
 *  2. 拍摄行驶证主页 / 副页后识别，自动回填字段
 *  3. 车牌颜色 / 车型 / 使用性质 / 用户类型通过选择器选择
 *  4. 提交前校验表单、车牌号、注册日期（车龄）与邀请码
 */
class ReSubmitUserInfoActivity : NewTakePhotoActivity(), View.OnClickListener {

    /** 当前正在选择照片的位置：0 行驶证主页，1 行驶证副页，2 车头照 */
    private var choosingPosition = 0

    /** 上一页传入的已提交信息 */
    private  var hasSubInfoBean: HasSubmittedInfoBean? = null

    /** 待修改的车辆信息，提交时使用 */
    private  var truckInfo: HasSubmittedInfoBean.IcbcEtcTruckInfoBean? = null

    /**
     * Built once by selectTimePick during init and only shown from onClick, so it must exist
     * before the register-time view can be tapped.
     */
    private var timePickerView: TimePickerView? = null
    /**
     * Holds the resubmit call started by confirmSubmit; each submit replaces the reference with a
     * new call.
     */
    private  var applyHttp: Call<Check>? = null
    /**
     * Holds the latest front-page recognition call; taking another slot-0 photo starts a new call
     * and drops the reference to the previous one.
     */
    private  var vehicleLicenseInfoHttp: Call<Map<String, Any>>? = null
    /**
     * Holds the latest back-page recognition call, replaced on each new slot-1 photo in the same
     * way as the front-page call.
     */
    private  var vehicleLicenseBackInfoHttp: Call<Map<String, Any>>? = null
    private  var http: Call<BaseBean>? = null

    /** 车牌颜色：编码 ↔ 名称 */
    private val vehicleColorList = arrayListOf(
        PickerBean("0", "蓝色"), PickerBean("1", "黄色"), PickerBean("2", "黑色"), PickerBean("3", "白色"),
        PickerBean("4", "渐变绿色"), PickerBean("5", "黄绿双拼色"), PickerBean("6", "蓝白渐变色"),
        PickerBean("11", "绿色"), PickerBean("12", "红色")
    )
    /** 车型：1-4 客车 / 11-16 货车 / 21-24 专项作业车 */
    private val vehicleTypeList = arrayListOf(
        PickerBean("1", "一型客车"), PickerBean("2", "二型客车"), PickerBean("3", "三型客车"), PickerBean("4", "四型客车"),
        PickerBean("11", "一型货车"), PickerBean("12", "二型货车"), PickerBean("13", "三型货车"), PickerBean("14", "四型货车"),
        PickerBean("15", "五型货车"), PickerBean("16", "六型货车"),
        PickerBean("21", "一型专项作业车"), PickerBean("22", "二型专项作业车"), PickerBean("23", "三型专项作业车"),
        PickerBean("24", "四型专项作业车")
    )
    /** 车辆使用性质：编码 ↔ 名称 */
    private val useCharacterList = arrayListOf(
        PickerBean("1", "家庭自用"), PickerBean("2", "非营业客车"), PickerBean("3", "营业客车"),
        PickerBean("4", "非营业货车"), PickerBean("5", "营业货车"), PickerBean("6", "特种车"),
        PickerBean("7", "挂车"), PickerBean("8", "应急救援车"), PickerBean("9", "专用集装箱运输车辆"),
        PickerBean("10", "混用集装箱运输车辆")
    )
    /** 用户类型：编码 ↔ 名称 */
    private val userTypeList = arrayListOf(
        PickerBean("0", "普通用户"), PickerBean("24", "专用集装箱运输车辆用户"), PickerBean("27", "其他牵引车用户"),
        PickerBean("28", "混用集装箱运输车辆用户"), PickerBean("8", "制式警车")
    )

    /** 渠道邀请码 */
    private var inviteCode = ""

    /** 申请号，由上一页通过 Intent 传入 */
    private var applyNo = ""

    /**
     * 照片列表的边距装饰：每项四周留 5dp。
     */
    private var photoItemDecoration = object : RecyclerView.ItemDecoration() {
        // Each item gets 5dp on every side, so two neighbouring photos end up 10dp apart, because
        // each contributes its own margin.
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val space = DisplayUtil.dpToPx(this@ReSubmitUserInfoActivity, 5)
            outRect.set(space, space, space, space)
        }
    }

    /**
     * setContentView has to run before init, because init and everything it calls look views up
     * with findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resubmit_user_info)
        StatusBarHelper.setStatusBar(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        http?.cancel()
    }


    /**
     * 表单校验：先把输入写回 truckInfo，再逐项检查，
     * 不通过时提示并返回 false。
     */
    private fun canNext(): Boolean {
        //渠道码
        inviteCode =findViewById<EditText>(R.id.etInviteCode).text.toString()
        // Every text field is copied into truckInfo before any check runs, so truckInfo holds the
        // form's contents even when validation then fails. The four picker-backed codes
        // (vehicleColor, vehicleType, useCharacter, userType) are not read from views here. They
        // keep whatever selectPicker or the incoming bean set.
        truckInfo?.vehiclePlate = findViewById<EditText>(R.id.etCarNo).text.toString()
        truckInfo?.ownerName = findViewById<EditText>(R.id.etOwner).text.toString()
        truckInfo?.certifiVehType = findViewById<EditText>(R.id.etVehicleType).text.toString()
        truckInfo?.model = findViewById<EditText>(R.id.etBrandModel).text.toString()
        truckInfo?.vehiclelicNo = findViewById<EditText>(R.id.etVin).text.toString()
        truckInfo?.vehicleEngineNo = findViewById<EditText>(R.id.etEngineNo).text.toString()
        truckInfo?.vehLength = findViewById<EditText>(R.id.sizeLong).text.toString()
        truckInfo?.vehWidth = findViewById<EditText>(R.id.sizeWidth).text.toString()
        truckInfo?.vehHeight = findViewById<EditText>(R.id.sizeHeight).text.toString()
        // Reads the display text of the register-time view, which the time picker writes as
        // yyyyMMdd and front-page recognition writes with whatever text it returned.
        truckInfo?.registerDate =findViewById<TextView>(R.id.tvRegisterTime).text.toString()
        truckInfo?.seats = findViewById<EditText>(R.id.etAuthorizedPers).text.toString()
        truckInfo?.totalMass = findViewById<EditText>(R.id.etTotalQual).text.toString()
        truckInfo?.axleCount = findViewById<EditText>(R.id.etAxle).text.toString()
        truckInfo?.maintenanceMass =findViewById<EditText>(R.id.etCurbWeight).text.toString()
        truckInfo?.permittedTowWeigh = findViewById<EditText>(R.id.etQuasiTotalTraMass).text.toString()
        truckInfo?.truck = findViewById<EditText>(R.id.etTruckWei).text.toString()
        truckInfo?.fileNum = findViewById<EditText>(R.id.etFileNo).text.toString()
        truckInfo?.wheelCount =findViewById<EditText>(R.id.etWheelsNo).text.toString()
        truckInfo?.axisType =findViewById<EditText>(R.id.etWheelAlis).text.toString()
        // Checks run top to bottom and return at the first failure, so the user sees exactly one
        // toast, for the earliest missing item.
        if(inviteCode.isBlank()){
            Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show()
            return false
        }else if(truckInfo?.vehiclePlate!!.isBlank()){
            Toast.makeText(this, "请输入车牌号码", Toast.LENGTH_SHORT).show()
            return false
        }else if(truckInfo?.vehicleColor!!.isBlank()){
            Toast.makeText(this, "请选择车牌颜色", Toast.LENGTH_SHORT).show()
            return false
        }else if(truckInfo?.vehicleType!!.isBlank()){
            Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT).show()
            return false
        }else if(truckInfo?.ownerName!!.isBlank()){
            Toast.makeText(this, "请输入所有人（行驶证）", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.certifiVehType!!.isBlank()) {
            Toast.makeText(this, "请输入行驶证车辆类型", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.model!!.isBlank()) {
            Toast.makeText(this, "请输入行驶证品牌型号", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.useCharacter!!.isBlank()) {
            Toast.makeText(this, "请选择车辆使用性质", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.vehiclelicNo!!.isBlank()) {
            Toast.makeText(this, "请输入车辆识别代码", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.vehicleEngineNo!!.isBlank()) {
            Toast.makeText(this, "请输入车辆发动机号", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.vehLength!!.isBlank()) {
            Toast.makeText(this, "请输入车身长度", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.vehWidth!!.isBlank()) {
            Toast.makeText(this, "请输入车身宽度", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.vehHeight!!.isBlank()) {
            Toast.makeText(this, "请输入车身高度", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.registerDate!!.isBlank()) {
            Toast.makeText(this, "请输入注册时间", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.seats!!.isBlank()) {
            Toast.makeText(this, "输入核定载人数,请填写数字", Toast.LENGTH_SHORT).show()
            return false
        } else {
            // Seats must parse as an Int. For example "5" passes, while "5.5" or any text with
            // letters throws and returns false with the same toast.
            try {
                truckInfo?.seats?.toInt()
            } catch (e: Exception) {
                Toast.makeText(this, "输入核定载人数,请写数字", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        // Total mass is rejected when it is shorter than four characters, and otherwise must parse
        // as an Int. For example "999" fails on length, "1500.5" passes the length test but fails
        // toInt, and "1500" passes both.
        if (truckInfo?.totalMass?.length!! < 4) {
            Toast.makeText(this, "总质量请按实际填写，至少4位数", Toast.LENGTH_SHORT).show()
            return false
        } else {
            try {
                truckInfo?.totalMass?.toInt()
            } catch (e: Exception) {
                Toast.makeText(this, "总质量请按实际填写，至少4位数", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        if (truckInfo?.axleCount!!.isBlank()) {
            Toast.makeText(this, "请输入车轴数", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.maintenanceMass!!.isBlank()) {
            Toast.makeText(this, "请输入整备质量", Toast.LENGTH_SHORT).show()
            return false
        } else if (truckInfo?.permittedTowWeigh!!.isBlank()) {
            Toast.makeText(this, "请输入准牵引总质量", Toast.LENGTH_SHORT).show()
            return false
        } else {
            // The truck weight has no blank check of its own. An empty field makes toInt throw, so
            // it must hold an integer such as "0" to pass.
            try {
                truckInfo?.truck?.toInt()
            } catch (e: Exception) {
                Toast.makeText(this, "核定载重必须填写数字，默认为0", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        // User type is checked last and has no text field, so it only passes once the picker or
        // the incoming bean has set a code.
        if (truckInfo?.userType!!.isBlank()) {
            Toast.makeText(this, "请选择用户类型", Toast.LENGTH_SHORT).show()
            return false
        }
        // Reaching here means every field above is filled and the numeric ones parse, and
        // truckInfo already holds the values just read.
        return true
    }



    /**
     * Fills every form view from the bean. Init calls it before setTvRedColor and the click
     * wiring, so the first frame already shows the submitted values.
     */
    private fun preSetTruckInfo(bean: HasSubmittedInfoBean.IcbcEtcTruckInfoBean) {
        // The five picker-backed views are set to the normal text colour because they now show
        // real values rather than an empty prompt.
        findViewById<TextView>(R.id.selectBusColor).setTextColor(resources.getColor(R.color.black_333))
        findViewById<TextView>(R.id.selectCarType).setTextColor(resources.getColor(R.color.black_333))
        findViewById<TextView>(R.id.selectVehUseProperty).setTextColor(resources.getColor(R.color.black_333))
        findViewById<TextView>(R.id.tvRegisterTime).setTextColor(resources.getColor(R.color.black_333))
        findViewById<TextView>(R.id.selectVehUserType).setTextColor(resources.getColor(R.color.black_333))
        // The invite code comes from the field set in init from the card info, not from the truck
        // bean.
        findViewById<EditText>(R.id.etInviteCode).setText(inviteCode)
        findViewById<EditText>(R.id.etCarNo).setText(bean.vehiclePlate)
        // The plate field is disabled, so canNext always writes the original plate back. That
        // original plate is what registerDateOk compares the recognised plate against.
        findViewById<EditText>(R.id.etCarNo).isEnabled = false
        // Stored codes are turned into display names. A null or unknown code shows an empty
        // string, and the code itself stays in truckInfo untouched.
        findViewById<TextView>(R.id.selectBusColor).setText(getColorFromId(bean.vehicleColor))
        findViewById<TextView>(R.id.selectCarType).setText(getVehiTypeFromId(bean.vehicleType))
        findViewById<EditText>(R.id.etOwner).setText(bean.ownerName)
        findViewById<EditText>(R.id.etVehicleType).setText(bean.certifiVehType)
        findViewById<EditText>(R.id.etBrandModel).setText(bean.model)
        findViewById<TextView>(R.id.selectVehUseProperty).setText(getUseCharacterFromId(bean.useCharacter))
        findViewById<EditText>(R.id.etVin).setText(bean.vehiclelicNo)
        findViewById<EditText>(R.id.etEngineNo).setText(bean.vehicleEngineNo)
        findViewById<EditText>(R.id.sizeLong).setText(bean.vehLength)
        findViewById<EditText>(R.id.sizeWidth).setText(bean.vehWidth)
        findViewById<EditText>(R.id.sizeHeight).setText(bean.vehHeight)
        findViewById<TextView>(R.id.tvRegisterTime).setText(bean.registerDate)
        findViewById<EditText>(R.id.etAuthorizedPers).setText(bean.seats)
        findViewById<EditText>(R.id.etTotalQual).setText(bean.totalMass)
        findViewById<EditText>(R.id.etAxle).setText(bean.axleCount)
        findViewById<EditText>(R.id.etCurbWeight).setText(bean.maintenanceMass)
        findViewById<EditText>(R.id.etQuasiTotalTraMass).setText(bean.permittedTowWeigh)
        findViewById<EditText>(R.id.etTruckWei).setText(bean.truck)
        findViewById<TextView>(R.id.selectVehUserType).setText(getUserTypeFromId(bean.userType))
        findViewById<EditText>(R.id.etFileNo).setText(bean.fileNum)
        findViewById<EditText>(R.id.etWheelsNo).setText(bean.wheelCount)
        findViewById<EditText>(R.id.etWheelAlis).setText(bean.axisType)

    }





    /**
     * 提交按钮回调：
     *  - 行驶证识别出的车牌号须与原车牌号一致
     *  - 注册日期通过 {@link #registerStr} 校验（车龄不超过 4 年）
     *  - 通过后进入 {@link #checkInvitationCode}
     */
    private fun registerDateOk(){
         // newVehiclePlate starts as an empty string and is only set by a successful front-page
         // scan, so without a new main-page photo this check is skipped. When a scan did run, a
         // plate that differs from the stored plate blocks submission here.
         if (!TextUtils.isEmpty(newVehiclePlate)
                && !newVehiclePlate.equals(truckInfo?.vehiclePlate)
            ) {
            Toast.makeText(this, "您提交的行驶证照片车牌号与原先不一致，请重新提交。", Toast.LENGTH_SHORT)
                .show()
        }else{
             // Vehicle age is checked with a limit of 4 years on the trimmed register-time text
             // before any network call is made.
             val s = findViewById<TextView>(R.id.tvRegisterTime).text.toString().trim()
             val b = registerStr(s, 4)
             if (b) {
                 // Reads the invite code from the view directly, because canNext, which copies it
                 // into the inviteCode field, only runs later inside confirmSubmit.
                 checkInvitationCode(findViewById<EditText>(R.id.etInviteCode).text.toString())
             }
        }
    }

    /**
     * 拍照 / 选图成功回调。
     *  - 取第一张图的路径，按 choosingPosition 存入对应字段
     *  - 位置 0 = 行驶证主页、位置 1 = 行驶证副页（均会触发识别回填）/ 位置 2 = 车头照
     *  - 用 Glide 把图片显示到列表中对应项的图片上
     */
    override fun takeSuccess(result: ArrayList<LocalMedia>) {
        // Only the first picked item is used, even if the picker returns more than one.
        Logger.error("takeSuccess")
        // If the first item has no available path, nothing is stored, scanned or displayed.
        result[0].availablePath?.let { filePath ->
            when (choosingPosition) {
                0 -> {
                    // Recognition starts before the path is stored. Its callback arrives later on
                    // the main thread and overwrites both truckInfo fields and form views.
                    scanVehicleLicense(filePath)
                    truckInfo?.vehicleMainImage = filePath
                }
                1 -> {
                    scanVehicleLicenseBack(filePath)
                    truckInfo?.vehicleBackImage = filePath
                }
                // The truck-head photo is only stored as a local path and has no recognition step.
                2 -> truckInfo?.truckHeadImage = filePath
            }
            // Loads the local file into the RecyclerView's child at index choosingPosition through
            // androidx ViewGroup.get. This works because child index and adapter position coincide
            // while all three items are laid out from index 0.
            Glide.with(this).load(filePath)
                .into(findViewById<RecyclerView>(R.id.ryCard)[choosingPosition].findViewById<ImageView>(R.id.coverImg))
        }
    }

    /**
     * Cancelling the picker leaves every slot and field as it was.
     */
    override fun takeCancel() {}

    /**
     * 车牌颜色编码转名称，未匹配时返回空串。
     */
    private fun getColorFromId(stringId: String?): String {
        // Mirrors vehicleColorList: for example "11" gives the name for code 11, while null or "7"
        // falls through to an empty string.
        return when (stringId) {
            "0" -> "蓝色"
            "1" -> "黄色"
            "2" -> "黑色"
            "3" -> "白色"
            "4" -> "渐变绿色"
            "5" -> "黄绿双拼色"
            "6" -> "蓝白渐变色"
            "11" -> "绿色"
            "12" -> "红色"
            else -> ""
        }
    }

    /**
     * 车型编码转名称，编码含义参见 {@link #vehicleTypeList}；未匹配时返回空串。
     */
    private fun getVehiTypeFromId(stringId: String?): String {
        // Mirrors vehicleTypeList, whose codes jump from 4 to 11 and from 16 to 21, so a code such
        // as "5" shows an empty string.
        return when (stringId) {
            "1" -> "一型客车"
            "2" -> "二型客车"
            "3" -> "三型客车"
            "4" -> "四型客车"
            "11" -> "一型货车"
            "12" -> "二型货车"
            "13" -> "三型货车"
            "14" -> "四型货车"
            "15" -> "五型货车"
            "16" -> "六型货车"
            "21" -> "一型专项作业车"
            "22" -> "二型专项作业车"
            "23" -> "三型专项作业车"
            "24" -> "四型专项作业车"
            else -> ""
        }
    }

    /**
     * 车辆使用性质编码转名称。
     */
    private fun getUseCharacterFromId(stringId: String?): String {
        // Mirrors useCharacterList. Null or unknown codes yield an empty string.
        return when (stringId) {
            "1" -> "家庭自用"
            "2" -> "非营业客车"
            "3" -> "营业客车"
            "4" -> "非营业货车"
            "5" -> "营业货车"
            "6" -> "特种车"
            "7" -> "挂车"
            "8" -> "应急救援车"
            "9" -> "专用集装箱运输车辆"
            "10" -> "混用集装箱运输车辆"
            else -> ""
        }
    }

    /**
     * 用户类型编码转名称。
     */
    private fun getUserTypeFromId(stringId: String?): String {
        // Mirrors userTypeList, whose codes are not contiguous (0, 8, 24, 27, 28). Anything else
        // shows an empty string.
        return when (stringId) {
            "24" -> "专用集装箱运输车辆用户"
            "8" -> "制式警车"
            "28" -> "混用集装箱运输车辆用户"
            "0" -> "普通用户"
            "27" -> "其他牵引车用户"
            else -> ""
        }
    }

    /**
     * 在 onCreate 中调用：
     *  1. 解析 Intent：applyNo 与 HasSubmittedInfoBean（含车辆信息与卡信息中的邀请码）
     *  2. 用车辆信息中的三张图片地址初始化照片列表，点击某张时记录位置并打开拍照
     *  3. preSetTruckInfo 回显所有字段
     *  4. 设置必填标识、输入类型与注册时间选择器
     *  5. 注册各选择项与提交按钮的点击监听
     */
    private fun init() {
        // Everything below needs the layout set in onCreate.
        findViewById<TextView>(R.id.titlebar_title).text = "修改车辆信息"
        // applyNo is a required extra. Without it the !! throws and the activity fails to start.
        applyNo = intent.getStringExtra("applyNo")!!
        hasSubInfoBean = intent.getParcelableExtra<HasSubmittedInfoBean>("info")
        truckInfo = hasSubInfoBean?.icbcEtcTruckInfo
        // A missing card info or invitation code leaves the invite code empty, which
        // checkInvitationCode later turns into the default-value dialog.
        inviteCode = hasSubInfoBean?.etcCardInfo?.invitationCode ?: ""
        // With no truck info there is nothing to edit, so the activity closes before any view is
        // wired.
        if (truckInfo == null) {
            finish()
            return
        }
        findViewById<RecyclerView>(R.id.ryCard).addItemDecoration(photoItemDecoration)
        // List order defines the slot numbers that takeSuccess switches on: 0 main page, 1 back
        // page, 2 truck head.
        val imageList =
            arrayListOf(
                truckInfo?.vehicleMainImageUrl,
                truckInfo?.vehicleBackImageUrl,
                truckInfo?.truckHeadImageUrl
            )
        val adapter = PhotoAdapter(this, imageList)
        adapter.setOnPhotoClickListener(object : PhotoAdapter.Listeners.OnPhotoClickListener {
            override fun onPhotoClick(position: Int, imageView: ImageView) {
                // The slot must be recorded before the picker opens, because takeSuccess has no
                // other way to know which photo was replaced.
                choosingPosition = position
                showPhotoPicker(takePhoto)
            }

        })
        findViewById<RecyclerView>(R.id.ryCard).adapter = adapter


        // truckInfo was checked for null just above.
        preSetTruckInfo(truckInfo!!)
        // Labels are recoloured after the form is filled, and the time picker is built before the
        // register-time view gets its click listener.
        setTvRedColor()
        setInputType()
        selectTimePick()
        // All six clickable views share this activity as listener, and onClick dispatches on the
        // view id.
        findViewById<TextView>(R.id.selectBusColor).setOnClickListener(this)
        findViewById<TextView>(R.id.selectCarType).setOnClickListener(this)
        findViewById<TextView>(R.id.selectVehUseProperty).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRegisterTime).setOnClickListener(this)
        findViewById<TextView>(R.id.selectVehUserType).setOnClickListener(this)
        findViewById<TextView>(R.id.tvResubmit).setOnClickListener(this)
    }


    /**
     * Colours only the first character red with a span covering 0..1. For example, in a label
     * "ABC" only "A" turns red. The label must have at least one character, because setSpan throws
     * IndexOutOfBoundsException when the end passes the text length.
     */
    private fun getSpannableStringBuilder(s: String): SpannableStringBuilder {
        val b = SpannableStringBuilder(s)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.red))
        b.setSpan(colorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return b
    }

    /**
     * 提交修改：表单校验通过后显示加载，以申请号、邀请码和车辆信息提交；
     * 成功则关闭页面，失败提示返回的信息。
     */
    private fun confirmSubmit(){
        // canNext both copies the form into truckInfo and validates it, so the request below
        // always carries the current form contents.
        if (!canNext()) {
            return
        } else {
            showLoading()
            // truckInfo is sent as is, including any local image paths that takeSuccess stored in
            // the three image fields.
            applyHttp = ApiClient().resubmitTruckInfo(
                applyNo,
                inviteCode,
                truckInfo
            )
            applyHttp?.enqueue(object : Callback<Check> {
                override fun onFailure(call: Call<Check>, t: Throwable) {
                    dismissLoading()
                    Toast.makeText(this@ReSubmitUserInfoActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<Check>, response: Response<Check>) {
                    dismissLoading()
                    // A response with no body, such as a non-2xx reply, only hides the loading
                    // indicator and shows no message.
                    response.body()?.let { check ->
                        if (check.success) {
                            // On success the activity closes without setting a result.
                            finish()
                        } else {
                            Toast.makeText(this@ReSubmitUserInfoActivity, check.msg.toString(),Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            })
        }
    }

    /**
     * 车龄校验：
     *  - 注册时间须为 8 位 yyyyMMdd
     *  - 注册日期不能晚于今天
     *  - 今天不能晚于注册日期加 invalidScope 年
     *
     * @param invalidScope 允许的最大车龄（年）
     * @return 是否通过；不通过时已提示
     */
    private fun registerStr(selectTimes: String, invalidScope: Int): Boolean {
        // Exactly 8 characters are required, so a recognised date in another layout, such as one
        // with separators, fails here with the format message.
        if (selectTimes.length != 8) {
            Toast.makeText(this, "注册时间格式有误，请重新选择", Toast.LENGTH_LONG).show()
            return false
        }
        try {
            // The limit date is built by adding invalidScope to the year digits. For example
            // "20200315" with 4 becomes "20240315".
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
            val date = simpleDateFormat.parse(selectTimes)
            //最大年限日期
            val date1 =
                simpleDateFormat.parse((selectTimes.substring(0, 4).toInt() + invalidScope).toString() + selectTimes.substring(4, 8))!!

            //今日
            val day = Calendar.getInstance().time
            // Today is formatted and parsed back so that it becomes midnight, which makes the
            // comparisons work on whole days.
            val c1 = simpleDateFormat.parse(simpleDateFormat.format(day))!!
            // With registration 20200315 and scope 4, a current date of 20240315 passes because it
            // is not after the limit, 20240316 fails as too old, and a registration date after
            // today fails as invalid.
            return if (c1.before(date)) {
                Toast.makeText(this, "您的注册时间不合法!", Toast.LENGTH_LONG).show()
                false
            } else if (c1.after(date1)) {
                Toast.makeText(this, "您的车龄暂不符合申请条件!", Toast.LENGTH_LONG).show()
                false
            } else {
                true
            }
        } catch (e: Exception) {
            // A parse failure, or year digits that are not a number, end up here with the same
            // message as a wrong length.
            Toast.makeText(this, "注册时间格式有误，请重新选择", Toast.LENGTH_LONG).show()
            return false
        }
    }

    /**
     * Only year, month and day columns are enabled, and the chosen date is formatted as yyyyMMdd,
     * which matches what registerStr expects.
     */
    private fun selectTimePick() {
        // 时间选择器：选中后回填注册时间并校验车龄
        timePickerView =
            TimePickerBuilder(this) { date, v ->
                val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
                // The view is updated before the age check. The check's result is ignored here and
                // only produces a toast, and submission runs it again in registerDateOk.
                findViewById<TextView>(R.id.tvRegisterTime).text = simpleDateFormat.format(date)
                registerStr(simpleDateFormat.format(date), 4)
            }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("", "", "", "", "", "")
                .isCyclic(false)
                .setDividerColor(-12303292)
                .setContentTextSize(21)
                .setTextColorCenter(ContextCompat.getColor(this, R.color.white))
                .setDecorView(null as ViewGroup?)
                .build()
    }

    /**
     * Curb weight, tow mass and the three body dimensions accept decimals. Total mass, seats and
     * truck weight keep their layout input types and must pass canNext's toInt checks.
     */
    private fun setInputType() {
        findViewById<EditText>(R.id.etCurbWeight)
            .inputType = (InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
        findViewById<EditText>(R.id.etQuasiTotalTraMass)
            .inputType = (InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
        findViewById<EditText>(R.id.sizeLong)
            .inputType = (InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
        findViewById<EditText>(R.id.sizeWidth)
            .inputType = (InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
        findViewById<EditText>(R.id.sizeHeight)
            .inputType = (InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)

    }

    /**
     * 将各必填项标签文字的首字符标为红色。
     */
    private fun setTvRedColor() {
        // Each label must already have non-empty text from the layout, because
        // getSpannableStringBuilder colours the character at index 0.
        findViewById<TextView>(R.id.tvInviteCode).text = getSpannableStringBuilder(findViewById<TextView>(R.id.tvInviteCode).text.toString())
        findViewById<TextView>(R.id.owner).text = getSpannableStringBuilder(findViewById<TextView>(R.id.owner).text.toString())
        findViewById<TextView>(R.id.vehicleType).text = getSpannableStringBuilder(findViewById<TextView>(R.id.vehicleType).text.toString())
        findViewById<TextView>(R.id.brandModel).text = getSpannableStringBuilder(findViewById<TextView>(R.id.brandModel).text.toString())
        findViewById<TextView>(R.id.vehUseProperty).text = getSpannableStringBuilder(findViewById<TextView>(R.id.vehUseProperty).text.toString())
        findViewById<TextView>(R.id.tvVin).text = getSpannableStringBuilder(findViewById<TextView>(R.id.tvVin).text.toString())
        findViewById<TextView>(R.id.vehicleEngineNo).text =  getSpannableStringBuilder(findViewById<TextView>(R.id.vehicleEngineNo).text.toString())
        findViewById<TextView>(R.id.tvSizeLong).text = getSpannableStringBuilder(findViewById<TextView>(R.id.tvSizeLong).text.toString())
        findViewById<TextView>(R.id.registerTime).text = getSpannableStringBuilder(findViewById<TextView>(R.id.registerTime).text.toString())
        findViewById<TextView>(R.id.tvAuthorizedPers).text = getSpannableStringBuilder(findViewById<TextView>(R.id.tvAuthorizedPers).text.toString())
        findViewById<TextView>(R.id.tvTotalQual).text = getSpannableStringBuilder(findViewById<TextView>(R.id.tvTotalQual).text.toString())
        findViewById<TextView>(R.id.tvAxle).text = getSpannableStringBuilder(findViewById<TextView>(R.id.tvAxle).text.toString())
        findViewById<TextView>(R.id.tvCurbWeight).text = getSpannableStringBuilder(findViewById<TextView>(R.id.tvCurbWeight).text.toString())
        findViewById<TextView>(R.id.tvQuasiTotalTraMass).text = getSpannableStringBuilder(findViewById<TextView>(R.id.tvQuasiTotalTraMass).text.toString())
        findViewById<TextView>(R.id.tvTruckWei).text = getSpannableStringBuilder(findViewById<TextView>(R.id.tvTruckWei).text.toString())
        findViewById<TextView>(R.id.tvVehUserType).text = getSpannableStringBuilder(findViewById<TextView>(R.id.tvVehUserType).text.toString())

    }



    /**
     * 显示用户类型说明弹窗，提供"不再提醒"与"知道了"两个按钮。
     */
    private fun showVehicleTipsDialog() {
        // The tips layout is inflated with no parent, and the dialog sets its own window size.
        val v = LayoutInflater.from(this@ReSubmitUserInfoActivity)
            .inflate(R.layout.vehicle_user_type_tips, null)
        val mTvNotRemind = v.findViewById<TextView>(R.id.tv_not_remind)
        val mTvKnow = v.findViewById<TextView>(R.id.tv_know)
        // The window is centred, wraps its content and dims what lies behind it by half.
        val dialog = Dialog(this, R.style.dialog_etc)
        val w = dialog.window!!
        w.setGravity(Gravity.CENTER)
        val lp = w.attributes
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.dimAmount = 0.5f
        w.attributes = lp
        dialog.setContentView(v)
        // Touching outside does not close the dialog, so the user has to press one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false)
        //不提醒
        mTvNotRemind.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The stored key is "etc_not_remind" followed by the user id, the same key onClick
                // reads. With an empty user id nothing is stored and the dialog will appear again
                // next time.
                val s = UserPrefs().userId
                val preferences =
                    PrefsHelper.getDefaultPreferences()
                if (s != null && s.isNotEmpty()) {
                    preferences.edit().putBoolean("etc_not_remind$s", true)
                        .apply()
                }
                // Neither button opens the user-type picker. After dismissing, the user taps the
                // field again, and only the "do not remind" path skips the dialog next time.
                dialog.dismiss()
            }

        })
        //知道了
        mTvKnow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })
        dialog.show()
    }

    /**
     * 渠道邀请码校验：
     *  - 为空：弹框提示，可填入默认值 dy929，或滚动到顶部去填写
     *  - 不为空：查询邀请码，查询失败或邀请码存在时进入 confirmSubmit，不存在时提示
     */
    private fun checkInvitationCode(s: String) {
        // With an empty code, neither dialog button submits. Both scroll the form to the top, and
        // one also fills in dy929, so the user has to press submit again.
        if (TextUtils.isEmpty(s)) {
            AlertDialog.Builder(this)
                .setMessage("请填写渠道邀请码，如没有邀请码，将默认为dy929")
                .setPositiveButton("填写默认值") { _, _ ->
                    findViewById<EditText>(R.id.etInviteCode).setText("dy929")
                    findViewById<NestedScrollView>(R.id.netScroView).scrollTo(0, 0)
                }
                .setNegativeButton("去填写") { _, _ ->
                    findViewById<NestedScrollView>(R.id.netScroView).scrollTo(0, 0)
                }
                .show()
        } else {

            // The lookup runs with the trimmed-free view text passed in from registerDateOk.
            ApiClient().checkInvitationCode(s).enqueue(object : Callback<StatusBean> {
                override fun onFailure(call: Call<StatusBean>, t: Throwable) {
                    // A network failure does not block submission. The form goes straight to
                    // confirmSubmit.
                    confirmSubmit()
                }

                override fun onResponse(
                    call: Call<StatusBean>,
                    response: Response<StatusBean>
                ) {
                    // Only an explicit number of 0 stops submission. A null body gives null, which
                    // is not equal to 0, so it also proceeds to confirmSubmit.
                    if (response.body()?.number != 0) {
                        confirmSubmit()
                    } else {
                        Toast.makeText(
                                this@ReSubmitUserInfoActivity,
                                "邀请码不存在",
                                Toast.LENGTH_SHORT
                            ).show()
                    }
                }

            })
        }
    }

    /**
     * 点击事件：
     *  - 车牌颜色 / 车型 / 使用性质 / 用户类型：打开对应选择器
     *    （用户类型：已登录且未设置"不再提醒"时先显示说明弹窗）
     *  - 注册时间：打开时间选择器
     *  - 提交：进入 registerDateOk()
     */
    override fun onClick(v: View?) {
        // The second argument to selectPicker picks which view and field are written: 0 colour, 1
        // vehicle type, 2 use character, 3 user type.
        when (v?.id) {
            R.id.selectBusColor -> selectPicker(vehicleColorList, 0)
            R.id.selectCarType -> selectPicker(vehicleTypeList, 1)
            R.id.selectVehUseProperty -> selectPicker(useCharacterList, 2)
            R.id.tvRegisterTime -> timePickerView?.show()
            R.id.selectVehUserType -> {
                // For a logged-in user who has not chosen "do not remind", the tips dialog
                // replaces the picker on this tap.
                if (UserPrefs().userId.isNotEmpty()
                    && !PrefsHelper.getDefaultPreferences()
                        .getBoolean("etc_not_remind${UserPrefs().userId}", false)
                ) {
                    showVehicleTipsDialog()
                } else {
                    selectPicker(userTypeList, 3)
                }
            }
            // Submitting starts with the plate and age checks, and form validation only happens
            // later inside confirmSubmit.
            R.id.tvResubmit -> registerDateOk()
            else -> {
            }
        }
    }

    /**
     * Shows the list in PickerDialog, and on selection writes the name to the view and the code to
     * truckInfo.
     */
    private fun selectPicker(list: ArrayList<PickerBean>, index: Int) {
        PickerDialog()
            .show(this, list, false) { selected, _, _, _ ->
                if (selected < list.size) {
                    when (index) {
                        0 -> {
                            findViewById<TextView>(R.id.selectBusColor).text =
                                list[selected].name
                            // The view shows the name while truckInfo keeps the code, which is
                            // what canNext checks and the request sends.
                            truckInfo?.vehicleColor = list[selected].id
                        }
                        1 -> {
                            findViewById<TextView>(R.id.selectCarType).text =
                                list[selected].name
                            truckInfo?.vehicleType = list[selected].id
                        }
                        2 -> {
                            findViewById<TextView>(R.id.selectVehUseProperty).text =
                                list[selected].name
                            truckInfo?.useCharacter = list[selected].id
                        }
                        3 -> {
                            findViewById<TextView>(R.id.selectVehUserType).text =
                                list[selected].name
                            truckInfo?.userType = list[selected].id
                        }
                    }

                }
                if (list == vehicleTypeList) {

                } else if (list == vehicleColorList) {

                }
            }
    }

    /**
     * Sends the main-page photo for recognition and copies six license fields, plus the plate,
     * into truckInfo and the form.
     */
    private fun scanVehicleLicense(filePath: String) {
        showLoadingDialog(false)
        vehicleLicenseInfoHttp =
            ApiClient().recognizeVehicleLicense(File(filePath))
        vehicleLicenseInfoHttp?.enqueue(object : Callback<Map<String, Any>> {
            override fun onFailure(call: Call<Map<String, Any>>, t: Throwable) {
                dismissLoading()
            }

            override fun onResponse(
                call: Call<Map<String, Any>>,
                response: Response<Map<String, Any>>
            ) {
                dismissLoading()
                try {
                    // The expected body shape is success as a Boolean, identify as a map, and
                    // words_result as a map whose entries each hold a "words" string. A null body
                    // or any other shape throws and is caught below.
                    val m = response.body()!!
                    if (m.containsKey("success")) {
                        if (m["success"] as Boolean) {
                            val i = m["identify"] as Map<String, Any>
                            if (i.containsKey("words_result")) {
                                val r = i["words_result"] as Map<String, Any>
                                // Fields are assigned one by one. If an entry such as "车辆类型" is
                                // missing, its cast throws, earlier fields stay changed in
                                // truckInfo, and none of the views below are updated.
                                truckInfo?.let { truckInfo ->
                                    truckInfo.ownerName = (r["所有人"] as Map<String, String>)["words"]
                                    truckInfo.certifiVehType =
                                        (r["车辆类型"] as Map<String, String>)["words"]
                                    truckInfo.model =
                                        (r["品牌型号"] as Map<String, String>)["words"]
                                    truckInfo.vehiclelicNo =
                                        (r["车辆识别代号"] as Map<String, String>)["words"]
                                    truckInfo.vehicleEngineNo =
                                        (r["发动机号码"] as Map<String, String>)["words"]
                                    truckInfo.registerDate =
                                        (r["注册日期"] as Map<String, String>)["words"]

                                    // Views are refreshed only after all six values parse, so a
                                    // partial result never reaches the form.
                                    findViewById<EditText>(R.id.etOwner)
                                        .setText(truckInfo.ownerName)
                                    findViewById<EditText>(R.id.etVehicleType)
                                        .setText(truckInfo.certifiVehType)
                                    findViewById<EditText>(R.id.etBrandModel)
                                        .setText(truckInfo.model)
                                    findViewById<EditText>(R.id.etVin)
                                        .setText(truckInfo.vehiclelicNo)
                                    findViewById<EditText>(R.id.etEngineNo)
                                        .setText(truckInfo.vehicleEngineNo)
                                    findViewById<TextView>(R.id.tvRegisterTime)
                                        .setText(truckInfo.registerDate)
                                    // The recognised plate is stored last and is only compared in
                                    // registerDateOk. It is not written to the disabled plate
                                    // field.
                                    newVehiclePlate =
                                        (r["号牌号码"] as Map<String, String>)["words"]
                                }
                            }
                        }
                    }
                } catch (err: java.lang.Exception) {
                    // Recognition errors are only logged, and the user sees no message while the
                    // form keeps its previous values.
                    Logger.logException(err)
                } finally {
                    // Runs for every response, successful or not, and logs truckInfo as it stands
                    // after this parse.
                    AppExitHelper.log(
                        "识别结果 = ", truckInfo
                    )
                }

            }

        })
    }

    /**
     * Sends the back-page photo for recognition and copies seats, masses, file number and body
     * dimensions into truckInfo and the form.
     */
    private fun scanVehicleLicenseBack(filePath: String) {
        showLoadingDialog(false)
        vehicleLicenseBackInfoHttp =
            ApiClient().recognizeVehicleLicenseBack(File(filePath))
        vehicleLicenseBackInfoHttp?.enqueue(object : Callback<Map<String, Any>> {
            override fun onResponse(
                call: Call<Map<String, Any>>,
                response: Response<Map<String, Any>>
            ) {
                dismissLoading()
                try {
                    // A null body throws here and is handled by the catch at the end, like any
                    // shape mismatch below.
                    val m = response.body()!!
                    if (m.containsKey("success")) {
                        if (m["success"] as Boolean) {
                            val i = m["identify"] as Map<String, Any>
                            if (i.containsKey("words_result")) {
                                val r = i["words_result"] as Map<String, Any>
                                // Seats and the four mass values pass through StringUnitUtil
                                // before being stored, and canNext later needs seats, total mass
                                // and truck weight to parse as Int.
                                truckInfo?.let { truckInfo ->
                                    truckInfo.seats =
                                        StringUnitUtil().stripPersonSuffix(
                                            (r["核定载人数"] as Map<String, String>)["words"]
                                        )
                                    truckInfo.totalMass =
                                        StringUnitUtil().stripKgSuffix(
                                            (r["总质量"] as Map<String, String>)["words"]
                                        )
                                    truckInfo.maintenanceMass =
                                        StringUnitUtil().stripKgSuffix(
                                            (r["整备质量"] as Map<String, String>)["words"]
                                        )
                                    truckInfo.permittedTowWeigh =
                                        StringUnitUtil().stripKgSuffix(
                                            (r["准牵引总质量"] as Map<String, String>)["words"]
                                        )
                                    truckInfo.truck =
                                        StringUnitUtil().stripKgSuffix(
                                            (r["核定载质量"] as Map<String, String>)["words"]
                                        )
                                    // The file number is stored as returned, with no unit
                                    // handling.
                                    truckInfo.fileNum =
                                        (r["档案编号"] as Map<String, String>)["words"]

                                    // 外廓尺寸形如 "长X宽X高mm"
                                    val spilt =
                                        (r["外廓尺寸"] as Map<String, String>)["words"]
                                    // A missing "words" value makes the !! throw, which skips
                                    // every view update below, although the mass fields already
                                    // assigned stay changed in truckInfo.
                                    if (spilt?.endsWith("mm")!!
                                            && spilt.contains("X")
                                    ) {
                                        // Strips the trailing "mm" and splits on uppercase X. For
                                        // example "4500X1800X2000mm" gives "4500", "1800" and
                                        // "2000".
                                        val list =
                                            spilt.substring(0, spilt.length - 2).split("X")
                                        // Anything other than exactly three parts leaves the
                                        // previous dimensions in place.
                                        if (list.size == 3) {
                                            truckInfo.vehLength = list[0]
                                            truckInfo.vehWidth = list[1]
                                            truckInfo.vehHeight = list[2]
                                            findViewById<EditText>(R.id.sizeLong).setText(truckInfo.vehLength)
                                            findViewById<EditText>(R.id.sizeWidth).setText(truckInfo.vehWidth)
                                            findViewById<EditText>(R.id.sizeHeight).setText(truckInfo.vehHeight)
                                        }
                                    }

                                    // These fields are updated even when the dimension text did
                                    // not match the expected format.
                                    findViewById<EditText>(R.id.etAuthorizedPers).setText(truckInfo.seats)
                                    findViewById<EditText>(R.id.etTotalQual).setText(truckInfo.totalMass)
                                    findViewById<EditText>(R.id.etCurbWeight).setText(truckInfo.maintenanceMass)
                                    findViewById<EditText>(R.id.etQuasiTotalTraMass).setText(truckInfo.permittedTowWeigh)
                                    findViewById<EditText>(R.id.etTruckWei).setText(truckInfo.truck)
                                    findViewById<EditText>(R.id.etFileNo).setText(truckInfo.fileNum)
                                }
                            }
                        }
                    }
                } catch (err: java.lang.Exception) {
                    Logger.logException(err)
                }

            }

            // On failure only the loading indicator is hidden, and the form keeps its current
            // values.
            override fun onFailure(call: Call<Map<String, Any>>, t: Throwable) {
                dismissLoading()
            }

        })
    }

    /**
     * 行驶证识别出的车牌号。提交时在 {@link #registerDateOk()} 中与原车牌号比对，
     * 不一致则提示重新提交。
     */
    private var newVehiclePlate: String? = ""
}
