/*
 * Posts a tracking record for an app id through ApiClient.postBury on a background call; the
 * callback prints the response code.
 */
package app.login

import com.sc.clgg.bean.Bury
import app.net.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuryUtil {

    /**
     * Holds only the latest call, replaced on each save.
     */
    private var pendingCall: Call<Bury>? = null

    //上报埋点接口
    fun buriedPointSave(appId:Int){
        pendingCall = ApiClient().postBury(appId)
        pendingCall?.enqueue(BuryPointCallback())
    }

    class BuryPointCallback:Callback<Bury>{
        override fun onResponse(call: Call<Bury>, response: Response<Bury>) {
            println("bury->${response.body()?.code}")
        }

        override fun onFailure(call: Call<Bury>, t: Throwable) {

        }
    }
}
