/*
 * Final step of an opening flow: it takes the certification data passed in the intent under
 * "info", rewrites its label fields into numeric code strings and submits that data. On creation
 * it starts a query of stored users; the first user's creditStatus sets hasPermi and picks which
 * agreement views are shown. A tap on the submit button either submits at once (hasPermi) or, once
 * the checkbox is ticked, first runs an open-user check and submits only if that check succeeds.
 * The button is unclickable while a request runs and is enabled again on outcomes that keep the
 * user here. A successful submit, or code 666, opens AuditActivity.
 */
package com.sc.clgg.activity.etc.opencard

import android.content.Context
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.sc.clgg.R
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.activity.etc.AuditActivity
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.BaseUserBean
import com.sc.clgg.bean.CertificationInfoBean
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.UserBean
import com.sc.clgg.widget.CertificationProgressView
import app.net.ApiClient
import app.util.Logger
import org.jetbrains.anko.startActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubmitApplyNewActivity : BaseImmersionActivity() {
    /**
     * Replaced by the query response. It becomes null when the body or its list is null, and the
     * size check counts that as zero entries.
     */
    var userBeans: ArrayList<UserBean>? = ArrayList()
    var certificationInfo: CertificationInfoBean? = null
    var signHttp: Call<Check>? = null
    var checkHttp: Call<Check>? = null
    /**
     * Set only by the stored-user query. It stays false until that query answers, so a tap before
     * then takes the checkbox path.
     */
    var hasPermi:Boolean = false
    var openUserHttp: Call<BaseUserBean>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_apply)
        // May be null when the extra is absent. Every later access is null-safe, and the submit
        // sends whatever is held here.
        certificationInfo = intent.getParcelableExtra("info")
        Logger.error("开卡信息 = ${Gson().toJson(certificationInfo)}")
        Logger.error("证件类型修改后的数据 = ${Gson().toJson(certificationInfo)}")
        // Started after setContentView because its callback looks up views. It only sets hasPermi
        // and visibility, so the label rewriting below does not depend on it.
        loadPermissInfo()

        // 将中文名称转换为接口所需的编码
        if (certificationInfo?.useCharacter != null) {
            // A label not listed leaves the field unchanged, so a value that is already a code
            // passes through. For example, "营业货车" becomes "5".
            when (certificationInfo?.useCharacter) {
                "家庭自用" -> certificationInfo?.useCharacter = "1"
                "非营业客车" -> certificationInfo?.useCharacter = "2"
                "营业客车" -> certificationInfo?.useCharacter = "3"
                "非营业货车" -> certificationInfo?.useCharacter = "4"
                "营业货车" -> certificationInfo?.useCharacter = "5"
                "特种车" -> certificationInfo?.useCharacter = "6"
                "挂车" -> certificationInfo?.useCharacter = "7"
                "应急救援车" -> certificationInfo?.useCharacter = "8"
                "专用集装箱运输车辆" -> certificationInfo?.useCharacter = "9"
                "混用集装箱运输车辆" -> certificationInfo?.useCharacter = "10"
            }
        }
        if (certificationInfo?.vehicleType != null) {

            // The first four labels map to 1–4, the next six to 11–16 and the last four to 21–24.
            // An unmatched value is kept as it is.
            when (certificationInfo?.vehicleType) {
                "一型客车" -> certificationInfo?.vehicleType = "1"
                "二型客车" -> certificationInfo?.vehicleType = "2"
                "三型客车" -> certificationInfo?.vehicleType = "3"
                "四型客车" -> certificationInfo?.vehicleType = "4"
                "一型货车" -> certificationInfo?.vehicleType = "11"
                "二型货车" -> certificationInfo?.vehicleType = "12"
                "三型货车" -> certificationInfo?.vehicleType = "13"
                "四型货车" -> certificationInfo?.vehicleType = "14"
                "五型货车" -> certificationInfo?.vehicleType = "15"
                "六型货车" -> certificationInfo?.vehicleType = "16"
                "一型专项作业车" -> certificationInfo?.vehicleType = "21"
                "二型专项作业车" -> certificationInfo?.vehicleType = "22"
                "三型专项作业车" -> certificationInfo?.vehicleType = "23"
                "四型专项作业车" -> certificationInfo?.vehicleType = "24"
            }
        }
        if (certificationInfo?.vehicleColo != null) {
            // Codes run 0–6 for the first seven labels, then jump to 11 and 12.
            when (certificationInfo?.vehicleColo) {
                "蓝色" -> certificationInfo?.vehicleColo = "0"
                "黄色" -> certificationInfo?.vehicleColo = "1"
                "黑色" -> certificationInfo?.vehicleColo = "2"
                "白色" -> certificationInfo?.vehicleColo = "3"
                "渐变绿色" -> certificationInfo?.vehicleColo = "4"
                "黄绿双拼色" -> certificationInfo?.vehicleColo = "5"
                "蓝白渐变色" -> certificationInfo?.vehicleColo = "6"
                "绿色" -> certificationInfo?.vehicleColo = "11"
                "红色" -> certificationInfo?.vehicleColo = "12"
            }
        }
        if (certificationInfo?.userType != null) {

            // Codes do not follow label order. For example, the fourth label maps to "24" and the
            // fifth to "28".
            when (certificationInfo?.userType) {

                "普通用户" -> certificationInfo?.userType = "0"
                "制式警车" -> certificationInfo?.userType = "8"
                "其他牵引车用户" -> certificationInfo?.userType = "27"
                "专用集装箱运输车辆用户" -> certificationInfo?.userType = "24"
                "混用集装箱运输车辆用户" -> certificationInfo?.userType = "28"

            }
        }
        // Only wires listeners. Any submit happens later on a tap, after all fields above are
        // rewritten.
        init()
    }

    /**
     * 查询已存的I类用户信息，决定是否展示协议勾选
     */
    private fun loadPermissInfo() {
        openUserHttp = ApiClient().queryOpenUsers()
        openUserHttp?.enqueue(object : Callback<BaseUserBean> {
            override fun onFailure(call: Call<BaseUserBean>, t: Throwable) {
                // A failed query only shows a toast. hasPermi stays false, so the checkbox path is
                // used.
                Toast.makeText(
                    this@SubmitApplyNewActivity,
                    R.string.network_anomaly,
                    Toast.LENGTH_SHORT
                ).show()

            }

            override fun onResponse(call: Call<BaseUserBean>, response: Response<BaseUserBean>) {
                response?.let {
                    val body = response.body()
                    userBeans = body?.icbcEtcUsers
                    //1-已存在i类身份并且已签约
                    if ((userBeans?.size ?: 0) > 0){
                        // Only the first stored user is inspected. Its creditStatus must equal "1"
                        // exactly.
                        if ("1" == this@SubmitApplyNewActivity.userBeans!!.get(0).creditStatus){
                            hasPermi = true
                            //隐藏勾选框
                            val tvHintOne: TextView = findViewById(R.id.tv_hintOne)
                            tvHintOne.visibility = View.VISIBLE
                            val conConslayoutAgreement: ConstraintLayout = findViewById(R.id.conslayout_agreement)
                            // INVISIBLE keeps the agreement block's space in the layout while it
                            // is hidden.
                            conConslayoutAgreement.visibility = View.INVISIBLE
                        }else{
                            hasPermi = false
                            //显示勾选框
                            val tvHintOne: TextView = findViewById(R.id.tv_hintOne)
                            tvHintOne.visibility = View.INVISIBLE
                            val conConslayoutAgreement: ConstraintLayout = findViewById(R.id.conslayout_agreement)
                            conConslayoutAgreement.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }

    /**
     * 获取开通i类用户状态
     */
    private fun isOpenUser() {
        showLoading()
        // Blocks repeated taps while the check runs. onFailure and the unsuccessful branch make
        // the button clickable again.
        val textView: TextView = findViewById(R.id.tv_submit_card)
        textView.isClickable = false
        checkHttp = ApiClient().checkOpenUser()
        checkHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                dismissLoading()
                val textView: TextView = findViewById(R.id.tv_submit_card)
                textView.isClickable = true

                Toast.makeText(
                    this@SubmitApplyNewActivity,
                    R.string.network_anomaly,
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                dismissLoading()
                val bean: Check? = response.body()
                // A null body returns after dismissing the loader, and the button stays
                // unclickable.
                bean?:return
                if (bean!!.success) {
                    //去调用提交申请接口
                    submitUserInfo()
                } else {
                    val textView: TextView = findViewById(R.id.tv_submit_card)
                    textView.isClickable = true
                    Toast.makeText(this@SubmitApplyNewActivity, bean.msg, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * 提交用户信息
     */
    private fun submitUserInfo() {
        showLoading()
        val textView: TextView = findViewById(R.id.tv_submit_card)
        textView.isClickable=false
        // Sends certificationInfo with the codes set in onCreate.
        val http: Call<Check> = ApiClient().submitApply(certificationInfo)
        http.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                dismissLoading()
                val textView: TextView = findViewById(R.id.tv_submit_card)
                textView.isClickable=true
                Toast.makeText(this@SubmitApplyNewActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()

            }

            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                dismissLoading()
                val bean: Check? = response.body()
                // Enables the button again only when the user must retry: a null body, or a
                // failure whose code is not 666. On success or 666 it stays disabled because
                // AuditActivity is opened.
                if (bean == null || (!bean.success && bean.code != 666)) textView.isClickable = true

                if (bean != null) {
                    if (bean!!.success) {
                        this@SubmitApplyNewActivity.startActivity<AuditActivity>()

                    } else {
                        Toast.makeText(
                            this@SubmitApplyNewActivity,
                            bean!!.msg + "",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Code 666 shows the server message and then also opens AuditActivity.
                        if (bean!!.code == 666) {
                            //跳转到等待审核页面

                            this@SubmitApplyNewActivity.startActivity<AuditActivity>()

                        }
                    }
                }

            }
        })
        // Kept after enqueue so that onDestroy can cancel it.
        signHttp = http
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels only the submit call. With Retrofit, a cancelled call reports through onFailure.
        if (signHttp != null) {
            signHttp!!.cancel()
        }
    }

    private fun init() {
        val textView: TextView = findViewById(R.id.titlebar_title)
        textView.text = "提交申请"
        val certificationProgressView: CertificationProgressView =
            findViewById(R.id.certificationProgressView)
        // Sets the shared progress view to step 4.
        certificationProgressView.setProress(4)
        findViewById<TextView>(R.id.tv_submit_card).setOnClickListener {
            //已存信息status为1代表I类用户，不需要再展示协议信息
            if (hasPermi){
                submitUserInfo()
            }else{
                //判断勾选状态
                if (findViewById<CheckBox>(R.id.cb_certificate).isChecked) {
                    //判断当前用户是否已经开i类通
                    isOpenUser()
                }else{
                    Toast.makeText(this,"请阅读并同意《数字证书使用协议》、《征信查询授权书》",Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Opens the agreement page in WebActivity under the shown title.
        findViewById<TextView>(R.id.tvDigitalCertificate).setOnClickListener {
            WebActivity.start(
                this,
                "《数字证书使用协议》",
                "https://docs.tollcard.example/document?id=4"
            )
        }
        findViewById<TextView>(R.id.tvCreditReportAuthori).setOnClickListener {
            WebActivity.start(
                this,
                "《征信查询授权书》",
                "https://docs.tollcard.example/document?id=3"
            )
        }
    }

    /**
     * Clickable span that opens the user agreement in WebActivity and colors the link text.
     * context is used only to look up that color.
     */
    inner class UserAgreementSpan(private val context: Context) : ClickableSpan() {

        override fun onClick(@NonNull widget: View) {

            WebActivity.start(this@SubmitApplyNewActivity, "用户协议", "https://docs.tollcard.example/document?id=1")
        }


        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Applied after super, so this color replaces the default link color while the rest of
            // the default styling is kept.
            ds.color = ContextCompat.getColor(context, R.color._4285f4)
        }
    }
}
