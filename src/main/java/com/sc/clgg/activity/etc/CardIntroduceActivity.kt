/*
 * Shows an ETC product selection screen where the user picks one of two product tiles and
 * continues to bank card certification. onCreate wires the agreement hint links, the tile and
 * button listeners, and starts loadProductLimit. The server reply, through showByProType and
 * productTypeFilter, decides which tiles are visible and whether the agreement checkbox must be
 * ticked. The chosen product travels to the next screen inside certificationInfo, whose
 * productType is set by the tile listeners and by showByProType.
 */
package com.sc.clgg.activity.etc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.sc.clgg.R
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.activity.etc.opencard.BankCardCertificationActivity
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.CertificationInfoBean
import com.sc.clgg.bean.ProductBean

import app.login.makeDIAL
import app.net.ApiClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CardIntroduceActivity : BaseImmersionActivity() {

    /**
     * Holds the in-flight product type request so the Call object stays reachable after enqueue.
     */
    private var productTypeCall: Call<ProductBean>? = null
    /**
     * Sent as the "info" extra to BankCardCertificationActivity; productType is "0" or "1"
     * depending on which tile was last selected.
     */
    private var certificationInfo: CertificationInfoBean = CertificationInfoBean()
    /**
     * Starts as "all", so until the server answers, the continue button requires the checkbox. It
     * is replaced by the server's productTypes on a successful reply.
     */
    private var productTypeFilter: String? = "all"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sc.clgg.R.layout.activity_card_introduce)
        findViewById<TextView>(com.sc.clgg.R.id.titlebar_title).text = "选择产品"
        val confirm = getString(com.sc.clgg.R.string.submint_hint)
        val spConfirm = SpannableString(confirm)
        // Matches the default selection below, where the OneProduct tile starts selected.
        certificationInfo.productType = "0"
        // The offsets are fixed character positions in the submint_hint string. Characters 2 to 21
        // and the last 8 characters become links. If the string is shortened below these bounds,
        // setSpan throws IndexOutOfBoundsException.
        spConfirm.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, com.sc.clgg.R.color._4285f4)),
            2,
            22,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spConfirm.setSpan(AgreementSpan(this), 2, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spConfirm.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, com.sc.clgg.R.color._4285f4)),
            confirm.length - 8,
            confirm.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spConfirm.setSpan(
            ServiceRuleSpan(this),
            confirm.length - 8,
            confirm.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        findViewById<TextView>(com.sc.clgg.R.id.tv_hint).text = spConfirm
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // neither agreement link would open.
        findViewById<TextView>(com.sc.clgg.R.id.tv_hint).movementMethod =
            LinkMovementMethod.getInstance()

        findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_OneProduct)?.isSelected = true
        findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_SevenProduct)?.isSelected = false
        loadProductLimit()

        // Each tile listener sets productType and flips both tiles' selected states, so exactly
        // one tile shows as selected.
        findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_SevenProduct).setOnClickListener {
            certificationInfo.productType = "1"
            findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_OneProduct)?.isSelected = false
            findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_SevenProduct)?.isSelected = true
        }
        findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_OneProduct).setOnClickListener {
            certificationInfo.productType = "0"
            findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_OneProduct)?.isSelected = true
            findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_SevenProduct)?.isSelected = false
        }
        findViewById<TextView>(com.sc.clgg.R.id.tv_product).setOnClickListener {
            // Only the "all" case checks the checkbox, because showByProType hides the checkbox
            // row for "1" and "0". Any other filter value, including null, matches no branch, and
            // tapping does nothing.
            when (productTypeFilter) {
                "all" -> {
                    if (findViewById<CheckBox>(com.sc.clgg.R.id.i_e_checkBox).isChecked) {
                        startBankCardCertification()
                    } else {
                        Toast.makeText(
                            this,
                            "请阅读并同意《ETC(通行费增值业务)用户服务协议》",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                "1" -> {
                    startBankCardCertification()
                }
                "0" -> {
                    startBankCardCertification()
                }
            }

        }
        findViewById<TextView>(com.sc.clgg.R.id.tv_tel).setOnClickListener {
            makeDIAL(this, "10000000000")
        }
    }

    private fun loadProductLimit() {
        showLoading()
        // Retrofit on Android delivers enqueue callbacks on the main thread, so the callbacks
        // below can touch views directly.
        productTypeCall = ApiClient().queryProductType()
        productTypeCall?.enqueue(object : Callback<ProductBean> {
            override fun onResponse(
                call: Call<ProductBean>,
                response: Response<ProductBean>
            ) {
                hideLoading()
                // A null body, for example on an HTTP error status, only hides the loading
                // indicator. The screen keeps its default "all" filter and layout.
                val productBean = response.body()

                if (productBean != null) {
                    if (productBean.success) {
                        // The layout is applied before the filter changes. Both steps run on the
                        // main thread, so a click cannot see the new filter with the old layout.
                        showByProType(productBean.productTypes)
                        productTypeFilter = productBean.productTypes
                    } else {
                        // When success is false, productTypeFilter stays at its previous value, so
                        // the checkbox rule still applies.
                        Toast.makeText(this@CardIntroduceActivity, productBean.msg, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

            override fun onFailure(
                call: Call<ProductBean>,
                throwable: Throwable
            ) {
                hideLoading()
                Toast.makeText(this@CardIntroduceActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    /**
     * Passes certificationInfo as it is at tap time, so the tile selected last decides the
     * productType sent.
     */
    private fun startBankCardCertification() {
        startActivity(
            Intent(
                this@CardIntroduceActivity,
                BankCardCertificationActivity::class.java
            ).putExtra(
                "info", certificationInfo
            )
        )
    }

    // "all" shows both products and the agreement checkbox; "1" and "0" show a single product only
    private fun showByProType(productType: String?) {
        // Both the "1" and "0" branches set productType to match the only visible tile. The "0"
        // branch does not touch isSelected because onCreate already selected OneProduct. An
        // unmatched value leaves every view unchanged.
        when (productType) {
            "all" -> {
                findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_OneProduct).visibility = View.VISIBLE
                findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_SevenProduct).visibility = View.VISIBLE
                findViewById<RelativeLayout>(com.sc.clgg.R.id.relayout_checkBox).visibility =
                    View.VISIBLE
                findViewById<TextView>(com.sc.clgg.R.id.tv_one_product_tip).visibility = View.GONE
            }
            "1" -> {
                findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_OneProduct).visibility = View.GONE
                findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_SevenProduct).visibility = View.VISIBLE
                findViewById<RelativeLayout>(com.sc.clgg.R.id.relayout_checkBox).visibility = View.GONE
                findViewById<TextView>(com.sc.clgg.R.id.tv_one_product_tip).visibility = View.VISIBLE
                certificationInfo.productType = "1"
                findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_OneProduct)?.isSelected = false
                findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_SevenProduct)?.isSelected = true
            }
            "0" -> {
                findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_OneProduct).visibility = View.VISIBLE
                findViewById<RelativeLayout>(com.sc.clgg.R.id.iv_SevenProduct).visibility = View.GONE
                findViewById<RelativeLayout>(com.sc.clgg.R.id.relayout_checkBox).visibility = View.GONE
                findViewById<TextView>(com.sc.clgg.R.id.tv_one_product_tip).visibility = View.VISIBLE
                certificationInfo.productType = "0"
            }
        }

    }

    /**
     * Opens the service agreement page in WebActivity. It is an inner class so onClick can use the
     * activity as the launch context.
     */
    private inner class AgreementSpan(ctx: Context) : ClickableSpan() {
        private val context = ctx
        override fun onClick(widget: View) {
            WebActivity.start(
                this@CardIntroduceActivity, "《ETC(通行费增值业务)用户服务协议》",
                "https://docs.example/document?id=1"
            )
        }

        /**
         * Forces the link colour and removes the default ClickableSpan underline, so the link
         * matches the ForegroundColorSpan on the same range.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(
                context,
                com.sc.clgg.R.color._4285f4
            )
            ds.isUnderlineText = false
        }
    }

    /**
     * Attached to the last 8 characters of the hint and opens the service rule page. Its styling
     * is the same as AgreementSpan.
     */
    private inner class ServiceRuleSpan(ctx: Context) : ClickableSpan() {
        private val context = ctx
        override fun onClick(widget: View) {
            WebActivity.start(
                this@CardIntroduceActivity,
                "《服务规则提示》",
                "https://docs.example/document?id=8"
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(
                context,
                com.sc.clgg.R.color._4285f4
            )
            ds.isUnderlineText = false
        }
    }
}
