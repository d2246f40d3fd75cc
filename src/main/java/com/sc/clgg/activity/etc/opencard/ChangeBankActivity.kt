/*
 * Drives a form for replacing the bank card tied to an account. The form is a RecyclerView of rows
 * whose values are copied into one CertificationInfoBean. A photo of the card is sent for
 * recognition, which fills in the card number and type. An SMS button requests a code whose serial
 * number is kept for signing. Ticking the agreement box runs a chain of requests: bank lookup,
 * card check, then password-free signing, and any failure unticks the box. The next button submits
 * the bean only after validation passes and signing has succeeded, and closes the screen on
 * success.
 */
package com.sc.clgg.activity.etc.opencard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.entity.LocalMedia
import com.sc.clgg.R
import com.sc.clgg.activity.NewTakePhotoActivity
import com.sc.clgg.activity.WebActivity
import app.adapter.BankCardInfoAdapter
import com.sc.clgg.application.App
import com.sc.clgg.bean.BankNameModel
import com.sc.clgg.bean.BankPassPort
import com.sc.clgg.bean.CarModel
import com.sc.clgg.bean.CertificationInfoBean
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.PickerBean
import com.sc.clgg.bean.SendMsgBean
import app.dialog2.PickerDialog
import app.listener.OnScrollChangedListener
import app.net.ApiClient
import app.util.Logger
import app.login.AppExitHelper
import app.login.ClickUtils
import app.login.KeyboardHeightWatcher
import app.login.KeyboardHelper
import com.xiaoxiaoying.recyclerarrayadapter.listener.OnItemClickListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Serves as the click listener for input and picker rows and as the keyboard watcher's callback.
 * Row positions used throughout are fixed by the build order in init: 1 photo, 2 name, 3 ID
 * number, 4 address, 5 card number, 6 card type, 7 phone, 8 SMS code.
 */
