/*
 * Collects the vehicle details of a card-opening flow as a list of CarModel rows in a CarAdapter,
 * where each row's position fixes its meaning (4 plate, 5 plate colour, 6 vehicle type, 15
 * register date, and so on). Photos chosen through the inherited photo flow arrive in takeSuccess,
 * which stores their paths in certificationInfo and sends both driving-licence sides to
 * recognition calls whose results fill certificationInfo and the rows. The next button runs a
 * chain: registerDateOk, then checkInvitationCode, then nextStep. nextStep uses canNext to copy
 * the rows into certificationInfo and validate them, and then setQueryMethod submits the plate,
 * colour code and type code. On success the screen opens InfoCertificationNewActivity with
 * certificationInfo. Picker rows go through onItemClick, which records clickPosition; the
 * selectPicker callback reads it later.
 */
package com.sc.clgg.activity.etc.opencard

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.sc.clgg.R
import com.sc.clgg.activity.NewTakePhotoActivity
import com.sc.clgg.adapter.CarAdapter
import com.sc.clgg.bean.BaseBean
import com.sc.clgg.bean.CarModel
import com.sc.clgg.bean.CertificationInfoBean
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.PickerBean
import com.sc.clgg.bean.StatusBean
import com.sc.clgg.widget.CertificationProgressView
import com.xiaoxiaoying.recyclerarrayadapter.listener.OnItemClickListener
import app.dialog2.PickerDialog
import app.login.ClickUtils
import app.login.StatusBarHelper
import app.login.StringUnitUtil
import app.login.UserPrefs
import app.login.log
import app.net.ApiClient
import app.util.Logger
import app.util.PrefsHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Serves as the photo-taking screen and as the click listener for ordinary rows. Clicks on the
 * three image slots go to the separate itemClickListener.
 */
class UserInfoActivity : NewTakePhotoActivity(), OnItemClickListener<CarModel> {

    /**
     * Slot index (0 front, 1 back, 2 truck head) in row 3's imgArray. It is set before choosePhoto
     * and read by takeSuccess to decide where the returned image belongs.
     */
    private var choosingPosition = 0

    /**
     * Adapter position of the last clicked picker row. The selectPicker callback writes the chosen
     * name into this row, so it must be set before any picker opens.
     */
    private var clickPosition = 0
    /**
     * Read from the "info" intent extra in onCreate. Every later step writes into it with safe
     * calls, and canNext asserts its fields non-null.
     */
    private var certificationInfo: CertificationInfoBean? = null
    /**
     * Passed to CarAdapter for the photo row. The clicked image model is looked up by indexOf in
     * row 3's imgArray, so the result is its slot number, and that slot then drives takeSuccess.
     */
    private val itemClickListener = object : OnItemClickListener<CarModel> {
        override fun onItemClick(model: CarModel?, view: View) {
            val carModels = adapter?.getItem(3)?.imgArray
            if (model != null && carModels != null) {
                choosingPosition = carModels.indexOf(model)
                choosePhoto(takePhoto)
            }
        }
    }

    /**
     * Holds all form rows. Every position-based lookup in this class depends on the row order
     * built in init.
     */
    private var adapter: CarAdapter? = null
    /**
     * Built once by selectTimePick during init and shown by onItemClick for row 15.
     */
    private var mTimePickView: TimePickerView? = null

    /**
     * Recognition calls for the front and back licence images, started from takeSuccess.
     */
    private var vehicleLicenseInfoHttp: Call<Map<String, Any>>? = null
    private var vehicleLicenseBackInfoHttp: Call<Map<String, Any>>? = null
    /**
     * Plate-existence call started by checkUserExist.
     */
    private var CheckPlateExitHttp: Call<Check>? = null

