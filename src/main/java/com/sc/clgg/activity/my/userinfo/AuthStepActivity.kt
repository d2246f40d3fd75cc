/*
 * Runs a two-step verification screen: the first step takes ID card photos plus a name and number,
 * and the second takes either driving-licence and work-card photos or business-licence photos and
 * text, then submits and opens AuthFinishActivity on success. The flow is held in pageType, which
 * starts at 1 or 3 from the "common_field" extra and moves to 2 or 4 on the first tap of
 * tv_auth_next. mTakeStep records which image slot the next takeSuccess result fills. The ID front
 * and the business-licence original go to recognition endpoints whose callbacks fill form fields
 * and set the mIsUpload flags that mTextWatcher checks before enabling the button. Every network
 * Call is kept in a field so onDestroy can cancel it.
 */
package com.sc.clgg.activity.my.userinfo

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import app.net.ApiClient
import app.util.PhoneUtils
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.sc.clgg.R
import com.sc.clgg.activity.NewTakePhotoActivity
import com.sc.clgg.bean.CertificationInfoBean
import com.sc.clgg.bean.FileType
import com.sc.clgg.bean.LicensePassport
import com.sc.clgg.bean.Passport
import com.sc.clgg.bean.Result
import com.sc.clgg.bean.StatusBean
import kotlinx.android.synthetic.main.activity_auth.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.ArrayList

class AuthStepActivity : NewTakePhotoActivity() {

    /**
     * Each new photo overwrites the matching field, so onDestroy can cancel only the latest
     * recognition request of each kind.
     */
    private var scanIdCardHttp: Call<Passport>? = null
    private var scanLicenseHttp: Call<LicensePassport>? = null

    /**
     * call holds the enterAuth submission, call2 the verification-code send and call3 the perAuth
     * submission; they are kept only so onDestroy can cancel them.
     */
    private var call: Call<Result>? = null
    private var call2: Call<StatusBean>? = null
    private var call3: Call<Result>? = null

    /**
     * Only idAddress is written here, by either recognition callback, and an empty value makes
     * that scan count as failed. Both scans share this field, so an address found on the ID card
     * also passes the emptiness check in scanLicenseCard.
     */
    private var certificationInfo: CertificationInfoBean? = CertificationInfoBean()
    /**
     * These flags are set only by the recognition callbacks, and afterTextChanged needs the
     * matching one before it enables tv_auth_next.
     */
    private var mIsUploadIDCardCorrect: Boolean = false
    private var mIsUploadLicenseCorrect: Boolean = false

    /**
     * This is the image slot for the next picked photo, from 1 to 7: ID front, ID back, drive card
     * original, drive card copy, cer card, licence original, licence copy. Each image's click
     * listener sets it before selectPhoto.
     */
    private var mTakeStep: Int = 1
    /**
     * Page 1 and page 3 are the two first steps, and the first press of tv_auth_next moves 1 to 2
     * and 3 to 4. On submit, page 2 runs enterAuth and any other value runs perAuth.
     */
    private var pageType: Int = 1

    /**
     * An empty string means the slot has no photo yet; the submit methods skip empty slots, and
     * the checks in takeSuccess test against it.
     */
    private var idCardFrontPath: String = ""
    private var idCardBackPath: String = ""
    private var driveCardOriginalPath: String = ""
    private var driveCardCopyPath: String = ""
    private var jobCardPath: String = ""
    private var businessCardOriginalPath: String = ""
    private var businessCardCopyPath: String = ""
    /**
     * This is filled from the business-licence recognition result and passed to submitPerAuth; it
     * stays empty when recognition returns no value.
     */
    private var ownName = ""

    /**
     * Each submit clears and rebuilds the list from the path fields, and the getters and setters
     * expose the same list instance.
     */
    private var enterAuthDatas: ArrayList<FileType> = ArrayList()
    private var perAuthDatas: ArrayList<FileType> = ArrayList()

    fun getEnterAuthDatas(): ArrayList<FileType> {
        return enterAuthDatas
    }

    fun setEnterAuthDatas(datas: ArrayList<FileType>) {
        this.enterAuthDatas = datas
    }

    fun getPerAuthDatas(): ArrayList<FileType> {
        return perAuthDatas
    }

    fun setPerAuthDatas(datas: ArrayList<FileType>) {
        this.perAuthDatas = datas
    }

