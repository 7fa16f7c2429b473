/*
 * Stand-in for AMap's SDK (com.amap.api.services.geocoder.RegeocodeAddress): the address that
 * the stand-in reverse geocoding found for a point.
 */
package com.amap.api.services.geocoder;

/**
 * This stub keeps only four text parts, each starting empty; AMap's class also gives township and
 * nearby POIs.
 */
public class RegeocodeAddress {
    private String formatAddress = "";
    private String province = "";
    private String city = "";
    private String district = "";

    public String getFormatAddress() {
        return formatAddress;
    }

    public void setFormatAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
