/*
 * One-stop service screen built from a JSON string passed in the common_field extra, which Gson
 * parses into a StationService. Each group in its data list becomes an inflated section with a
 * title and a four-column grid, backed by a ServiceAdapter. Every grid shares one spacing
 * decoration and one click listener. Two fixed routes return a type code to the caller and close
 * the screen, and any other route is deep-linked unless it needs a newer app version.
 */
package com.sc.clgg.activity.my

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.sc.clgg.R
import com.sc.clgg.application.App
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.StationService
import app.adapter.ServiceAdapter
import app.callback2.ResultCallback
import app.login.BuryUtil
import app.login.DeepLinkRouter
import app.login.DisplayUtil
import kotlinx.android.synthetic.main.activity_station_service.*

/**
 * 一站式服务
 */
class StationServiceActivity : BaseImmersionActivity(){
    // Shared by every section's adapter, so a tap in any grid is resolved here by its route
    // string.
    private val listener = object : ResultCallback {

        override fun onResult(route: String?, appVersion: Int?, btnName: String?) {
            when (route) {
                "CLGG://CarNetworking" -> {
                    // The extra is put on the intent that launched this screen, and that intent is
                    // returned as the result; car networking returns type 3 and insurance returns
                    // type 1.
                    intent.putExtra("type", 3)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                "CLGG://Insurance" -> {
                    intent.putExtra("type", 1)
                    //埋点
                    BuryUtil().buriedPointSave(54)
                    setResult(RESULT_OK, intent)
                    finish()
                }
                else -> {
                    // A null appVersion skips the check; otherwise, a required version of 30 with
                    // 28 installed shows the update hint instead of navigating.
                    if (appVersion != null && App.instance.appVersion < appVersion) {
                        Toast.makeText(
                            this@StationServiceActivity, R.string.updateHint,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        DeepLinkRouter().dispatchUri(
                            this@StationServiceActivity,
                            route!!,
                            0,
                            btnName
                        )
                    }
                }
            }
        }

    }

    // 自定义ItemSpace
    private val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        // One decoration instance is added to every grid; it gives each cell 12dp of bottom space
        // and no side space.
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.set(0, 0, 0, DisplayUtil.dpToPx(this@StationServiceActivity,12))
        }
    }
    /**
     * 加载布局
     */
    private fun setStationServiceLayout(datas: ArrayList<StationService.AppModel>?) {
        // A null or empty list adds no sections, leaving the container empty.
        datas?.let {
            if (datas.isEmpty()) return@let
            datas.forEachIndexed ar@{
                    index, appModel ->
                val view=View.inflate(this,R.layout.item_layout_station_service,null)
                val tv= view.findViewById<TextView>(R.id.name_station_service)
                val rv=view.findViewById<RecyclerView>(R.id.rv_station_service)
                tv.text=datas[index].serviceName
                // Four columns per row, so a group of 6 entries shows as a row of 4 and a row of
                // 2.
                val gl = GridLayoutManager(this@StationServiceActivity, 4)
                rv.layoutManager = gl
                rv.addItemDecoration(itemDecoration)
                val adapter = ServiceAdapter(this@StationServiceActivity, App.instance.screenWidth)
                adapter.setOnItemClickListener(listener)
                rv.adapter = adapter
                adapter.setData(appModel.appEntities)
                // Sections are appended to the container in list order, below any views it already
                // holds.
                stationSerLinelayout.addView(view)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station_service)
        val dataStation = intent.getStringExtra("common_field")
        val mStationService = Gson().fromJson<StationService>(dataStation, StationService::class.java)
        System.out.println("mStationService->"+mStationService.data?.size)
        setHeaderTitle("一站式服务")
        initHeader()
        // Sections are built only after the header is set up.
        setStationServiceLayout(mStationService?.data)
    }

}
