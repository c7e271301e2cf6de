/*
 * Runs the host side of the game under Robolectric and prints what each step yields. run() builds
 * a resumed activity, fills the shared user info and, through phone(), the device's network,
 * battery, last fix and geocoder answer. It then drives the permission check, the location and
 * point-of-interest requests, the status helpers and the share picker, in that order, idling the
 * main looper after each location call so work queued there finishes first. Last, the messages
 * sent to Unity are read back from the log under UnityPlayer.TAG.
 */
package com.je.skgame.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.view.ViewGroup;

import com.evvenia.gup.sharesdk.ui.ShareUIDelegate;
import com.je.sdks.amp.AmapLocation;
import com.je.sdks.amp.AmapLocationTest;
import com.je.sdks.amp.AmapPermissionHelper;
import com.je.util.SystemUtils;
import com.unity3d.player.UnityPlayer;
import com.ztgame.mobileappsdk.common.IZTLibBase;
import com.ztgame.mobileappsdk.sharesdk.GAShareParams;
import com.ztgame.mobileappsdk.sharesdk.GAShareType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * The host's part, under Robolectric: the game's activity, a login's user info and a phone's
 * location, then the calls the game makes. Run: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmapLocationTest.DeviceGeocoder.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it can host the share
        // popup and receive permission requests.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The user info map is static and filled before anything else, so every call in this run
        // sees the same game and account values.
        IZTLibBase.getUserInfo().put("game_id", "5012");
        IZTLibBase.getUserInfo().put("accid", "acc-77");
        // phone() runs before the location and status calls so the network, battery, fix and
        // address it installs are already in place for them.
        phone(activity);

        AmapPermissionHelper.getInstance().init(activity, activity.getApplicationInfo());
        AmapPermissionHelper.getInstance().onResumeCheck();
        // The shadow keeps the activity's most recent permission request; printing its array shows
        // what onResumeCheck asked for.
        print("onResumeCheck requested", Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Fine location is granted only after the check, so the check sees it missing while the
        // location calls below see it granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        AmapLocation location = new AmapLocation();
        location.Init(activity);
        location.GetGPS();
        // Running what is queued on the main looper lets work that GetGPS posted there finish
        // before the search starts.
        shadowOf(Looper.getMainLooper()).idle();
        location.GetPoiSearch(1, 10, "餐饮");
        shadowOf(Looper.getMainLooper()).idle();

        print("getSignalResult", SystemUtils.getSignalResult(activity));
        print("getBatteryResult", SystemUtils.getBatteryResult(activity));
        // The quotes make an empty version name visible in the printout.
        print("getAppVersionName", "\"" + SystemUtils.getAppVersionName(activity) + "\"");

        GAShareParams params = new GAShareParams();
        params.setTitle("SK");
        File image = new File(activity.getExternalCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        params.setObjMedia(image);
        // The image type makes the delegate show the platform picker as a popup, which the
        // application shadow hands back as its latest popup.
        ShareUIDelegate.getInstance().shareWithUI(activity, params, GAShareType.GAShareTypeImage);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content holds the title row at index 0 and the platform grid at index 1.
        GridView grid = (GridView) ((ViewGroup) popup.getContentView()).getChildAt(1);
        print("share picker cells", String.valueOf(grid.getCount()));
        // Tapping cell 0 picks the first listed platform; the started intent is a chooser titled
        // with that platform's name, wrapping a send intent whose stream extra is the image's
        // content URI.
        grid.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        print("share started", chooser.getStringExtra(Intent.EXTRA_TITLE) + " "
                + chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getExtras().get(Intent.EXTRA_STREAM)
                + ", picker showing: " + popup.isShowing());

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            print("Unity", item.msg);
        }
    }

    /** What a phone has: a network, a battery, a last known location and an address for it. */
    private static void phone(Activity activity) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A sticky broadcast is what a later registration with a null receiver reads back; level
        // 76 of scale 100 gives 76 percent.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).putExtra("level", 76).putExtra("scale", 100));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2404);
        fix.setLongitude(121.4903);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setFeatureName("和平饭店");
        address.setAddressLine(0, "南京东路20号");
        address.setAdminArea("上海市");
        address.setLocality("上海市");
        address.setSubLocality("黄浦区");
        address.setLatitude(31.2405);
        address.setLongitude(121.4900);
        // addresses is static, so it is cleared before the one address goes in and the shadow
        // geocoder answers with exactly that address.
        AmapLocationTest.DeviceGeocoder.addresses.clear();
        AmapLocationTest.DeviceGeocoder.addresses.add(address);
    }

    private static void print(String what, String value) {
        System.out.println("[host] " + what + ": " + value);
    }
}
