/*
 * Drives a bank card certification form: a RecyclerView of rows at fixed adapter positions 0 to 10
 * collects ID photos, a bank card photo, name, ID number, address, card number, card type, phone
 * and SMS code, and mirrors them into the CertificationInfoBean received in the "info" extra.
 * Photos taken through NewTakePhotoActivity go to recognition calls whose results fill the text
 * rows. A saved user picked from a list can fill and lock the whole form instead. Ticking the
 * agreement box starts a chain of Retrofit calls (bank lookup, user check, signing, info-free
 * registration), and failures along the way uncheck the box. The next button opens
 * UserInfoActivity only after contacts exist, the form validates, and the box is ticked and
 * locked.
 */
package com.sc.clgg.activity.etc.opencard

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.sc.clgg.R
import com.sc.clgg.activity.NewTakePhotoActivity
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.activity.my.EmergContactActivity
import app.adapter.BankCardInfoAdapter
import com.sc.clgg.application.App
import com.sc.clgg.bean.BankNameModel
import com.sc.clgg.bean.BankPassPort
import com.sc.clgg.bean.BaseUserBean
import com.sc.clgg.bean.CarModel
import com.sc.clgg.bean.CertificationInfoBean
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.ContactBean
import com.sc.clgg.bean.Passport
import com.sc.clgg.bean.PickerBean
import com.sc.clgg.bean.SendMsgBean
import com.sc.clgg.bean.UserBean
import com.sc.clgg.bean.updateContaEvent
import app.contact.dialog.EmergContactDiaFragment
import app.net.ApiClient
import app.login.ClickUtils
import com.sc.clgg.tool.DebugLog
import app.login.KeyboardHelper
import app.login.StatusBarHelper
import app.util.Logger
import app.util.ScreenUtils
import app.dialog2.PickerDialog
import com.xiaoxiaoying.recyclerarrayadapter.listener.OnItemClickListener

import kotlinx.android.synthetic.main.activity_bank_card_certification.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Acts as its own row click listener through onItemClick, while image tiles use the separate
 * itemClickListener field. Every method reads and writes form fields by fixed adapter position: 1
 * holds the ID images, 3 the bank card image, 4 name, 5 ID number, 6 address, 7 card number, 8
 * card type, 9 phone and 10 SMS code.
 */
class BankCardCertificationActivity : NewTakePhotoActivity(), OnItemClickListener<CarModel> {

    /**
     * Created in init. Until then every adapter?. call in the class does nothing.
     */
    private var adapter: BankCardInfoAdapter? = null
    /**
     * Shared form state: filled from the text rows by fillCertificationInfo and from the
     * recognition and user-list callbacks, then passed on to infoFree and UserInfoActivity.
     */
    private var certificationInfo: CertificationInfoBean? = null
    /**
     * Adapter position of the last tapped row or image tile. takeSuccess and selectPicker use it
     * to know which row receives the photo or picked value.
     */
    private var clickPosition = 0
    /**
     * Index, within the tapped row's imgArray, of the chosen image tile. For row 1, 0 is the ID
     * front and 1 is the back. Row 3 has only 0.
     */
    private var choosingPosition = 0
    private var bankNameQueryHttp: Call<BankNameModel>? = null

    /**
     * Each Call field keeps the latest request of its kind, so a new request replaces the
     * reference to the previous one.
     */
    private var http: Call<ContactBean>? = null
    private var scanIdCardHttp: Call<Passport>? = null
    private var scanPassportHttp: Call<BankPassPort>? = null
    private var openUserHttp: Call<BaseUserBean>? = null
    private var upLoadUserHttp: Call<MutableMap<String, Any>>? = null
    private var infoFreeHttp: Call<Check>? = null
    private var msgHttp: Call<SendMsgBean>? = null
    /**
     * Message number returned by a successful sendMsg. It is cleared to null on failure and sent
     * to openUser together with the code typed into row 10.
     */
    private var msgCodeNo: String? = null
    private var checkPlateExitHttp: Call<Check>? = null

    /**
     * Replaced by the body of the user-list call, so it can become null when that body or list is
     * missing.
     */
    private var userBeans: ArrayList<UserBean>? = ArrayList()

    /**
     * Picker options for row 8. Only the display names are written into the row, and
     * fillCertificationInfo maps them back to codes by label, not by these ids.
     */
    private val bankCardTypes = arrayListOf(
        PickerBean("0", "借记卡"),
        PickerBean("1", "信用卡")
    )

