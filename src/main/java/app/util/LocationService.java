/*
 * A process-wide singleton that takes a single AMap location fix and reports it through whichever
 * of three optional callbacks are set: address details, latitude and longitude, or the raw failed
 * result. Creating the instance starts the fix at once, with App.app as the context. The listener
 * then stops and destroys the client, so another fix needs a fresh initLocation call. Callbacks
 * are read when the result arrives and are never cleared, so they stay attached for later fixes.
 */
package app.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sc.clgg.application.App;

public class LocationService {
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption clientOption = null;
    public AddressCallback addressCallback;
    public ErrorCallback errorCallback;
    public LatLngCallback latLngCallback;

    public interface AddressCallback {
        void onAddressResolved(String address,
                               String country, String province, String city, String district, String street, String streetnumber,
                               double latitude,
                               double longitude);
    }

    public interface ErrorCallback {
        void onError(AMapLocation aMapLocation);

    }

    public interface LatLngCallback {
        void onLatLngResolved(double latitude, double longitude);
    }


    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null result fires no callback but still falls through to the client teardown
            // below.
            if (null != loc) {
                if (loc.getErrorCode() == 0) {
                    String address = loc.getAddress();
                    String country = loc.getCountry();
                    String province = loc.getProvince();
                    String city = loc.getCity();
                    String district = loc.getDistrict();
                    String street = loc.getStreet();
                    String streetnumber = loc.getStreetNum();
                    double latitude = loc.getLatitude();
                    double longitude = loc.getLongitude();
                    if (addressCallback != null) {
                        // When both are set, the address callback runs before the latitude and
                        // longitude callback for the same fix.
                        addressCallback.onAddressResolved(address, country, province, city, district, street, streetnumber, latitude, longitude);
                    }
                    if (latLngCallback != null) {
                        latLngCallback.onLatLngResolved(latitude, longitude);
                    }
                } else {
                    if (errorCallback != null) {
                        errorCallback.onError(loc);
                    }
                }
            }
            // Teardown runs alike for success, failure and a null result.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    };

    public LocationService() {
        initLocation();
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile LocationService instance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance and starting two fixes.
     */
    public static LocationService getInstance() {
        if (instance == null) {
            synchronized (LocationService.class) {
                if (instance == null) {
                    instance = new LocationService();

                }
            }
        }
        return instance;
    }

    public void setAddressCallback(AddressCallback addressCallback) {
        this.addressCallback =addressCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setLatLngCallback(LatLngCallback latLngCallback) {
        this.latLngCallback = latLngCallback;
    }

    /**
     * Replaces the client and option with new ones, so calling it again starts another one-shot
     * fix through the same listener.
     */
    public void initLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(App.app);
        //初始化定位参数
        clientOption = new AMapLocationClientOption();
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置只定位一次
        clientOption.setOnceLocation(true);

        clientOption.setOnceLocationLatest(true);

        //设置返回地址信息
        clientOption.setNeedAddress(true);


        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(clientOption);
        //启动定位
        locationClient.startLocation();
        // 启动后会定位一次，定位成功后回调信息中带有当前位置信息
    }


}
