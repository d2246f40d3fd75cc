package com.sc.clgg.activity.etc.opencard

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.sc.clgg.R
import com.sc.clgg.base.BaseAppCompatActivity
import com.sc.clgg.bean.CarModel
import com.sc.clgg.bean.CertificationInfoBean
import com.sc.clgg.widget.CertificationProgressView

import app.ui.fragment.InstallInfoFragment
import app.ui.fragment.SiteInstallFragment
import app.util.Logger
import app.login.CityPickerHelper

/**
 * Collects the installation choice for an ETC application and forwards the certification info to
 * the submit page.
 */
class InfoCertificationNewActivity : BaseAppCompatActivity() {
    var certificationInfo: CertificationInfoBean? = null
    /**
     * Starts at -1 so the first selectInstallationType(0) in init is not skipped by the
     * same-position check.
     */
    private var currentPosition = -1

    private val postInstall = InstallInfoFragment()
    private val siteInstall = SiteInstallFragment()
    /**
     * Index matches the tab position: 0 is site installation, 1 is post installation.
     */
    private val fragments = arrayOf<Fragment>(siteInstall, postInstall)
    private var vehicleMainImage = ""
    val pickerViewHelper = CityPickerHelper()

    private fun selectInstallationType(position: Int) {
        // Tab highlight is refreshed even when the position has not changed.
        findViewById<TextView>(R.id.site_installation).isSelected = 0 == position
        findViewById<TextView>(R.id.post_installation).isSelected = 0 != position

        if (currentPosition == position) {
            return
        }

        currentPosition = position

        // Site installation is stored as "1", post installation as "0"
        if (0 == position) {
            certificationInfo?.installType = "1"
        } else {
            certificationInfo?.installType = "0"
        }

        // Every fragment the manager holds is detached before the chosen one is added or attached, so
        // only one tab's form is attached.
        val transaction = supportFragmentManager.beginTransaction()
        val fragmentList = supportFragmentManager.fragments
        fragmentList.forEach {
            transaction.detach(it)
        }

        // The first visit to a tab adds its fragment; later visits find it already in the manager.
        if (!fragmentList.contains(fragments[currentPosition]) && !fragments[currentPosition].isDetached) {
            transaction.add(R.id.content, fragments[currentPosition])
        } else {
            transaction.attach(fragments[currentPosition])
        }
        transaction.commit()
    }

