/*
 * Lets the user filter a list of menu apps by name and open one. onCreate lays out the screen and
 * calls init. init attaches a four-column grid adapter, decodes the full app list from the
 * launching intent into allApps, and wires the search button and the adapter's tap callback. A
 * search refills searchApps from allApps and then shows or hides the grid. A tapped item either
 * returns a result to the caller and closes, shows a toast, or is handed to DeepLinkRouter.
 */
package com.sc.clgg.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sc.clgg.R
import com.sc.clgg.application.App
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.UserApp
import app.adapter.MenuAdapter
import app.callback2.TripDataCallback
import app.login.BuryUtil
import app.login.DeepLinkRouter
import app.login.KeyboardHelper

class MenuSearchActivity : BaseImmersionActivity() {
    private var allApps: ArrayList<UserApp> = ArrayList()
    /**
     * Reused result list: it is cleared on every search and passed to the adapter.
     */
    private var searchApps: ArrayList<UserApp> = ArrayList()
    private lateinit var homeMenuAdapter: MenuAdapter

    private fun search() {
        searchApps.clear()
        val et_menu_search = findViewById<EditText>(R.id.et_menu_search)
        val key = et_menu_search.text.toString()
        // Case-sensitive substring match that keeps the original order; for key "Car",
        // "CarNetworking" matches but "carNetworking" does not. An empty allApps gives an empty
        // range and no matches.
        for (i in 0..(allApps.size - 1))
            if (allApps[i].appName!!.contains(key))
                searchApps.add(allApps[i])

        // With no match the grid is hidden rather than emptied, so the adapter keeps the previous
        // results until the next hit.
        if (searchApps.size > 0) {
            val rv_home_menu_search = findViewById<RecyclerView>(R.id.rv_menu_search)
            rv_home_menu_search.visibility = View.VISIBLE

            homeMenuAdapter.setApps(searchApps)
        } else {
            val rv_home_menu_search = findViewById<RecyclerView>(R.id.rv_menu_search)
            rv_home_menu_search.visibility = View.GONE
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_search)
        //设置全屏
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = window.decorView
            val option =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
        }

        // init creates homeMenuAdapter, which is lateinit and read by search, so it runs before
        // any click can arrive.
        init()

        val tv_menu_search_back = findViewById<ImageView>(R.id.tv_menu_search_back)
        tv_menu_search_back.setOnClickListener {
            finish()
        }
        KeyboardHelper.showKeyboard(this, findViewById(R.id.et_menu_search))
    }

    private fun init() {
        homeMenuAdapter = MenuAdapter(this)
        val gridLayoutManager = GridLayoutManager(this, 4)
        val rv_home_menu_search = findViewById<RecyclerView>(R.id.rv_menu_search)
        rv_home_menu_search.layoutManager = gridLayoutManager
        val rv_home_menu_search2 = findViewById<RecyclerView>(R.id.rv_menu_search)
        rv_home_menu_search2.adapter = homeMenuAdapter

        // The caller must pass extras with "common_field" holding a JSON array of UserApp; without
        // any extras the !! throws.
        val bundle = intent.extras!!
        val gsonStr = bundle["common_field"].toString()
        val apps: ArrayList<UserApp> =
                Gson().fromJson(gsonStr, object : TypeToken<ArrayList<UserApp>>() {}.type)
        System.out.println(apps.size.toString() + "")
        allApps.addAll(apps)

        val tv_menu_search = findViewById<TextView>(R.id.tv_menu_search)
        tv_menu_search.setOnClickListener {
            // Blank input skips the search and leaves the current results on screen.
            if (findViewById<EditText>(R.id.et_menu_search).text.isNullOrEmpty())
                return@setOnClickListener
            search()
        }

        homeMenuAdapter.setListener(object : TripDataCallback {
            override fun onTripData(
                dataIndex: String,
                position: Int,
                pid: Int,
                type: Int,
                level: Int,
                appUpdateType3Text: String?,
                url: String?
            ) {
                // These two links are not routed here. The activity's own intent gets
                // common_field=true and type 3 or 1, and is returned as RESULT_OK so the caller
                // acts on it.
                if (dataIndex == "CLGG://CarNetworking" || dataIndex == "CLGG://Insurance") {
                    intent.putExtra("common_field", true)
                    if (dataIndex == "CLGG://CarNetworking") {
                        intent.putExtra("type", 3)
                    } else {
                        intent.putExtra("type", 1)
                        BuryUtil().buriedPointSave(54)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    // The version check comes first, so an item needing a newer app version (pid
                    // above appVersion) shows the update hint even when level is 2.
                    if (App.instance.appVersion < pid) {
                        val appUpdateType1Text = R.string.updateHint
                        val toast = Toast.makeText(this@MenuSearchActivity, appUpdateType1Text, Toast.LENGTH_SHORT)
                        toast.show()
                    } else if (level == 2) {
                        val toast =
                            Toast.makeText(this@MenuSearchActivity, appUpdateType3Text, Toast.LENGTH_LONG)
                        toast.show()
                    } else {
                        DeepLinkRouter().goToActivity(this@MenuSearchActivity, dataIndex, position, type, url)
                    }
                }
            }
        })
    }
}