class ChangeBankActivity : NewTakePhotoActivity(), OnItemClickListener<CarModel>,
    OnScrollChangedListener {
    private var keyBoardHeightUtil: KeyboardHeightWatcher? = null
    private var adapter: BankCardInfoAdapter? = null
    /**
     * Index of the last row acted on. It is shared by the picker callback, photo capture and
     * resetBankCardInfo, so each of those works on whichever row set it most recently.
     */
    private var clickPosition = 0
    private var scanPassportHttp: Call<BankPassPort>? = null
    private var bankNameHttp: Call<BankNameModel>? = null
    private var infoFreeHttp: Call<Map<String, Any>>? = null
    /**
     * Holds the call started by upLoadUser; onDestroy cancels it.
     */
    private var CheckPlateExitHttp: Call<Check>? = null
    private var msgHttp: Call<SendMsgBean>? = null
    /**
     * Holds the call started by checkUserExist.
     */
    private var upLoadUserHttp: Call<Check>? = null
    /**
     * Serial number returned with the SMS code. It is reset to null on any send failure and passed
     * to infoFreePay along with the code the user typed.
     */
    private var msgCodeNo: String? = null
    /**
     * Cleared each time the agreement box is ticked and set true only by a successful infoFreePay
     * response; the next button refuses to submit while it is false.
     */
    private var signingDone = false
    /**
     * Accumulates every value sent to the server, filled from intent extras, displayValue, photo
     * recognition and the signing response.
     */
    private val certificationInfo = CertificationInfoBean()
    /**
     * Choices for row 6. The picker writes the chosen name into the row and displayValue maps that
     * name to a code, so the ids given here are not read in this class.
     */
    private val bankCardTypes = arrayListOf<PickerBean>(
        PickerBean("0", "借记卡"), PickerBean("1", "信用卡")
    )

    /**
     * Handles taps on editable rows. A row carrying selectArray opens the picker, and
     * clickPosition records which row the picker result belongs to.
     */
    override fun onItemClick(model: CarModel?, view: View) {
        if (model?.isEdit == true) {
            // indexOf gives -1 for a model not in the list; the fallback of 0 applies only when
            // the adapter or its data is null.
            clickPosition = adapter?.data?.indexOf(model) ?: 0
            model.apply {
                if (selectArray!=null){
                    model.selectArray?.let { selectPicker(it) }
                }
            }
            view.requestFocus()
        }
    }

    /**
     * Click handler for the photo row. It always targets row 1 and starts the camera only when
     * that row has an image list; the result arrives in takeSuccess.
     */
    private val itemClickListener = object : OnItemClickListener<CarModel> {
        override fun onItemClick(model: CarModel?, view: View) {
            if (model?.isEdit == true) {
                adapter?.getItem(1).apply {
                    clickPosition = 1
                    if (this?.imgArray == null) return
                    startTakePhoto(takePhoto)
                }
            }
        }
    }

    /**
     * Sends the SMS code for the card number in row 5 to the phone in row 7. A card photo must
     * already be stored, so a code cannot be requested before the card has been captured.
     */
    private val msgMarkClick =
        BankCardInfoAdapter.SendMsgOnClickListener { button: Button -> //发送短信验证码
            if (ClickUtils.isFastClick(1000)) return@SendMsgOnClickListener
            if (certificationInfo.bankCardImage!!.isBlank()) {
                Toast.makeText(this, "请上传银行卡正面照片", Toast.LENGTH_SHORT).show()
                return@SendMsgOnClickListener
            }
            if (adapter?.getItem(5)?.value!!.isBlank()) {
                Toast.makeText(this, "请填写银行卡卡号", Toast.LENGTH_SHORT).show()
                return@SendMsgOnClickListener
            }
            if (adapter?.getItem(7)?.value!!.isBlank()) {
                Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show()
                return@SendMsgOnClickListener
            }
            msgHttp = ApiClient().sendMessage(
                adapter?.getItem(5)?.value, adapter?.getItem(7)?.value, "0",
                "1"
            )
            msgHttp?.enqueue(object : Callback<SendMsgBean> {
                override fun onFailure(call: Call<SendMsgBean>, t: Throwable) {
                    msgCodeNo = null
                    Toast.makeText(this@ChangeBankActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<SendMsgBean>,
                    response: Response<SendMsgBean>
                ) {
                    response.body()?.apply {
                        if (success) {
                            // The serial is shown to the user so they can match it to the message
                            // they receive, and it is kept for infoFreePay.
                            msgCodeNo = umsMsgNo
                            Toast.makeText(
                                this@ChangeBankActivity,
                                "请输入编号为:" + msgCodeNo + "的6位短信验证码",
                                Toast.LENGTH_SHORT
                            ).show()
                            Logger.debug("调用成功了" + response.body()?.umsMsgNo)
                        } else {
                            msgCodeNo = null
                            Toast.makeText(this@ChangeBankActivity, "$msg", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }

    /**
     * 检验页面合法性
     * @return true-合法
     */
    private fun canNext(): Boolean {
        // Checks fields in a fixed order and toasts only the first failure. An address of 51
        // characters passes the blank check but fails the length check. The !! operators mean a
        // null field throws instead of returning false, so displayValue must run first.
        certificationInfo.apply {
            if (bankCardImage!!.isBlank()) {
                Toast.makeText(this@ChangeBankActivity, "请上传银行卡正面照片", Toast.LENGTH_SHORT).show()
                return false
            }
            if (idAddress!!.isBlank()) {
                Toast.makeText(this@ChangeBankActivity, "请输入身份证地址", Toast.LENGTH_SHORT).show()
                return false
            }
            if (idAddress!!.length > 50) {
                Toast.makeText(this@ChangeBankActivity, "身份证地址长度不得超过50个汉字", Toast.LENGTH_SHORT).show()
                return false
            }
            if (bankCardNo!!.isBlank()) {
                Toast.makeText(this@ChangeBankActivity, "请输入银行卡号", Toast.LENGTH_SHORT).show()
                return false
            }
            if (bankCardNoType!!.isBlank()) {
                Toast.makeText(this@ChangeBankActivity, "请选择银行卡类型", Toast.LENGTH_SHORT).show()
                return false
            }
            if (ecardNoPhoneNo!!.isBlank()) {
                Toast.makeText(this@ChangeBankActivity, "请输入手机号", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    /**
     * 根据信息填充实体
     */
    private fun displayValue() {
        // Copies the row values into certificationInfo. Both callers run it before canNext so that
        // validation sees the current input.
        certificationInfo.apply {
            ecardNoCertifiType = "0"
            name = adapter?.getItem(2)?.value
            certifiNo = adapter?.getItem(3)?.value
            idAddress = adapter?.getItem(4)?.value?.filter { !it.isWhitespace() }

            // Writes the stripped text back into the row so the user sees what will be sent. For
            // example, "6222 0000 1111" becomes "622200001111". The write-back only triggers on a
            // plain space, while the filter removes every whitespace character.
            if (adapter!!.getItem(4)!!.value!!.contains(" ")) {
                adapter?.getItem(4)?.value =
                    adapter?.getItem(4)?.value!!.filter { !it.isWhitespace() }
                adapter?.notifyItemChanged(4)
            }
            bankCardNo = adapter?.getItem(5)?.value?.filter { !it.isWhitespace() }
            if (adapter!!.getItem(5)!!.value!!.contains(" ")) {
                adapter?.getItem(5)?.value =
                    adapter?.getItem(5)?.value!!.filter { !it.isWhitespace() }
                adapter?.notifyItemChanged(5)
            }
            ecardNoPhoneNo = adapter?.getItem(7)?.value


            // Any value other than exactly "借记卡", including an empty row, becomes "0".
            bankCardNoType = if ("借记卡" == adapter?.getItem(6)?.value) "1" else "0"
            bankSource = "工行"
        }
        Log.i("888", "certification info filled")
    }

    /**
     * 免密签约
     */
    private fun infoFreePay() {
        // Signs the card for password-free payment. It sends the name, phone, SMS serial, SMS
        // code, card number (already stripped of spaces by displayValue) and ID number, together
        // with device id and model. It is reached only through checkUserExist, whose loading
        // indicator it closes.
        infoFreeHttp = ApiClient().infoFreePay(
            adapter?.getItem(2)?.value,
            adapter?.getItem(7)?.value,
            msgCodeNo,
            adapter?.getItem(8)?.value,
            adapter?.getItem(5)?.value,
            adapter?.getItem(3)?.value,
            KeyboardHelper.getDeviceId(App.instance.applicationContext),
            KeyboardHelper.getDeviceModel(App.instance.applicationContext), "111111111", "1"
        )
        infoFreeHttp?.enqueue(object : Callback<Map<String, Any>> {
            override fun onFailure(call: Call<Map<String, Any>>, t: Throwable) {
                hideLoading()
                Toast.makeText(this@ChangeBankActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<Map<String, Any>>,
                response: Response<Map<String, Any>>
            ) {
                val map = response.body()
                hideLoading()
                // On success, agreementNo and carnoTail must be Strings, or the casts throw. Only a
                // success keeps the box ticked.
                if (map != null && map["success"] == true) {
                    certificationInfo.agreementNo = map["agreementNo"] as String
                    certificationInfo.carnoTail = map["carnoTail"] as String
                    signingDone = true
                    Toast.makeText(this@ChangeBankActivity, "免密签约成功", Toast.LENGTH_SHORT).show()
                } else {
                    // Unticking here ends the signing attempt, and signingDone stays false, so the
                    // next button keeps refusing.
                    findViewById<CheckBox>(R.id.i_e_checkBox).isChecked = false
                    Toast.makeText(this@ChangeBankActivity, map?.get("msg") as? String ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * 选择银行卡类型
     *
     * @param datalist
     */
    private fun selectPicker(datalist: ArrayList<PickerBean>) {
        // Shows the picker and, on confirm, writes the name of the first-column choice into the
        // row at clickPosition, using "" when the name is null. A row without selectArray is left
        // unchanged.
        PickerDialog().show(this, datalist, false
        ) { options1: Int, option2: Int, options3: Int, v: View? ->
            val item = adapter?.getItem(clickPosition)
            item?.selectArray?.apply {
                item.value = get(options1).name ?: ""
                adapter?.notifyItemChanged(clickPosition)
            }
        }
    }

    /**
     * 错误后重置银行相关信息
     */
    private fun resetBankCardInfo() {
        // Clears the card number in row 5 and in the bean, plus the stored card image, so the SMS
        // button and canNext both block until a new photo is taken. The photo placeholder is
        // restored on the row at clickPosition, which is row 1 after a capture.
        Toast.makeText(this, "请上传工行借记卡", Toast.LENGTH_SHORT).show()
        adapter?.getItem(5)?.value = ""
        adapter?.notifyItemChanged(5)
        //重置其他信息
        certificationInfo.apply {
            bankCardNo = ""
            bankCardImage = ""
        }
        // The image path is cleared so the row shows the hint picture set just below.
        adapter?.getItem(clickPosition)?.imgArray?.get(0)?.apply {
            imgPath = null
        }
        adapter?.getItem(clickPosition)?.imgArray?.get(0)?.apply {
            hintPath = R.mipmap.bank_card_photo
        }
        adapter?.notifyItemChanged(clickPosition)
    }

    /**
     * 初始化银行卡信息
     */
    private fun initBankcardInfo() {
        // Fills name, ID number and address from the values passed in through the intent and locks
        // those rows. The !! operators require the name, cardId and idAddress extras to be
        // present.
        adapter?.getItem(2)?.apply {
            isEdit = false
            value = certificationInfo.name!!
        }

        adapter?.getItem(3)?.apply {
            isEdit = false
            value = certificationInfo.certifiNo!!
        }

        adapter?.getItem(4)?.apply {
            isEdit = false
            value = certificationInfo.idAddress!!
        }
        adapter?.notifyItemChanged(2)
        adapter?.notifyItemChanged(3)
        adapter?.notifyItemChanged(4)
    }

    /**
     * 验密签约后确认提交相关信息
     */
    private fun upLoadUser() {
        // Sends the whole bean as the card change request. On success the activity finishes;
        // otherwise the server message is shown and the form stays open.
        showLoading(false)
        val call = ApiClient().changeBankCard(certificationInfo)

        call.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                hideLoading()
                Toast.makeText(this@ChangeBankActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                hideLoading()
                response.body()?.apply {
                    if (success) {
                        Toast.makeText(this@ChangeBankActivity, "更换银行卡成功", Toast.LENGTH_SHORT).show()
                        this@ChangeBankActivity.finish()
                    } else {
                        Toast.makeText(this@ChangeBankActivity, "$msg", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

        // Stored so that onDestroy can cancel a pending submission.
        CheckPlateExitHttp = call
    }

    /**
     * 查询该Plate是否已开户
     */
    private fun checkUserExist(CarPlate: String?) {
        // Second step of the signing chain, started by loadProStatus once the card is confirmed as
        // an accepted debit card. The card number is passed in the middle argument.
        showLoading(false)
        upLoadUserHttp = ApiClient().checkBankCard("", CarPlate, "")
        upLoadUserHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                hideLoading()
                findViewById<CheckBox>(R.id.i_e_checkBox).isChecked = false
                Toast.makeText(this@ChangeBankActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                response.body()?.apply {
                    if (success)
                        // The loading indicator stays up and infoFreePay hides it when its own
                        // request ends.
                        infoFreePay()
                    else {
                        hideLoading()
                        findViewById<CheckBox>(R.id.i_e_checkBox).isChecked = false
                        Toast.makeText(this@ChangeBankActivity, msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                    }
                } ?: run {
                    hideLoading()
                    findViewById<CheckBox>(R.id.i_e_checkBox).isChecked = false
                    Toast.makeText(this@ChangeBankActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * 根据银行卡号判断当前卡是否为工行借记卡
     */
    private fun loadProStatus(bankCardNo: String?) {
        // First step of the signing chain, started when the box is ticked and the form is valid.
        bankNameHttp = ApiClient().queryBankName(bankCardNo, true)
        bankNameHttp?.enqueue(object : Callback<BankNameModel> {
            override fun onFailure(call: Call<BankNameModel>, t: Throwable) {
                findViewById<CheckBox>(R.id.i_e_checkBox).isChecked = false
                Toast.makeText(this@ChangeBankActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<BankNameModel>, response: Response<BankNameModel>) {
                response.body()?.apply {
                    // Both conditions must hold: cardType "DC" and bank "ICBC". Any other pair, or
                    // a null field, unticks the box and clears the card data.
                    if ("DC" != cardType || "ICBC" != bank) {//不是工行借记卡
                        findViewById<CheckBox>(R.id.i_e_checkBox).isChecked = false
                        resetBankCardInfo()
                    } else {
                        checkUserExist(certificationInfo.bankCardNo)
                    }
                } ?: run {
                    findViewById<CheckBox>(R.id.i_e_checkBox).isChecked = false
                    Toast.makeText(this@ChangeBankActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun init() {
        findViewById<TextView>(R.id.titlebar_title).text = "更换银行卡"
        Log.i("888", "index = 11111111222222")
        val string = getString(R.string.confirm_payment_authorization)
        val spannableString = SpannableString(string)
        // Characters 2 up to 11 (end exclusive) of the hint become a blue link to the deduction
        // authorization document. The last 13 characters link to the service agreement, so a
        // 40-character string would link characters 27 to 39.
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color._4285f4)),
            2, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            DeductionAuthSpan(this), 2, 11,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color._4285f4)),
            string.length - 13, string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ServiceProtocolSpan(this),
            string.length - 13, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_hint).text = spannableString
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        findViewById<TextView>(R.id.tv_hint).movementMethod = LinkMovementMethod.getInstance()
        adapter = BankCardInfoAdapter(this)
        adapter?.setOnItemClickListener(this)
        adapter?.itemClickListener = itemClickListener
        adapter?.setSendMsgOnClick(msgMarkClick)//注册获取短信验证码点击回调
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        val bankArray = resources.getStringArray(R.array.bank_card_title_array_1)
        val hintArray = resources.getStringArray(R.array.bank_card_hint_array_1)
        // Builds one row per title. Title and hint arrays are read by the same index, so the hint
        // array must be at least as long. Indexes with no case keep item type 0.
        for (index in bankArray.indices) {
            val model = CarModel()
            model.title = bankArray[index]
            model.hint = hintArray[index]
            var itemType = 0
            when (index) {
                1 -> {
                    itemType = 2 //照片
                    model.imgArray = ArrayList()
                    val photoPlaceholder = CarModel()
                    photoPlaceholder.hintPath = R.mipmap.bank_card_photo
                    photoPlaceholder.itemType = 2
                    model.imgArray?.add(photoPlaceholder)
                }

                2 -> {
                    itemType = 3 //正常输入
                }

                3 -> {
                    itemType = 3 //正常输入
                }

                4 -> {
                    itemType = 10 //地址输入
                }

                5 -> {
                    itemType = 3 //正常输入
                }

                6 -> {
                    itemType = 5 //选择
                    model.selectArray = bankCardTypes
                }

                7 -> {
                    itemType = 3 //正常输入
                }

                8 -> {
                    itemType = 9 //验证码
                }
            }
            model.itemType = itemType
            model.isTop = index == 1
            adapter?.add(model)
            // Runs on every pass. The rows it writes (2 to 4) only exist once enough rows have
            // been added, and the final pass fills them.
            initBankcardInfo()
        }
        // The listener also fires when the code unticks the box, but with isChecked false it does
        // nothing. Only a tick starts validation and the signing chain.
        findViewById<CheckBox>(R.id.i_e_checkBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && findViewById<CheckBox>(R.id.i_e_checkBox).isEnabled) {
                // Any earlier signing is voided until this new chain succeeds.
                signingDone = false
                displayValue()
                if (adapter?.getItem(8)?.value!!.isBlank()) {
                    Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show()
                    findViewById<CheckBox>(R.id.i_e_checkBox).isChecked = false
                    return@setOnCheckedChangeListener
                }
                if (canNext()) {
                    // Records the moment of consent in local time, for example "2024-01-31
                    // 09:05:00" in the pattern given.
                    certificationInfo.signDate =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                            Date()
                        )
                    loadProStatus(certificationInfo.bankCardNo)
                } else {
                    findViewById<CheckBox>(R.id.i_e_checkBox).isChecked = false
                }
            }
        }
        // Validates again because fields may have been edited after signing, then requires a
        // ticked box and a finished signing before upLoadUser runs.
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            displayValue()
            if (!canNext()) {
                return@setOnClickListener
            }
            // The box must be ticked and the signing chain must have finished successfully, so
            // this also stops submission of an unsigned card.
            if (!findViewById<CheckBox>(R.id.i_e_checkBox).isChecked || !signingDone) {
                Toast.makeText(this, "请同意《扣款授权确认书》", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            //验密签约后确认提交相关信息
            upLoadUser()
        }
        findViewById<ImageButton>(R.id.titlebar_left).setOnClickListener {
            finish()
        }
    }

    /**
     * 识别银行卡照片，回填卡号和卡类型
     */
    private fun scanPassport(fileName: String?) {
         // Sends the captured photo for recognition, then fills in the card number and type. It
         // clears the card data again when the result is a credit card or a bank outside the
         // accepted names.
         scanPassportHttp =
            ApiClient().scanPassport(File(fileName))
        scanPassportHttp?.enqueue(object : Callback<BankPassPort> {
            override fun onFailure(call: Call<BankPassPort>, t: Throwable) {
                Toast.makeText(this@ChangeBankActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<BankPassPort>, response: Response<BankPassPort>) {
                // The value "无" is taken as no result, leaving the row and bean untouched.
                response.body()?.identify?.result?.bank_card_number?.takeIf { "无" != it }?.apply {
                    adapter?.getItem(5)?.value = this
                    adapter?.notifyItemChanged(5)
                    certificationInfo.bankCardNo = this
                }
                response.body()?.identify?.result?.bank_card_type?.takeIf { "无" != it }?.apply {
                    // Only "1" counts as a debit card; any other value is treated as a credit card
                    // and clears the card data.
                    if ("1" == this) {//借记卡
                        adapter?.getItem(6)?.value = "借记卡"
                    } else {//信用卡
                        adapter?.getItem(6)?.value = "信用卡"
                        resetBankCardInfo()
                    }
                    adapter?.notifyItemChanged(6)
                    certificationInfo.bankCardNoType = this
                }
                response.body()?.identify?.result?.bank_name?.takeIf { "无" != it }?.apply { //判断是否为工行
                    // Accepts three Chinese spellings exactly and "ICBC" in any case. Any other
                    // bank name clears the card data, even after the card number was filled in
                    // above.
                    if ("工商银行" != this && "中国工商银行" != this && "工行" != this && !"ICBC".equals(
                            this,
                            ignoreCase = true
                        )
                    ) {
                        resetBankCardInfo()
                    }
                }
            }
        })
    }

    override fun takeSuccess(result: ArrayList<LocalMedia>) {
        Logger.error("takeSuccess")
        // Only the first file is used. When it has no path, nothing changes.
        result[0].availablePath?.apply {
            AppExitHelper.log(result[0].availablePath)
            adapter?.getItem(clickPosition)?.imgArray?.get(0)?.imgPath = this
            adapter?.notifyItemChanged(clickPosition)
            AppExitHelper.log("positon" + clickPosition)
            // Only the card photo row stores the image in the bean and starts recognition.
            if (clickPosition == 1) {
                certificationInfo.bankCardImage = result[0].availablePath
                scanPassport(this)
            }
        }
    }

    override fun takeCancel() {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_bank)
        // Extras are read before init, because initBankcardInfo copies name, ID number and address
        // from this bean into the rows.
        certificationInfo.apply {
            etcId = intent.getStringExtra("id") //etc申请id
            idAddress = intent.getStringExtra("idAddress") //身份证地址
            icbcEtcUserId = intent.getStringExtra("icbcEtcUserId")
            name = intent.getStringExtra("name")
            certifiNo = intent.getStringExtra("cardId")
        }
        val rootLayout = findViewById<LinearLayout>(R.id.root)
        // Reports keyboard height changes to onScrollChanged until onDestroy stops it.
        keyBoardHeightUtil = KeyboardHeightWatcher(this, rootLayout, this)
        keyBoardHeightUtil?.startListening()

        init()
    }


    override fun onDestroy() {
        super.onDestroy()
        keyBoardHeightUtil?.stopListening()
        CheckPlateExitHttp?.cancel()
    }

    override fun onScrollChanged(visibleHeight: Int, keyboardHeight: Int) {
        // Pads the root bottom by the reported keyboard height so the lower rows can sit above the
        // keyboard.
        findViewById<LinearLayout>(R.id.root).setPadding(0, 0, 0, keyboardHeight)
    }

    /**
     * Makes its span open the deduction authorization document in a WebActivity.
     */
    private inner class DeductionAuthSpan(private val context: Context) : ClickableSpan() {
        override fun onClick(@NonNull widget: View) {
            WebActivity.start(
                this@ChangeBankActivity,
                "扣款授权确认书",
                "https://etc.portal.example/document?id=2"
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Runs after the default link style, keeping the colour but removing the underline
            // that ClickableSpan adds.
            ds.color = ContextCompat.getColor(context, R.color._4285f4)
            ds.isUnderlineText = false
        }
    }

    /**
     * Opens the service agreement by building the WebActivity intent directly with "name" and
     * "url" extras.
     */
    private inner class ServiceProtocolSpan(private val context: Context) : ClickableSpan() {
        override fun onClick(@NonNull widget: View) {
            startActivity(
                Intent(
                    this@ChangeBankActivity,
                    WebActivity::class.java
                ).putExtra("name", "场景e支付客户服务协议").putExtra(
                    "url",
                    "https://etc.portal.example/document?id=9"
                )
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(context, R.color._4285f4)
            ds.isUnderlineText = false
        }
    }
}
