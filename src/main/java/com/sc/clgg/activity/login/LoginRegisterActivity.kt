/*
 * Runs the login screen, where a user signs in with a phone number plus either a password or an
 * SMS code. onCreate builds the clickable agreement text, restores the last saved account and
 * wires listeners through initListeners. It then creates the presenter, which answers through the
 * LoginView callbacks to drive the loading dialog, toasts and finishing on success. Two text
 * watchers and the agreement check box share the inputCorrect and agreed flags to enable the login
 * button, and loginMode decides which login argument carries the typed secret. A 60-second
 * CountDownTimer and a Handler are held for the screen's lifetime and released in onDestroy.
 */
package com.sc.clgg.activity.login

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Process
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.sc.clgg.R
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.activity.my.set.NewModifyPasswordActivity
import com.sc.clgg.application.App
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.StatusBean
import com.sc.clgg.dialog.SelectNetWDialog

import app.util.PhoneUtils
import app.util.PrefsHelper
import app.config2.EnvConfig
import app.dialog.LoadingDialogManager
import app.net.ApiClient
import app.callback2.LoginView
import app.feature.presenter.LoginPresenter
import app.login.BuryUtil
import app.login.UserPrefs
import app.login.statusBarHeight

import kotlinx.android.synthetic.main.activity_login_register_new.*

