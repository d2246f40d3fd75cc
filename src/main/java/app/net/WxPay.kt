/*
 * Context extension functions that drive WeChat app payment through ApiClient. wxPay and wxPayNew
 * fetch a prepay order and hand a filled PayReq to WeChatPayApi, while wxPayStatus queries an
 * order and turns its status into a WxPayEventNew. Every call is an asynchronous Retrofit enqueue,
 * so results arrive in callbacks. Network failures and unsuccessful bodies surface as toasts on
 * the receiving Context.
 */
package app.net

import android.content.Context
import android.widget.Toast
import app.pay.WeChatPayApi
import app.util.PrefsHelper
import com.sc.clgg.R
import com.sc.clgg.bean.OrderRefreshEvent
import com.sc.clgg.bean.WeChatOrder
import com.sc.clgg.bean.WeChatOrderNew
import com.sc.clgg.bean.WeChatOrderStatus
import com.sc.clgg.bean.WxPayEventNew
import com.tencent.mm.opensdk.modelpay.PayReq
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun Context.wxPay(cardNo:String?,acount:String?,out_trade_no:String?){

    // A network failure shows a toast, but a response with a null body shows nothing, because the
    // let block below is skipped.
    ApiClient().wxPay(cardNo,acount,out_trade_no).enqueue(object : Callback<WeChatOrder> {
        override fun onFailure(call: Call<WeChatOrder>, t: Throwable) {
            Toast.makeText(this@wxPay, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
        }

        override fun onResponse(call: Call<WeChatOrder>, response: Response<WeChatOrder>) {
            val req = PayReq()
            response.body()?.let { wcon ->
                if (wcon.success) {
                    // These fields come from the server's data object; if data is null, each
                    // becomes null and the request is still sent.
                    req.appId = wcon.data?.appid
                    req.partnerId = "YOUR_PARTNER_ID"
                    req.prepayId = wcon.data?.prepay_id

                    // packageValue is a fixed constant here, whereas wxPayNew takes it from the
                    // server.
                    req.packageValue = "Sign=WXPay"

                    req.nonceStr = wcon.data?.nonce_str

                    // The timestamp is generated on the device from the current time in
                    // milliseconds rather than taken from the order.
                    req.timeStamp = System.currentTimeMillis().toString()

                    req.sign = wcon.data?.sign

                    WeChatPayApi(applicationContext).sendReq(req)
                } else {
                    // msg.toString() shows the text "null" if the server sent no message.
                    Toast.makeText(this@wxPay, wcon.msg.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        }
    })
}


fun Context.wxPayStatus(orderNo:String){

    // This call is nullable, so when it is null no request is made and neither callback runs.
    ApiClient().wxPayStatus(orderNo)?.enqueue(object : Callback<WeChatOrderStatus> {
        override fun onFailure(call: Call<WeChatOrderStatus>, t: Throwable) {
            Toast.makeText(this@wxPayStatus, R.string.network_anomaly, Toast.LENGTH_LONG).show()
        }

        override fun onResponse(call: Call<WeChatOrderStatus>, response: Response<WeChatOrderStatus>) {
            // A null body shows a toast here, and the let below is then skipped, so no event is
            // posted.
            if (response.body() == null){
                Toast.makeText(this@wxPayStatus, R.string.network_anomaly, Toast.LENGTH_LONG).show()
            }
            response.body()?.let { wcon ->
                if (wcon.success) {
                   // Maps status "S" to 1, "C" to 2 and "F" to 0. Any other value, or a null data
                   // object, posts nothing and shows no toast.
                   when ( wcon.data?.payStatus) {
                       "S" -> {
                           EventBus.getDefault().post(WxPayEventNew(1))
                       }
                       "C" -> {
                           EventBus.getDefault().post(WxPayEventNew(2))
                       }
                       "F" -> {
                           EventBus.getDefault().post(WxPayEventNew(0))
                       }

                    }
                } else {

                    Toast.makeText(this@wxPayStatus, wcon.message.toString(), Toast.LENGTH_LONG).show()
                }
            }

        }
    })
}

fun Context.wxPayNew(orderNo:String){

    ApiClient().wxPayNew(orderNo).enqueue(object : Callback<WeChatOrderNew> {
        override fun onFailure(call: Call<WeChatOrderNew>, t: Throwable) {
            Toast.makeText(this@wxPayNew, R.string.network_anomaly, Toast.LENGTH_LONG).show()
        }

        override fun onResponse(call: Call<WeChatOrderNew>, response: Response<WeChatOrderNew>) {
            val req = PayReq()
            if (response.body() == null){
                Toast.makeText(this@wxPayNew, R.string.network_anomaly, Toast.LENGTH_LONG).show()
            }
            response.body()?.let { wcon ->
                if (wcon.success) {
                    req.appId = wcon.data?.appId
                    req.partnerId = wcon.data?.partnerId
                    req.prepayId = wcon.data?.prepayId
                    req.packageValue = wcon.data?.packageInfo
                    req.nonceStr = wcon.data?.nonceStr
                    // If data is null, the safe call yields null and toString turns it into the
                    // text "null" rather than a null field.
                    req.timeStamp = wcon.data?.timeStamp.toString()
                    req.sign = wcon.data?.sign

                    // The order number is saved in the "sp" preferences under recentOrderNo before
                    // the request is handed off; apply writes it asynchronously.
                    PrefsHelper.getEditor("sp").putString("recentOrderNo", orderNo).apply()
                    WeChatPayApi(applicationContext).sendReq(req)
                } else {
                    // Code 300 posts an OrderRefreshEvent in addition to the toast; any other
                    // failure code only shows the toast.
                    if (300 == wcon.code ){
                        EventBus.getDefault().post(OrderRefreshEvent(300))
                    }
                    Toast.makeText(this@wxPayNew, wcon.message.toString(), Toast.LENGTH_LONG).show()
                }
            }

        }
    })
}
