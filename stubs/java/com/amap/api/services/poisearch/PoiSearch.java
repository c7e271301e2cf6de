// Stand-in for the AMap SDK (a device plus a map server), which is not in this tree: written from its callers,
// it hands on to Android's own location services.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Places that android.location.Geocoder knows around the bound's centre, within its radius,
 * nearest first; the query's page (from 0) of the query's size. Geocoder has no categories, so the
 * keyword, type and city of the query are not used.
 */
public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_NETWORK = 27;

    private final Context context;
    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String ctgr, String city) {
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        /**
         * The isDistanceSort flag is not stored, so search always sorts nearest first, whereas
         * AMap sorts by distance only when this flag is true.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        // The Geocoder lookup in search runs inside this runnable on the main thread and blocks it
        // until the lookup returns, unlike AMap, whose searchPOIAsyn searches off the main thread
        // and only hands the result to the listener there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PoiResult result = new PoiResult(query, search());
                    listener.onPoiSearched(result, CODE_SUCCESS);
                } catch (IOException e) {
                    listener.onPoiSearched(null, CODE_NETWORK);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() throws IOException {
        final double lat = bound.center.getLatitude();
        final double lon = bound.center.getLongitude();
        List<Address> found = new Geocoder(context).getFromLocation(lat, lon, (query.pageNum + 1) * query.pageSize);
        List<Address> near = new ArrayList<Address>();
        if (found != null) {
            for (Address address : found) {
                if (address.hasLatitude() && address.hasLongitude() && distance(lat, lon, address) <= bound.radiusInMeters) {
                    near.add(address);
                }
            }
        }
        Collections.sort(near, new Comparator<Address>() {
            @Override
            public int compare(Address a, Address b) {
                return Float.compare(distance(lat, lon, a), distance(lat, lon, b));
            }
        });
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = query.pageNum * query.pageSize; i < near.size() && page.size() < query.pageSize; i++) {
            page.add(new PoiItem(near.get(i).getFeatureName(), near.get(i).getAddressLine(0)));
        }
        return page;
    }

    private static float distance(double lat, double lon, Address address) {
        float[] results = new float[1];
        Location.distanceBetween(lat, lon, address.getLatitude(), address.getLongitude(), results);
        return results[0];
    }
}
