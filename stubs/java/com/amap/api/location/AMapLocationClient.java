// Stand-in for the AMap SDK (a device plus a map server), which is not in this tree: written from its callers,
// it hands on to Android's own location services.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.MapsInitializer;

import java.util.List;

/**
 * Takes the fix from LocationManager (last known GPS, else network) and its province and city
 * from Geocoder; the result reaches the listener on the main thread.
 */
public class AMapLocationClient {
    private static boolean privacyAgreed;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** Refused until the privacy notice was shown and agreed to. */
    public AMapLocationClient(Context context) throws Exception {
        if (!privacyAgreed || !MapsInitializer.isPrivacyShown()) {
            throw new Exception("privacy compliance: updatePrivacyShow and updatePrivacyAgree first");
        }
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** Nothing runs in the background here. */
    public void disableBackgroundLocation(boolean removeNotification) {
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation result = new AMapLocation();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            result.errorCode = AMapLocation.ERROR_CODE_NO_PERMISSION;
            result.errorInfo = "no location permission";
            return result;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            result.errorCode = AMapLocation.ERROR_CODE_NO_LOCATION;
            result.errorInfo = "no location";
            return result;
        }
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                result.province = address.getAdminArea();
                result.city = address.getLocality();
                result.district = address.getSubLocality();
                result.address = address.getAddressLine(0);
            }
        } catch (Exception e) {
            // the fix stands without its address
        }
        return result;
    }
}
