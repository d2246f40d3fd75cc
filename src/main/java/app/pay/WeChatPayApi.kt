package app.pay

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Hands a pay request to the WeChat app through the WeChat open SDK, under the app id the request carries. */
class WeChatPayApi(private val context: Context) {
    /** False when the SDK could not pass the request on (WeChat missing or not genuine, incomplete request). */
    fun sendReq(req: PayReq): Boolean {
        val api = WXAPIFactory.createWXAPI(context, req.appId, true)
        api.registerApp(req.appId)
        return api.sendReq(req)
    }
}
