/*
 * Records where a stock-check photo was taken, with location values kept as strings.
 */
package com.sc.clgg.bean;

/** Where a stock-check photo was taken; type "1" VIN photo, "0" headstock photo. */
public class ImageBean {
    private String latitude;
    private String longitude;
    private String address;
    /**
     * type is not set by the constructor, so it stays null until setType is called with one of the
     * two codes above.
     */
    private String type;

    /**
     * Takes the three location strings as given; no parsing or range check of latitude or
     * longitude happens here.
     */
    public ImageBean(String latitude, String longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
