// Stand-in for the AMap SDK (a device plus a map server), which is not in this tree: written from its callers,
// it hands on to Android's own location services.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/** Reverse geocoding with android.location.Geocoder; the answer reaches the listener on the main thread. */
public class GeocodeSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_NETWORK = 27;
    private static final int CODE_NO_ADDRESS = 1901;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                try {
                    List<Address> addresses = new Geocoder(context).getFromLocation(
                            query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                    if (addresses == null || addresses.isEmpty()) {
                        code = CODE_NO_ADDRESS;
                    } else {
                        result = new RegeocodeResult(new RegeocodeAddress(addresses.get(0)));
                        code = CODE_SUCCESS;
                    }
                } catch (IOException e) {
                    code = CODE_NETWORK;
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }
}
