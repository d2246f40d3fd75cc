/*
 * Holds one mutable location fix that is built up through setters: coordinates as doubles, the
 * address text, its province, city and district, and a long time value. Nothing is checked or
 * derived, so callers may fill and read the fields in any order.
 */
package com.sc.clgg.bean;

/** The device's last location fix; location is the address text. */
public class LocationBean {
    /**
     * Both coordinates default to 0.0 until set, so an object that was never filled reads as the
     * point 0,0 rather than as missing.
     */
    private double latitude;
    private double longitude;
    private String location;
    private String province;
    private String city;
    private String district;
    private long time;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
