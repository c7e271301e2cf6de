/*
 * Builds the GPS result text either from a reverse-geocoded address with the fix's coordinates or
 * from a location alone, both through join.
 */
package com.je.sdks.amp;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.geocoder.RegeocodeAddress;

/**
 * Text of Unity's "GetGPSResult": latitude*longitude*province*city*district*address.
 */
public final class AmapInfoUtils {
    /** What Unity gets when there is no location. */
    public static final String GPS_ERROR = "Error:Location error";

    /**
     * Coordinates come from the fix and the place fields from the reverse-geocoded address.
     */
    public static String getGpsResultFromReGeo(RegeocodeAddress address, AMapLocation location) {
        return join(location.getLatitude(), location.getLongitude(), address.getProvince(),
                address.getCity(), address.getDistrict(), address.getFormatAddress());
    }

    public static String getGpsResult(AMapLocation location) {
        // A null location gives GPS_ERROR instead of a joined string.
        if (location == null) {
            return GPS_ERROR;
        }
        return join(location.getLatitude(), location.getLongitude(), location.getProvince(),
                location.getCity(), location.getDistrict(), location.getAddress());
    }

    private static String join(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append("*");
            }
            // A null field becomes empty so there are always six fields: latitude 31.2404,
            // longitude 121.4903 and no district give "31.2404*121.4903*province*city**address".
            sb.append(fields[i] == null ? "" : fields[i]);
        }
        return sb.toString();
    }
}
