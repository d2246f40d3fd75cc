/*
 * Shows one vehicle's GPS detail as text and, when coordinates are present, as a marker on an AMap
 * map. The map view must receive onCreate, onResume, onPause and onDestroy from this activity's
 * lifecycle. The detail request is kept so that onDestroy can cancel it.
 */
package com.sc.clgg.activity.vehicle.locate

import android.os.Bundle
import android.widget.TextView
import app.net.ApiClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.LocationDetail
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** One vehicle's position (extras "carno", "vin"; "array" the fleet list it came from): GPS detail (locate/getGpsDetail) on the map and as text. */
class LocationDetailActivity : BaseImmersionActivity() {
    private var mapView: TextureMapView? = null
    private var aMap: AMap? = null
    private var call: Call<LocationDetail>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_detail)
        initTitle(intent.getStringExtra("carno"))
        findViewById<TextView>(R.id.tv_detail_car_no).text = intent.getStringExtra("carno")
        mapView = findViewById(R.id.map)
        // onCreate must reach the map view, with the saved state, before its map is read or any
        // other map call is made.
        mapView!!.onCreate(savedInstanceState)
        aMap = mapView!!.map
        showLoading()
        call = ApiClient().getGpsDetail(intent.getStringExtra("vin"))
        call?.enqueue(object : Callback<LocationDetail> {
            override fun onResponse(call: Call<LocationDetail>, response: Response<LocationDetail>) {
                dismissLoading()
                val body = response.body()
                val data = body?.data
                // A missing body, success false and null data all end here, with only a message in
                // the position field; address, speed and time keep their layout text.
                if (body?.success != true || data == null) {
                    findViewById<TextView>(R.id.tv_detail_position).text = body?.msg ?: getString(R.string.network_anomaly)
                    return
                }
                findViewById<TextView>(R.id.tv_detail_position).text =
                    if (data.lat.isNullOrEmpty() || data.lng.isNullOrEmpty()) "" else "${data.lat},${data.lng}"
                findViewById<TextView>(R.id.tv_detail_address).text = data.address
                // A null speed is shown as "0km/h".
                findViewById<TextView>(R.id.tv_detail_speed).text = "${data.speed ?: 0}km/h"
                findViewById<TextView>(R.id.tv_detail_time).text = data.time
                // The marker is added and the camera moved only when both coordinate strings are
                // present. They are parsed as doubles, and the camera zooms to level 14 on the
                // marker.
                if (!data.lat.isNullOrEmpty() && !data.lng.isNullOrEmpty()) {
                    val latLng = LatLng(data.lat!!.toDouble(), data.lng!!.toDouble())
                    aMap?.addMarker(MarkerOptions().position(latLng).title(data.carno))
                    aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
                }
            }

            override fun onFailure(call: Call<LocationDetail>, t: Throwable) {
                dismissLoading()
                findViewById<TextView>(R.id.tv_detail_position).setText(R.string.network_anomaly)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps a pending response from adding a marker to a map that is being
        // destroyed.
        call?.cancel()
        mapView?.onDestroy()
    }
}