    /**
     * Copies each row's value into certificationInfo by position, then checks the required fields
     * in a fixed order. The first failure shows its toast and returns false. Rows 0, 2, 3, 7 and
     * 23 are not copied. Row 14 supplies three dimension values at once.
     */
    private fun canNext(): Boolean {
        resources.getStringArray(R.array.car_info_title)
        adapter?.data?.forEachIndexed { index, carModel ->

            Log.i("888", "index = $index   $carModel")
            when (index) {
                1 -> certificationInfo?.invitationCode = carModel.value // 渠道邀请码
                4 -> {
                    certificationInfo?.vehiclePlate = carModel.value.filter { !it.isWhitespace() } // 车牌号码
                    // The whitespace-free plate is also written back to row 4 and redrawn, so the
                    // field shows exactly what is stored. For example, "A 123" becomes "A123" in
                    // both places.
                    if (adapter?.getItem(4)?.value!!.contains(" ")) {
                        adapter?.getItem(4)?.value =
                            adapter?.getItem(4)?.value!!.filter { !it.isWhitespace() }
                        adapter?.notifyItemChanged(4)
                    }
                }
                5 -> certificationInfo?.vehicleColo = carModel.value // 车牌颜色
                6 -> certificationInfo?.vehicleType = carModel.value // 车辆类型
                8 -> certificationInfo?.ownerName = carModel.value // 所有人
                9 -> certificationInfo?.certifiVehType = carModel.value // 行驶证车辆类型
                10 -> certificationInfo?.model = carModel.value // 行驶证品牌型号
                11 -> certificationInfo?.useCharacter = carModel.value // 车辆使用性质
                12 -> certificationInfo?.vehiclelicNo = carModel.value // 车辆识别代号
                13 -> certificationInfo?.vehicleEngineNo = carModel.value // 车辆发动机号
                14 -> {
                    certificationInfo?.vehLength = carModel.valueLong //车身长度
                    certificationInfo?.vehWidth = carModel.valueWidth//车身宽度
                    certificationInfo?.vehHeight = carModel.valueHeight//车身高度
                }
                15 -> certificationInfo?.registerDate = carModel.value // 注册日期
                16 -> certificationInfo?.seats = carModel.value // 核定载人数
                17 -> certificationInfo?.totalMass = carModel.value // 总质量
                18 -> certificationInfo?.axleCount = carModel.value // 车轴数
                19 -> certificationInfo?.maintenanceMass = carModel.value // 整备质量
                20 -> certificationInfo?.permittedTowWeigh = carModel.value // 准牵引总质量
                21 -> certificationInfo?.truck = carModel.value // 核定载重量
                22 -> certificationInfo?.userType = carModel.value // 用户类型
                24 -> certificationInfo?.fileNum = carModel.value // 档案编号
                25 -> certificationInfo?.licWheelF = carModel.value // 轮胎数
                26 -> certificationInfo?.axisType = carModel.value // 轴的类型

            }
        }
        // The three photo paths are checked before any text field, so a missing image is reported
        // first.
        val carModels = certificationInfo?.vehicleMainImage
        if (carModels!!.isBlank()) {
            Toast.makeText(this, "请上传行驶证正面图片", Toast.LENGTH_SHORT).show()
            return false
        }
        val carBack = certificationInfo?.vehicleBackImage
        if (carBack!!.isBlank()) {
            Toast.makeText(this, "请上传行驶证反面图片", Toast.LENGTH_SHORT).show()
            return false
        }
        val truckHead = certificationInfo?.truckHeadImage
        if (truckHead!!.isBlank()) {
            Toast.makeText(this, "请上传车头照片图片", Toast.LENGTH_SHORT).show()
            return false
        }
        val vehiclePlate = certificationInfo?.vehiclePlate
        if (vehiclePlate!!.isBlank()) {
            Toast.makeText(this, "请输入车牌号码", Toast.LENGTH_SHORT).show()
            return false
        }
        val vehicleColor = certificationInfo?.vehicleColo
        if (vehicleColor!!.isBlank()) {
            Toast.makeText(this, "请选择车牌颜色", Toast.LENGTH_SHORT).show()
            return false
        }
        val vehicleType = certificationInfo?.vehicleType
        if (vehicleType!!.isBlank()) {
            Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT).show()
            return false
        }
        val owner = certificationInfo?.ownerName
        if (owner!!.isBlank()) {
            Toast.makeText(this, "请输入所有人（行驶证）", Toast.LENGTH_SHORT).show()
            return false
        }
        val certifiVehType = certificationInfo?.certifiVehType
        if (certifiVehType!!.isBlank()) {
            Toast.makeText(this, "请输入行驶证车辆类型", Toast.LENGTH_SHORT).show()
            return false
        }
        val model = certificationInfo?.model
        if (model!!.isBlank()) {
            Toast.makeText(this, "请输入行驶证品牌型号", Toast.LENGTH_SHORT).show()
            return false
        }
        val useCharacter = certificationInfo?.useCharacter
        if (useCharacter!!.isBlank()) {
            Toast.makeText(this, "请选择车辆使用性质", Toast.LENGTH_SHORT).show()
            return false
        }
        val carNo = certificationInfo?.vehiclelicNo
        if (carNo!!.isBlank()) {
            Toast.makeText(this, "请输入车辆识别代码", Toast.LENGTH_SHORT).show()
            return false
        }
        val carEngineNo = certificationInfo?.vehicleEngineNo
        if (carEngineNo!!.isBlank()) {
            Toast.makeText(this, "请输入车辆发动机号", Toast.LENGTH_SHORT).show()
            return false
        }
        val length = certificationInfo?.vehLength
        if (length!!.isBlank()) {
            Toast.makeText(this, "请输入车身长度", Toast.LENGTH_SHORT).show()
            return false
        }
        val width = certificationInfo?.vehWidth
        if (width!!.isBlank()) {
            Toast.makeText(this, "请输入车身宽度", Toast.LENGTH_SHORT).show()
            return false
        }
        val height = certificationInfo?.vehHeight
        if (height!!.isBlank()) {
            Toast.makeText(this, "请输入车身高度", Toast.LENGTH_SHORT).show()
            return false
        }
        val registerTime = certificationInfo?.registerDate
        if (registerTime!!.isBlank()) {
            Toast.makeText(this, "请输入注册时间", Toast.LENGTH_SHORT).show()
            return false
        }
        val seats = certificationInfo?.seats
        if (seats!!.isBlank()) {
            Toast.makeText(this, "输入核定载人数,请填写数字", Toast.LENGTH_SHORT).show()
            return false
        }
        // toInt throws for values like "5.5", for text, or for values beyond the Int range. The
        // catch turns any of these into a toast and a false result.
        try {
            certificationInfo?.seats?.toInt()
        } catch (exception: Exception) {
            Toast.makeText(this, "输入核定载人数,请写数字", Toast.LENGTH_SHORT).show()
            return false
        }
        val totalMass = certificationInfo?.totalMass
        // The length test runs before the integer test, and an empty value has length 0. So "999"
        // and "" are rejected, while "1000" goes on to toInt.
        if (totalMass?.length!! < 4) {
            Toast.makeText(this, "总质量请按实际填写，至少4位数", Toast.LENGTH_SHORT).show()
            return false
        }
        try {
            certificationInfo?.totalMass?.toInt()
        } catch (exception: Exception) {
            Toast.makeText(this, "总质量请按实际填写，至少4位数", Toast.LENGTH_SHORT).show()
            return false
        }
        val axles = certificationInfo?.axleCount
        if (axles!!.isBlank()) {
            Toast.makeText(this, "请输入车轴数", Toast.LENGTH_SHORT).show()
            return false
        }
        try {
            certificationInfo?.axleCount?.toInt()
        } catch (exception: Exception) {
            Toast.makeText(this, "车轴数请按实际填写整数", Toast.LENGTH_SHORT).show()
            return false
        }

