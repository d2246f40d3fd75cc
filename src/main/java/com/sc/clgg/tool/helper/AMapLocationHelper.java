/*
 * Wraps one AMapLocationClient for a single run of updates. The constructor configures
 * high-accuracy mode with addresses, attaches the listener and then starts. stopLocation both
 * stops and destroys the client, so a stopped helper cannot be restarted; make a new one instead.
 */
package com.sc.clgg.tool.helper;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.sc.clgg.bean.LocationBean;

/**
 * Starts AMap location updates at once; every fix is handed on as it comes (onLocationChanged, e.g. for its error
 * code), and each successful one also as a LocationBean (onLocationSaved). stopLocation ends the updates.
 */
public class AMapLocationHelper {
    private final AMapLocationClient client;

    public AMapLocationHelper(Context context, LocationCallback callback) {
        client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Needed for getAddress, getProvince, getCity and getDistrict to be filled in the saved
        // bean.
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(location -> {
            // Null fixes reach neither callback.
            if (location == null) return;
            callback.onLocationChanged(location);
            // For the same fix onLocationChanged always comes first; only a successful fix then
            // builds a bean.
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                LocationBean bean = new LocationBean();
                bean.setLatitude(location.getLatitude());
                bean.setLongitude(location.getLongitude());
                bean.setLocation(location.getAddress());
                bean.setProvince(location.getProvince());
                bean.setCity(location.getCity());
                bean.setDistrict(location.getDistrict());
                bean.setTime(location.getTime());
                callback.onLocationSaved(bean);
            }
        });
        // Started last, after the option and listener are in place, so no fix arrives before the
        // listener is set.
        client.startLocation();
    }

    public void stopLocation() {
        client.stopLocation();
        client.onDestroy();
    }

    public interface LocationCallback {
        void onLocationSaved(LocationBean bean);

        void onLocationChanged(AMapLocation aMapLocation);
    }
}
