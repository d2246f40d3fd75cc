/*
 * Shows and edits the signed-in user's profile. It fetches the profile, shows the phone and
 * nickname, uploads a newly picked head image, and opens screens to change the phone or nickname.
 * The profile sits in companion fields that other screens can reach: they can edit personalData
 * and set needRefresh, and on the next resume this activity rebinds its views and posts the edited
 * fields back. Each network call is kept in a field so onDestroy can cancel it. A builder for an
 * enterprise-certification tip dialog and a listener class that dismisses that dialog are also
 * here.
 */
package com.sc.clgg.activity.my.userinfo

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import app.config2.EnvConfig
import app.net.ApiClient
import app.util.ScreenUtils
import app.login.ClickUtils
import app.login.UserPrefs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.sc.clgg.R
import com.sc.clgg.activity.NewTakePhotoActivity
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.PersonalData
import kotlinx.android.synthetic.main.activity_personal_info.*
import org.jetbrains.anko.startActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.ArrayList

class PersonalDataActivity : NewTakePhotoActivity() {
    companion object {
        /**
         * Shared by every instance and by other screens. It stays null until the first fetch
         * returns, and a response with no body sets it back to null.
         */
        var personalData: PersonalData.Data? = null
        /**
         * Set outside this activity and read once per resume; it is cleared after the update is
         * posted, so each edit is sent only once.
         */
        var needRefresh: Boolean = false
    }

    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private var uploadHttp: Call<Check>? = null
    private var getUserInfoHttp: Call<PersonalData>? = null
    private var updateInfoHttp: Call<Check>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)
        // Clears a flag left over from an earlier instance; otherwise the onResume that follows
        // onCreate would post an update nobody asked for.
        needRefresh = false
        initTitle("个人资料")
        ll_person_head.setOnClickListener {
            // The picked image comes back through takeSuccess or takeCancel.
            showPhotoPicker(takePhoto)
        }
        ll_person_phone.setOnClickListener {
            // userName is sent as the old phone. It is null if the profile has not loaded yet.
            startActivity<NewModifyAccountActivity>(
                Pair("oldPhone", personalData?.userName)
            )
        }
        ll_person_nickname.setOnClickListener {
            startActivity<NickNameActivity>(
                Pair("cardType", "nickname"),
                Pair("nickname", personalData?.nickName),
                Pair("maxLength", 20)
            )
        }
        getPersonalInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        uploadHttp?.cancel()
        getUserInfoHttp?.cancel()
        updateInfoHttp?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Copied to a local value so the null check holds for bindView, since the companion var
        // could change in between.
        val data = personalData
        if (data != null) {
            bindView(data)
        }
        if (needRefresh) {
            // Sends the current shared values, which are already shown by the bindView call above.
            updatePersonalData()
            needRefresh = false
        }
    }

    private fun bindView(data: PersonalData.Data) {
        tv_phone.text = data.userName
        tv_nickname.text = data.nickName
    }

    override fun takeSuccess(result: ArrayList<LocalMedia>) {
        // Only the first picked item is uploaded, and nothing is sent if it has no availablePath.
        result[0]?.let {
            result[0].availablePath?.let {
                uploadHttp = upload(File(result[0].availablePath))
            }
        }
    }

    override fun takeCancel() {
    }

    private fun getPersonalInfo() {
        getUserInfoHttp = ApiClient().getUserInfo()
        getUserInfoHttp?.enqueue(object : Callback<PersonalData> {
            // A failed fetch is ignored, so the views keep whatever they already show.
            override fun onFailure(call: Call<PersonalData>?, t: Throwable?) {
            }

            override fun onResponse(
                call: Call<PersonalData>?,
                response: Response<PersonalData>?
            ) {
                personalData = response?.body()?.data
                // If there is no head image URL, the launcher drawable id is loaded instead. The
                // same icon is shown on error or when the model is null.
                Glide.with(this@PersonalDataActivity).load(personalData?.headImg ?: R.drawable.ic_launcher)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .fallback(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .into(iv_head)
                personalData?.let {
                    bindView(it)
                }
            }

        })
    }

    private fun upload(file: File): Call<Check>? {
        // The call may be null, in which case nothing is enqueued and null is returned and stored
        // in uploadHttp.
        val call = ApiClient().uploadHeadImage(file)
        call?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                Toast.makeText(
                    this@PersonalDataActivity,
                    R.string.network_anomaly,
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                // On a body, the head view shows the returned url. The shared personalData.headImg
                // is left unchanged.
                response.body()?.let {
                    Log.v("Upload", "success\n" + Gson().toJson(it))
                    Glide.with(this@PersonalDataActivity).load(it.url ?: R.drawable.ic_launcher)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .fallback(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(iv_head)
                }
            }
        })
        return call
    }

    private fun updatePersonalData() {
        // Posts five fields taken from the shared profile. userName is not sent; the phone is
        // changed on its own screen.
        updateInfoHttp = ApiClient().updateUserInfo(
            personalData?.gender, personalData?.nickName,
            personalData?.realName, personalData?.clientSign, personalData?.inviteCode
        )
        updateInfoHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>?, t: Throwable?) {
                Toast.makeText(this@PersonalDataActivity, "保存失败", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<Check>?, response: Response<Check>?) {
                response?.body()?.let {
                    if (it.success) {
                        Toast.makeText(this@PersonalDataActivity, "保存成功", Toast.LENGTH_SHORT).show()
                    } else {
                        // Shows the server's message, or the text "null" if msg is null, because
                        // of the string template.
                        Toast.makeText(this@PersonalDataActivity, "${it.msg}", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

        })
    }

    @SuppressLint("InflateParams")
    private fun showTipDiag(haveCertiEnterp: Boolean) {
        val contentView = View.inflate(this, R.layout.dialog_edit_enterprise_info, null)
        val tvLineOne = contentView.findViewById<TextView>(R.id.tv_line_one)
        val tvLineTwo = contentView.findViewById<TextView>(R.id.tv_line_two)
        val finalSettle = if (haveCertiEnterp) R.string.have_certify_one else R.string.not_certify_one
        tvLineOne.setText(finalSettle)
        tvLineTwo.setText(if (haveCertiEnterp) R.string.have_certify_two else R.string.not_certify_two)
        val tvClickOne = contentView.findViewById<TextView>(R.id.tv_click_one)
        val tvClickTwo = contentView.findViewById<TextView>(R.id.tv_click_two)
        tvClickOne.setText(if (haveCertiEnterp) R.string.dialog_know else R.string.certify_now)
        tvClickTwo.setText(R.string.think_again)
        tvClickTwo.visibility = if (haveCertiEnterp) View.GONE else View.VISIBLE
        val ed = AlertDialog.Builder(this).create()
        ed.setView(contentView)
        tvClickOne.setOnClickListener {
            // A repeat tap inside 1000 ms is ignored so the web page is not opened twice.
            if (ClickUtils.isFastClick(1000)) {
                return@setOnClickListener
            }
            if (ed != null && ed.isShowing) {
                // The enterprise page opens only for a user who is not certified and is logged in.
                // The user id is appended to the URL as userCode.
                if (!haveCertiEnterp && UserPrefs().checkLogin(this)) {
                    startActivity(
                        Intent(
                            this,
                            WebActivity::class.java
                        ).putExtra("hideTitle", true).putExtra(
                            "url",
                            EnvConfig.MALL_V1_URL + "EnterpriseInfo?userCode=" + UserPrefs().userId
                        )
                    )
                }
                // The dialog closes in both cases, whether or not a page was opened.
                ed.dismiss()
            }
        }
        tvClickTwo.setOnClickListener(DismissClickListener(ed))
        // Outside taps and the back key cannot close the dialog, so only its buttons dismiss it.
        ed.setCanceledOnTouchOutside(false)
        ed.setCancelable(false)
        // A transparent window background lets the inflated layout draw its own background.
        ed.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        ed.show()
        val window = ed.window
        val attributes = window!!.attributes
        // The size is set after show() so the window attributes exist. For example, a 1080 px wide
        // screen gives a width of 810 px.
        attributes.width = (ScreenUtils.getScreenWidth(this) * 0.75).toInt()
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.CENTER
        ed.window!!.attributes = attributes
    }

    /**
     * Dismisses the given dialog when it is showing and ignores taps that come within 1000 ms of
     * each other. It is used for the "think again" button.
     */
    private class DismissClickListener(private val dialog: AlertDialog?) : View.OnClickListener {
        override fun onClick(v: View) {
            if (ClickUtils.isFastClick(1000)) {
                return
            }
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }
}