        val maintenanceMass = certificationInfo?.maintenanceMass
        if (maintenanceMass!!.isBlank()) {
            Toast.makeText(this, "请输入整备质量", Toast.LENGTH_SHORT).show()
            return false
        }
        try {
            certificationInfo?.maintenanceMass?.toInt()
        } catch (exception: Exception) {
            Toast.makeText(this, "整备质量请按实际填写整数", Toast.LENGTH_SHORT).show()
            return false
        }
        val permittedTowWeigh = certificationInfo?.permittedTowWeigh
        if (permittedTowWeigh!!.isBlank()) {
            Toast.makeText(this, "请输入准牵引质量", Toast.LENGTH_SHORT).show()
            return false
        }
        try {
            certificationInfo?.permittedTowWeigh?.toInt()
        } catch (exception: Exception) {
            Toast.makeText(this, "准牵引质量请按实际填写整数", Toast.LENGTH_SHORT).show()
            return false
        }
        // A blank value fails even when the load is zero, so the literal "0" must be entered or
        // recognised.
        val truck = certificationInfo?.truck
        if (truck!!.isBlank()) {
            Toast.makeText(this, "核定载重必须填写数字，默认为0", Toast.LENGTH_SHORT).show()
            return false
        }
        try {
            certificationInfo?.truck?.toInt()
        } catch (exception: Exception) {
            Toast.makeText(this, "核定载重请按实际填写整数", Toast.LENGTH_SHORT).show()
            return false
        }
        val userType = certificationInfo?.userType
        if (userType!!.isBlank()) {
            Toast.makeText(this, "请选择用户类型", Toast.LENGTH_SHORT).show()
            return false
        }