    private fun init() {
        findViewById<TextView>(R.id.titlebar_title).text = "信息确认"
        findViewById<CertificationProgressView>(R.id.certificationProgressView).setProress(3)
        pickerViewHelper.loadAddressData(this@InfoCertificationNewActivity)
        findViewById<TextView>(R.id.post_installation).setOnClickListener {
            selectInstallationType(1)
        }
        findViewById<TextView>(R.id.site_installation).setOnClickListener {
            selectInstallationType(0)
        }
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            if (!canNext()) {
                return@setOnClickListener
            }
            // Both fragments write into certificationInfo whichever tab is active; only the active
            // type's fields are checked below.
            postInstall.saveCertificationInfo()
            siteInstall.saveCertificationInfo()
            // Checks stop at the first blank field, show a toast and keep the user on this page.
            if (0 == currentPosition) {
                if (certificationInfo?.simpleName!!.isBlank()) {
                    val toast = Toast.makeText(this, "请选择安装网点简称", Toast.LENGTH_SHORT)
                    toast.show()

                    return@setOnClickListener
                }

            } else {
                if (certificationInfo?.recipientsName!!.isBlank()) {
                    val toast = Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT)
                    toast.show()

                    return@setOnClickListener
                }

                if (certificationInfo?.recipientsPhone!!.isBlank()) {
                    val toast = Toast.makeText(this, "请输入收货人手机号", Toast.LENGTH_SHORT)
                    toast.show()

                    return@setOnClickListener
                }

                if (certificationInfo?.recipientsAddress!!.isBlank()) {
                    val toast = Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT)
                    toast.show()

                    return@setOnClickListener
                }
            }

            Logger.error("“tijiaoshuju”页面接收的数据 = ${Gson().toJson(certificationInfo)}")
            startActivity(
                Intent(
                    this,
                    SubmitApplyNewActivity::class.java
                ).putExtra("info", certificationInfo)
            )
        }

        // Defaults to site installation, which also sets installType to "1".
        selectInstallationType(0)

        // Leaving discards this page's input, so the back button asks for confirmation first.
        findViewById<ImageButton>(R.id.titlebar_left).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage("返回上一页会丢失本页面信息，是否确认返回上一页？")
                .setPositiveButton("确定") { dialog, which -> finish() }
                .setNegativeButton("取消") { _, _ -> }
                .show()
        }
    }

    // Builds one row per entry of R.array.install_array, filled from the certification info
    fun getInfoDetails(): ArrayList<CarModel> {

        // Rows follow the order of R.array.install_array, so the indexes below must match that
        // array.
        val list = ArrayList<CarModel>()
        val data = resources.getStringArray(R.array.install_array)
        var i = 0
        for (bean in data) {

            val bean2 = CarModel()
            bean2.edit = false
            // Indexes not listed fall back to item type 3.
            when (i) {
                2, 3, 4, 7 -> {
                    bean2.itemType = 5
                }
                10, 11 -> {
                    bean2.itemType = 5
                }
                16, 20 -> {
                    bean2.itemType = 5
                }
                8, 12, 28 -> {
                    bean2.itemType = 0
                }
                // Row 19 carries length, width and height separately; a missing value becomes an
                // empty string, and its single value is not set.
                19 -> {
                    bean2.itemType = 6
                    bean2.valueLong=certificationInfo?.vehLength?:""
                    bean2.valueWidth=certificationInfo?.vehWidth?:""
                    bean2.valueHeight=certificationInfo?.vehHeight?:""

                }
                else -> {
                    bean2.itemType = 3
                }
            }

            // Rows 13 through 27 inclusive are mandatory; for example, 13 and 27 are, 12 and 28
            // are not.
            bean2.mandatory = (i >= 13) && (i <= 27)
            // Rows 7, 8, 11, 12, 27 and 28 are drawn without a divider.
            if (i == 7 || i == 8 || i == 11 || i == 12 || i == 27 || i == 28) {
                bean2.hasDivider = false
            } else {
                bean2.hasDivider = true
            }
            bean2.title = bean

            // A null field or a null certificationInfo renders as the text "null" through the
            // string template; rows 8, 12, 19 and 28 get no value here.
            when (i) {
                0 -> {
                    bean2.value = "${certificationInfo?.name}"
                }
                1 -> {
                    bean2.value = "${certificationInfo?.ecardNoPhoneNo}"
                }
                3 -> {
                    bean2.value = "${certificationInfo?.sex}"
                }
                2 -> {
                    bean2.value = "${certificationInfo?.birthday}"
                }
                4 -> {
                    bean2.value = "身份证"
                }
                5 -> {
                    bean2.value = "${certificationInfo?.certifiNo}"
                }
                6 -> {
                    bean2.value = "${certificationInfo?.bankCardNo}"
                }

                7 -> {
                    // Only "1" maps to 借记卡; any other value, including null, shows 信用卡.
                    if ("${certificationInfo?.bankCardNoType}" == "1") {
                        bean2.value = "借记卡"
                    } else {
                        bean2.value = "信用卡"
                    }
                }
                9 -> {
                    bean2.value = "${certificationInfo?.vehiclePlate}"
                }
                10 -> {
                    bean2.value = "${certificationInfo?.vehicleColo}"
                }
                11 -> {
                    bean2.value = "${certificationInfo?.vehicleType}"
                }
                13 -> {
                    bean2.value = "${certificationInfo?.ownerName}"
                }
                14 -> {
                    bean2.value = "${certificationInfo?.certifiVehType}"
                }
                15 -> {
                    bean2.value = "${certificationInfo?.model}"
                }
                16 -> {
                    bean2.value = "${certificationInfo?.useCharacter}"
                }
                17 -> {
                    bean2.value = "${certificationInfo?.vehiclelicNo}"
                }
                18 -> {
                    bean2.value = "${certificationInfo?.vehicleEngineNo}"
                }

                20 -> {
                    bean2.value = "${certificationInfo?.registerDate}"
                }
                21 -> {
                    bean2.value = "${certificationInfo?.seats}"
                }
                22 -> {
                    bean2.value = "${certificationInfo?.totalMass}"
                }
                23 -> {
                    bean2.value = "${certificationInfo?.axleCount}"
                }
                24 -> {
                    bean2.value = "${certificationInfo?.maintenanceMass}"
                }
                25 -> {
                    bean2.value = "${certificationInfo?.permittedTowWeigh}"
                }
                26 -> {
                    bean2.value = "${certificationInfo?.truck}"
                }
                27 -> {
                    bean2.value = "${certificationInfo?.userType}"
                }
                29 -> {
                    bean2.value = "${certificationInfo?.fileNum}"
                }
                30 -> {
                    bean2.value = "${certificationInfo?.licWheelF}"
                }
                31 -> {
                    bean2.value = "${certificationInfo?.axisType}"
                }
            }

            list.add(bean2)
            i++

        }
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_certification_new)
        // Without an "info" extra certificationInfo stays null and the safe calls above do
        // nothing.
        certificationInfo = intent.getParcelableExtra("info")
        Logger.error("“信息认证”页面接收的数据 = ${Gson().toJson(certificationInfo)}")
        init()
    }

    private fun canNext(): Boolean {
        return true
    }

}
