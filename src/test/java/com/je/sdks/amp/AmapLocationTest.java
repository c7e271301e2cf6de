/*
 * Robolectric tests that drive AmapLocation on a fake device and read what it sends to Unity. The
 * fake device has a shadowed Geocoder with three fixed Shanghai addresses, a last known GPS fix
 * and a granted fine-location permission. The address list is static, so setUp refills it before
 * every test. Results are posted to the main looper, so messages are read only after idling it.
 * They are taken from the log under UnityPlayer.TAG.
 */
package com.je.sdks.amp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmapLocationTest.DeviceGeocoder.class)
public class AmapLocationTest {
    /** The device's geocoder: every Geocoder answers with these addresses. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Shared by every Geocoder instance and by all tests; a test may empty it to make reverse
         * geocoding find nothing.
         */
        public static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy of the first maxResults entries, e.g. maxResults 1 gives only 和平饭店;
            // an empty list gives an empty result, and callers cannot change the shared list.
            return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }
    }

    private Activity activity;
    private AmapLocation amapLocation;

    @Before
    public void setUp() throws Exception {
        DeviceGeocoder.addresses.clear();
        DeviceGeocoder.addresses.add(address("和平饭店", "南京东路20号", 31.2405, 121.4900));
        DeviceGeocoder.addresses.add(address("外滩", "中山东一路", 31.2400, 121.4905));
        DeviceGeocoder.addresses.add(address("远处", "浦东", 31.3000, 121.6000));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a location permission the location client reports an error instead of a fix.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2404);
        fix.setLongitude(121.4903);
        // The client asks for the GPS last known fix before the network one, so this fix is the
        // one reported.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        amapLocation = new AmapLocation();
        amapLocation.Init(activity);
    }

    @Test
    public void getGpsSendsTheGeocodedAddressOfTheFix() {
        amapLocation.GetGPS();
        // Expected form is latitude*longitude*province*city*district*address line, with the place
        // fields taken from the first geocoder address.
        assertEquals("[GetGPSResult: 31.2404*121.4903*上海市*上海市*黄浦区*和平饭店 南京东路20号]", unityMessages().toString());
    }

    @Test
    public void getGpsErrorAndAFailedFixSendTheErrorForm() {
        amapLocation.GetGPSError();
        assertEquals("[GetGPSResult: " + AmapInfoUtils.GPS_ERROR + "]", unityMessages().toString());
        // Clears the log so the next check sees only messages from the second call.
        ShadowLog.clear();
        // A denied permission gives a failed fix, which must produce the same GPS_ERROR message as
        // GetGPSError.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        amapLocation.GetGPS();
        assertEquals("[GetGPSResult: " + AmapInfoUtils.GPS_ERROR + "]", unityMessages().toString());
    }

    @Test
    public void poiSearchSendsNearbyPlacesWithTheProvinceOnPageOneOnly() {
        amapLocation.GetPoiSearch(1, 2, "餐饮");
        // Page 1 of size 2 starts with the province and then lists title*snippet pairs after "|";
        // contains is used so other messages logged alongside do not fail the check.
        assertTrue(unityMessages().contains("GetPoiSearchResult: 上海市*|和平饭店*和平饭店 南京东路20号|外滩*外滩 中山东一路"));
        ShadowLog.clear();
        // Page 2 of size 1 is the second address, 外滩, and carries no province.
        amapLocation.GetPoiSearch(2, 1, "餐饮");
        assertTrue(unityMessages().contains("GetPoiSearchResult: 外滩*外滩 中山东一路"));
    }

    @Test
    public void poiSearchWithoutAFixShowsTheGpsDialogWhoseRetryTellsUnity() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        amapLocation.GetPoiSearch(1, 10, "餐饮");
        // Lets the posted fix arrive so the dialog gets shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Nothing reaches Unity until the dialog is answered.
        assertEquals("[]", unityMessages().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button sends this error text, which must match character for character.
        assertEquals("[GetPoiSearchResult: Error:Location perimission error]", unityMessages().toString());
    }

    @Test
    public void onDestroyStopsLocating() {
        // After onDestroy, GetGPS and GetPoiSearch are each expected to send nothing.
        amapLocation.onDestroy();
        amapLocation.GetGPS();
        amapLocation.GetPoiSearch(1, 10, "餐饮");
        assertEquals("[]", unityMessages().toString());
    }

    @Test
    public void poiResultCodesShowTheirToastsAndAFailedReverseGeocodeSendsNothing() {
        String[][] cases = {{"27", "网络状况不好"}, {"32", "错误的授权"}, {"1002", "用户Key不正确或过期"}, {"1806", "Amap错误码: 1806"}};
        for (String[] c : cases) {
            // Each result code has its own toast text; an unlisted code such as 1806 falls back to
            // showing the number.
            amapLocation.onPoiSearched(null, Integer.parseInt(c[0]));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Success code 1000 with a null result toasts 没有结果 ("no results").
        amapLocation.onPoiSearched(null, 1000);
        assertEquals("没有结果", ShadowToast.getTextOfLatestToast());

        // With no addresses the reverse geocode finds nothing, and GetGPS must then send no
        // message.
        DeviceGeocoder.addresses.clear();
        amapLocation.GetGPS();
        assertEquals("[]", unityMessages().toString());
    }

    private static Address address(String feature, String street, double latitude, double longitude) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(feature);
        address.setAddressLine(0, feature + " " + street);
        address.setAdminArea("上海市");
        address.setLocality("上海市");
        address.setSubLocality("黄浦区");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private static List<String> unityMessages() {
        // Posted callbacks run only when the main looper idles, so this comes before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Removes every occurrence of "NativeCallback.", so a log entry compares as
            // "GetGPSResult: ...".
            messages.add(item.msg.replace("NativeCallback.", ""));
        }
        return messages;
    }
}
