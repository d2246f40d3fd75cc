/*
 * Shows a pager of guide images while filling an ACache for later screens. onCreate clears the
 * guide flag, sends the pager's enter button to MainActivity, and starts six Retrofit requests.
 * The guide request fills the adapter with image URLs; each other request saves its successful
 * body as Gson JSON under its own cache key. Request handles live in fields so onDestroy can
 * cancel them all.
 */
package com.sc.clgg.activity

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.sc.clgg.R
import app.adapter.GuideAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Guide
import com.sc.clgg.bean.MyApp
import com.sc.clgg.bean.Recommend
import com.sc.clgg.bean.StationService
import com.sc.clgg.bean.UserMenu
import app.config2.EnvConfig
import app.net.ApiClient
import app.util.PrefsHelper
import app.login.ACache
import org.jetbrains.anko.internals.AnkoInternals
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GuideActivity : BaseImmersionActivity() {

    /**
     * Each in-flight request is kept here only so onDestroy can cancel it.
     */
    private var guideCall: Call<Guide>? = null
    private var aCache: ACache? = null
    private var userMenuCall: Call<UserMenu>? = null
    private var recommendCall: Call<Recommend>? = null
    private var stationServiceCall: Call<StationService>? = null
    private var myAppCall: Call<MyApp>? = null
    private var myAppTopCall: Call<MyApp>? = null

    val adapter = GuideAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        aCache = ACache.get(this)

        // The flag is written as soon as the screen opens, before any request has finished.
        PrefsHelper.getEditor("sp").putBoolean("mShowGuide", false).apply()

        val guide = findViewById<ViewPager2>(R.id.guide)

        guide.adapter = adapter

        adapter.addChildClickViewIds(R.id.enter)

        // Finishing after the start means Back from MainActivity does not return to the guide.
        adapter.setOnItemChildClickListener { _, _, _ ->
            AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf())
            finish()
        }

        // The six requests run independently. A failed guide request goes on to the main screen;
        // every other onFailure is empty, so a failed request leaves its cache key unchanged.
        loadGuide()
        queryUserMenu()
        loadRecommend()
        queryStationService()
        queryMyApps()
        queryTopApps()
    }

    private fun loadGuide() {
        guideCall = ApiClient().guide()
        guideCall?.enqueue(object : Callback<Guide> {
            override fun onResponse(call: Call<Guide>?, response: Response<Guide>?) {
                // A missing response or body goes to onFailure and on to MainActivity, but success
                // false or an empty list just returns, leaving the pager empty on screen.
                response?.body()?.let {
                    if (!it.success) return@onResponse
                    val data = arrayListOf<String>()
                    val list = it.list
                    if (list == null || list.isEmpty()) {
                        return@onResponse
                    }

                    for (index in list.indices) {
                        // Each relative layoutImage gets EnvConfig.STATIC_URL in front; with three
                        // items the adapter gets three absolute URLs in list order.
                        data.add(EnvConfig.STATIC_URL + list[index].layoutImage)
                    }

                    // addData appends, so the pages follow any items already in the adapter.
                    adapter.addData(data)
                } ?: onFailure(call, null)
            }

            override fun onFailure(call: Call<Guide>?, t: Throwable?) {
                // A cancelled call, such as one cancelled in onDestroy, skips the jump, so a
                // destroyed guide never starts MainActivity.
                if (call?.isCanceled == true) return
                AnkoInternals.internalStartActivity(this@GuideActivity, MainActivity::class.java, arrayOf())
                finish()
            }
        })
    }

    private fun loadRecommend() {
        recommendCall = ApiClient().recommend(1, 10)
        recommendCall?.enqueue(object : Callback<Recommend> {
            override fun onResponse(call: Call<Recommend>?, response: Response<Recommend>?) {
                response?.body()?.let {
                    if (it.success) {
                        // The whole Recommend object is serialized under "hotpro"; Gson().toJson
                        // already yields a String.
                        aCache?.put("hotpro", Gson().toJson(it).toString())
                    }
                }
            }

            override fun onFailure(call: Call<Recommend>?, t: Throwable?) {
            }

        })
    }

    private fun queryMyApps() {
        // This call and queryTopApps use the same endpoint with different arguments, 3 and 1, and
        // cache under "myApp" and "myAppTop".
        myAppCall = ApiClient().myApp(3)
        myAppCall?.enqueue(object : Callback<MyApp> {
            override fun onResponse(
                call: Call<MyApp>,
                response: Response<MyApp>
            ) {
                // The callback parameters are non-null here, but body() can still be null, so it
                // is checked.
                val myApp = response.body()
                if (myApp != null && myApp.success) {
                    aCache?.put("myApp", Gson().toJson(myApp).toString())
                }
            }

            override fun onFailure(call: Call<MyApp>, t: Throwable) {}
        })
    }

    private fun queryStationService() {
        stationServiceCall = ApiClient().stationService()
        stationServiceCall?.enqueue(object : Callback<StationService> {
            override fun onResponse(
                call: Call<StationService>?,
                response: Response<StationService>?
            ) {
                response?.body()?.let {
                    if (it.success) {
                        aCache?.put("stationService", Gson().toJson(it).toString())
                    }
                }
            }

            override fun onFailure(call: Call<StationService>?, t: Throwable?) {}
        })
    }

    private fun queryTopApps() {
        myAppTopCall = ApiClient().myApp(1)
        myAppTopCall?.enqueue(object : Callback<MyApp> {
            override fun onResponse(
                call: Call<MyApp>,
                response: Response<MyApp>
            ) {
                val myApp = response.body()
                if (myApp != null && myApp.success) {
                    aCache?.put("myAppTop", Gson().toJson(myApp).toString())
                }
            }

            override fun onFailure(call: Call<MyApp>, t: Throwable) {}
        })
    }

    private fun queryUserMenu() {
        userMenuCall = ApiClient().userMenu()
        userMenuCall?.enqueue(object : Callback<UserMenu> {
            override fun onResponse(call: Call<UserMenu>?, response: Response<UserMenu>?) {
                response?.body()?.let {
                    if (it.success) {
                        // Only the apps field is stored under "apps", not the whole UserMenu.
                        aCache?.put("apps", Gson().toJson(it.apps).toString())
                    }
                }
            }

            override fun onFailure(call: Call<UserMenu>?, t: Throwable?) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling makes pending callbacks report failure with isCanceled true, which
        // loadGuide's onFailure ignores.
        guideCall?.cancel()
        userMenuCall?.cancel()
        recommendCall?.cancel()
        stationServiceCall?.cancel()
        myAppCall?.cancel()
        myAppTopCall?.cancel()
    }
}
