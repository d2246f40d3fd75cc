/*
 * Activity for the installation step of the card form, built around the CertificationInfoBean read
 * from the "info" extra in onCreate. The form has two tabs: index 0 is site installation and index
 * 1 is post installation. selectInstallationType shows the chosen tab's fragment in R.id.content
 * and writes the matching installType on the shared bean. The next button asks both fragments to
 * save into the bean, checks the fields that tab requires, then passes the bean on to
 * SubmitApplyNewActivity. getInfoDetails turns the same bean into display rows, one per
 * R.array.install_array entry.
 */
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

class InfoCertificationNewActivity : BaseAppCompatActivity() {
    /**
     * Filled in onCreate from the "info" extra and null if that extra is missing; it is public, so
     * code outside this class can read or change it.
     */
    var certificationInfo: CertificationInfoBean? = null
    /**
     * Starts at -1, meaning no tab is chosen yet, so the first selectInstallationType(0) call from
     * init is not cut short by the same-position check.
     */
    private var currentPosition = -1

    private val postInstall = InstallInfoFragment()
    private val siteInstall = SiteInstallFragment()
    /**
     * The array order must match the tab positions: index 0 is siteInstall and index 1 is
     * postInstall.
     */
    private val fragments = arrayOf<Fragment>(siteInstall, postInstall)
    private var vehicleMainImage = ""
    val pickerViewHelper = CityPickerHelper()

    /**
     * Both labels' selected states are updated on every call, even when the tab has not changed;
     * only the fragment swap and the installType write are skipped for a repeat tap.
     */
    private fun selectInstallationType(position: Int) {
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

        // A fragment is added only the first time it is shown and attached on later visits. For
        // example, the first call with 0 adds siteInstall; switching to 1 detaches it and adds
        // postInstall; switching back to 0 finds siteInstall in the manager and attaches it.
        if (!fragmentList.contains(fragments[currentPosition]) && !fragments[currentPosition].isDetached) {
            transaction.add(R.id.content, fragments[currentPosition])
        } else {
            transaction.attach(fragments[currentPosition])
        }
        transaction.commit()
    }

    /**
     * Runs once from onCreate, after setContentView, because every step here looks views up by id.
     */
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
            // Both forms are asked to save whatever tab is showing, in this order: post first,
            // then site.
            postInstall.saveCertificationInfo()
            siteInstall.saveCertificationInfo()
            // Only the current tab's required fields are checked. The site tab needs simpleName.
            // The post tab needs name, phone and address, checked in that order; the first blank
            // one shows its toast and stops the click.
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

