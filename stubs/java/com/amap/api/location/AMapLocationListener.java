// Stand-in for the AMap SDK (a device plus a map server), which is not in this tree: written from its callers,
// it hands on to Android's own location services.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
