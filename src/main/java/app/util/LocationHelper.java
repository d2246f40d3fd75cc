/*
 * Runs continuous AMap location updates for the lifetime of a LocationHelper. The constructor
 * configures and starts the client, and fixes arrive about every two seconds until stopLocation is
 * called. Each successful fix is copied into the one shared locationBean and passed to
 * onLocationSaved, each failed one is handed raw to onLocationChanged, and both outcomes are also
 * written through Logger.error.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sc.clgg.bean.LocationBean;

public class LocationHelper {
    /**
     * One bean is reused and overwritten by every fix, so a reference a caller keeps will show
     * later positions too.
     */
    public LocationBean locationBean = new LocationBean();
    public LocationCallback callback;
    public AMapLocationClientOption clientOption;
    public AMapLocationClient locationClient;

    public LocationHelper(Context context,LocationCallback callback){
        // callback is assigned before startLocation so that it is in place when the first fix
        // arrives.
        this.callback=callback;
        startLocation(context);
    }

    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null result is ignored and fires no callback.
            if (null != loc) {
                //解析定位结果
                if (loc.getErrorCode() == 0) {
//可在其中解析amapLocation获取相应内容。
                    loc.getLocationType();//获取当前定位结果来源
                    loc.getLatitude();//获取纬度
                    loc.getLongitude();//获取经度
                    loc.getAccuracy();//获取精度信息
                    locationBean.setLatitude(loc.getLatitude());
                    locationBean.setLongitude(loc.getLongitude());
                    locationBean.setTime(System.currentTimeMillis());
                    Bundle bundle = loc.getExtras();
                    if (bundle != null){
                        // The "desc" extra supplies the location text. When there are no extras,
                        // the text from the previous fix stays in the bean.
                        locationBean.setLocation(bundle.getString("desc"));
                    }
                    locationBean.setProvince(loc.getProvince());
                    locationBean.setCity(loc.getCity());
                    locationBean.setDistrict(loc.getDistrict());
                  if (callback!=null){
                      callback.onLocationSaved(locationBean);
                  }
                    Logger.error( "(" + locationBean.getLatitude() + "," + locationBean.getLongitude() + ")" + locationBean.getProvince());
                } else {
                    //定位失败
                    if (callback!=null){
                        // Failures go to onLocationChanged with the original AMapLocation, so the
                        // receiver can read its error code and error info.
                        callback.onLocationChanged(loc);
                    }
                    Logger.error( "location Error, ErrCode:"
                            + loc.getErrorCode() + ", errInfo:"
                            + loc.getErrorInfo());
                }
            }
        }
    };

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            // Destroying and nulling the client lets a later startLocation build a new one.
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    public void startLocation(Context context) {
        // The option object is reused across restarts, and every setting is applied again on each
        // call.
        if (clientOption == null) {
            clientOption = new AMapLocationClientOption();
        }
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        clientOption.setGpsFirst(false);
        clientOption.setInterval(2000);//每隔两秒定位一次，持续定位
        clientOption.setOnceLocation(false);
        clientOption.setOnceLocationLatest(false);
        clientOption.setNeedAddress(true);
        clientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        clientOption.setSensorEnable(false);
        clientOption.setWifiScan(true);
        clientOption.setLocationCacheEnable(false);
        clientOption.setHttpTimeOut(8000);//设置网络请求超时时间,单位毫秒
        // A client that already exists is kept; it just gets the listener and options again before
        // startLocation.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
        }
        //设置定位监听
        locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(clientOption);
        locationClient.startLocation();// 启动定位
    }

    public interface LocationCallback {
        void onLocationSaved(LocationBean locationBean);
        void onLocationChanged(AMapLocation aMapLocation);
    }
}
