/*
 * Groups the Android permissions requested together, and builds page URLs by appending paths to
 * EnvConfig.FRONT_URL. Reading FRONT_URL runs EnvConfig's static setup first, and these values are
 * fixed when this class initializes, so a later initUrls call does not change them.
 */
package app.config2;

import android.Manifest;

/** Permission groups and the H5 pages of the ETC service, on the environment's front host. */
public class AppConstants {
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] CAMERA_STORAGE_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String BASE_URL = EnvConfig.FRONT_URL + "etc/base";
    public static final String USER_ETC_URL = EnvConfig.FRONT_URL + "etc/user";
    public static final String REPAY_URL = EnvConfig.FRONT_URL + "etc/repay";
    public static final String REPAY_LIST_URL = EnvConfig.FRONT_URL + "etc/repayList";
    public static final String INVOICE_TITLE_LIST_URL = EnvConfig.FRONT_URL + "invoice/titleList";
}
