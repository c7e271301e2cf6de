// Stand-in for the AMap SDK (a device plus a map server), which is not in this tree: written from its callers,
// it hands on to Android's own location services.
package com.amap.api.location;

/** The client always takes one fix per startLocation(), as these options ask. */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setOnceLocationLatest(boolean latest) {
    }
}
