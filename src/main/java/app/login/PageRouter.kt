/*
 * Every public opener funnels into openApp, which builds a fresh UniMPOpenConfiguration with the
 * shared splash class and the page path, then asks the uni-MP SDK singleton to open the mini
 * program with the given id. An exception while opening is caught and only printed, so callers get
 * no result to check. init registers the default menu-button callback on the same SDK singleton.
 */
package app.login

import android.app.Activity
import android.content.Context
import app.feature.SplashProvider
import com.sc.clgg.activity.MenuClickCallback
import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration

/** Opens pages of the app's mini programs (mall, supply chain, operating licences, unlock) through the uni-MP SDK. */
class PageRouter {

    /** Hooks the app into the SDK; runs in every process once privacy consent is given. */
    fun init(context: Context) {
        DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack(MenuClickCallback)
    }

    /** Opens a page of the mall mini program, e.g. "pages/home/home". */
    fun open(context: Context?, path: String?) = openApp(context, MALL, path)

    /** A mall page of the user's own (addresses, ...): the caller has checked the login. */
    fun openPage(context: Context?, path: String?) = open(context, path)

    /**
     * Same as open, but with the supply-chain mini program id.
     */
    fun openSupplyChain(context: Context?, path: String?) = openApp(context, SUPPLY_CHAIN, path)

    fun openOperatingLicenses(context: Context?, path: String?) = openApp(context, OPERATING_LICENSES, path)

    fun openUnlock(context: Context?, path: String?) = openApp(context, UNLOCK, path)

    /** After a login the mall mini program asked for, returns to it where it was left. */
    fun backToLogin(activity: Activity) = openApp(activity, MALL, null)

    private fun openApp(context: Context?, appId: String, path: String?) {
        val configuration = UniMPOpenConfiguration()
        configuration.splashClass = SplashProvider::class.java
        configuration.path = path
        try {
            // context may be null here; it is handed to the SDK unchanged.
            DCUniMPSDK.getInstance().openUniMP(context, appId, configuration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Mini program ids that openApp receives; each opener passes one of these.
         */
        const val MALL = "__UNI__XXXXXXX"
        const val SUPPLY_CHAIN = "__UNI__SUPPLY"
        const val OPERATING_LICENSES = "__UNI__LICENCE"
        const val UNLOCK = "__UNI__UNLOCK"
    }
}