    /**
     * It runs on each edit of the name and number fields, and scanIdCard also calls it directly
     * with null. It only ever sets the button enabled.
     */
    val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Pages 1 and 3 need a name, an ID number and a good ID scan. Page 4 needs company,
            // credit code, phone, SMS code and a good licence scan. Page 2 has no text rule, so
            // its button is enabled by the drive-card photos in takeSuccess.
            when (pageType) {
                1, 3 -> {
                    if (!TextUtils.isEmpty(et_auth_card_name.text.toString())) {
                        if (!TextUtils.isEmpty(et_auth_card_num.text.toString())) {
                            if (mIsUploadIDCardCorrect) {
                                tv_auth_next.isEnabled = true
                            }
                        }
                    }
                }
                4 -> {
                    if (!TextUtils.isEmpty(et_auth_card_company.text.toString())) {
                        if (!TextUtils.isEmpty(et_auth_card_ucode.text.toString())) {
                            if (!TextUtils.isEmpty(et_auth_card_phone.text.toString())) {
                                if (!TextUtils.isEmpty(et_auth_card_code.text.toString())) {
                                    if (mIsUploadLicenseCorrect) {
                                        tv_auth_next.isEnabled = true
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The timer runs for 60 s and ticks every second, showing whole seconds left. For example,
     * 59000 ms remaining / 1000 = 59 gives "59s".
     */
    private val mCountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_auth_card_code.text = String.format("%ds", millisUntilFinished / 1000)
        }

        // Only here does the code button become clickable again after a successful send.
        override fun onFinish() {
            tv_auth_card_code.text = "发送验证码"
            tv_auth_card_code.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        et_auth_card_name.addTextChangedListener(mTextWatcher)
        et_auth_card_num.addTextChangedListener(mTextWatcher)

        iv_auth_back.setOnClickListener {
            finish()
        }

        // The button's label decides the phase. While it shows the first-step label, a tap hides
        // the ID section, relabels and disables the button, and opens the second section; after
        // that, taps submit.
        tv_auth_next.setOnClickListener {
            if (tv_auth_next.text == "下一步") {
                layout_idcard.visibility = View.GONE
                tv_auth_next.text = "提交审核"
                tv_auth_next.isEnabled = false
                // pageType 1 leads to the vcard section (page 2), and any other value leads to the
                // licence section (page 4).
                if (pageType == 1) {
                    //用户
                    iv_auth_step_top.setImageResource(R.mipmap.ic_auth_step_per_2)
                    layout_vcard.visibility = View.VISIBLE
                    pageType = 2
                } else {
                    layout_license.visibility = View.VISIBLE
                    iv_auth_step_top.setImageResource(R.mipmap.ic_auth_step_enter_2)
                    pageType = 4
                }
            } else {
                // This test relies on the label having changed, so pageType is already 2 or 4
                // here.
                if (pageType == 2) {
                    enterAuth()
                } else {
                    perAuth()
                }
            }
        }

        // Each image sets mTakeStep before opening the picker because takeSuccess routes the
        // result only by that value; tapping another image before the pick returns would reroute
        // it.
        iv_auth_id_card_front.setOnClickListener {
            mTakeStep = 1
            selectPhoto(takePhoto)
        }
        iv_auth_id_card_back.setOnClickListener {
            mTakeStep = 2
            selectPhoto(takePhoto)
        }
        iv_auth_drive_card_original.setOnClickListener {
            mTakeStep = 3
            selectPhoto(takePhoto)
        }
        iv_auth_drive_card_copy.setOnClickListener {
            mTakeStep = 4
            selectPhoto(takePhoto)
        }
        iv_auth_cer_card.setOnClickListener {
            mTakeStep = 5
            selectPhoto(takePhoto)
        }
        iv_auth_id_license_original.setOnClickListener {
            mTakeStep = 6
            selectPhoto(takePhoto)
        }
        iv_auth_id_license_copy.setOnClickListener {
            mTakeStep = 7
            selectPhoto(takePhoto)
        }

        // The button starts disabled and is enabled later by mTextWatcher or by takeSuccess once
        // the needed photos exist.
        tv_auth_next.isEnabled = false

        // Only the exact extra "per" selects page 1; a missing or different value selects page 3.
        val type = intent.getStringExtra("common_field")
        if (type != null && type == "per") {
            pageType = 1
            iv_auth_step_top.setImageResource(R.mipmap.ic_auth_step_per_1)
        } else {
            pageType = 3
            iv_auth_step_top.setImageResource(R.mipmap.ic_auth_step_enter_1)
        }

        // The phone must be non-empty after trimming and pass PhoneUtils.isValidPhone before a
        // code is requested, and each failure shows its own toast.
        tv_auth_card_code.setOnClickListener {
            val phone = et_auth_card_phone.text.toString().trim()
            if (phone.isEmpty()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!PhoneUtils.isValidPhone(phone)) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Disabled before the request. The countdown starts only on a successful response, and
            // onFinish re-enables it; a failed or unsuccessful request re-enables it at once.
            tv_auth_card_code.isEnabled = false
            getMessageInfo()
        }
    }

    /**
     * Only the first selected item is used, and a null availablePath drops the pick without
     * changing any slot.
     */
    override fun takeSuccess(result: ArrayList<LocalMedia>) {
        val url = result[0].availablePath
        if (url != null) {
            when (mTakeStep) {
                1 -> {
                    Glide.with(this).load(url).into(iv_auth_id_card_front)
                    idCardFrontPath = url
                    // Only the ID front is sent for recognition; the back is just stored and
                    // shown.
                    scanIdCard(url, false)
                }
                2 -> {
                    idCardBackPath = url
                    Glide.with(this).load(url).into(iv_auth_id_card_back)
                }
                3 -> {
                    driveCardOriginalPath = url
                    Glide.with(this).load(url).into(iv_auth_drive_card_original)
                    // Either drive-card photo may arrive first, and the button is enabled once
                    // both paths are non-empty.
                    if (driveCardCopyPath != "" && driveCardOriginalPath != "") {
                        tv_auth_next.isEnabled = true
                    }
                }
                4 -> {
                    driveCardCopyPath = url
                    Glide.with(this).load(url).into(iv_auth_drive_card_copy)
                    if (driveCardCopyPath != "" && driveCardOriginalPath != "") {
                        tv_auth_next.isEnabled = true
                    }
                }
                5 -> {
                    jobCardPath = url
                    Glide.with(this).load(url).into(iv_auth_cer_card)
                }
                6 -> {
                    businessCardOriginalPath = url
                    Glide.with(this).load(url).into(iv_auth_id_license_original)

                    // The recognition result later fills the company, credit code and owner name
                    // and sets mIsUploadLicenseCorrect.
                    scanLicenseCard(url, false)

                    // This enables the button from the two photos alone, without waiting for the
                    // recognition result above.
                    if (businessCardOriginalPath != "" && businessCardCopyPath != "") {
                        tv_auth_next.isEnabled = true
                    }
                }
                7 -> {
                    businessCardCopyPath = url
                    Glide.with(this).load(url).into(iv_auth_id_license_copy)

                    if (businessCardOriginalPath != "" && businessCardCopyPath != "") {
                        tv_auth_next.isEnabled = true
                    }
                }
            }
        }
    }

    override fun takeCancel() {
    }

    /**
     * Cancelling the outstanding calls here stops their callbacks from touching views after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (scanIdCardHttp != null) {
            scanIdCardHttp!!.cancel()
        }
        if (scanLicenseHttp != null) {
            scanLicenseHttp!!.cancel()
        }

        call?.cancel()
        call2?.cancel()
        call3?.cancel()
    }

    /**
     * Builds the upload list from the ID photos and business-licence photos, skipping empty slots;
     * the third FileType argument equals that slot's mTakeStep value, as in (licence copy, 4, 7).
     * It then submits the page 4 text fields together with ownName.
     */
    private fun perAuth() {
        perAuthDatas.clear()
        if (idCardFrontPath != "") {
            perAuthDatas.add(FileType(idCardFrontPath, 1, 1))
        }
        if (idCardBackPath != "") {
            perAuthDatas.add(FileType(idCardBackPath, 2, 2))
        }
        if (businessCardOriginalPath != "") {
            perAuthDatas.add(FileType(businessCardOriginalPath, 3, 6))
        }
        if (businessCardCopyPath != "") {
            perAuthDatas.add(FileType(businessCardCopyPath, 4, 7))
        }

        val api = ApiClient()
        val request = api.submitPerAuth(et_auth_card_company.text.toString(),
                et_auth_card_phone.text.toString(),
                et_auth_card_num.text.toString(),
                ownName,
                et_auth_card_ucode.text.toString(),
                et_auth_card_code.text.toString(),
                perAuthDatas
        )
        this.call3 = request
        // Only a response body with success true opens AuthFinishActivity and finishes; every
        // other outcome leaves the page as it is.
        request?.enqueue(object : Callback<Result> {
            override fun onFailure(call: Call<Result>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<Result>?, response: Response<Result>?) {
                if (response != null) {
                    val body = response.body()
                    if (body != null) {
                        if (body.success) {
                            // Passes common_field false, where enterAuth passes true.
                            startActivity(Intent(this@AuthStepActivity, AuthFinishActivity::class.java).putExtra("common_field", false))
                            finish()
                        }
                    }
                }
            }
        })
    }

    /**
     * Sends a code to the trimmed phone number, and the button stays disabled while the request is
     * pending.
     */
    private fun getMessageInfo() {
        val api = ApiClient()
        val request = api.sendVerifyCode(et_auth_card_phone.text.toString().trim())
        this.call2 = request
        request?.enqueue(object : Callback<StatusBean> {
            override fun onFailure(call: Call<StatusBean>?, t: Throwable?) {
                tv_auth_card_code.isEnabled = true
            }

            override fun onResponse(call: Call<StatusBean>?, response: Response<StatusBean>?) {
                if (response != null) {
                    val body = response.body()
                    if (body != null) {
                        // Only status true starts the countdown, and the early return keeps the
                        // button disabled until onFinish.
                        if (body.status) {
                            mCountDownTimer.start()
                            return
                        }
                    }
                }
                tv_auth_card_code.isEnabled = true
            }
        })
    }

    /**
     * Collects up to five photos (ID front and back, both drive-card images and the cer card) and
     * submits them with the ID number and name from the first step. With only the ID front, ID
     * back and cer card present, the list holds three entries whose second arguments are 1, 2 and
     * 5.
     */
    private fun enterAuth() {
        enterAuthDatas.clear()
        if (idCardFrontPath != "") {
            enterAuthDatas.add(FileType(idCardFrontPath, 1, 1))
        }
        if (idCardBackPath != "") {
            enterAuthDatas.add(FileType(idCardBackPath, 2, 2))
        }
        if (driveCardOriginalPath != "") {
            enterAuthDatas.add(FileType(driveCardOriginalPath, 3, 3))
        }
        if (driveCardCopyPath != "") {
            enterAuthDatas.add(FileType(driveCardCopyPath, 4, 4))
        }
        if (jobCardPath != "") {
            enterAuthDatas.add(FileType(jobCardPath, 5, 5))
        }

        val api = ApiClient()
        val request = api.submitEnterAuth(et_auth_card_num.text.toString(), et_auth_card_name.text.toString(), enterAuthDatas)

        // The request is stored before enqueue so onDestroy can cancel it while it is still
        // running.
        this.call = request
        request?.enqueue(object : Callback<Result> {
            override fun onFailure(call: Call<Result>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<Result>?, response: Response<Result>?) {
                if (response != null) {
                    val body = response.body()
                    if (body != null) {
                        if (body.success) {
                            startActivity(Intent(this@AuthStepActivity, AuthFinishActivity::class.java).putExtra("common_field", true))
                            finish()
                        }
                    }
                }
            }
        })
    }


    /**
     * 识别营业执照信息
     */
    private fun scanLicenseCard(path: String, isAgent: Boolean) {
        // Uploads the licence image for recognition. Each result field is used only when it is
        // non-null and not equal to the literal compared below, which is treated like null.
        val api = ApiClient()
        scanLicenseHttp = api.scanLicense(File(path))
        scanLicenseHttp?.enqueue(object : Callback<LicensePassport> {
            override fun onFailure(call: Call<LicensePassport>, t: Throwable) {
                Toast.makeText(this@AuthStepActivity,
                        R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<LicensePassport>,
                                    response: Response<LicensePassport>) {
                val passport = response.body()

                if (passport != null) {
                    val identify = passport.identify
                    if (identify != null) {
                        // A null at any level of the response skips every update, and
                        // mIsUploadLicenseCorrect keeps its earlier value.
                        val words_result = identify.words_result
                        if (words_result != null) {
                            // The company name goes to the company field, and the credit code,
                            // address and owner fields follow the same null and placeholder
                            // checks.
                            val companyName = words_result.`单位名称`

                            if (companyName != null) {
                                val name = companyName.words
                                if (name != null) {
                                    val s = if ("无".equals(name)) null else name
                                    if (s != null) {
                                        et_auth_card_company.setText(s)
                                    }
                                }
                            }

                            val creditCode = words_result.`社会信用代码`

                            if (creditCode != null) {
                                val code = creditCode.words
                                if (code != null) {
                                    val s = if ("无".equals(code)) null else code
                                    if (s != null) {
                                        et_auth_card_ucode.setText(s)
                                    }
                                }
                            }

                            val idCardAddress = words_result.`地址`
                            if (idCardAddress != null) {
                                val address = idCardAddress.words
                                if (address != null) {
                                    val s = if ("无".equals(address)) null else address
                                    if (s != null) {
                                        certificationInfo?.idAddress = s
                                    }
                                }
                            }

                            val oname = words_result.`法人`
                            if (oname != null) {
                                val oname_ = oname.words
                                if (oname_ != null) {
                                    val s = if ("无".equals(oname_)) null else oname_
                                    if (s != null) {
                                        ownName = s
                                    }
                                }
                            }

                            // The address decides success: if it is empty, a toast asks for a new
                            // licence image and the flag becomes false; otherwise the flag becomes
                            // true.
                            if (TextUtils.isEmpty(certificationInfo?.idAddress)) {
                                Toast.makeText(this@AuthStepActivity,
                                        "营业执照地址未获取，请重新上传营业执照图片", Toast.LENGTH_SHORT)
                                        .show()
                                mIsUploadLicenseCorrect = false
                                return
                            } else {
                                mIsUploadLicenseCorrect = true
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 识别身份证信息
     */
    private fun scanIdCard(path: String, isAgent: Boolean) {
        // Uploads the ID front image. The name and number are written into the watched text fields
        // and the address into certificationInfo.
        val api = ApiClient()
        scanIdCardHttp = api.scanIdCard(File(path))
        scanIdCardHttp?.enqueue(object : Callback<Passport> {
            override fun onFailure(call: Call<Passport>, t: Throwable) {
                Toast.makeText(this@AuthStepActivity,
                        R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<Passport>,
                                    response: Response<Passport>) {
                val passport = response.body()

                if (passport != null) {
                    val identify = passport.identify
                    if (identify != null) {
                        // A null at any level of the response skips every update, and
                        // mIsUploadIDCardCorrect keeps its earlier value.
                        val words_result = identify.words_result
                        if (words_result != null) {
                            val personName = words_result.`姓名`

                            if (personName != null) {
                                val name = personName.words
                                if (name != null) {
                                    val s = if ("无".equals(name)) null else name
                                    if (s != null) {
                                        et_auth_card_name.setText(s)
                                    }
                                }
                            }

                            val idNumber = words_result.`公民身份号码`

                            if (idNumber != null) {
                                val number = idNumber?.words
                                if (number != null) {
                                    val s = if ("无".equals(number)) null else number
                                    if (s != null) {
                                        et_auth_card_num.setText(s)
                                    }
                                }
                            }

                            val idCardAddress = words_result.`住址`
                            if (idCardAddress != null) {
                                val address = idCardAddress?.words
                                if (address != null) {
                                    val s = if ("无".equals(address)) null else address
                                    if (s != null) {
                                        certificationInfo?.idAddress = s
                                    }
                                }
                            }

                            // If no address was found, a toast asks for a new ID image and the
                            // flag is cleared.
                            if (TextUtils.isEmpty(certificationInfo?.idAddress)) {
                                Toast.makeText(this@AuthStepActivity,
                                        "身份证地址未获取，请重新上传身份证图片", Toast.LENGTH_SHORT)
                                        .show()
                                mIsUploadIDCardCorrect = false
                                return
                            } else {
                                mIsUploadIDCardCorrect = true
                                // The setText calls above fired mTextWatcher while the flag was
                                // still false, so it is run again here now that the flag is true.
                                mTextWatcher.afterTextChanged(null)
                            }
                        }
                    }
                }
            }
        })
    }
}
