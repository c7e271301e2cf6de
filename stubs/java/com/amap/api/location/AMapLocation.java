// Stand-in for the AMap SDK (a device plus a map server), which is not in this tree: written from its callers,
// it hands on to Android's own location services.
package com.amap.api.location;

/** A fix, or an error code (not 0) with its info. */
public class AMapLocation {
    static final int ERROR_CODE_NO_PERMISSION = 1;
    static final int ERROR_CODE_NO_LOCATION = 2;

    int errorCode;
    String errorInfo;
    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String address;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