import org.jetbrains.anko.textColorResource

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginRegisterActivity : BaseImmersionActivity(), LoginView {
    /**
     * Created at the end of onCreate, so the null-safe calls in the click listeners only matter
     * before that point.
     */
    private var loginPresenter: LoginPresenter? = null
    private var loadingDialogHelper: LoadingDialogManager? = null
    /**
     * Set by the two text watchers: true only when the trimmed phone is exactly 11 characters and
     * the trimmed password or code is at least 6.
     */
    private var inputCorrect: Boolean = false
    /**
     * Mirrors the checked state of the agreement box under the hint text; the login click refuses
     * to proceed while it is false.
     */
    private var agreed: Boolean = false
    private var selectNetDialog: SelectNetWDialog? = null
    /**
     * Overwritten from preferences each time the switch icon is tapped, before any dialog compares
     * against it.
     */
    private var network: String = "001"     //环境(000:未选择 001:准生产 002:生产 003:测试 004:开发)
    private var handler = Handler()

    /**
     * Sent to the presenter as the mode argument, so these two strings must be values the login
     * request understands.
     */
    val passwordModeFlag = "0"
    val smsCodeModeFlag = "1"
    //登录模式（密码登录/短信验证码登录），默认密码登录
    private var loginMode = passwordModeFlag
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_register_new)
        findViewById<ImageView>(R.id.iv_back_new).setOnClickListener {
            finish()
        }

        //用户协议、隐私政策
        val spannableString = SpannableString(getString(R.string.login_hint))   //跳转 APP协议 的 言语

        // Character offsets into the login_hint string; if that string's text changes, these
        // ranges must move with it or the wrong characters become links.
        val agreementStart = 15
        val agreementEnd = 21
        spannableString.setSpan(//改变字体颜色代码
                ForegroundColorSpan(ContextCompat.getColor(this, R.color._4285f4)), agreementStart, agreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The clickable span covers the same range as the colour span above and opens the
        // agreement page when tapped.
        spannableString.setSpan(UserAgreementSpan(this), agreementStart, agreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val privacyStart = 22
        val privacyEnd = 28
        spannableString.setSpan(//改变字体颜色代码
                ForegroundColorSpan(ContextCompat.getColor(this, R.color._4285f4)), privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(PrivacyPolicySpan(this), privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        tvLoginBott.text = spannableString
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans, so neither link
        // would open.
        tvLoginBott.movementMethod = LinkMovementMethod.getInstance();//响应点击事件

        //恢复使用历史账户进行登录
        val historyAccount = PrefsHelper.getDefaultPreferences(App.instance).getString("history_account", "");
        // Only an exactly 11-character saved value is restored; empty, null or any other length
        // leaves the phone field blank.
        if (!historyAccount.isNullOrEmpty() && historyAccount?.length == 11) {
            et_phone_login.setText(historyAccount)
        }

        //进行按钮初始化
        this.initListeners()

        //初始化Presenter
        loginPresenter = LoginPresenter(this)
        loadingDialogHelper = LoadingDialogManager(this)
    }

    /**
     * 切换环境按钮
     */
    private fun initNetworkSwitch() {
        // First tap with no stored choice ("000") saves EnvConfig.ENV_CODE and shows no dialog;
        // later taps show the selection dialog.
        findViewById<ImageView>(R.id.iv_top_login).setOnClickListener {
            network = PrefsHelper.getDefaultPreferences(App.instance).getString("mNetwork", "000")!!
            if ("000" == network) {
                PrefsHelper.getEditor("sp").putString("mNetwork", EnvConfig.ENV_CODE).apply()
            } else {
                if (selectNetDialog == null) {
                    // The dialog is built only once and reused. Its listener reads the network
                    // field at click time, so it compares against the value refreshed on the
                    // latest tap.
                    selectNetDialog = SelectNetWDialog(this, network, View.OnClickListener { v ->
                        when (v.id) {
                            R.id.tv_dev -> {
                                // Choosing the environment already active only shows a toast. Any
                                // other choice stores the new code under "mNetwork" and ends the
                                // process after a delay.
                                if ("002" == network) {
                                    Toast.makeText(this, "当前即为生产环境", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(this, "示例应用即将退出，再次打开将切换生产环境", Toast.LENGTH_LONG).show()
                                    PrefsHelper.getEditor("sp").putString("mNetwork", "002").apply()
                                    restartApp()
                                }
                            }
                            R.id.tv_devlop_only -> {
                                if ("004" == network) {
                                    Toast.makeText(this, "当前即为开发环境", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(this, "示例应用即将退出，再次打开将切换开发环境", Toast.LENGTH_LONG).show()
                                    PrefsHelper.getEditor("sp").putString("mNetwork", "004").apply()
                                    restartApp()
                                }
                            }
                            R.id.tv_sim_dev -> {
                                if ("001" == network) {
                                    Toast.makeText(this, "当前即为准生产环境", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(this, "示例应用即将退出，再次打开将切换准生产环境", Toast.LENGTH_LONG).show()
                                    PrefsHelper.getEditor("sp").putString("mNetwork", "001").apply()
                                    restartApp()
                                }
                            }
                            R.id.tv_test -> {
                                if ("003" == network) {
                                    Toast.makeText(this, "当前即为测试环境", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(this, "示例应用即将退出，再次打开将切换测试环境", Toast.LENGTH_LONG).show()
                                    PrefsHelper.getEditor("sp").putString("mNetwork", "003").apply()
                                    restartApp()
                                }
                            }
                            else -> {
                            }
                        }
                    })
                }
                selectNetDialog?.show()
            }
        }
    }

    /**
     * 按钮启动初始化
     */
    private fun initListeners() {
        val btn_login = findViewById<TextView>(R.id.tv_login_btn)
        // Starts disabled and is re-enabled only by the watchers or the agreement box once their
        // checks pass.
        btn_login.isEnabled = false

        //切换密码和短信登录
        findViewById<TextView>(R.id.tv_password_sms_login).setOnClickListener {
            if (loginMode == passwordModeFlag) {
                //改为短信验证码登录
                val editTextView = findViewById<EditText>(R.id.et_password_sms_login)
                editTextView.hint = "请输入短信验证码"
                // Clearing the field fires the password watcher, which resets inputCorrect and
                // disables the login button until new input reaches 6 characters.
                editTextView.setText(null)
                // Visible-password variation with a number class shows the digits of the code
                // instead of masking them.
                editTextView.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_NUMBER

                //显示“获取验证码”按钮
                val smsView = findViewById<TextView>(R.id.tv_get_sms)
                // VISIBLE here and INVISIBLE in the other branch, so the button keeps its space
                // and the layout does not shift when modes swap.
                smsView.visibility = View.VISIBLE

                //显示“注册”提示
                val registerTipView = findViewById<TextView>(R.id.tv_forget_password_tip)
                registerTipView.text = getString(R.string.register_tip)
                registerTipView.textColorResource = R.color._666
                // Marking the tip non-clickable stops the forget-password listener from firing
                // while it shows the register text.
                registerTipView.isClickable = false

                findViewById<TextView>(R.id.tv_password_sms_login).text = "使用密码登录"
                loginMode = smsCodeModeFlag
            } else {
                //改为密码登录
                val editTextView = findViewById<EditText>(R.id.et_password_sms_login)
                editTextView.hint = "请输入密码"
                editTextView.setText(null)
                editTextView.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT

                //隐藏“获取验证码”按钮
                val smsView = findViewById<TextView>(R.id.tv_get_sms)
                smsView.visibility = View.INVISIBLE

                //显示“忘记密码”提示
                val forgetPasswordTipView = findViewById<TextView>(R.id.tv_forget_password_tip)
                forgetPasswordTipView.text = getString(R.string.forget_password)
                forgetPasswordTipView.setTextColor(resources.getColor(R.color._0381ff))
                forgetPasswordTipView.isClickable = true

                findViewById<TextView>(R.id.tv_password_sms_login).text = "使用短信验证码登录"
                loginMode = passwordModeFlag
            }
        }

        //登录按钮事件
        findViewById<TextView>(R.id.tv_login_btn).setOnClickListener {
            // Safe-call then toString turns a missing view into the text "null" rather than an
            // empty string.
            val userNames = et_phone_login?.text.toString().trim()
            val password = et_password_sms_login?.text.toString().trim()

            // Checks run in order (phone, then password or code, then agreement), and only the
            // first failure is reported.
            if (TextUtils.isEmpty(userNames)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, if (loginMode == passwordModeFlag) "请输入密码" else "请输入短信验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!agreed) {
                Toast.makeText(this, "请同意《用户协议》、《隐私政策》", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            //登录按钮埋点
            BuryUtil().buriedPointSave(0)
            // The presenter takes the password in the second argument or the SMS code in the
            // third; the unused one is sent as an empty string.
            if (loginMode == passwordModeFlag) {
                //密码登录
                loginPresenter?.login(userNames, password, "", loginMode)
            } else {
                //短信验证码登录
                loginPresenter?.login(userNames, "", password, loginMode)
            }
        }


        //电话号码输入框事件监听
        et_phone_login.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //手机号合法性判断
                val userPhone = s.toString()
                // For example, an 11-character phone with a 5-character password leaves
                // inputCorrect false and the button disabled.
                if (userPhone.trim().length == 11) {

                    //密码合法性判断
                    val userPassword = et_password_sms_login.text.toString()
                    if (userPassword.trim().length >= 6) {
                        inputCorrect = true
                    } else {
                        inputCorrect = false
                    }

                } else {
                    inputCorrect = false
                }

                if (!inputCorrect) {
                    btn_login.isEnabled = false
                } else {
                    btn_login.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        //密码文本变化事件
        et_password_sms_login.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //密码合法性判断
                val userPwd = s.toString()
                // Mirror of the phone watcher, so whichever field changes last decides the button
                // state.
                if (userPwd.trim().length >= 6) {

                    val userPhone = et_phone_login.text.toString()
                    if (userPhone.trim().length == 11) {
                        inputCorrect = true
                    } else {
                        inputCorrect = false
                    }

                } else {
                    inputCorrect = false
                }

                if (!inputCorrect) {
                    btn_login.isEnabled = false
                } else {
                    btn_login.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        tv_forget_password_tip?.setOnClickListener {
            startActivity(Intent(this, NewModifyPasswordActivity::class.java))
        }

        //获取验证码
        tv_get_sms.setOnClickListener {
            val phone = et_phone_login.text.toString().trim()
            if (phone.isEmpty()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!PhoneUtils.isValidPhone(phone)) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            //开始计时器，倒计时
            countDownTimer.start()
            tv_get_sms.isEnabled = false

            //调接口
            sendSmsCode(et_phone_login.text.toString().trim())
        }

        // The hint text view also acts as the agreement check box; unchecking it disables the
        // button even when the inputs are valid.
        tvLoginBott?.setOnCheckedChangeListener { _, isChecked ->
            when (isChecked) {
                true -> {
                    agreed = true
                }
                false -> {
                    agreed = false
                }
            }

            if (inputCorrect && agreed) {
                btn_login.isEnabled = true
            } else {
                btn_login.isEnabled = false
            }
        }
    }

    /**
     * 发送短信验证码
     */
    private fun sendSmsCode(phone: String) {
        val client = ApiClient()
        // Asynchronous Retrofit call; the callbacks run after the request completes.
        client.requestSmsCode(phone).enqueue(object: Callback<StatusBean> {
            override fun onResponse(call: Call<StatusBean>, response: Response<StatusBean>) {
                val body: StatusBean? = response.body()
                // A message is shown only for a parsed body whose status is false. A null body or
                // a network failure produces no feedback.
                if (body != null && !body.status) {
                    Toast.makeText(this@LoginRegisterActivity, body.msg.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<StatusBean>, t: Throwable) {
            }
        })
    }

    /**
     * 登录成功
     */
    override fun navigateHome() {
        // Registers the current user id as the push alias (sequence 0) so the device can receive
        // pushes for that account, then closes the screen.
        JPushInterface.setAlias(this, 0, UserPrefs().userId)
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * 成功
     */
    override fun onSuccess(body: String?) {
    }

    /**
     * 出错
     */
    override fun onError(msg: String?) {
        // Always shows the generic network-error text and ignores msg. It also dismisses the
        // loading dialog in case the request ended in an error.
        Toast.makeText(this, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
        loadingDialogHelper?.dismissDialog()
    }

    /**
     * 显示加载框
     */
    override fun showLoading() {
        loadingDialogHelper?.showDialog()
    }

    /**
     * 隐藏加载框
     */
    override fun hideLoading() {
        loadingDialogHelper?.dismissDialog()
    }

    /**
     * 显示信息
     */
    override fun showMessage(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Inner class so onClick can use the activity as the context for starting the web page.
     */
    inner class UserAgreementSpan(private val context: Context) : ClickableSpan() {

        override fun onClick(@NonNull widget: View) {
            // The last argument false is passed through to WebActivity.start unchanged.
            WebActivity.start(this@LoginRegisterActivity, "用户协议", "https://terms.example/document?id=5", false)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Repeats the link colour and drops the underline, because ClickableSpan's default
            // drawing would apply the theme link colour with an underline.
            ds.color = ContextCompat.getColor(context, R.color._4285f4)//设置文字颜色
            ds.isUnderlineText = false//下滑线
        }
    }

    /**
     * Same shape as UserAgreementSpan, but it opens the privacy page under its own title.
     */
    inner class PrivacyPolicySpan(private val context: Context) : ClickableSpan() {

        override fun onClick(@NonNull widget: View) {
            WebActivity.start(this@LoginRegisterActivity, "隐私协议", "http://policy.example:8050/privacy", false)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(context, R.color._4285f4)//设置文字颜色
            ds.isUnderlineText = false//下滑线
        }
    }

    override fun onStart() {
        super.onStart()

        // Below API 19 the status-bar placeholder is hidden. Otherwise it gets fresh full-width
        // layout params whose height equals the status bar height.
        if (Build.VERSION.SDK_INT < 19) { //4.4以下
            findViewById<TextView>(R.id.titleBar_top_login_new).visibility = View.GONE
        } else {
            val statusBarView: TextView = findViewById(R.id.titleBar_top_login_new)
            statusBarView.layoutParams = ConstraintLayout.LayoutParams(
                  ConstraintLayout.LayoutParams.MATCH_PARENT,
                  statusBarHeight(this))
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick from calling findViewById on a destroyed activity.
        countDownTimer.cancel()
        // Removes any pending restart runnable so it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null)
    }

    private fun restartApp() {
        // The one-second delay lets the environment toast appear before the process ends.
        handler.postDelayed(Runnable {
            System.exit(0)
            Process.killProcess(Process.myPid())
            finish()
        }, 1000)
    }

    //60s倒计时
    private val countDownTimer: CountDownTimer = object: CountDownTimer(1 * 60000, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division gives whole seconds; for example, 59,600 ms remaining shows "59s".
            findViewById<TextView>(R.id.tv_get_sms).setText(String.format("%ds", millisUntilFinished/ 1000))
        }

        override fun onFinish() {
            // Restores the label and re-enables the button that the send-code click disabled.
            findViewById<TextView>(R.id.tv_get_sms).setText("发送验证码")
            findViewById<TextView>(R.id.tv_get_sms).setEnabled(true)
        }

    }
}
