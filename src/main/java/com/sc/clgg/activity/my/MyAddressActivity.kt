/*
 * Lets the user create, edit or delete one delivery address on a form. The screen starts in create
 * or edit mode from the launching intent, and an address passed in pre-fills the fields and
 * becomes the request object. Saving first validates the form, copies the fields into that object,
 * then sends a create or update request; the delete button sends the object's id. Every request
 * reports through a toast: success closes the screen, a 401 with no body starts login again, and
 * other failures show a network or server message.
 */
package com.sc.clgg.activity.my

import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.AddrModel
import com.sc.clgg.bean.OperateAddrModel
import app.net.ApiClient
import app.util.PhoneUtils
import app.login.LoginFlow
import app.login.CityPickerHelper
import retrofit2.Callback
import retrofit2.Response
import java.util.regex.Pattern

class MyAddressActivity : BaseImmersionActivity(), View.OnClickListener {
    /**
     * Read once from the intent; picks create over update on save and hides the delete button.
     */
    private var isToCreate = false
    /**
     * Mirrors the default-address switch image; only copied into the request after validation
     * passes.
     */
    private var isDefault = false

    /**
     * The latest call of each kind is kept so onDestroy can cancel it; an earlier call of the same
     * kind is no longer held once replaced.
     */
    private var callCreAddress: retrofit2.Call<OperateAddrModel>? = null
    private var callUpdateAddress: retrofit2.Call<OperateAddrModel>? = null
    private var callDeleAddress: retrofit2.Call<OperateAddrModel>? = null

    /**
     * Either a fresh bean for a new address or the very instance passed in the intent, so edits,
     * the picked region and the delete id all live on one object.
     */
    private var requestBean = AddrModel.AddrBean()
    private val pickerViewHelp = CityPickerHelper()

