// Stand-in for the AMap SDK (a device plus a map server), which is not in this tree: written from its callers,
// it hands on to Android's own location services.
package com.amap.api.services.geocoder;

import android.location.Address;

/** An android.location.Address in AMap's terms. */
public class RegeocodeAddress {
    private final Address address;

    public RegeocodeAddress(Address address) {
        this.address = address;
    }

    public String getProvince() {
        return address.getAdminArea();
    }

    public String getCity() {
        return address.getLocality();
    }

    public String getDistrict() {
        return address.getSubLocality();
    }

    public String getFormatAddress() {
        return address.getAddressLine(0);
    }

    /** Null when the address names no street. */
    public StreetNumber getStreetNumber() {
        return address.getThoroughfare() == null ? null : new StreetNumber(address.getThoroughfare(), address.getSubThoroughfare());
    }
}
