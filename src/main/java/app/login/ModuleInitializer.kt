/*
 * Creates the WeChat API object for the app id and registers that id with WeChat, so later WeChat
 * calls can use it.
 */
package app.login

import android.content.Context
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Third-party modules that start in the background after privacy consent: the WeChat open SDK. */
class ModuleInitializer {
    fun init(context: Context) {
        WXAPIFactory.createWXAPI(context, WX_APP_ID, true).registerApp(WX_APP_ID)
    }

    companion object {
        const val WX_APP_ID = "wx_app_id_placeholder"
    }
}