        // All checks passed. The invitation code, file number, wheel count and axis type are
        // copied above but never validated.
        return true
    }

    /**
     * Reached only from the checkInvitationCode callbacks. Submission starts only after canNext
     * has filled and checked certificationInfo.
     */
    private fun nextStep() {
        if (!canNext()) {
            return
        }
        println(certificationInfo.toString())
        setQueryMethod()

    }

    /**
     * 选择时间控件
     */
    private fun selectTimePick() {
        // Year, month and day columns are shown and the three time columns are hidden. A picked
        // date is stored as yyyyMMdd in row 15 and checked with a four-year limit. The check's
        // result only produces a toast here, so the date stays in the row either way, and the next
        // button repeats the check.
        mTimePickView = TimePickerBuilder(this) { date, _ ->
            val sdFormat = SimpleDateFormat("yyyyMMdd")
            adapter?.getItem(15)?.value = sdFormat.format(date)
            adapter?.notifyItemChanged(15)
            registerDateOk(sdFormat.format(date), 4)
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .isCyclic(false)
            .setDividerColor(Color.DKGRAY)
            .setContentTextSize(21)
            .setTextColorCenter(ContextCompat.getColor(this, R.color.white))
            .setDecorView(null)
            .build()

    }

    /**
     * @param registerStr 注册时间
     * @param limit       注册时间和可申办的车辆时间间隔
     * 判断当前时间在注册时间和注册末尾时间内 为注册时间合理请求可申办
     */
    private fun registerDateOk(registerStr: String, limit: Int): Boolean {
        // Anything other than 8 characters is rejected before parsing; for example, an empty row
        // value lands here.
        if (registerStr.length != 8) {
            Toast.makeText(this, "注册时间格式有误，请重新选择", Toast.LENGTH_LONG).show()
            return false
        }
        // The end date keeps the month and day and adds limit to the year: with limit 4, a
        // register year Y gives an end on the same day in year Y+4. Today is formatted and parsed
        // back so the time of day is dropped. Both boundary days therefore pass, because only
        // strictly before begin or strictly after end fails.
        try {
            val format = SimpleDateFormat("yyyyMMdd")
            //注册日期
            val begin = format.parse(registerStr)
            //可申办车辆末尾日期
            val end = format.parse(
                (registerStr.substring(0, 4).toInt() + limit).toString()
                        + registerStr.substring(4, 8)
            )!!
            //当前日期
            val midDateStr = format.format(Calendar.getInstance().time)
            val midDate = format.parse(midDateStr)!!

            if (midDate.before(begin)) {
                Toast.makeText(this, "您的注册时间不合法!", Toast.LENGTH_LONG)
                    .show()
                return false
            } else if (midDate.after(end)) {
                //注册时长大于限制时长
                Toast.makeText(this, "您的车龄暂不符合申请条件!", Toast.LENGTH_LONG)
                    .show()
                return false
            }
            return true
        } catch (exception: Exception) {
            // Non-numeric year digits (toInt) and unparsable strings both end here with the format
            // toast.
            Toast.makeText(this, "注册时间格式有误，请重新选择", Toast.LENGTH_LONG).show()
        }
        return false
    }


    /**
     * Sets numeric input on the EditText of rows 16 to 21 on every global layout pass.
     * findViewByPosition gives null for rows not currently laid out, so the safe calls skip them.
     * Because the listener stays registered, rows scrolled in later get the setting on a later
     * pass.
     */
    private fun setEditControl() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(16)
                        ?.findViewById<EditText?>(R.id.etValue)?.inputType =
                        InputType.TYPE_CLASS_NUMBER
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(18)
                        ?.findViewById<EditText?>(R.id.etValue)?.inputType =
                        InputType.TYPE_CLASS_NUMBER
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(17)
                        ?.findViewById<EditText?>(R.id.etValue)?.inputType =
                        InputType.TYPE_CLASS_NUMBER
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(19)
                        ?.findViewById<EditText?>(R.id.etValue)?.inputType =
                        InputType.TYPE_CLASS_NUMBER
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(20)
                        ?.findViewById<EditText?>(R.id.etValue)?.inputType =
                        InputType.TYPE_CLASS_NUMBER
                    findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(21)
                        ?.findViewById<EditText?>(R.id.etValue)?.inputType =
                        InputType.TYPE_CLASS_NUMBER
                }
            })
    }


    /**
     * Returns early when ClickUtils.isFastClick(1000) reports a repeat tap. The display text of
     * rows 5 and 6 is turned into codes by getColorId and getVehicleTypeId, and an empty code
     * means the text is not in those tables.
     */
    private fun setQueryMethod() {
        if (ClickUtils.isFastClick(1000))
            return

        val plate = adapter?.getItem(4)
        if (TextUtils.isEmpty(plate?.value)) {
            Toast.makeText(this, "请填写完整车牌号", Toast.LENGTH_SHORT).show()
            return
        }
        val color = adapter?.getItem(5)
        val colorId = getColorId(color?.value)
        if (TextUtils.isEmpty(colorId)) {
            Toast.makeText(this, "请选择车牌颜色", Toast.LENGTH_SHORT).show()
            return
        }
        val vehicleType = adapter?.getItem(6)
        val vehicleTypeId = getVehicleTypeId(vehicleType?.value)
        if (TextUtils.isEmpty(vehicleTypeId)) {
            Toast.makeText(this, "请选择车辆类型", Toast.LENGTH_SHORT).show()
            return
        }

        // The call is kept in http so onDestroy can cancel it. A response without a body only
        // hides the loading indicator and shows nothing.
        showLoading(cancel = false)
        http = ApiClient().submitCarInfo(
            plate = adapter?.getItem(4)?.value,
            colorcode = colorId,
            vehicleType = vehicleTypeId
        )
        http?.enqueue(object : Callback<BaseBean> {
            override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                hideLoading()
                Toast.makeText(this@UserInfoActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onResponse(call: Call<BaseBean>, response: Response<BaseBean>) {
                hideLoading()
                val result = response.body()
                if (result != null) {
                    // certificationInfo was already filled by canNext, so the next screen receives
                    // the validated values.
                    if (result.success) {
                        //跳转到下一步
                        startActivity(
                            Intent(
                                this@UserInfoActivity,
                                InfoCertificationNewActivity::class.java
                            ).putExtra("info", certificationInfo)
                        )
                    } else {
                        Toast.makeText(this@UserInfoActivity, result.msg!!, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * With an empty code, the dialog offers the default code or a return to row 1. Neither button
     * continues, so the user must press next again. Otherwise the server decides: a network
     * failure, a missing body or any number other than 0 goes on to nextStep, and only number == 0
     * stops with the "code does not exist" toast.
     */
    private fun checkInvitationCode(invitationCode: String) {
        if (TextUtils.isEmpty(invitationCode)) {
            AlertDialog.Builder(this)
                .setMessage("请填写渠道邀请码，如没有邀请码，将默认为dy929")
                .setPositiveButton("填写默认值") { _, _ ->
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(1)
                    adapter?.getItem(1)?.value = "dy929"
                    adapter?.notifyItemChanged(1)
                }
                .setNegativeButton("去填写") { _, _ ->
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(1)
                }
                .show()
            return
        }
        ApiClient().checkInvitationCode(invitationCode)
            .enqueue(object : Callback<StatusBean> {
                override fun onFailure(call: Call<StatusBean>, t: Throwable) {
                    nextStep()
                }

                override fun onResponse(call: Call<StatusBean>, response: Response<StatusBean>) {
                    val result = response.body()
                    if (result?.number == null || result.number != 0) {
                        nextStep()
                    } else {
                        Toast.makeText(this@UserInfoActivity, "邀请码不存在", Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }

    /**
     * Checks the plate with two empty extra arguments. On success it opens the same next screen
     * with certificationInfo, as setQueryMethod does.
     */
    private fun checkUserExist(plateNum: String?) {
        showLoading(cancel = false)
        CheckPlateExitHttp = ApiClient().checkPlateExist(plateNum, "", "")
        CheckPlateExitHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                hideLoading()
                Toast.makeText(this@UserInfoActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                    .show()

            }

            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                hideLoading()
                val result = response.body()
                if (result != null) {
                    if (result.success) {
                        //跳转到下一步
                        startActivity(
                            Intent(
                                this@UserInfoActivity,
                                InfoCertificationNewActivity::class.java
                            ).putExtra("info", certificationInfo)
                        )
                    } else {
                        Toast.makeText(this@UserInfoActivity, result.msg!!, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }


    /**
     * Maps a plate-colour display name to its code, using the same pairs as vehicleColorList; for
     * example, "绿色" gives "11". Null or unknown text gives "", which setQueryMethod treats as no
     * colour chosen.
     */
    private fun getColorId(stringCol: String?): String {
        return when (stringCol) {
            "蓝色" -> "0"
            "黄色" -> "1"
            "黑色" -> "2"
            "白色" -> "3"
            "渐变绿色" -> "4"
            "黄绿双拼色" -> "5"
            "蓝白渐变色" -> "6"
            "绿色" -> "11"
            "红色" -> "12"
            else -> {
                ""
            }
        }
    }

    /**
     * Maps a vehicle-type display name to the code that is submitted; for example, "三型货车" gives
     * "13". Null or unknown text gives "", and setQueryMethod then asks the user to choose a type.
     */
    private fun getVehicleTypeId(vehicleTypeStr: String?): String {
        return when (vehicleTypeStr) {
            "一型客车" -> "1"
            "二型客车" -> "2"

            "三型客车" -> "3"
            "四型客车" -> "4"

            "一型货车" -> "11"
            "二型货车" -> "12"
            "三型货车" -> "13"
            "四型货车" -> "14"
            "五型货车" -> "15"
            "六型货车" -> "16"
            "一型专项作业车" -> "21"
            "二型专项作业车" -> "22"
            "三型专项作业车" -> "23"
            "四型专项作业车" -> "24"

            else -> {
                ""
            }
        }
    }

    /**
     * Only the first returned item is used, and nothing happens when its path is null. Slots 0 and
     * 1 start recognition and record the path at once, without waiting for the call. In every case
     * the slot's imgPath is set and row 3 is redrawn to show the thumbnail.
     */
    public override fun takeSuccess(result: ArrayList<LocalMedia>) {
        Logger.error("current pos:$choosingPosition   ====    ${Gson().toJson(result)}")
        Logger.error("takeSuccess")
        val path = result[0].availablePath
        if (path != null) {
            // Without a photo row, it returns before any path is stored.
            val carModels = adapter?.getItem(3)?.imgArray ?: return
            when (choosingPosition) {
                0 -> {
                    scanVehicleLicense(result[0].availablePath)
                    certificationInfo?.vehicleMainImage = result[0].availablePath
                }
                1 -> {
                    scanVehicleLicenseBack(result[0].availablePath)
                    certificationInfo?.vehicleBackImage = result[0].availablePath
                }
                2 -> certificationInfo?.truckHeadImage = result[0].availablePath
            }
            carModels[choosingPosition]?.imgPath = path
            adapter?.notifyItemChanged(3)
        }
    }

    override fun takeCancel() {}

    /**
     * certificationInfo must be read before init, because init writes companyflag into it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        StatusBarHelper.setTransparent(this)
        certificationInfo = intent.getParcelableExtra<CertificationInfoBean>("info")
        Logger.error("“用户信息”页面接收的数据 = ${Gson().toJson(certificationInfo)}")
        init()
    }

    /**
     * Submit call from setQueryMethod; only this call is cancelled in onDestroy.
     */
    private var http: Call<BaseBean>? = null

    override fun onDestroy() {
        super.onDestroy()
        http?.cancel()
    }

    /**
     * Each PickerBean pairs a code with a display name, and the picker writes only the name into
     * the row. Row 11 uses this list. Row 15 also holds it so that its selectArray is non-null,
     * which lets onItemClick reach the date-picker branch.
     */
    private val useCharacterList = arrayListOf(
        PickerBean("1", "家庭自用"),
        PickerBean("2", "非营业客车"),
        PickerBean("3", "营业客车"),
        PickerBean("4", "非营业货车"),
        PickerBean("5", "营业货车"),
        PickerBean("6", "特种车"),
        PickerBean("7", "挂车"),
        PickerBean("8", "应急救援车"),
        PickerBean("9", "专用集装箱运输车辆"),
        PickerBean("10", "混用集装箱运输车辆")
    )
    /**
     * Options for row 5. Their codes match getColorId, which turns the chosen name back into a
     * code.
     */
    private val vehicleColorList = arrayListOf(
        PickerBean("0", "蓝色"),
        PickerBean("1", "黄色"),
        PickerBean("2", "黑色"),
        PickerBean("3", "白色"),
        PickerBean("4", "渐变绿色"),
        PickerBean("5", "黄绿双拼色"),
        PickerBean("6", "蓝白渐变色"),
        PickerBean("11", "绿色"),
        PickerBean("12", "红色")
    )
    /**
     * Options for row 6. The code that is submitted comes from getVehicleTypeId applied to the
     * chosen name, not from the codes in these beans.
     */
    private val vehicleTypeList = arrayListOf(
        PickerBean("1", "一型客车"),
        PickerBean("2", "二型客车"),
        PickerBean("3", "三型客车"),
        PickerBean("4", "四型客车"),
        PickerBean("11", "一型货车"),
        PickerBean("12", "二型货车"),
        PickerBean("13", "三型货车"),
        PickerBean("14", "四型货车"),
        PickerBean("15", "五型货车"),
        PickerBean("16", "六型货车"),

        PickerBean("17", "一型专项作业车"),
        PickerBean("18", "二型专项作业车"),
        PickerBean("19", "三型专项作业车"),
        PickerBean("20", "四型专项作业车")
    )
    /**
     * Options for row 22, shown after the tips dialog unless the user has turned it off.
     */
    private val userTypeList = arrayListOf(
        PickerBean("0", "普通用户"),
        PickerBean("24", "专用集装箱运输车辆用户"),
        PickerBean("27", "其他牵引车用户"),
        PickerBean("28", "混用集装箱运输车辆用户"),
        PickerBean("8", "制式警车")
    )

    /**
     * Builds one row per entry of car_info_title. itemType selects the row layout: 1 invitation
     * code, 2 photos, 3 text input, 5 popup picker, 6 three-part size, and 0 for all other rows.
     * Only rows 8 to 22 are marked mandatory, only row 4 is marked top, and the indices listed
     * below have no divider.
     */
    private fun init() {
        findViewById<TextView>(R.id.titlebar_title).text = "车辆信息"
        findViewById<CertificationProgressView>(R.id.certificationProgressView).setProress(2)
        adapter = CarAdapter(this, itemClickListener)
        adapter?.setItemClickListener(this)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        certificationInfo?.companyflag = "0"
        val hintResIds = resources.getStringArray(R.array.car_info_hint)
        val titleArray = resources.getStringArray(R.array.car_info_title)
        for (index in titleArray.indices) {
            val carModel = CarModel()
            carModel.itemType = when (index) {
                0 -> 0
                1 -> 1//渠道邀请码
                3 -> 2//照片
                4, 8, 9, 10, 12, 13, 16, 17, 18, 19, 20, 21, 24, 25, 26 -> 3//基础信息
                5, 6, 11, 15, 22 -> 5//弹窗选择
                14 -> 6//三项合一
                7 -> 0
                23 -> 0
                else -> 0
            }


            carModel.title = titleArray[index]

            // The hint array may be shorter than the title array, and the rows beyond it get no
            // hint.
            if (index < hintResIds.size) {
                carModel.hint = hintResIds[index]
            }
            carModel.top = index == 4
            carModel.mandatory = 8 <= index && 22 >= index
            carModel.hasDivider =
                !(index == 0 || index == 1 || index == 2 || index == 3 || index == 6 || index == 7 || index == 23 || index == 26)

            when (index) {
                3 -> {//照片
                    carModel.imgArray = arrayListOf()
                    // Slot order 0 front, 1 back, 2 truck head must match the choosingPosition
                    // cases in takeSuccess.
                    for (imgIndex in 0..2) {
                        val imgModel = CarModel()
                        imgModel.hintPath = when (imgIndex) {
                            0 -> R.mipmap.driving_license_front_side
                            2 -> R.mipmap.car_photo
                            else -> R.mipmap.driving_license_reverse_side
                        }
                        imgModel.itemType = 2
                        carModel.imgArray?.add(imgModel)
                    }
                }

                11 -> carModel.selectArray = useCharacterList//使用性质
                22 -> carModel.selectArray = userTypeList//用户类型
                5 -> carModel.selectArray = vehicleColorList//车牌颜色
                6 -> carModel.selectArray = vehicleTypeList//车辆类型
                15 -> carModel.selectArray = useCharacterList
            }
            adapter?.add(carModel)
        }

        selectTimePick()

        // The register date in row 15 is checked first, so an empty or out-of-range date stops the
        // chain before any network call.
        findViewById<TextView>(R.id.tv_next).setOnClickListener {


            val registerTime = adapter?.getItem(15)?.value
            val isOk = registerDateOk(registerTime!!, 4)
            if (isOk) {
                val invitationCode = adapter?.getItem(1)?.value ?: ""
                checkInvitationCode(invitationCode)
            }

        }
        // Runs after the rows are added, so the layout listener can find rows 16 to 21.
        setEditControl()
    }

    /**
     * The response is a loose map: "success" as a Boolean, then "identify" holding "words_result",
     * where each field label maps to an object with "words". Fields are assigned one by one. A
     * missing label or failed cast jumps to the catch, leaving the fields assigned before it in
     * certificationInfo while the row binding after them is skipped.
     */
    private fun scanVehicleLicense(filePath: String?) {
        showLoading(cancel = false)
        vehicleLicenseInfoHttp = ApiClient().recognizeLicense(File(filePath))
        vehicleLicenseInfoHttp?.enqueue(object : Callback<Map<String, Any>> {
            override fun onFailure(call: Call<Map<String, Any>>, t: Throwable) {
                hideLoading()
            }

            @Suppress("UNCHECKED_CAST")
            override fun onResponse(
                call: Call<Map<String, Any>>,
                response: Response<Map<String, Any>>
            ) {
                hideLoading()
                try {
                    val body = response.body()!!
                    if (body.containsKey("success")) {
                        if (body["success"] as Boolean) {
                            val identify = body["identify"] as Map<String, Any>
                            if (identify.containsKey("words_result")) {
                                val json = identify["words_result"] as Map<String, Any>
                                certificationInfo?.apply {
                                    vehiclePlate =
                                        (json["号牌号码"] as Map<String, String>)["words"]//识别车牌号码
                                    ownerName = (json["所有人"] as Map<String, String>)["words"]// 识别所有人
                                    address = (json["住址"] as Map<String, String>)["words"]// 识别住址
                                    certifiVehType =
                                        (json["车辆类型"] as Map<String, String>)["words"]// 识别车辆类型
                                    model =
                                        (json["品牌型号"] as Map<String, String>)["words"]// 识别品牌型号
                                    vehiclelicNo =
                                        (json["车辆识别代号"] as Map<String, String>)["words"] // 识别车辆识别代号
                                    vehicleEngineNo =
                                        (json["发动机号码"] as Map<String, String>)["words"] // 识别发动机号码
                                    registerDate =
                                        (json["注册日期"] as Map<String, String>)["words"]// 识别注册日期
                                    //识别结果绑定
                                    adapter?.getItem(4)?.value = vehiclePlate.toString()
                                    adapter?.notifyItemChanged(4)
                                    adapter?.getItem(8)?.value = ownerName.toString()
                                    adapter?.notifyItemChanged(8)
                                    adapter?.getItem(9)?.value = certifiVehType.toString()
                                    adapter?.notifyItemChanged(9)
                                    adapter?.getItem(10)?.value = model.toString()
                                    adapter?.notifyItemChanged(10)
                                    // Row 11 keeps its current value unless useCharacter is set;
                                    // this response does not set it.
                                    adapter?.getItem(11)?.let { it.value = useCharacter ?: it.value }
                                    adapter?.notifyItemChanged(11)
                                    adapter?.getItem(12)?.value = vehiclelicNo.toString()
                                    adapter?.notifyItemChanged(12)
                                    adapter?.getItem(13)?.value = vehicleEngineNo.toString()
                                    adapter?.notifyItemChanged(13)
                                    adapter?.getItem(15)?.value = registerDate.toString()

                                    // The recognised register date is not checked here;
                                    // registerDateOk checks it when next is pressed.
                                    adapter?.notifyItemChanged(15)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                } finally {
                    log("识别结果 = ", certificationInfo)
                }
            }
        })
    }

    /**
     * Same response shape as the front side. Load and mass values pass through StringUnitUtil
     * before they are stored. Row 18 (axle count) is not filled from this response, so it stays as
     * the user entered it.
     */
    private fun scanVehicleLicenseBack(filePath: String?) {
        showLoading(cancel = false)
        vehicleLicenseBackInfoHttp = ApiClient().recognizeLicenseBack(File(filePath))
        vehicleLicenseBackInfoHttp?.enqueue(object : Callback<Map<String, Any>> {
            override fun onFailure(call: Call<Map<String, Any>>, t: Throwable) {
                hideLoading()
            }

            @Suppress("UNCHECKED_CAST")
            override fun onResponse(
                call: Call<Map<String, Any>>,
                response: Response<Map<String, Any>>
            ) {
                hideLoading()
                try {
                    val body = response.body()!!
                    if (body.containsKey("success")) {
                        if (body["success"] as Boolean) {
                            val identify = body["identify"] as Map<String, Any>
                            if (identify.containsKey("words_result")) {
                                val json = identify["words_result"] as Map<String, Any>
                                certificationInfo?.apply {
                                    seats =
                                        StringUnitUtil().stripPersonSuffix((json["核定载人数"] as Map<String, String>)["words"])//识别核定装载人数
                                    totalMass =
                                        StringUnitUtil().stripKgSuffix((json["总质量"] as Map<String, String>)["words"])// 识别总质量
                                    maintenanceMass =
                                        StringUnitUtil().stripKgSuffix((json["整备质量"] as Map<String, String>)["words"])// 识别整备质量
                                    permittedTowWeigh =
                                        StringUnitUtil().stripKgSuffix((json["准牵引总质量"] as Map<String, String>)["words"])// 识别准牵引总质量
                                    truck =
                                        StringUnitUtil().stripKgSuffix((json["核定载质量"] as Map<String, String>)["words"])// 识别核定载质量
                                    fileNum =
                                        (json["档案编号"] as Map<String, String>)["words"]// 识别档案编号

                                    val size =
                                        (json["外廓尺寸"] as Map<String, String>)["words"]// 识别外廓尺寸

                                    // A size such as "4500X1800X2000mm" loses its last two
                                    // characters and splits on "X" into length 4500, width 1800
                                    // and height 2000. Any other part count leaves the dimensions
                                    // unchanged, and a missing size throws into the catch before
                                    // the rows are bound.
                                    if (size!!.endsWith("mm") && size.contains("X")) {
                                        val substring = size.substring(0, size.length - 2)
                                        val sizes = substring.split("X")
                                        if (sizes.size == 3) {
                                            certificationInfo?.vehLength = sizes[0]
                                            certificationInfo?.vehWidth = sizes[1]
                                            certificationInfo?.vehHeight = sizes[2]
                                            adapter?.getItem(14)?.valueLong =
                                                certificationInfo?.vehLength.toString()
                                            adapter?.getItem(14)?.valueWidth =
                                                certificationInfo?.vehWidth.toString()
                                            adapter?.getItem(14)?.valueHeight =
                                                certificationInfo?.vehHeight.toString()
                                            adapter?.notifyItemChanged(14)
                                        }
                                    }

                                    //识别结果绑定
                                    adapter?.getItem(16)?.value = seats.toString()
                                    adapter?.notifyItemChanged(16)

                                    adapter?.getItem(17)?.value = totalMass.toString()
                                    adapter?.notifyItemChanged(17)

                                    adapter?.getItem(19)?.value = maintenanceMass.toString()
                                    adapter?.notifyItemChanged(19)

                                    adapter?.getItem(20)?.value =
                                        permittedTowWeigh.toString()
                                    adapter?.notifyItemChanged(20)

                                    adapter?.getItem(21)?.value = truck.toString()
                                    adapter?.notifyItemChanged(21)

                                    adapter?.getItem(24)?.value = fileNum.toString()
                                    adapter?.notifyItemChanged(24)

                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                } finally {
                    log("识别结果 = ", certificationInfo)
                }
            }
        })
    }

    /**
     * Only rows with a selectArray react. Row 15 opens the date picker, and row 22 may show the
     * tips dialog first. indexOf gives -1 for a model not in the list; 0 is used only when the
     * adapter has no data.
     */
    override fun onItemClick(model: CarModel?, view: View) {
        if (model == null)return
        val carModels = adapter?.data
        clickPosition = carModels?.indexOf(model) ?: 0
        if (model.selectArray != null) {
            when (clickPosition) {
                15 -> mTimePickView?.show()
                22 -> {
                    //显示提示框
                    if (UserPrefs().userId.isEmpty() || PrefsHelper.getDefaultPreferences().getBoolean("etc_not_remind" + UserPrefs().userId, false)) {
                        selectPicker(model.selectArray!!)
                    } else {
                        showVehicleTipsDialog(model)
                    }


                }
                else -> selectPicker(model.selectArray!!)
            }
        }
        view.requestFocus()
    }

    /**
     * The dialog cannot be closed by touching outside it. Both buttons dismiss it and open the
     * picker, and "not remind" also stores the per-user flag first.
     */
    private fun showVehicleTipsDialog(model: CarModel) {
        val vehicleLayout = LayoutInflater.from(this).inflate(R.layout.vehicle_user_type_tips, null)
        val notRemind = vehicleLayout.findViewById<TextView>(R.id.tv_not_remind)
        val knowBtn = vehicleLayout.findViewById<TextView>(R.id.tv_know)

        val vehicleDialog = Dialog(this, R.style.dialog_etc)
        val dialogWindow = vehicleDialog.window!!
        dialogWindow.setGravity(Gravity.CENTER)
        val lp = dialogWindow.attributes
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.dimAmount = 0.5f
        dialogWindow.attributes = lp //set layout params
        vehicleDialog.setContentView(vehicleLayout)
        vehicleDialog.setCanceledOnTouchOutside(false)

        notRemind.setOnClickListener {
            PrefsHelper.getEditor("sp").putBoolean("etc_not_remind" + UserPrefs().userId, true)
                .apply()
            vehicleDialog.dismiss()
            selectPicker(model.selectArray!!)
        }
        knowBtn.setOnClickListener {
            vehicleDialog.dismiss()
            selectPicker(model.selectArray!!)
        }
        vehicleDialog.show()
    }

    /**
     * options1 is the chosen index. The target row is read again through clickPosition when the
     * choice is made, rows without a selectArray are ignored, and a null name is stored as "".
     */
    private fun selectPicker(selectArray: ArrayList<PickerBean>) {
        PickerDialog().show(this, selectArray, false,
            OnOptionsSelectListener { options1, _, _, _ ->
                val selectModel = adapter?.getItem(clickPosition)
                if (selectModel?.selectArray == null) return@OnOptionsSelectListener
                selectModel.value = selectModel.selectArray!![options1].name ?: ""
                adapter?.notifyItemChanged(clickPosition)
            })
    }

}