            // Logs the whole bean as JSON just before the next screen is opened.
            Logger.error("“tijiaoshuju”页面接收的数据 = ${Gson().toJson(certificationInfo)}")
            // The bean is handed on under the same "info" key this activity reads it from.
            startActivity(
                Intent(
                    this,
                    SubmitApplyNewActivity::class.java
                ).putExtra("info", certificationInfo)
            )
        }

        // Opens on the site-installation tab, which also sets installType to "1".
        selectInstallationType(0)

        // The back button asks for confirmation first; only the positive button finishes the
        // activity, and the negative one just closes the dialog.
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

        // Each row's position in the string array decides its itemType, whether it is mandatory,
        // whether it has a divider and which bean field fills it, so reordering
        // R.array.install_array changes all four.
        val list = ArrayList<CarModel>()
        val data = resources.getStringArray(R.array.install_array)
        var i = 0
        for (title in data) {

            val row = CarModel()
            row.edit = false
            // itemType is 5 for rows 2, 3, 4, 7, 10, 11, 16 and 20. It is 0 for rows 8, 12 and 28,
            // and 6 for row 19. Every other index gets 3.
            when (i) {
                2, 3, 4, 7 -> {
                    row.itemType = 5
                }
                10, 11 -> {
                    row.itemType = 5
                }
                16, 20 -> {
                    row.itemType = 5
                }
                8, 12, 28 -> {
                    row.itemType = 0
                }
                19 -> {
                    row.itemType = 6
                    // Row 19 holds three values, length, width and height, and each falls back to
                    // an empty string when the bean or the field is null.
                    row.valueLong=certificationInfo?.vehLength?:""
                    row.valueWidth=certificationInfo?.vehWidth?:""
                    row.valueHeight=certificationInfo?.vehHeight?:""

                }
                else -> {
                    row.itemType = 3
                }
            }

            // Rows 13 through 27, inclusive, are marked mandatory.
            row.mandatory = (i >= 13) && (i <= 27)
            // Rows 7, 8, 11, 12, 27 and 28 have no divider below them; every other row has one.
            if (i == 7 || i == 8 || i == 11 || i == 12 || i == 27 || i == 28) {
                row.hasDivider = false
            } else {
                row.hasDivider = true
            }
            row.title = title

            // Values go through string templates, so a null field, or a null bean, shows as the
            // text "null". Rows 8, 12, 19, 28 and any index above 31 get no value here.
            when (i) {
                0 -> {
                    row.value = "${certificationInfo?.name}"
                }
                1 -> {
                    row.value = "${certificationInfo?.ecardNoPhoneNo}"
                }
                3 -> {
                    row.value = "${certificationInfo?.sex}"
                }
                2 -> {
                    row.value = "${certificationInfo?.birthday}"
                }
                4 -> {
                    // Row 4 always shows the fixed ID-card type text, whatever is in the bean.
                    row.value = "身份证"
                }
                5 -> {
                    row.value = "${certificationInfo?.certifiNo}"
                }
                6 -> {
                    row.value = "${certificationInfo?.bankCardNo}"
                }

                7 -> {
                    // Only bankCardNoType "1" maps to the debit-card text; any other value, null
                    // included, shows the credit-card text.
                    if ("${certificationInfo?.bankCardNoType}" == "1") {
                        row.value = "借记卡"
                    } else {
                        row.value = "信用卡"
                    }
                }
                9 -> {
                    row.value = "${certificationInfo?.vehiclePlate}"
                }
                10 -> {
                    row.value = "${certificationInfo?.vehicleColo}"
                }
                11 -> {
                    row.value = "${certificationInfo?.vehicleType}"
                }
                13 -> {
                    row.value = "${certificationInfo?.ownerName}"
                }
                14 -> {
                    row.value = "${certificationInfo?.certifiVehType}"
                }
                15 -> {
                    row.value = "${certificationInfo?.model}"
                }
                16 -> {
                    row.value = "${certificationInfo?.useCharacter}"
                }
                17 -> {
                    row.value = "${certificationInfo?.vehiclelicNo}"
                }
                18 -> {
                    row.value = "${certificationInfo?.vehicleEngineNo}"
                }

                20 -> {
                    row.value = "${certificationInfo?.registerDate}"
                }
                21 -> {
                    row.value = "${certificationInfo?.seats}"
                }
                22 -> {
                    row.value = "${certificationInfo?.totalMass}"
                }
                23 -> {
                    row.value = "${certificationInfo?.axleCount}"
                }
                24 -> {
                    row.value = "${certificationInfo?.maintenanceMass}"
                }
                25 -> {
                    row.value = "${certificationInfo?.permittedTowWeigh}"
                }
                26 -> {
                    row.value = "${certificationInfo?.truck}"
                }
                27 -> {
                    row.value = "${certificationInfo?.userType}"
                }
                29 -> {
                    row.value = "${certificationInfo?.fileNum}"
                }
                30 -> {
                    row.value = "${certificationInfo?.licWheelF}"
                }
                31 -> {
                    row.value = "${certificationInfo?.axisType}"
                }
            }

            list.add(row)
            // i tracks the array position by hand, so it must be incremented once per title to
            // stay in step with the row numbers above.
            i++

        }
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_certification_new)
        // Read as a Parcelable, which matches the putExtra call that passes the bean on to
        // SubmitApplyNewActivity.
        certificationInfo = intent.getParcelableExtra("info")
        Logger.error("“信息认证”页面接收的数据 = ${Gson().toJson(certificationInfo)}")
        init()
    }

    /**
     * Always returns true, so the next button is held back only by the field checks that run after
     * both fragments save.
     */
    private fun canNext(): Boolean {
        return true
    }

}
