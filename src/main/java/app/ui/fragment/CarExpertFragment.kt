/*
 * Shows the user's vehicles as markers on an AMap map, above a horizontal strip of five shortcut
 * items. Each onResume and each LoginEvent starts an asynchronous location request through
 * loadData. Its callback switches between the content and error views, clears the map and passes
 * the body to handleLocation. handleLocation keeps only vehicles with lat, lng and st set, stores
 * them in carList and hands them to addMarkersToMap, which attaches each vehicle's data to its
 * marker so onMarkerClick can open that vehicle's detail screen. onViewCreated must create mapView
 * before init reads its map.
 */
package app.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sc.clgg.R
import com.sc.clgg.activity.vehicle.RepairActivity
import com.sc.clgg.activity.vehicle.energy.ConsumptionStatisticalActivity
import com.sc.clgg.activity.vehicle.fault.FaultDiagnosisActivity
import com.sc.clgg.activity.vehicle.locate.LocateActivity
import com.sc.clgg.activity.vehicle.locate.LocationDetailActivity
import com.sc.clgg.activity.vehicle.mileage.MileageActivity
import com.sc.clgg.application.App
import com.sc.clgg.bean.Location
import com.sc.clgg.bean.LoginEvent
import app.adapter.CarExpertAdapter
import app.login.BuryUtil
import app.net.ApiClient
import app.base.BaseFragment
import app.util.ActivityTransition
import app.util.Logger
import app.util.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself for marker clicks on the map; aMap and carList are shared by the network
 * callback, the shortcut clicks and the marker clicks.
 */
class CarExpertFragment : BaseFragment(), AMap.OnMarkerClickListener, AMap.OnMapLoadedListener {
    private var mapView: TextureMapView? = null
    private var aMap: AMap? = null
    /**
     * Kept so onDestroy can cancel a request still in flight; each loadData call replaces it with
     * a new call.
     */
    private var locationCall: Call<Location>? = null
    /**
     * Null until the first successful response; after that it holds only the vehicles that passed
     * the coordinate and status filter, and it is passed whole to the detail screen.
     */
    private var carList: ArrayList<Location.Data>? = null
    private var handler: Handler? = null
    /**
     * Root view inflated in onCreateView; onViewCreated looks up the map view through it.
     */
    private var contentView: View? = null
    private lateinit var titles: List<String>
    private lateinit var adapter: CarExpertAdapter
    private val locationLiveData = MutableLiveData<Location>()

    private var isFirstLoad = true

    override fun getLayoutId() = R.layout.fragment_car_expert