    /**
     * Checks run in the order of the when branches, and only the first failing branch is reported.
     * For example, with both ID photos set but no bank card photo, only the bank card message is
     * shown. Call fillCertificationInfo first, since the name, ID number, address, phone and card
     * fields are copied from the rows there.
     */
    private fun canNext(): Boolean {
        var message = ""
        when {
            certificationInfo?.idcardFrontImage!!.isBlank() -> {
                message = "请上传身份证正面照片"
            }
            certificationInfo?.idcardBehindImage!!.isBlank() -> {
                message = "请上传身份证反面照片"
            }
            certificationInfo?.bankCardImage!!.isBlank() -> {
                message = "请上传银行卡正面照片"
            }
            certificationInfo?.name!!.isBlank() -> {
                message = "请输入持卡人姓名"
            }
            certificationInfo?.certifiNo!!.isBlank() -> {
                message = "请输入身份证号"
            }
            certificationInfo?.idAddress!!.isBlank() -> {
                message = "请输入身份证地址"
            }

            // A 51-character address passes the blank check above and is rejected here. This
            // branch shows its own toast and returns at once, without going through message.
            certificationInfo?.idAddress!!.length > 50 -> {
                Toast.makeText(this@BankCardCertificationActivity, "身份证地址长度不得超过50个汉字", Toast.LENGTH_SHORT)
                    .show()
                return false
            }
            certificationInfo?.ecardNoPhoneNo!!.isBlank() -> {
                message = "请输入手机号"
            }
            certificationInfo?.bankCardNo!!.isBlank() -> {
                message = "请输入银行卡号"
            }
            certificationInfo?.bankCardNoType!!.isBlank() -> {
                message = "请选择银行卡类型"
            }
        }
        // An empty message means no branch matched, so every checked field is present.
        if (message.isNotEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Copies the text rows into certificationInfo, stripping whitespace from the card number, ID
     * number and address. When a row held spaces, its stripped value is also written back and the
     * row refreshed, so the screen matches what will be sent. It also stamps signDate with the
     * current local time and sets the fixed flags.
     */
    private fun fillCertificationInfo() {
        certificationInfo?.signDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        certificationInfo?.companyflag = "0"
        // For example, "6222 0200 1234" becomes "62220200 1234" with all spaces removed, i.e.
        // "622202001234".
        certificationInfo?.bankCardNo = adapter?.getItem(7)?.value?.filterNot { it.isWhitespace() }

        //剔除银行卡号中的空格
        if (adapter?.getItem(7)?.value!!.contains(" ")) {
            adapter?.getItem(7)?.value = adapter?.getItem(7)?.value!!.filterNot { it.isWhitespace() }
            adapter?.notifyItemChanged(7)
        }
        adapter?.data?.forEachIndexed { index, o ->
            Log.i("888", "index = $index   ${o}")
        }

        certificationInfo?.name = adapter?.getItem(4)?.value
        certificationInfo?.ecardNoCertifiType = "0"
        certificationInfo?.ecardNoPhoneNo = adapter?.getItem(9)?.value

        certificationInfo?.certifiNo = adapter?.getItem(5)?.value?.filterNot { it.isWhitespace() }
        //剔除身份证号中的空格
        if (adapter?.getItem(5)?.value!!.contains(" ")) {
            adapter?.getItem(5)?.value = adapter?.getItem(5)?.value!!.filterNot { it.isWhitespace() }
            adapter?.notifyItemChanged(5)
        }
        certificationInfo?.idAddress = adapter?.getItem(6)?.value?.filterNot { it.isWhitespace() }
        //剔除身份证地址中的空格
        if (adapter?.getItem(6)?.value!!.contains(" ")) {
            adapter?.getItem(6)?.value = adapter?.getItem(6)?.value!!.filterNot { it.isWhitespace() }
            adapter?.notifyItemChanged(6)
        }
        // Row 8 holds a picker label, so any label other than 借记卡, including an empty one, becomes
        // "0".
        val type = adapter?.getItem(8)?.value
        certificationInfo?.bankCardNoType = if ("借记卡" == type) {
            "1"
        } else {
            "0" //银行卡类型   0信用卡,1借记卡
        }
        certificationInfo?.bankSource = "工行"
        certificationInfo?.openUser = "0"  //默认签约,所以openUser传 0  更新签约的时候传 1

        Log.i("888", certificationInfo.toString())

    }

    /**
     * Handles the send-code button in the adapter. It requires a bank card photo, a card number in
     * row 7 and a phone in row 9, then requests a code for that card and phone.
     */
    private val msgMarkClick = object : BankCardInfoAdapter.SendMsgOnClickListener {

        override fun onSendMsgClick(button: Button) {
            //检查银行卡照片、银行卡号、手机号是否填写
            if (ClickUtils.isFastClick(1000)) {
                return
            }
            if (certificationInfo?.bankCardImage!!.isBlank()) {
                Toast.makeText(this@BankCardCertificationActivity, "请上传银行卡正面照片", Toast.LENGTH_SHORT).show()
                return
            }
            if (adapter?.getItem(7)?.value!!.isBlank()) {
                Toast.makeText(this@BankCardCertificationActivity, "请填写银行卡卡号", Toast.LENGTH_SHORT).show()
                return
            }
            if (adapter?.getItem(9)?.value!!.isBlank()) {
                Toast.makeText(this@BankCardCertificationActivity, "请填写手机号", Toast.LENGTH_SHORT).show()
                return
            }
            val client = ApiClient()
            // The card number is sent as typed in row 7, spaces included, because
            // fillCertificationInfo has not necessarily run yet.
            msgHttp = client.sendMsg(adapter?.getItem(7)?.value, adapter?.getItem(9)?.value, "0", "0")
            msgHttp?.enqueue(object : Callback<SendMsgBean> {
                override fun onResponse(call: Call<SendMsgBean>, response: Response<SendMsgBean>) {
                    // A null body changes nothing, so msgCodeNo keeps any earlier number.
                    response.body()?.let {
                        if (it.success) {
                            msgCodeNo = it.umsMsgNo
                            Toast.makeText(
                                this@BankCardCertificationActivity,
                                "请输入编号为:${msgCodeNo}的6位短信验证码",
                                Toast.LENGTH_SHORT
                            ).show()
                            Logger.debug("调用成功了${response.body()?.umsMsgNo}")

                        } else {
                            msgCodeNo = null
                            Toast.makeText(
                                this@BankCardCertificationActivity,
                                it.msg.toString(),
                                Toast.LENGTH_SHORT
                            ).show()
                            Logger.debug("调用失败了${it.msg}")
                        }
                    }
                }

                override fun onFailure(call: Call<SendMsgBean>, t: Throwable) {
                    msgCodeNo = null
                    Toast.makeText(
                        this@BankCardCertificationActivity,
                        R.string.network_anomaly,
                        Toast.LENGTH_SHORT
                    ).show()
                    Logger.debug("调用失败了${t.message}")
                }
            })
        }
    }

    /**
     * Handles taps on image tiles. The tile's index holds its parent row position (set in init),
     * and its place in that row's imgArray gives choosingPosition. After that, the photo picker
     * opens.
     */
    private val itemClickListener = object : OnItemClickListener<CarModel> {
        override fun onItemClick(data: CarModel?, view: View) {
            // Tiles locked by setViewEdit(false) or by a picked saved user have isEdit false, so
            // their taps are ignored.
            if (data != null && data.isEdit) {
                clickPosition = data.index
                val carModel = adapter?.getItem(clickPosition)
                val imgArray = carModel?.imgArray ?: return
                choosingPosition = imgArray.indexOf(data)
                showTakePhoto(takePhoto)
            }
        }
    }

    /**
     * Uses only the first returned media item. Its path goes into the tile recorded by
     * clickPosition and choosingPosition, and clickPosition decides which recognition call runs.
     */
    override fun takeSuccess(result: ArrayList<LocalMedia>) {
        //刷新界面
        Logger.error("takeSuccess")
        val samplePath = result[0].availablePath
        samplePath?.let {
            DebugLog.log(samplePath)
            adapter?.getItem(clickPosition)?.imgArray?.get(choosingPosition)?.imgPath = samplePath
            adapter?.notifyItemChanged(clickPosition)
            DebugLog.log("positon$clickPosition")
            DebugLog.log("positon$choosingPosition")
            // Only the ID front is sent for recognition. The back image is just stored.
            if (clickPosition == 1) {
                if (choosingPosition == 0) {//正面请求
                    scanIdCard(samplePath, false)
                    certificationInfo?.idcardFrontImage = samplePath
                } else {//反面
                    certificationInfo?.idcardBehindImage = samplePath
                }
            }
            // The bank card photo is stored before recognition. scanPassport may later clear it
            // through initBankCardInfo if the card is rejected.
            if (clickPosition == 3) { //银行卡请求
                certificationInfo?.bankCardImage = samplePath
                scanPassport(samplePath)
            }
        }
    }

    override fun takeCancel() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_card_certification)
        StatusBarHelper.setTransparent(this)
        // canNext and the other checks dereference fields of this bean with !!, so the screen
        // expects the "info" extra to be present.
        certificationInfo = intent.getParcelableExtra<CertificationInfoBean>("info")
        Logger.error("“银行卡认证”页面接收的数据 = ${Gson().toJson(certificationInfo)}")
        init()
    }

