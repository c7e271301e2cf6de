/*
 * Robolectric tests for the static readers in SystemUtils: network and signal, battery, device
 * details and installed apps. SystemUtils keeps process-wide state: cached signal and battery
 * results, their read times, and a collection of read timestamps that caps how many reads may
 * happen. The tests reach these private static fields by reflection. Zeroing the cache times
 * expires the caches, and shifting the timestamps back ages old reads. Helpers set up the shadowed
 * services: active network, Wi-Fi RSSI, one LTE cell with a given RSRP, and a sticky battery
 * broadcast whose scale is 50.
 */
package com.je.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SystemUtils keeps its caches and rate limit for the process; each test starts afresh
        readTimes().clear();
        expireCaches();
    }

    /** What 5 s of waiting does to the cached results. */
    private static void expireCaches() throws Exception {
        // A zero read time makes any cached result look stale, so the next call reads the system
        // again.
        for (String name : new String[]{"lastSignalTime", "lastBatteryTime"}) {
            Field field = SystemUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setLong(null, 0);
        }
    }

    @SuppressWarnings("unchecked")
    private static Collection<Long> readTimes() throws Exception {
        Field timestamps = SystemUtils.class.getDeclaredField("timestamps");
        timestamps.setAccessible(true);
        // This is the live collection inside SystemUtils, so clearing or adding to it changes what
        // the rate limit counts.
        return (Collection<Long>) timestamps.get(null);
    }

    @Test
    public void networkTypeAndSignalLevelWithTheirCachedResult() throws Exception {
        // With no active network, expect type -1, level 0, status "None" and a signal result of
        // "-1,0" (type, level).
        network(-1);
        assertEquals(-1, SystemUtils.getNetType(activity));
        assertEquals(0, SystemUtils.getSignalLevel(activity));
        assertEquals("None", SystemUtils.getNetStatus(activity));
        assertEquals("-1,0", SystemUtils.getSignalResult(activity));

        network(ConnectivityManager.TYPE_WIFI);
        wifiRssi(-45);
        assertEquals("Wifi", SystemUtils.getNetStatus(activity));
        // Still the cached no-network answer, because the cache has not yet been expired.
        assertEquals("-1,0", SystemUtils.getSignalResult(activity));
        expireCaches();
        // Wi-Fi (type 1) at -45 dBm gives level 3.
        assertEquals("1,3", SystemUtils.getSignalResult(activity));
        wifiRssi(-70);
        // -70 dBm gives level 2, and -90 dBm below gives level 1.
        assertEquals(2, SystemUtils.checkWifiState(activity));
        wifiRssi(-90);
        assertEquals(1, SystemUtils.getSignalLevel(activity));

        network(ConnectivityManager.TYPE_MOBILE);
        cell(-100);
        // A mobile connection reports type 2.
        assertEquals(2, SystemUtils.getNetType(activity));
    }

    @Test
    public void cellularSignalRangesDependOnTheKnownNetworkType() {
        network(ConnectivityManager.TYPE_MOBILE);
        cell(-100);
        // without location permission the level is not read and counts as strong
        assertEquals(3, SystemUtils.getSignalLevel(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With fine location granted, an LTE RSRP of -100 gives level 2 and -115 gives level 1.
        assertEquals(2, SystemUtils.getSignalLevel(activity));
        cell(-115);
        assertEquals(1, SystemUtils.getSignalLevel(activity));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once READ_PHONE_STATE is granted, status is an empty string and the limits shift: -115
        // now gives 2, -100 gives 3 and -135 gives 1.
        assertEquals("", SystemUtils.getNetStatus(activity));
        assertEquals(2, SystemUtils.getSignalLevel(activity));
        cell(-100);
        assertEquals(3, SystemUtils.getSignalLevel(activity));
        cell(-135);
        assertEquals(1, SystemUtils.getSignalLevel(activity));
    }

    @Test
    public void batteryChargingAndPercent() throws Exception {
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 42);
        assertTrue(SystemUtils.isCharging(activity));
        // Level 42 on scale 50 is 84 percent.
        assertEquals(84, SystemUtils.getSystemBattery(activity));
        // Charging flag first, then percent.
        assertEquals("1,84", SystemUtils.getBatteryResult(activity));
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 10);
        // The new broadcast is ignored while the cached result is still fresh.
        assertEquals("1,84", SystemUtils.getBatteryResult(activity));
        expireCaches();
        // Discharging at 10 of 50 gives "0,20".
        assertEquals("0,20", SystemUtils.getBatteryResult(activity));
    }

    @Test
    public void readsAreLimitedToOneHundredInTenMinutes() throws Exception {
        network(-1);
        assertEquals("-1,0", SystemUtils.getSignalResult(activity));
        battery(BatteryManager.BATTERY_STATUS_FULL, 50);
        // One signal read plus 99 battery reads make 100; expiring the caches first forces each to
        // be a real read.
        for (int i = 0; i < 99; i++) {
            expireCaches();
            SystemUtils.getBatteryResult(activity);
        }
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 25);
        network(ConnectivityManager.TYPE_WIFI);
        expireCaches();
        // At the limit, expired caches are not refreshed: the last battery result comes back
        // ("1,100", where a full status counts as charging and 50 of 50 is 100 percent), along
        // with the no-network signal result.
        assertEquals("1,100", SystemUtils.getBatteryResult(activity));
        assertEquals("-1,0", SystemUtils.getSignalResult(activity));

        // ten minutes and a second later the old reads no longer count
        Long[] times = readTimes().toArray(new Long[0]);
        readTimes().clear();
        for (Long time : times) {
            // Moves each read 601 000 ms back, one second past a ten-minute window of 600 000 ms.
            readTimes().add(time - 601_000);
        }
        // Counted reads are gone, so a fresh read gives 25 of 50 discharging as "0,50".
        assertEquals("0,50", SystemUtils.getBatteryResult(activity));
    }

    @Test
    public void deviceInformation() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("中国移动");
        // The SIM operator name passes through as is; an empty name is reported as "None".
        assertEquals("中国移动", SystemUtils.getOperatorName(activity));
        shadowOf(telephony).setSimOperatorName("");
        assertEquals("None", SystemUtils.getOperatorName(activity));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9f8e7d6c");
        // deviceId returns the ANDROID_ID setting unchanged.
        assertEquals("9f8e7d6c", SystemUtils.deviceId(activity));

        // Without a version name set for the package, an empty string is returned.
        assertEquals("", SystemUtils.getAppVersionName(activity));
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.je.skgame").versionName = "1.76.3";
        assertEquals("1.76.3", SystemUtils.getAppVersionName(activity));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1234567L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The available memory from MemoryInfo is returned unchanged.
        assertEquals(1234567L, SystemUtils.getAvailMemory(activity));
    }

    @Test
    public void installedAppsAnswerInTheAskedOrder() {
        for (String pkg : new String[]{"com.tencent.mm", "com.sina.weibo", "com.other"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
            // Each package is registered as resolving the launcher intent (MAIN with category
            // LAUNCHER).
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
        // Answers follow the order of the asked array, 1 installed and 0 not, joined by "|"; an
        // empty array gives "".
        assertEquals("1|0|1", SystemUtils.checkAppInstalled(new String[]{"com.sina.weibo", "com.missing", "com.tencent.mm"}, activity));
        assertEquals("", SystemUtils.checkAppInstalled(new String[0], activity));
    }

    private void network(int type) {
        // A negative type stands for no active network, set as a null NetworkInfo.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void wifiRssi(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private void cell(int dbm) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Sets the network type to LTE and a single LTE cell whose RSRP is the given dBm.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        CellInfo lte = CellInfoLteBuilder.newBuilder().setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(dbm).build()).build();
        shadowOf(telephony).setAllCellInfo(Collections.singletonList(lte));
    }

    private void battery(int status, int level) {
        // Scale 50 makes the percent twice the level, e.g. 42 gives 84.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra("level", level).putExtra("scale", 50));
    }
}