    /**
     * Shows the loading dialog before enqueueing; each callback path dismisses it first, so it is
     * closed whether the request fails, is rejected or succeeds.
     */
    private fun createAddress(bean: AddrModel.AddrBean) {
        showLoadingDialog()
        val apiClient = ApiClient()
        callCreAddress = apiClient.createAddress(bean)
        callCreAddress?.enqueue(object : Callback<OperateAddrModel> {
            override fun onFailure(call: retrofit2.Call<OperateAddrModel>, t: Throwable) {
                dismissLoadingDialog()
                Toast.makeText(this@MyAddressActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onResponse(
                call: retrofit2.Call<OperateAddrModel>, response: Response<OperateAddrModel>
            ) {
                dismissLoadingDialog()
                val model = response.body()
                // A missing body is either an expired session (401, handled by logging in again)
                // or any other error, which gets the generic network toast.
                if (model == null) {
                    if (response.code() == 401) {
                        reLogin()
                        return
                    }
                    Toast.makeText(this@MyAddressActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // success is compared with true, so a null flag is treated like failure and falls
                // through to the server's message.
                if (model.success == true) {
                    Toast.makeText(this@MyAddressActivity, "保存成功", Toast.LENGTH_LONG).show()
                    finish()
                    return
                }
                Toast.makeText(this@MyAddressActivity, model.message.toString(), Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    private fun updateAddress(bean: AddrModel.AddrBean) {
        showLoadingDialog()
        val apiClient = ApiClient()
        callUpdateAddress = apiClient.updateAddress(bean)
        callUpdateAddress?.enqueue(object : Callback<OperateAddrModel> {
            override fun onFailure(call: retrofit2.Call<OperateAddrModel>, t: Throwable) {
                dismissLoadingDialog()
                Toast.makeText(this@MyAddressActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onResponse(
                call: retrofit2.Call<OperateAddrModel>, response: Response<OperateAddrModel>
            ) {
                dismissLoadingDialog()
                val model = response.body()
                if (model == null) {
                    if (response.code() == 401) {
                        reLogin()
                        return
                    }
                    Toast.makeText(this@MyAddressActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                if (model.success == true) {
                    Toast.makeText(this@MyAddressActivity, "保存成功", Toast.LENGTH_LONG).show()
                    finish()
                    return
                }
                Toast.makeText(this@MyAddressActivity, model.message.toString(), Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    /**
     * A null id does nothing at all: no dialog and no request.
     */
    private fun deleteAddr(id: Int?) {
        if (id == null) return
        showLoadingDialog()
        val apiClient = ApiClient()
        callDeleAddress = apiClient.deleteAddress(id)
        callDeleAddress?.enqueue(object : Callback<OperateAddrModel> {
            override fun onFailure(call: retrofit2.Call<OperateAddrModel>, t: Throwable) {
                dismissLoadingDialog()
                Toast.makeText(this@MyAddressActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onResponse(
                call: retrofit2.Call<OperateAddrModel>, response: Response<OperateAddrModel>
            ) {
                dismissLoadingDialog()
                val model = response.body()
                if (model == null) {
                    if (response.code() == 401) {
                        reLogin()
                        return
                    }
                    Toast.makeText(this@MyAddressActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                if (model.success == true) {
                    Toast.makeText(this@MyAddressActivity, "删除成功", Toast.LENGTH_LONG).show()
                    finish()
                    return
                }
                Toast.makeText(this@MyAddressActivity, model.message.toString(), Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    /**
     * Starts the login flow with this activity, then tells the user the token expired; the current
     * screen stays open.
     */
    private fun reLogin() {
        LoginFlow().login(this)
        Toast.makeText(this, R.string.tokenExpired, Toast.LENGTH_LONG).show()
    }

    private fun initViews() {
        val tv = findViewById<TextView>(R.id.tv_opt)
        tv.text = "删除"
        findViewById<TextView>(R.id.tv_opt).setTextColor(resources.getColor(R.color._1F55F5))

        isToCreate = intent.getBooleanExtra("isAddAddress", false)

        // For an existing address, the fields are filled before the filters below are attached.
        val addrInfo = intent.getParcelableExtra<AddrModel.AddrBean>("info")
        if (addrInfo != null) {
            fillViewsWithInfo(addrInfo)
            requestBean = addrInfo
        }

        val specificAddr = findViewById<EditText>(R.id.etSpecificAddr)
        specificAddr.filters = arrayOf<InputFilter>(inputFilter)
        val contact = findViewById<EditText>(R.id.etContact)
        // Set after the saved text, which they would otherwise filter. The contact name gets the
        // same character filter, plus a cap of 20 characters.
        contact.filters = arrayOf<InputFilter>(inputFilter, InputFilter.LengthFilter(20))

        findViewById<TextView>(R.id.tv_opt).visibility = if (isToCreate) View.INVISIBLE else View.VISIBLE
        findViewById<TextView>(R.id.tv_opt).setOnClickListener(this)
        findViewById<TextView>(R.id.tvProCitArea).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDefaultBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSave).setOnClickListener(this)
    }

    /**
     * Region names for which the province part is left out of the displayed text.
     */
    private val fourCityList = arrayOf("北京", "上海", "重庆", "天津")
    private fun fillViewsWithInfo(bean: AddrModel.AddrBean) {
        val provinceCityArea = findViewById<TextView>(R.id.tvProCitArea)
        // Example: for province "上海", only city + area are shown; for any other province, all
        // three parts are joined with no separator.
        if (fourCityList.contains(bean.province)) {
            provinceCityArea.text = bean.city + bean.area
        } else {
            provinceCityArea.text = bean.province + bean.city + bean.area
        }
        findViewById<TextView>(R.id.tvProCitArea).setTextColor(resources.getColor(R.color._44434F))
        findViewById<EditText>(R.id.etSpecificAddr).setText(bean.addr)
        findViewById<EditText>(R.id.etContact).setText(bean.contacts)
        findViewById<EditText>(R.id.etPhone).setText(bean.mobile)
        // Sets the switch state to the saved flag so the first toggle flips from the stored value.
        isDefault = bean.enabled
        findViewById<ImageView>(R.id.ivDefaultBtn).setImageResource(if (bean.enabled) R.drawable.btn_open else R.drawable.btn_close)
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem with its own toast. The
     * region check compares the label with its literal prompt string, so it passes once the label
     * shows any other text. Only when every check passes are address, contact, phone and the
     * default flag written into requestBean; the region parts were written earlier by the picker
     * or came with the passed-in address.
     */
    private fun isCompleteInput(): Boolean {
        val provinceCityArea = findViewById<TextView>(R.id.tvProCitArea)
        if ("选择收货地所在地区" == provinceCityArea.text.toString()) {
            Toast.makeText(this, "请选择收货地所在地区", Toast.LENGTH_LONG).show()
            return false
        }
        val etSpecificAddr = findViewById<EditText>(R.id.etSpecificAddr)
        var et = etSpecificAddr.text.toString().trim()
        if (et.isEmpty()) {
            Toast.makeText(this, "请填写详细地址", Toast.LENGTH_LONG).show()
            return false
        }

        val etContact = findViewById<EditText>(R.id.etContact)
        et = etContact.text.toString().trim()
        if (et.isEmpty()) {
            Toast.makeText(this, "请填写您的姓名", Toast.LENGTH_LONG).show()
            return false
        }

        val etPhone = findViewById<EditText>(R.id.etPhone)
        et = etPhone.text.toString().trim()
        if (et.isEmpty()) {
            Toast.makeText(this, "请填写您的手机号", Toast.LENGTH_LONG).show()
            return false
        }

        // The format check runs after the empty check, so an empty phone gets the more specific
        // message.
        if (!PhoneUtils.isMobileNumber(etPhone.text.toString())) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return false
        }

        requestBean.addr = findViewById<EditText>(R.id.etSpecificAddr).text.toString().trim()
        requestBean.contacts = findViewById<EditText>(R.id.etContact).text.toString().trim()
        requestBean.mobile = findViewById<EditText>(R.id.etPhone).text.toString().trim()
        requestBean.enabled = isDefault

        return true
    }

    /**
     * The picker writes the three parts straight into requestBean; the label uses the same display
     * rule as fillViewsWithInfo.
     */
    private fun selectProvCityArea() {
        pickerViewHelp.showPicker(this, object : CityPickerHelper.OnCityPickListener {
            override fun onCityPicked(prov: String, city: String, district: String) {
                requestBean.province = prov
                requestBean.city = city
                requestBean.area = district
                val provinceCityArea = findViewById<TextView>(R.id.tvProCitArea)
                if (fourCityList.contains(prov)) {
                    provinceCityArea.text = city + district
                } else {
                    provinceCityArea.text = prov + city + district
                }
            }
        })
    }

    /**
     * Loads the region data the picker needs; runs after the views are set up in onCreate.
     */
    private fun initData() {
        pickerViewHelp.loadAddressData(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivDefaultBtn -> {
                // The image is set from the old value before the flag is flipped, so it ends up
                // matching the new state.
                findViewById<ImageView>(R.id.ivDefaultBtn).setImageResource(if (isDefault) R.drawable.btn_close else R.drawable.btn_open)
                isDefault = !isDefault
            }
            R.id.tvProCitArea -> selectProvCityArea()
            // Nothing is sent when validation fails.
            R.id.tvSave -> {
                if (isCompleteInput()) {
                    if (isToCreate) {
                        createAddress(requestBean)
                    } else {
                        updateAddress(requestBean)
                    }
                }
            }
            // The delete button is hidden in create mode, where the bean usually has no id yet,
            // and a null id makes deleteAddr return early.
            R.id.tv_opt -> deleteAddr(requestBean.id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_address)
        initTitle("我的收货地址")
        // initViews must run after setContentView, since it looks up the layout's views.
        initViews()
        initData()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Each call is null if that kind of request was never started, so the safe-call skips it.
        callCreAddress?.cancel()
        callUpdateAddress?.cancel()
        callDeleAddress?.cancel()
    }

    /**
     * A property initializer, so it runs when the activity is constructed and is already set when
     * initViews attaches it.
     */
    var inputFilter: InputFilter = object : InputFilter {
        // Matches any single character that is not an ASCII letter, digit, underscore or a
        // character in the given CJK range, so spaces and punctuation match too.
        var pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]")
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            // The whole source text is scanned, not just start to end. If any character matches,
            // the entire inserted chunk is dropped by returning an empty string. Returning null
            // keeps the input unchanged, so typing "ab c" as one paste is rejected whole.
            val m = pattern.matcher(source)
            if (m.find()) {
                Toast.makeText(this@MyAddressActivity, "不支持输入表情", Toast.LENGTH_LONG).show()
                return ""
            }
            return null
        }
    }

}
