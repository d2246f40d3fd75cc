/*
 * Runs the screen for editing one vehicle inventory check: it shows the truck passed in the
 * intent, takes a VIN photo and a headstock photo, lets the user pick an exception state and posts
 * the result through ApiClient. onCreate calls init, which reads the extras, wires every click
 * listener and then starts the location permission flow. The location callback fills
 * currentLocation, and takeSuccess copies it into the image bean of the slot named by
 * choosingPosition. A submit tap reaches submitInfo through a weak reference, passes the debounce
 * and canSubmit checks, and then enqueues the request.
 */
package com.sc.clgg.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.amap.api.location.AMapLocation
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.sc.clgg.R
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.CheckPermissBean
import com.sc.clgg.bean.ImageBean
import com.sc.clgg.bean.LocationBean
import com.sc.clgg.bean.PickerBean
import com.sc.clgg.bean.TruckInfoBean
import app.config2.AppConstants
import app.dialog2.PickerDialog
import app.net.ApiClient
import com.sc.clgg.tool.helper.AMapLocationHelper
import app.login.AppExitHelper
import app.login.AskPermissionDialogUtil
import app.login.ClickUtils
import kotlinx.android.synthetic.main.activity_edit_check_vehicle.*
import org.jetbrains.anko.longToast
import org.jetbrains.anko.toast
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference

class EditCheckVehActivity : NewTakePhotoActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Entries for the exception-state picker; the picker's selected position indexes this list,
     * and the first entry resets the selection rather than naming a state.
     */
    private val exceptionStateList = arrayListOf(
        PickerBean("0", "取消"),
        PickerBean("1", "已销售"),
        PickerBean("2", "出库巡展"),
        PickerBean("3", "调拨出库"),
        PickerBean("4", "退库"),
        PickerBean("5", "改装"),
        PickerBean("6", "厂内库存"),
        PickerBean("7", "在途"),
        PickerBean("8", "在接车点"),
        PickerBean("9", "其他")
    )


    /**
     * Returns before any listener is wired if either required extra is missing, so the submit
     * path, which dereferences truckBean with !!, can only run when truckBean is non-null.
     */
    private fun init() {
        titlebar_title.text = "盘点编辑"
        truckBean = intent.getParcelableExtra("data")
        checkPermissBean = intent.getParcelableExtra("checkPermissBean")
        if (truckBean == null || checkPermissBean == null) return
        tv_car_type.text = truckBean?.truckTypeName
        tv_serial_num.text = truckBean?.serialNumber
        // The state label is a fixed text and is not read from truckBean.
        tv_car_state.text = "渠道库存"
        tv_warehouse.text = truckBean?.address

        // Both preview buttons do nothing until a photo of that kind exists, because the big-image
        // paths start as empty strings.
        tv_show_big_vin.setOnClickListener {
            if (TextUtils.isEmpty(vinImageBig))
                return@setOnClickListener
            startActivity(
                Intent(
                    this@EditCheckVehActivity,
                    BigPicActivity::class.java
                ).putExtra("path", vinImageBig)
            )
        }
        tv_show_big_headstock.setOnClickListener {
            if (TextUtils.isEmpty(headstockImageBig))
                return@setOnClickListener
            startActivity(
                Intent(
                    this@EditCheckVehActivity,
                    BigPicActivity::class.java
                ).putExtra("path", headstockImageBig)
            )
        }


        tv_select_exception_state.setOnClickListener {
            // Taps within 1000 ms of the previous one are ignored, so the picker is not opened
            // twice.
            if (ClickUtils.isFastClick(1000)) {
                return@setOnClickListener
            }
            showExceptionPicker(exceptionStateList)
        }

        iv_vin.setOnClickListener {
            if (AppExitHelper.canTakePhoto(this)) {
                // takeSuccess reads choosingPosition to decide which slot receives the photo: 0
                // for VIN and 1 for headstock.
                choosingPosition = 0
                takePicture(takePhoto)
            }
        }

        iv_headstock.setOnClickListener {
            if (AppExitHelper.canTakePhoto(this)) {
                choosingPosition = 1
                takePicture(takePhoto)
            }
        }

        tv_submit_check.setOnClickListener(
            SubmitClickListener(
                this@EditCheckVehActivity
            )
        )

        // Both beans start with empty fields and are filled only in takeSuccess, which
        // dereferences them with !!.
        vinImageBean = ImageBean("", "", "")
        headstockImageBean = ImageBean("", "", "")

        // Location starts last; until its first callback arrives, currentLocation is uninitialized
        // and takeSuccess refuses every photo.
        checkLocationPermission()
    }

    /**
     * Only the first result is used. With position 1, the thumbnail and upload path take
     * availablePath, the big-image path takes originalPath and the bean type is "0". With position
     * 0, availablePath feeds all three and the type is "1".
     */
    override fun takeSuccess(result: ArrayList<LocalMedia>) {
        val availablePath = result[0].availablePath
        if (availablePath != null) {
            // Photos are tagged with the current location, so one is required
            if (!::currentLocation.isInitialized || TextUtils.isEmpty(currentLocation.location)) {
                longToast("未获取有效位置信息，请检查位置权限后拍照重试")
                return
            }
            when (choosingPosition) {
                0 -> {
                    Glide.with(this).load(availablePath).into(iv_vin)
                    vinImage = result[0].availablePath
                    vinImageBig = result[0].availablePath
                    // Coordinates are stored as text; appending an empty string leaves the
                    // toString output unchanged.
                    vinImageBean!!.latitude = currentLocation.latitude.toString() + ""
                    vinImageBean!!.longitude = currentLocation.longitude.toString() + ""
                    vinImageBean!!.address = currentLocation.location
                    vinImageBean!!.type = "1"
                }
                1 -> {
                    Glide.with(this).load(availablePath).into(iv_headstock)
                    headstockImage = result[0].availablePath
                    headstockImageBig = result[0].originalPath
                    headstockImageBean!!.latitude = currentLocation.latitude.toString() + ""
                    headstockImageBean!!.longitude = currentLocation.longitude.toString() + ""
                    headstockImageBean!!.address = currentLocation.location
                    headstockImageBean!!.type = "0"
                }
            }
        }
    }

    /**
     * Cancelling keeps any photo already taken for that slot.
     */
    override fun takeCancel() {}

    /**
     * The dialog shows the passed list, but the callback indexes exceptionStateList, so callers
     * must pass that same list; the size guard drops any position past its end.
     */
    private fun showExceptionPicker(options: ArrayList<PickerBean>) {
        val pickerDialog = PickerDialog()
        pickerDialog.show(
            this,
            options,
            false,
            (OnOptionsSelectListener { position, _, _, _ ->
                when {
                    position < exceptionStateList.size -> {
                        tv_select_exception_state.text = exceptionStateList[position].name
                        tv_select_exception_state.setTextColor(resources.getColor(R.color.black_333))
                        // Picking the first entry clears excString and hasSelectExc, so canSubmit
                        // again requires both photos.
                        if ("取消" == exceptionStateList[position].name) {
                            excString = ""
                            hasSelectExc = false
                        } else {
                            excString = exceptionStateList[position].name!!
                            hasSelectExc = true
                        }
                    }
                }
            })
        )

    }

    /**
     * init must run after setContentView because the synthetic view accessors it uses look views
     * up in the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_check_vehicle)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // locationHelper stays null if startLocation never ran, which the safe call handles.
        locationHelper?.stopLocation()
    }

    private var choosingPosition: Int = 0
    private var truckBean: TruckInfoBean.AllTruckInfosByVoBean.ListBean? = null
    private var checkPermissBean: CheckPermissBean? = null
    private var vinImageBean: ImageBean? = null
    private var headstockImageBean: ImageBean? = null
    private var hasSelectExc = false
    /**
     * Assigned only in onLocationSaved; takeSuccess checks isInitialized before reading it.
     */
    lateinit var currentLocation: LocationBean
    private var locationHelper: AMapLocationHelper? = null
    /**
     * If the permission is already held, location starts at once. Otherwise a tip dialog is shown
     * first, and the system request with code 7777 is made only after the user confirms.
     */
    private fun checkLocationPermission() {
        if (EasyPermissions.hasPermissions(this, *AppConstants.LOCATION_PERMISSIONS)) {
            startLocation()
        } else {
            AskPermissionDialogUtil().showTipDia(this, R.string.permission_loacation_content, object : AskPermissionDialogUtil.ConfirmListener {
                override fun onConfirm() {
                    EasyPermissions.requestPermissions(
                        PermissionRequest.Builder(
                            this@EditCheckVehActivity,
                            7777,
                            *AppConstants.LOCATION_PERMISSIONS
                        )
                            .setRationale("即将申请定位权限")
                            .setPositiveButtonText("确认")
                            .setNegativeButtonText("取消")
                            .build()
                    )
                }
            })
        }
    }

    @AfterPermissionGranted(7777)
    private fun startLocation() {
        // Each saved location replaces currentLocation, so a photo is tagged with the latest fix
        // at the moment it returns.
        locationHelper = AMapLocationHelper(applicationContext, object : AMapLocationHelper.LocationCallback {
            override fun onLocationSaved(bean: LocationBean) {
                currentLocation = bean
                if (!TextUtils.isEmpty(bean.location)) {
                    tv_location.text = bean.location
                } else {
                    tv_location.text = ""
                }


            }

            override fun onLocationChanged(aMapLocation: AMapLocation) {
                // Error code 12 only triggers a toast; every other callback here is ignored.
                if (aMapLocation.getErrorCode() == 12) {
                    longToast("请打开GPS定位，否则影响使用")
                }
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result to EasyPermissions is what lets it reach the callbacks below and
        // the annotated startLocation.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {}

    /**
     * Only a permanent denial of request 7777 offers the app settings dialog. An ordinary denial
     * does nothing, so photos stay refused until location works.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) && requestCode == 7777) {
            AppSettingsDialog.Builder(this)
                .setTitle("权限申请")
                .setRationale("定位权限被禁止，无法正常使用。打开应用设置页面修改权限？")
                .setPositiveButton("确认")
                .setNegativeButton("取消")
                .build()
                .show()
        }
    }

    /**
     * The photo paths start as empty strings, not null, so the !! and isEmpty checks in canSubmit
     * hold before any photo is taken.
     */
    private var vinImage: String? = ""
    private var vinImageBig: String? = ""
    private var headstockImage: String? = ""
    private var headstockImageBig: String? = ""
    private var excString = ""
    var resultList: List<String> = ArrayList<String>(
        listOf<String>(*AppConstants.LOCATION_PERMISSIONS)
    )
    private var submitCall: Call<Check>? = null

    /**
     * The request sends the photo paths, the agency code and company name from checkPermissBean,
     * the exception text (empty when none is chosen), the remark and three truck fields, together
     * with both location-tagged image beans.
     */
    private fun submitInfo(dismiss: Unit) {
        if (ClickUtils.isFastClick(1000)) {
            return
        }
        if (!canSubmit()) {
            return
        }
        showProgress()
        val execute = ApiClient().submitCheck(
            vinImage,
            headstockImage,
            checkPermissBean?.companyName?.agencyCode,
            checkPermissBean?.companyName?.companyName,
            excString,
            et_remark_info.text.toString(),
            truckBean!!.serialNumber,
            truckBean!!.truckId,
            truckBean!!.truckTypeName,
            vinImageBean,
            headstockImageBean
        )
        submitCall = execute
        // Progress is dismissed in both callbacks. Only a body with success true closes the
        // screen; a null response or body leaves it open without any message.
        submitCall?.enqueue(object : Callback<Check> {
            override fun onResponse(call: Call<Check>?, response: Response<Check>?) {
                dismissProgress()
                if (response != null) {
                    val body = response.body()
                    if (body != null) {
                        val success = body!!.success
                        if (success) {
                            toast("提交成功")
                            finish()
                        } else {
                            toast(body!!.msg.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<Check>?, t: Throwable?) {
                dismissProgress()
                toast(R.string.network_anomaly)
            }
        })
    }

    /**
     * Holds the activity weakly, so a click after the activity has been collected is ignored.
     */
    open class SubmitClickListener(activity: EditCheckVehActivity) : View.OnClickListener {
        private val editCheckVehActivityWeakReference: WeakReference<EditCheckVehActivity>
        override fun onClick(v: View) {
            val activity = editCheckVehActivityWeakReference.get()
            activity?.submitInfo(Unit)
        }

        init {
            editCheckVehActivityWeakReference = WeakReference(activity)
        }
    }


    /**
     * Example: with an exception chosen, zero photos or two photos return true, and exactly one
     * photo returns false. With no exception, both photos return true, and any other combination
     * falls through to the final toast and returns false.
     */
    private fun canSubmit(): Boolean {
        if (hasSelectExc) {
            if (vinImage!!.isEmpty() && !headstockImage!!.isEmpty()) {
                longToast("异常状态可不传图片，若上传图片请上传2张")
                return false
            }
            if (!vinImage!!.isEmpty() && headstockImage!!.isEmpty()) {
                longToast("异常状态可不传图片，若上传图片请上传2张")
                return false
            }
            return true
        } else if (!vinImage!!.isEmpty() && !headstockImage!!.isEmpty()) {
            return true
        }
        longToast("请按要求拍摄上传照片或者选择车辆异常状态")
        return false
    }


}
