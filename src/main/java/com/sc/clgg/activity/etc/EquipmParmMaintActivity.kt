/*
 * Guides the user through three screens to maintain an on-board unit's parameters: choose a
 * vendor, connect over Bluetooth and read the vehicle data, then edit the VIN and write it back to
 * the device. One ShaanxiImpl instance, built in init, serves every step. Its blocking connect and
 * write calls run in doAsync blocks, and their view updates go back through runOnUiThread. lastVin
 * and lastVehicleInfo keep what the connect step read, and modifyVin edits and writes that same
 * data. Each step swaps which content layout is visible and sets the progress view to 1, 2 or 3.
 */
package com.sc.clgg.activity.etc

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.alvebex.etc.obulib.ShaanxiImpl
import com.alvebex.etc.obulib.VehicleInformation
import app.login.AppExitHelper
import app.util.Logger
import app.util.ScreenUtils
import kotlinx.android.synthetic.main.activity_equipm_parm_maint.*
import org.jetbrains.anko.doAsync

/**
 * @Description:    设备参数维护
 */

class EquipmParmMaintActivity : BaseImmersionActivity() {

    private var equipmentType = 0
    /**
     * Assigned in init, which onCreate calls, so the button listeners and onDestroy can use it.
     */
    lateinit var mObuQfIml: ShaanxiImpl
    /**
     * Assigned only in showReadingDia, which the link button runs before goToPartThree, so the
     * connect thread finds it set.
     */
    lateinit var readDia: AlertDialog
    var lastVin = ""  //最后一次读取的VIN码
    /**
     * Holds the data read on connect; modifyVin changes its VIN and writes this whole object back.
     */
    var lastVehicleInfo = VehicleInformation()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equipm_parm_maint)
        init()
    }

    private fun init() {
        titlebar_title.text = "设备参数维护"
        // Starts at step one, the vendor choice.
        equipMaintProgressView.setProress(1)
        // The device object is created and then initialized before any connect call can reach it.
        mObuQfIml = ShaanxiImpl(this)
        mObuQfIml.initialize()
        btn_jinyi_character.setOnClickListener {
            //金溢
            Toast.makeText(this, "暂不支持金溢", Toast.LENGTH_SHORT).show()
        }
        btn_qianfang_character.setOnClickListener {
            //千方
            Glide.with(this).load(R.drawable.qianfang_icon).into(iv_equipment)
        }
        btn_next.setOnClickListener {
            goToPartTwo()
        }
        // If Bluetooth is off, only the hint dialog is shown and no connection is tried.
        btn_link.setOnClickListener {
            //连接设备
            if (!AppExitHelper.isBluetoothEnabled(this)) {
                //蓝牙开关未开
                showBluetoothOffDia()
            } else {
                // The reading dialog is created first because the background connect dismisses
                // readDia when it finishes.
                showReadingDia()
                goToPartThree()
            }

        }
        btn_modify.setOnClickListener {
            //修改车辆信息--VIN码
            modifyVin(lastVin)
        }
        // The same connected check runs in onDestroy, so the device is only disconnected when a
        // link exists.
        btn_close.setOnClickListener {
            if (mObuQfIml.isConnect()) {
                mObuQfIml.disconnectDevice()
                mObuQfIml.releaseLocalContext()
            }
            finish()
        }
    }

    override fun onDestroy() {
        if (mObuQfIml.isConnect()) {
            mObuQfIml.disconnectDevice()
            mObuQfIml.releaseLocalContext()
        }
        super.onDestroy()
    }

    //进入第二步
    private fun goToPartTwo() {
        // Hides step one and its next button, then shows step two with the connect button.
        conslayout_content1.visibility=View.GONE
        btn_next.visibility=View.GONE
        conslayout_content2.visibility=View.VISIBLE
        btn_link.visibility=View.VISIBLE
        equipMaintProgressView.setProress(2)
    }

    @SuppressLint("SetTextI18n")
    //进入第三步
    private fun goToPartThree(){
        // connectDevice blocks until a result returns, so it runs off the main thread.
        doAsync {
            val result = mObuQfIml.connectDevice()
            // 0 表示连接成功
            if (result.ServiceCode==0){
                // Step three opens only if the connection is up and vehicle data came back;
                // otherwise the user stays on step two.
                if (mObuQfIml.isConnect){
                    Logger.error("蓝牙设备 - 连接成功")
                    if (mObuQfIml.vehicleInformation != null) {
                        lastVin=mObuQfIml.vehicleInformation.VehicleVIN
                        lastVehicleInfo=mObuQfIml.vehicleInformation
                        // View changes must run on the UI thread.
                        runOnUiThread {
                            if (readDia!=null&&readDia.isShowing){readDia.dismiss()}
                            conslayout_content2.visibility=View.GONE
                            btn_link.visibility=View.GONE
                            conslayout_content3.visibility=View.VISIBLE
                            equipMaintProgressView.setProress(3)
                            tv_obu_vin.text="VIN码："+lastVin
                        }
                    }
                }

                if (readDia!=null&&readDia.isShowing){readDia.dismiss()}
            }else{
                // On failure the device's own message is shown, or the default text when that
                // message is empty.
                runOnUiThread {
                    if (readDia!=null&&readDia.isShowing){readDia.dismiss()}
                    Toast.makeText(this@EquipmParmMaintActivity, if (TextUtils.isEmpty(result.Message)) "蓝牙连接不成功，请确认设备已开启！" else result.Message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    //蓝牙开关提示
    @SuppressLint("InflateParams")
    private fun showBluetoothOffDia() {
        val dia = View.inflate(this, R.layout.dialog_bluetooth_off, null)
        val ordDia = AlertDialog.Builder(this).create()
        ordDia.setView(dia)
        ordDia.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        ordDia.show()
        // Attributes are changed after show() so the window exists to size.
        val lp = ordDia.window!!.attributes
        // The dialog is square at three quarters of the screen width, e.g. 810 by 810 px on a 1080
        // px wide screen.
        lp.width = (ScreenUtils.getScreenWidth(this) * 0.75).toInt()
        lp.height = lp.width
        lp.gravity = Gravity.CENTER
        ordDia.window!!.attributes = lp
    }

    //正在读取obu
    @SuppressLint("InflateParams")
    private fun showReadingDia() {
        val dia = View.inflate(this, R.layout.dialog_obu_reading, null)
        readDia = AlertDialog.Builder(this).create()
        readDia.setView(dia)
        // Neither touch nor back can close it, so it stays up until the connect result dismisses
        // it.
        readDia.setCanceledOnTouchOutside(false)
        readDia.setCancelable(false)
        readDia.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        readDia.show()
        val lp = readDia.window!!.attributes
        lp.width = (ScreenUtils.getScreenWidth(this) * 0.75).toInt()
        lp.height = lp.width
        lp.gravity = Gravity.CENTER
        readDia.window!!.attributes = lp
    }


    @SuppressLint("InflateParams")
    private fun modifyVin(lastVinStr:String) {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.dialog_modify_vin, null)
        view.findViewById<ImageView>(R.id.iv_close_modify).setOnClickListener {
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
        val et = view.findViewById<EditText>(R.id.et_modify_vin)
        // The field starts with the VIN from the last read.
        et.setText(lastVinStr)
        view.findViewById<TextView>(R.id.tv_save_vin).setOnClickListener {
            //保存
            if (et.text.toString()==lastVin){
                Toast.makeText(this, "您未修改VIN码", Toast.LENGTH_SHORT).show()
            }else{
                // The VIN is changed in place on the object that was read, so its other fields go
                // back to the device unchanged.
                lastVehicleInfo.VehicleVIN=et.text.toString().trim()
                doAsync {
                    // 将修改后的车辆信息写入设备
                    val result = mObuQfIml.writeVehicleInformation(lastVehicleInfo)
                    // On success the device data is read again, and lastVin and the label show the
                    // VIN the device now holds.
                    if (result.ServiceCode==0){
                        dialog.dismiss()
                        if (mObuQfIml.vehicleInformation != null) {
                            lastVin=mObuQfIml.vehicleInformation.VehicleVIN
                            runOnUiThread {
                                Toast.makeText(this@EquipmParmMaintActivity, "VIN码修改成功", Toast.LENGTH_LONG).show()
                                tv_obu_vin.text="VIN码："+lastVin
                            }
                        }
                    }else{
                        runOnUiThread {

                            // The device's message is shown when present, otherwise a hint to
                            // check the connection.
                            Toast.makeText(this@EquipmParmMaintActivity, if (TextUtils.isEmpty(result.Message)) "VIN码修改失败，请确认设备已连接成功" else result.Message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

        }
        // The listeners are set first, then the view is attached and the sheet shown.
        dialog.setContentView(view)
        dialog.show()
    }


}