    /**
     * 加载车辆位置
     */
    private fun loadData() {
        // A new call object is built each time, since a Retrofit Call can run only once; enqueue
        // delivers the callback on Android's main thread.
        locationCall = ApiClient().getCarLocation()
        locationCall?.enqueue(object : Callback<Location> {
            override fun onFailure(call: Call<Location>, t: Throwable) {
                // The request can finish after the view is gone, and requireView would then throw,
                // so the callback returns early.
                if (view == null) return
                requireView().findViewById<View>(R.id.content).visibility = View.GONE
                requireView().findViewById<View>(R.id.error).visibility = View.VISIBLE
            }

            override fun onResponse(call: Call<Location>, response: Response<Location>) {
                if (view == null) return
                requireView().findViewById<View>(R.id.content).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.error).visibility = View.GONE
                // Clearing removes the previous load's markers, so repeated reloads don't stack
                // duplicate markers.
                aMap!!.clear()
                aMap!!.reloadMap()
                val location: Location? = response.body()
                // A null body, as Retrofit returns on a non-2xx response, leaves the map empty
                // while the content view stays visible.
                if (location != null) {
                    handleLocation(location)
                }
            }
        })
    }

    @SuppressLint("HandlerLeak")
    fun init() {
        // The order matters: the click handler below maps positions 0 to 4 onto these five labels
        // in sequence.
        titles = listOf<String>("车辆定位", "里程统计", "能耗统计", "一键报修", "故障诊断")
        val manager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycleView).setLayoutManager(manager)
        adapter = CarExpertAdapter()
        adapter.setList(titles)
        requireView().findViewById<RecyclerView>(R.id.recycleView).setAdapter(adapter)
        requireView().findViewById<RecyclerView>(R.id.recycleView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val horizontalScrollExtent =
                    requireView().findViewById<RecyclerView>(R.id.recycleView).computeHorizontalScrollExtent()
                val horizontalScrollRange =
                    requireView().findViewById<RecyclerView>(R.id.recycleView).computeHorizontalScrollRange()
                val computeHorizontalScrollOffset =
                    requireView().findViewById<RecyclerView>(R.id.recycleView).computeHorizontalScrollOffset()
                // The seek bar mirrors the strip's scroll position. Its max is the scrollable
                // distance, e.g. a range of 1500 px with an extent of 1000 px gives a max of 500,
                // and progress is the current offset in the same pixel units.
                requireView().findViewById<SeekBar>(R.id.seekBar)!!.max = horizontalScrollRange - horizontalScrollExtent
                // A dx of 0 resets progress to 0; any nonzero dx sets progress to the current
                // offset.
                if (dx == 0) {
                    requireView().findViewById<SeekBar>(R.id.seekBar)!!.progress = 0
                } else if (dx > 0) {
                    requireView().findViewById<SeekBar>(R.id.seekBar)!!.progress = computeHorizontalScrollOffset
                } else if (dx < 0) {
                    requireView().findViewById<SeekBar>(R.id.seekBar)!!.progress = computeHorizontalScrollOffset
                }
            }
        })
        adapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    // With exactly one vehicle, the detail screen opens directly for it. With
                    // none, several, or no data loaded yet, the list screen opens instead.
                    if (carList != null && carList!!.size == 1) {
                        val intent = Intent(activity, LocationDetailActivity::class.java)
                        intent.putExtra("carno", carList!![0].carno)
                        intent.putExtra("vin", carList!![0].vinNo)
                        intent.putParcelableArrayListExtra("array", carList)
                        startActivity(intent)
                    } else {
                        ActivityTransition.startActivityFade(
                            activity,
                            LocateActivity::class.java
                        )
                    }
                    // The analytics point is recorded only for this shortcut, whichever screen
                    // opened.
                    BuryUtil().buriedPointSave(58)
                }
                1 -> {
                    ActivityTransition.startActivityFade(
                        activity,
                        MileageActivity::class.java
                    )
                }
                2
                -> {
                    ActivityTransition.startActivityFade(
                        activity,
                        ConsumptionStatisticalActivity::class.java
                    )
                }
                3 -> {
                    ActivityTransition.startActivityFade(
                        activity,
                        RepairActivity::class.java
                    )
                }
                4 -> {
                    ActivityTransition.startActivityFade(
                        activity,
                        FaultDiagnosisActivity::class.java
                    )
                }
                else -> {
                }
            }
        });
         //设置高德地图
        aMap = mapView!!.map
        aMap?.mapType = 4
        aMap?.uiSettings?.setLogoPosition(1)
        // Zoom and scroll stay enabled while tilt and rotation are disabled, so the map stays flat
        // and unrotated.
        aMap?.uiSettings?.isZoomControlsEnabled = true
        aMap?.uiSettings?.isScrollGesturesEnabled = true
        aMap?.uiSettings?.isScaleControlsEnabled = true
        aMap?.uiSettings?.isTiltGesturesEnabled = false
        aMap?.uiSettings?.isRotateGesturesEnabled = false
        // Marker taps are routed to onMarkerClick.
        aMap?.setOnMarkerClickListener(this)
        // This starting zoom applies until loaded data moves the camera to fit the vehicles.
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(6f))

        //重试加载数据
        requireView().findViewById<View>(R.id.error).setOnClickListener { v: View? -> loadData() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated against the container without being attached to it, which is the
        // form a fragment must return.
        contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_car_expert, container, false)
        return contentView
    }

    override fun onDestroyView() {
        // Destroys the map view together with the fragment's view and drops the reference, so a
        // new view gets a fresh map view.
        mapView?.onDestroy()
        mapView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending location request when the fragment itself goes away.
        if (locationCall != null) locationCall!!.cancel()
        if (mapView != null) mapView!!.onDestroy()
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because the subscription is sticky, a LoginEvent posted earlier is delivered as soon as
     * onViewCreated registers, so a past login still triggers a load.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        //登陆成功后 刷新界面
        loadData()
    }


    override fun onMapLoaded() {
        TODO("Not yet implemented")
    }

    /**
     * 点击车辆标记 打开该车辆的位置详情
     *
     * @param marker 被点击的车辆标记
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        // Depends on each marker having been given its Location.Data through setObject in
        // addMarkersToMap.
        val obj: Location.Data = marker?.getObject() as Location.Data
        // Destructuring works by position through component1 and component2, not by property name.
        val (carno, vin) = obj
        val intent = Intent(
            activity,
            LocationDetailActivity::class.java
        )
        intent.putExtra("carno", carno)
        intent.putExtra("vin", vin)
        intent.putParcelableArrayListExtra("array", carList)
        startActivity(intent)
        // Returning true consumes the tap, so the map's own marker-click handling does not run.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, so the positions refresh whenever the screen is
        // shown again.
        loadData();
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check is needed because the view can be recreated while the fragment is still
        // registered, and EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        mapView = contentView?.findViewById(R.id.map)
        // The map view needs onCreate with the saved state before init reads its map.
        mapView!!.onCreate(savedInstanceState)
        init()
    }

    /**
     * 解析位置数据
     */
    private fun handleLocation(location: Location) {
        Logger.error("GPS定位")
        // On failure, the server message is shown as a toast and the existing carList is left
        // unchanged.
        if (location.success) {
            if (location.data != null) {
                val data: List<Location.Data> = location.data!!
                val locations = java.util.ArrayList<Location.Data>()
                /**
                 * 过滤掉经纬度为空的车辆
                 */
                for (d in data) {
                    // A vehicle needs non-empty lat, lng and st. TextUtils.isEmpty treats null as
                    // empty, so a vehicle with any of these fields missing is dropped too.
                    if (!TextUtils.isEmpty(d.lat) && !TextUtils.isEmpty(d.lng) && !TextUtils.isEmpty(d.st)
                    ) {
                        locations.add(d)
                    }
                }
                carList = locations
                //如果只有1辆车 就保存数据
                if (locations.size == 1 && App.instance.array == null) {
                    // Stored app-wide only when there is exactly one vehicle and nothing is stored
                    // yet, so later loads never overwrite it.
                    App.instance.array = carList
                }
                addMarkersToMap(locations)
            }
        } else {
            Toast.makeText(activity, location.msg, Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * 批量添加车辆位置
     */
    private fun addMarkersToMap(locations: List<Location.Data>) {
        val builder = LatLngBounds.builder()
        for (data in locations) {
            //标记经纬度
            val latLng = LatLng(data.lat!!.toDouble(), data.lng!!.toDouble())
            // Each vehicle's point widens the bounds, so the camera can later fit all the
            // vehicles.
            builder.include(latLng)
            //标记选项
            val markerOption = MarkerOptions()
            markerOption.position(latLng)
            //标记view
            val marker: View = View.inflate(activity, R.layout.view_amap_marker, null)!!
            val textView = marker.findViewById<View>(R.id.text_car_no) as TextView
            val imageView = marker.findViewById<View>(R.id.img_car_status) as ImageView
            // Status codes 1, 2 and 3 each choose an icon, a text color and a label background;
            // any other code keeps the layout's defaults.
            when (data.st) {
                "1" -> {
                    imageView.setBackgroundResource(R.drawable.map_ico_speed)
                    textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.speed))
                    textView.setBackgroundResource(R.drawable.bg_speed)
                }
                "2" -> {
                    imageView.setBackgroundResource(R.drawable.map_ico_park)
                    textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.park))
                    textView.setBackgroundResource(R.drawable.bg_park)
                }
                "3" -> {
                    imageView.setBackgroundResource(R.drawable.map_ico_offline)
                    textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.offline))
                    textView.setBackgroundResource(R.drawable.bg_offline)
                }
                else -> {
                }
            }
            textView.text = data.carno
            // Only the status icon is rotated by the heading, in degrees. dir must be non-null and
            // numeric, or this line throws.
            val dir: Float = data.dir!!.toFloat()
            imageView.rotation = dir
            // The inflated view is never attached to a window, so it is rendered into a bitmap to
            // serve as the marker icon.
            val mMarkerBitmap = convertViewToBitmap(marker)
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(mMarkerBitmap))
            marker.isDrawingCacheEnabled = false
            // Centres the icon on the vehicle's coordinate.
            markerOption.anchor(0.5f, 0.5f)
            aMap!!.addMarker(markerOption).setObject(data)
        }
        // Any exception from building the bounds or moving the camera is only logged, and the
        // camera stays where it was.
        try {
            //移动地图视角 让车辆能全部显示在视图中
            val screenWidth = ScreenUtils.getScreenWidth(context)
            // Fits the bounds into a square box four fifths of the screen width with no padding; a
            // 1080 px wide screen gives 864 by 864.
            aMap!!.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    screenWidth * 4 / 5,
                    screenWidth * 4 / 5,
                    0
                )
            )
            // A single vehicle gives bounds of zero size, so a fixed zoom of 10 replaces the
            // fitted zoom.
            if (locations.size == 1) {
                aMap?.moveCamera(CameraUpdateFactory.zoomTo(10f))
            }
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * 将view转化为bitmap
     */
    fun convertViewToBitmap(view: View): Bitmap? {
        // UNSPECIFIED lets the view take its natural size. layout then places it at the origin
        // with that size, which buildDrawingCache needs before it can render the view.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.buildDrawingCache()
        return view.drawingCache
       }
}