    /**
     * Cancels the pending ID-scan and info-free calls, if any, as the activity goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        scanIdCardHttp?.cancel()
        infoFreeHttp?.cancel()
    }

    /**
     * Registration is tied to onStart and onStop, so onUpdateEvent only receives events while the
     * screen is visible.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(event: updateContaEvent) {
        if (event.fromType == 2) {
            hasEmergContact(true)
        }
    }

    /**
     * 显示添加紧急联系人成功的提示框
     */
    private fun showTipDia() {
        // The dialog can only be closed through its two buttons, because outside touches and back
        // are both disabled.
        val view: View
        val dialog: AlertDialog
        view = View.inflate(this, R.layout.dialog_add_contact_success, null)
        val hyperlinkTv: TextView = view.findViewById(R.id.tv_hyperlink_emerg_contact)
        val confirmTv: TextView = view.findViewById(R.id.tv_confirm)
        hyperlinkTv.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        hyperlinkTv.paint.isAntiAlias = true //抗锯齿
        dialog = AlertDialog.Builder(this).create()
        dialog.setView(view)
        hyperlinkTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.isFastClick(1000)) {
                    return
                }
                //跳转紧急联系人界面
                startActivity<EmergContactActivity>()
                dialog.dismiss()
            }

        })
        confirmTv.setOnClickListener { dialog.dismiss() }
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // The window background is made transparent so the inflated layout draws its own
        // background.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        dialog.window!!.apply {
            val lp = attributes
            // The dialog takes 75% of the screen width, so a 1080 px wide screen gives an 810 px
            // wide dialog. These attributes are applied after show().
            lp.width = (ScreenUtils.getScreenWidth(this@BankCardCertificationActivity) * 0.75).toInt()
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            attributes = lp
        }
    }

    /**
     * 查询是否有紧急联系人
     */
    private fun hasEmergContact(showDialog: Boolean) {
        // Sets tv_next enabled only when the call succeeds and returns at least one emergency
        // contact. A failed result or a network failure disables it, and a null body leaves it as
        // it was.
        http = ApiClient().contactList()
        http?.enqueue(object : Callback<ContactBean> {
            override fun onResponse(call: Call<ContactBean>, response: Response<ContactBean>) {
                response.body()?.let {
                    if (it.success) {
                        if (it.icbcEtcEmergencyContacts != null && it.icbcEtcEmergencyContacts!!.size > 0) {
                            tv_next.isEnabled = true
                            // showDialog is false for the initial check in init and true after an
                            // update event, so the success dialog only follows a contact being
                            // added.
                            if (showDialog) {
                                showTipDia()
                            }
                        } else {
                            tv_next.isEnabled = false
                        }
                    } else {
                        tv_next.isEnabled = false
                    }
                }

            }

            override fun onFailure(call: Call<ContactBean>, t: Throwable) {
                Toast.makeText(this@BankCardCertificationActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                tv_next.isEnabled = false
            }
        })
    }

    /**
     * 扫描身份证
     */
    private fun scanIdCard(imageString: String?, isBack: Boolean) {
        // Called only for the ID front. The isBack argument is not read. Each recognized field
        // whose value is "无" is treated as absent and leaves the existing row and bean value
        // unchanged.
        scanIdCardHttp = ApiClient().scanIdCard(File(imageString))
        scanIdCardHttp?.enqueue(object : Callback<Passport> {
            override fun onResponse(call: Call<Passport>, response: Response<Passport>) {
                DebugLog.log(response.body()?.identify?.words_result)
                response.body()?.identify?.words_result.let {
                    if (it != null) {
                        //开始识别数据
                        //姓名
                        it.姓名?.words?.let { name ->
                            if (name == "无") {
                                null
                            } else {
                                name
                            }
                        }?.let { name ->
                            certificationInfo?.name = name
                            adapter?.getItem(4)?.value = name
                            adapter?.notifyItemChanged(4)
                            DebugLog.log("wwwwwwww1111w" + adapter?.getItem(4).toString())
                        }
                        it.公民身份号码?.words?.let { number ->
                            if (number == "无") {
                                null
                            } else {
                                number  //忽略空格
                            }
                        }?.let { number ->
                            certificationInfo?.certifiNo = number.filterNot { it.isWhitespace() }
                            adapter?.getItem(5)?.value = number.filterNot { it.isWhitespace() }
                            adapter?.notifyItemChanged(5)
                        }
                        it.住址?.words?.let { address ->
                            if (address == "无") {
                                null
                            } else {
                                address  //忽略空格
                            }
                        }?.let { address ->
                            certificationInfo?.idAddress = address
                            adapter?.getItem(6)?.value = address.filterNot { it.isWhitespace() }
                            adapter?.notifyItemChanged(6)
                        }
                        // Checks the bean rather than this response, so an address already held
                        // from earlier suppresses the warning even when this scan found none.
                        if (TextUtils.isEmpty(certificationInfo?.idAddress)) {
                            Toast.makeText(this@BankCardCertificationActivity, "身份证地址未获取，请重新上传身份证图片", Toast.LENGTH_SHORT)
                                .show()
                        }
                        // Sex is stored only in the bean and has no form row.
                        it.性别?.words?.let { sex -> if (sex == "无") null else sex }?.let { sex ->
                            certificationInfo?.sex = sex
                        }

                    }
                }

            }

            override fun onFailure(call: Call<Passport>, t: Throwable) {
                Toast.makeText(this@BankCardCertificationActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * 签约
     */
    private fun openUser() {
        // Arguments come straight from the rows: name (4), phone (9), msgCodeNo, SMS code (10),
        // card number (7) and ID number (5), followed by values from KeyboardHelper.getImei and
        // getMacAddress and two fixed strings.
        upLoadUserHttp = ApiClient().openUser(
            adapter?.getItem(4)?.value,
            adapter?.getItem(9)?.value,
            msgCodeNo,
            adapter?.getItem(10)?.value,
            adapter?.getItem(7)?.value,
            adapter?.getItem(5)?.value,
            KeyboardHelper.getImei(App.instance.applicationContext),
            KeyboardHelper.getMacAddress(App.instance.applicationContext),
            "111111111", "0"
        )
        upLoadUserHttp?.enqueue(object : Callback<MutableMap<String, Any>> {
            override fun onResponse(call: Call<MutableMap<String, Any>>, response: Response<MutableMap<String, Any>>) {
                // A null body is handled as a failure. On success, agreementNo and carnoTail must be
                // Strings, or the casts throw. Loading stays visible here because infoFreePay
                // hides it.
                response.body().let { map ->
                    if (map != null && map.containsKey("success") && map["success"] as Boolean) {
                        certificationInfo?.agreementNo = map["agreementNo"] as String
                        certificationInfo?.carnoTail = map["carnoTail"] as String
                        // Locks all rows and tiles. setViewEdit(false) also disables the box
                        // before ticking it, so the checked listener does not restart the chain.
                        setViewEdit(false)
                        infoFreePay()
                        Toast.makeText(this@BankCardCertificationActivity, "免密签约成功", Toast.LENGTH_SHORT).show()
                    } else {
                        hideLoading()
                        i_e_checkBox.isChecked = false

                        Toast.makeText(this@BankCardCertificationActivity, map?.get("msg") as? String ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                    }
                }
            }


            override fun onFailure(call: Call<MutableMap<String, Any>>, t: Throwable) {
                hideLoading()
                i_e_checkBox.isChecked = false

                Toast.makeText(this@BankCardCertificationActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Last step of the signing chain, sending the whole certificationInfo. It hides the loading
     * indicator in every callback except a null body's. On success it keeps the returned etcUserId
     * and leaves the box disabled, which tv_next requires.
     */
    private fun infoFreePay() {
        infoFreeHttp = ApiClient().infoFree(certificationInfo)
        infoFreeHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                hideLoading()
                i_e_checkBox.isChecked = false
                Toast.makeText(this@BankCardCertificationActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()

            }

            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                hideLoading()
                response.body()?.let {
                    if (it.success) {
                        certificationInfo?.etcUserId = it.etcUserId
                        i_e_checkBox.isEnabled = false
                    } else {
                        i_e_checkBox.isChecked = false
                        Toast.makeText(this@BankCardCertificationActivity, it.msg.toString(), Toast.LENGTH_SHORT).show()

                    }

                }
            }

        })

    }

    //弹出框式的选择
    private fun selectPicker(data: ArrayList<PickerBean>) {
        // Fills the row at clickPosition with the name of the option picked. options1 indexes that
        // row's selectArray, which for row 8 is the same bankCardTypes list passed in as data.
        val dialog = PickerDialog()
        val listener = OnOptionsSelectListener { options1, _, _, _ ->
            //返回的分别是三个级别的选中位置
            val carModel = adapter?.getItem(clickPosition)
            carModel?.selectArray?.let {
                val name = it[options1].name
                carModel.value = name ?: ""
                adapter?.notifyItemChanged(clickPosition)
            }
        }
        dialog.show(this, data, false, listener)
    }

    /**
     * First step of the signing chain. No loading indicator is shown here, so the failure paths
     * only uncheck the box.
     */
    private fun loadProStatus(bankCard: String?) {
        bankNameQueryHttp = ApiClient().bankName(bankCard, true)
        bankNameQueryHttp?.enqueue(object : Callback<BankNameModel> {
            override fun onFailure(call: Call<BankNameModel>, t: Throwable) {
                i_e_checkBox.isChecked = false
                Toast.makeText(this@BankCardCertificationActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<BankNameModel>, response: Response<BankNameModel>) {
                if (response.body() != null) {
                    // Only a card whose lookup returns cardType "DC" and bank "ICBC" goes on to
                    // the user check. Any other card is cleared. A null body unchecks the box.
                    if ((response.body()?.cardType == "DC") && (response.body()?.bank == "ICBC")) {
                        checkUserExist(
                                certificationInfo?.bankCardNo,
                                certificationInfo?.certifiNo)
                    } else {
                        i_e_checkBox.isChecked = false
                        initBankCardInfo()
                    }
                } else {
                    i_e_checkBox.isChecked = false
                }
            }
        })
    }

    /**
     * 检查用户是否存在
     */
    private fun checkUserExist(bankNo: String?, certifiNo: String?) {
        // The loading indicator shown here stays up through openUser and is hidden by the first
        // failure or by infoFreePay.
        showLoading(false)
        // The first argument is always an empty string here, followed by the card number and ID
        // number from certificationInfo.
        checkPlateExitHttp = ApiClient().checkUserExist("", bankNo, certifiNo)
        checkPlateExitHttp?.enqueue(object : Callback<Check> {
            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                response.body()?.let {
                    if (it.success) {
                        //开始签约
                        openUser()
                    } else {
                        hideLoading()
                        i_e_checkBox.isChecked = false
                        Toast.makeText(this@BankCardCertificationActivity, it.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                    }
                } ?: run {
                    hideLoading()
                    i_e_checkBox.isChecked = false
                }
            }

            override fun onFailure(call: Call<Check>, t: Throwable) {
                hideLoading()
                i_e_checkBox.isChecked = false
                Toast.makeText(this@BankCardCertificationActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Sets the edit flag on every row and on the image tiles of rows 1 and 3, which the adapter
     * rows do not include. It then sets the box to the opposite checked state. Enabling happens
     * before checking, so setViewEdit(false) ticks a box that is already disabled.
     */
    private fun setViewEdit(isEdit: Boolean) {
        adapter?.data?.forEach {
            it.isEdit = isEdit
        }
        adapter?.getItem(1)?.imgArray?.forEach {
            it.isEdit = isEdit
        }
        adapter?.getItem(3)?.imgArray?.forEach {
            it.isEdit = isEdit
        }
        i_e_checkBox.isEnabled = isEdit
        i_e_checkBox.isChecked = !isEdit
        adapter?.notifyDataSetChanged()
    }


    //弹出框式选择姓名
    private fun selectNamePicker(data: List<UserBean>) {
        val dialog = PickerDialog()
        val listener = OnOptionsSelectListener { result, _, _, _ ->
            //返回的分别是三个级别的选中位置
            Log.i("888", "index = 11111111111")
            data[result].let { userBean ->
                //更新身份证识别
                adapter?.getItem(1)?.let { carModel ->
                    carModel.imgArray?.forEachIndexed { index, model ->
                        model.imgPath = if (index == 0) {
                            userBean.idcardFrontImageUrl
                        } else {
                            userBean.idcardBehindImageUrl
                        }
                        if (index == 0) {
                            certificationInfo?.idcardFrontImage = userBean.idcardFrontImageUrl
                        } else {
                            certificationInfo?.idcardBehindImage = userBean.idcardBehindImageUrl
                        }
                        model.isEdit = false
                    }
                }
                //更新银行卡识别
                adapter?.getItem(3)?.let { carModel ->
                    carModel.imgArray?.forEachIndexed { index, model ->
                        if (index == 0) {
                            model.imgPath = userBean.icbcEtcBankCard?.bankCardImageUrl
                            certificationInfo?.bankCardImage = userBean.icbcEtcBankCard?.bankCardImageUrl
                        }
                        model.isEdit = false
                    }
                }
                //更新性别
                val cardNo = userBean.certifiNo
                // Sex comes from the 17th digit of an 18-digit ID number: odd gives 男 and even
                // gives 女. For example, "...1990051512 3 X" has 3 at index 16, so it gives 男.
                // Numbers of any other length leave sex unchanged.
                if (cardNo.length == 18) {
                    val sex = cardNo.substring(16).substring(0, 1).toInt() % 2
                    if (sex == 0) {
                        certificationInfo?.sex = "女"
                    } else {
                        certificationInfo?.sex = "男"
                    }
                }
                //更新用户名
                certificationInfo?.name = userBean.name!!
                adapter?.notifyItemChanged(1)
                adapter?.notifyItemChanged(3)
                //更新输入框内的信息
                adapter?.getItem(4)?.value = userBean.name!!
                adapter?.getItem(5)?.value = userBean.certifiNo
                adapter?.getItem(6)?.value = userBean.userAddress
                adapter?.getItem(7)?.value = userBean.icbcEtcBankCard?.bankCardNo ?: ""
                adapter?.getItem(9)?.value = userBean.userPhoneNo
                adapter?.notifyItemChanged(4)
                adapter?.notifyItemChanged(5)
                adapter?.notifyItemChanged(6)
                adapter?.notifyItemChanged(7)
                adapter?.notifyItemChanged(9)
                //更新银行卡类型
                if ("1" == userBean.icbcEtcBankCard?.bankCardNoType) {
                    adapter?.getItem(8)?.value = "借记卡"
                } else {
                    adapter?.getItem(8)?.value = "信用卡"
                }
                adapter?.notifyItemChanged(8)

                //更新验证码
                val viewByPosition = recyclerView.layoutManager?.findViewByPosition(10)
                viewByPosition?.visibility = View.GONE
                adapter?.notifyItemChanged(10)

                // 调整顶部textview位置
                val tipLayout = findViewById<RelativeLayout>(R.id.tipLayout)
                // Moves the tip layout up by giving its existing LinearLayout params a top margin
                // of -50 dp. The params object is changed in place, not reassigned.
                val relativeParams: LinearLayout.LayoutParams =
                        tipLayout.layoutParams as LinearLayout.LayoutParams
                relativeParams.setMargins(
                        0,
                        ScreenUtils.dp2px(this@BankCardCertificationActivity, -50F),
                        0,
                        0
                )
                //更新id
                certificationInfo?.etcUserId = userBean.id!!
                //勾选按钮设置不可点击，自动勾选签约按钮
                i_e_checkBox.isEnabled = false
                i_e_checkBox.isChecked = true
                adapter?.data?.forEach {
                    it.isEdit = false
                }
                //更新一下是否签约
                certificationInfo?.openUser = "1"
                adapter?.notifyDataSetChanged()
            }
        }
        dialog.show(this, data, true, listener)
    }

    /**
     * 获取用户列表
     */
    private fun fetchUserList() {
        // Called once from init. When the body carries at least one saved user, the name picker
        // opens automatically. An empty or missing list leaves the form for manual entry.
        openUserHttp = ApiClient().userList()
        openUserHttp?.enqueue(object : Callback<BaseUserBean> {
            override fun onResponse(call: Call<BaseUserBean>, response: Response<BaseUserBean>) {
                userBeans = response.body()?.icbcEtcUsers
                if ((userBeans?.size ?: 0) > 0) {
                    //弹出姓名选取列表
                    selectNamePicker(userBeans!!)
                }
            }

            override fun onFailure(call: Call<BaseUserBean>, t: Throwable) {
                Toast.makeText(this@BankCardCertificationActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Accepts only 18-character ID numbers. It takes the birth year from characters 6-9 and the
     * month-day from 10-13. For example, "1990" and "0515" with ages 22 and 55 give 2012-05-15 and
     * 2045-05-15. Today must fall on or between those dates.
     */
    private fun ifAgeOk(cardNo: String?, minAge: Int, maxAge: Int): Boolean {
        if (cardNo!!.length != 18) {
            Toast.makeText(this@BankCardCertificationActivity, "身份证号码输入有误！", Toast.LENGTH_LONG).show()
            return false
        }
        try {
            val df = SimpleDateFormat("yyyyMMdd")
            val date = cardNo.substring(6, 10)
            val y1 = date.toInt()
            val startTime = df.parse("" + (y1 + minAge) + cardNo.substring(10, 14))!!
            val endTime = df.parse("" + (y1 + maxAge) + cardNo.substring(10, 14))!!
            val calendar = Calendar.getInstance()
            // Formatting and reparsing today drops the time of day, so a person whose 22nd
            // birthday is today passes.
            val today = df.parse(df.format(calendar.time))!!
            val startPass = today.before(startTime)
            val endPass = today.after(endTime)
            if (endPass or startPass) {
                Toast.makeText(this@BankCardCertificationActivity, R.string.refuse_apply_tip, Toast.LENGTH_LONG).show()
                return false
            }
        } catch (e: Exception) {
            Toast.makeText(this@BankCardCertificationActivity, "身份证号码格式输入有误！", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * Each recognized value of "无" counts as absent. A non-debit type code or a recognized bank
     * name outside the accepted list clears the card through initBankCardInfo, so one scan can
     * clear it twice and show the toast twice.
     */
    private fun scanPassport(imageString: String?) {
        scanPassportHttp = ApiClient().scanPassport(File(imageString))
        scanPassportHttp?.enqueue(object : Callback<BankPassPort> {
            override fun onResponse(call: Call<BankPassPort>, response: Response<BankPassPort>) {
                //银行卡号
                response.body()?.identify?.result?.bank_card_number.let {
                    if (it == "无") {
                        null
                    } else {
                        it
                    }
                }.let {
                    if (it != null) {
                        adapter?.getItem(7)?.value = it.filterNot { it.isWhitespace() }
                        adapter?.notifyItemChanged(7)
                        certificationInfo?.bankCardNo = it.filterNot { it.isWhitespace() }
                    }
                }

                //银行卡类型 0 信用卡  1借记卡
                response.body()?.identify?.result?.bank_card_type.let {
                    if (it == "无") {
                        null
                    } else {
                        it
                    }
                }.let {
                    if (it != null) {
                        if ("1" == it) {
                            adapter?.getItem(8)?.value = "借记卡"
                        } else {
                            adapter?.getItem(8)?.value = "信用卡"
                            //清空图片和内容
                            initBankCardInfo()
                        }
                        adapter?.notifyItemChanged(8)
                        // The raw type code is stored even when the card was just cleared.
                        // fillCertificationInfo later overwrites it from the row 8 label.
                        certificationInfo?.bankCardNoType = it
                    }
                }

                //银行名称：工商银行
                val identify = response.body()?.identify
                val recognizeBankResult = identify?.result
                val bank_name = recognizeBankResult?.bank_name
                val result = bank_name.let {
                    if (it == "无") {
                        null
                    } else {
                        it
                    }
                }
                // A missing bank name keeps the card. Only a recognized name that differs from all
                // four accepted spellings, with the last compared case-insensitively, clears it.
                if (result != null
                    && "工商银行" != result
                    && "中国工商银行" != result
                    && "工行" != result
                    && !"ICBC".equals(result, ignoreCase = true)
                ) {
                    initBankCardInfo()
                }
            }

            override fun onFailure(call: Call<BankPassPort>, t: Throwable) {
                Toast.makeText(this@BankCardCertificationActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * 清空银行卡信息
     */
    private fun initBankCardInfo() {
        Toast.makeText(this@BankCardCertificationActivity, "请上传工行借记卡", Toast.LENGTH_SHORT).show()
        adapter?.getItem(7)?.value = ""
        certificationInfo?.bankCardNo = ""
        adapter?.notifyItemChanged(7)
        //清空图片
        certificationInfo?.bankCardImage = ""
        // The cleared slot is the bank card photo, row 3, image 0.
        adapter?.getItem(3)?.imgArray?.get(0)?.imgPath = null
        adapter?.getItem(3)?.imgArray?.get(0)?.hintPath = R.mipmap.bank_card_photo
        adapter?.notifyItemChanged(3)
    }

    /**
     * Builds the rows in titles order, so positions equal array indexes, and the hints array must
     * be at least as long as titles. It also wires the adapter listeners, the agreement spans, the
     * checkbox chain and the buttons, and starts the user-list and contact checks.
     */
    private fun init() {
        titlebar_title.text = "银行卡认证"
        fetchUserList()
        Log.i("888", "index = 11111111222222")
        val content: String = getString(R.string.confirm_payment_authorization)
        val spannableString = SpannableString(content)
        // Characters 2 to 10 and the last 13 characters of the agreement text become coloured
        // links, opening MyClick and NextClick respectively. LinkMovementMethod is what makes
        // those spans respond to taps.
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color._4285f4)), 2, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(MyClick(this), 2, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color._4285f4)), content.length - 13, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(NextClick(this), content.length - 13, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_hint.text = spannableString
        tv_hint.movementMethod = LinkMovementMethod.getInstance()
        adapter = BankCardInfoAdapter(this).apply {
            setOnItemClickListener(this@BankCardCertificationActivity)
            this.itemClickListener = this@BankCardCertificationActivity.itemClickListener
            mSendMsgOnClick = msgMarkClick
        }
        recyclerView.adapter = adapter

        val titles = resources.getStringArray(R.array.bank_card_title_array)
        val hints = resources.getStringArray(R.array.bank_card_hint_array)
        titles.forEachIndexed { index, title ->
            val carModel = CarModel()
            carModel.index = index
            carModel.title = title
            carModel.hint = hints[index]

            // Rows 1 and 3 get image tiles whose index points back at the row, which lets
            // itemClickListener find the parent row. Row 8 gets the card type options, and every
            // row not listed gets itemType 0.
            when (index) {
                4, 5, 9, 7 -> {
                    carModel.itemType = 3
                }
                1 -> {
                    carModel.imgArray = arrayListOf()
                    for (i in 0..1) {
                        carModel.imgArray?.add(CarModel().apply {
                            hintPath = if (i == 0) {
                                R.mipmap.id_front_side
                            } else {
                                R.mipmap.id_reverse_side
                            }
                            this.index = index
                            itemType = 2
                        })
                    }
                    carModel.itemType = 2
                }
                3 -> {
                    carModel.imgArray = arrayListOf()
                    for (i in 0..0) { //只有一个元素
                        carModel.imgArray?.add(CarModel().apply {
                            this.hintPath = R.mipmap.bank_card_photo
                            this.index = index
                            itemType = 2
                        })
                    }
                    carModel.itemType = 2
                }
                8 -> {
                    carModel.selectArray = bankCardTypes
                    carModel.itemType = 5
                }
                6 -> {
                    carModel.itemType = 10
                }
                10 -> {
                    carModel.itemType = 9
                }
                else -> {
                    carModel.itemType = 0
                }
            }
            // Only row 4, the first text row, is flagged as top.
            carModel.top = index == 4
            adapter?.add(carModel)
        }

        // Stays disabled until hasEmergContact finds at least one emergency contact.
        tv_next.isEnabled = false
        hasEmergContact(false)
        // Runs only when the box becomes checked while enabled. Unchecking it, and the code that
        // ticks a disabled box, do nothing here, so failure paths can safely set isChecked to
        // false. The row values are copied into certificationInfo before any check reads them.
        i_e_checkBox.setOnCheckedChangeListener { v, isChecked ->
            if (isChecked && v.isEnabled) {
                fillCertificationInfo()
                // Applicants must be aged 22 to 55, inclusive of both birthdays, as computed by
                // ifAgeOk.
                if (!ifAgeOk(certificationInfo?.certifiNo, 22, 55)) { //检验年龄
                    i_e_checkBox.isChecked = false
                    return@setOnCheckedChangeListener
                }
                if (!canNext()) {   //检验身份证输入
                    i_e_checkBox.isChecked = false
                    return@setOnCheckedChangeListener
                }
                //检查短信验证码是否输入
                if (adapter?.getItem(10)?.value!!.isBlank()) {
                    Toast.makeText(this@BankCardCertificationActivity, "请输入短信验证码", Toast.LENGTH_SHORT).show()
                    i_e_checkBox.isChecked = false
                    return@setOnCheckedChangeListener
                }
                //查询银行卡BIN
                // 如果银行卡是工商的，使用这张卡获取etcuserId
                if (canNext()) {
                    val bankCard = certificationInfo?.bankCardNo
                    loadProStatus(bankCard)
                }
            }
        }
        // Proceeding requires a valid form and a box that is both checked and disabled. The
        // birthday is then derived from the ID number before certificationInfo is passed to
        // UserInfoActivity.
        tv_next.setOnClickListener {
            fillCertificationInfo()
            if (!canNext()) {
                return@setOnClickListener
            }
            // Signing, or a saved user, locks the ticked box; a box still enabled is waiting for signing.
            if (!i_e_checkBox.isChecked || i_e_checkBox.isEnabled) {
                Toast.makeText(this@BankCardCertificationActivity, "请同意《扣款授权确认书》", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val certifi = certificationInfo?.certifiNo
            // For a 15-digit number, the year is prefixed with "19". For example, characters 6-11
            // "850312" give "1985-03-12", while an 18-digit "...19900515..." gives "1990-05-15".
            // Other lengths leave birthday unchanged.
            if (certifi?.length == 15){
                certificationInfo?.apply {
                    birthday = "19" + certificationInfo?.certifiNo?.substring(6, 8) + "-" + certificationInfo?.certifiNo?.substring(8, 10) + "-" + certificationInfo?.certifiNo?.substring(10, 12)

                }
            }else if (certificationInfo?.certifiNo?.length == 18){
                certificationInfo?.apply {
                    birthday = certificationInfo?.certifiNo?.substring(6, 10) + "-" + certificationInfo?.certifiNo?.substring(10, 12) + "-" + certificationInfo?.certifiNo?.substring(12, 14)

                }
            }
            startActivity(
                Intent(this@BankCardCertificationActivity, com.sc.clgg.activity.etc.opencard.UserInfoActivity::class.java)
                    .putExtra("info", certificationInfo)
            )

        }
        // Fast taps within 1000 ms are ignored. The dialog is created with 0, 2 and null.
        tv_add_contact.setOnClickListener {
            if (ClickUtils.isFastClick(1000)) {
                return@setOnClickListener
            }
            EmergContactDiaFragment(
                0,
                2,
                null
            ).show(supportFragmentManager, "EmergContactDiaFragment")
        }
        findViewById<ImageButton>(R.id.titlebar_left).setOnClickListener { finish() }
    }

    /**
     * Handles taps on whole rows. Only editable rows with a selectArray, which in init is row 8,
     * open the picker, after clickPosition is recorded for selectPicker.
     */
    override fun onItemClick(data: CarModel?, view: View) {
        if (data == null) {
            return
        }
        if (data.isEdit) {
            clickPosition = adapter?.data?.indexOf(data) ?: 0
            data.selectArray?.let {
                selectPicker(it)
            }
            view.requestFocus()
        }
    }

    /**
     * Opens WebActivity with a title and address for the first agreement link. updateDrawState
     * keeps the link colour and removes the default underline.
     */
    inner class MyClick(val mContext: Context) : ClickableSpan() {

        override fun onClick(widget: View) {
            startActivity(
                Intent(this@BankCardCertificationActivity, WebActivity::class.java)
                    .putExtra("name", "扣款授权确认书")
                    .putExtra("url", "https://docs.example/document?id=2")
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(mContext, R.color._4285f4)
            ds.isUnderlineText = false
        }
    }

    /**
     * Works like MyClick but for the last 13 characters of the agreement text, opening a different
     * title and address.
     */
    inner class NextClick(val mContext: Context) : ClickableSpan() {

        override fun onClick(widget: View) {
            startActivity(
                Intent(this@BankCardCertificationActivity, WebActivity::class.java)
                    .putExtra("name", "场景e支付客户服务协议")
                    .putExtra("url", "https://docs.example/document?id=9")
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(mContext, R.color._4285f4)
            ds.isUnderlineText = false
        }
    }
}
