/*
 * Collects device status for callers as small integers and delimited strings: network type, signal
 * level, battery charge, carrier name, app version, installed-app flags and free memory.
 * getSignalResult and getBatteryResult are the throttled entry points: each first serves its own
 * 5-second cache, then asks allow(), whose one timestamp queue caps fresh reads at 100 per
 * 10-minute sliding window across both methods together, and only then calls the lower-level
 * helpers. getSignalLevel builds on getNetType, checkWifiState and getNetStatus, and
 * checkAppInstalled relies on getInstalledAppsPackage. Most helpers catch exceptions and fall back
 * to a default value instead of throwing.
 */
package com.je.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.je.natives.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SystemUtils {
    private static final int RATE_MAX_COUNT = 100;
    private static final long RATE_WINDOW_MS = 10 * 60 * 1000L;
    /**
     * Timestamps of granted reads, oldest at the head; both the signal and the battery path add to
     * it, so they draw from one shared budget.
     */
    private static final ConcurrentLinkedQueue<Long> timestamps = new ConcurrentLinkedQueue<>();
    
    /**
     * Sliding-window limiter: drops timestamps older than 10 minutes from the head, refuses when
     * 100 are still inside the window, and otherwise records now and grants. Example: after 100
     * grants in the first minute, every further call is refused until the earliest grant is more
     * than 600000 ms old. Because entries are added in time order, stopping at the first head that
     * is still fresh is enough.
     */
    private static boolean allow() {
        long now = System.currentTimeMillis();
        // 清理过期
        while (!timestamps.isEmpty()) {
            Long head = timestamps.peek();
            if (head == null || now - head <= RATE_WINDOW_MS) break;
            timestamps.poll();
        }
        if (timestamps.size() >= RATE_MAX_COUNT) {
            LogHelper.logD("SDK_LIMIT Rate limited");
            return false;
        }
        timestamps.add(now);
        return true;
    }

    /**
     * 获取当前网络类型
     * @param context
     * @return -1：无网络    1：WIFI连接    2：移动网络
     */
    public static int getNetType(Context context) {
        // -1 is also the result when the lookup throws, so an error reads the same as no network.
        int netType = -1;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(null ==networkInfo){
                return netType;
            }

            // Only mobile and Wi-Fi are mapped; any other active type, such as Ethernet, keeps -1
            // and is reported like no network.
            int nType = networkInfo.getType();
            if(nType == ConnectivityManager.TYPE_MOBILE){
                netType = 2;
            }else if(nType == ConnectivityManager.TYPE_WIFI){
                netType = 1;
            }

        }
        catch (Exception e){

        }

        return netType;
    }

    /**
     * Returns "None" when offline or when telephony state cannot be read, "Wifi" on Wi-Fi, and for
     * mobile replaces "None" only when the radio type matches one of the listed cases; unlisted
     * radio types keep "None".
     */
    public static String getNetStatus(Context context){
        String netType = "None";

        int netStatus = getNetType(context);
        if(netStatus == -1) { //None
            return  netType;
        }

        if(netStatus == 1){ //Wifi
            return  "Wifi";
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(null == tm){
            return netType;
        }

        // Without READ_PHONE_STATE, getNetworkType is not queried and the result stays "None".
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return netType;
        }

        try {
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:  // API  1
                case TelephonyManager.NETWORK_TYPE_EDGE: // API  2
                case TelephonyManager.NETWORK_TYPE_1xRTT: // API  7
                case TelephonyManager.NETWORK_TYPE_CDMA: // API  4
                case TelephonyManager.NETWORK_TYPE_IDEN: // API  11
                case TelephonyManager.NETWORK_TYPE_GSM: {   // API  16
                    netType = "";
                    break;
                }
                case TelephonyManager.NETWORK_TYPE_UMTS: //API  3
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // API  5
                case TelephonyManager.NETWORK_TYPE_EVDO_A: //API  6
                case TelephonyManager.NETWORK_TYPE_HSDPA: //API  8
                case TelephonyManager.NETWORK_TYPE_HSUPA: //API  9
                case TelephonyManager.NETWORK_TYPE_HSPA: //API  10
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // API  12
                case TelephonyManager.NETWORK_TYPE_EHRPD: //API  14
                case TelephonyManager.NETWORK_TYPE_HSPAP: //API  15
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA: {  //API  17
                    netType = "";
                    break;
                }
                case TelephonyManager.NETWORK_TYPE_LTE: // API  13
                case TelephonyManager.NETWORK_TYPE_IWLAN: {  //API  18
                    netType = "";
                    break;
                }
                case TelephonyManager.NETWORK_TYPE_NR: {   //API  20
                    netType = "";
                    break;
                }
            }
        }catch (Exception e){

        }

        return netType;
    }

    //信号值， 0:无网络    1:无信号    2:弱    3:强
    public static int getSignalLevel(Context context) {
        // Wi-Fi is graded by checkWifiState; mobile is graded by the strongest dBm among the
        // reported GSM, CDMA, WCDMA and LTE cells.
        int level = 0; //无网络

        int netStatus = getNetType(context);
       if(netStatus == 1) { //Wifi
           return checkWifiState(context);
       }

       if(netStatus == -1) { //None
            return  level;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(null == tm){
            return level;
        }

        // Without fine location permission, cell info is not requested and the level is reported
        // as strong (3) rather than unknown.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return 3; //取不到值默认强
        }
        // Sentinel below any real reading: if no cell of the four handled kinds is reported, it
        // stays -1000 and the method ends with level 1.
        int maxSignalSt = -1000;
        try {
            List<CellInfo> cellInfos = tm.getAllCellInfo();
            if (cellInfos != null) {

                // Other CellInfo kinds, such as NR, fall through every branch, so only the four
                // handled kinds can raise the maximum.
                for (CellInfo cellInfo : cellInfos) {

                    if (cellInfo instanceof CellInfoGsm) {
                        CellSignalStrengthGsm gsmSignalStrength = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                        int signalSt = gsmSignalStrength.getDbm();
                        if(signalSt > maxSignalSt)
                            maxSignalSt = signalSt;
                    } else if (cellInfo instanceof CellInfoCdma) {
                        CellSignalStrengthCdma cdmaSignalStrength = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                        int signalSt = cdmaSignalStrength.getDbm();
                        if(signalSt > maxSignalSt)
                            maxSignalSt = signalSt;
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellSignalStrengthWcdma wcdmaSignalStrength = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                        int signalSt = wcdmaSignalStrength.getDbm();
                        if (signalSt > maxSignalSt)
                            maxSignalSt = signalSt;

                    } else if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte lteSignalStrength = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        int signalSt = lteSignalStrength.getDbm();
                        if (signalSt > maxSignalSt)
                            maxSignalSt = signalSt;
                    }
                    
                }
            }
        }
        catch (Exception e){
            return 3; //取不到值默认强
        }
        //信号值范围
        int lowRange;
        int highRange;
        // The threshold pair depends on whether getNetStatus matched one of its listed radio
        // types, which is when netStr is that assigned literal; "None", including unlisted radio
        // types, uses the stricter -90/-110 pair.
        String netStr = getNetStatus(context);
        if(netStr == ""){
            lowRange = -105; //弱信号
            highRange = -130; //无信号
        }
        else {
            lowRange = -90; //弱信号
            highRange = -110; //无信号
        }
        // Example: -100 dBm is level 3 with the -105/-130 pair but level 2 with -90/-110; -120 dBm
        // is level 2 and level 1 respectively.
        if( maxSignalSt >= lowRange){//strong
            level = 3;
        }else if(maxSignalSt < lowRange && maxSignalSt >= highRange) { //weak
            level = 2;
        }else { //无信号
            level = 1;
        }
        return level;
    }

    /**
     * 获取wifi信号强度等级
     */
    public static int checkWifiState(Context context){
        WifiManager  wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        try {
            // Example: RSSI -40 gives 3, -60 gives 2 and -85 gives 1; any failure reading the
            // connection also yields 1.
            int rssi = wifiManager.getConnectionInfo().getRssi();
            if(rssi >= -50) {
                return 3;   //强
            }
            else if(rssi >= -80 && rssi < -50){  //弱信号
                return 2;
            }
            return 1;
        }catch(Exception e){
            LogHelper.d("checkWifiState",e.getMessage());
            return 1;
        }
    }

    /**
     * Cache lifetime shared by the signal and battery results; each result keeps its own
     * timestamp.
     */
    private static final long CACHE_DURATION_MS = 5 * 1000L;
    private static long lastSignalTime = 0;
    private static String cachedSignal = "0,0";
    public static String getSignalResult(Context context){
        long now = System.currentTimeMillis();
        // The cache check runs before allow(), so repeated calls within 5 s use no rate-limit
        // slot; with lastSignalTime starting at 0, the first call goes past it.
        if (now - lastSignalTime < CACHE_DURATION_MS) {
            return cachedSignal;
        }
        // When throttled, the last stored result is returned, which is "0,0" until a read
        // succeeds.
        if (!allow()) return cachedSignal;
        String result = "";
        // A null context returns an empty string after a rate-limit slot was already taken, and
        // leaves the cache unchanged.
        if(context == null){
            return result;
        }
        int netTypeInt = getNetType(context);
        int signalInt = getSignalLevel(context);

        String netType = String.valueOf(netTypeInt);
        String signal = String.valueOf(signalInt);

        // Format is "netType,level", for example "2,3" for mobile with a strong signal or "-1,0"
        // when offline.
        result = netType + "," + signal;

        cachedSignal = result;
        lastSignalTime = now;
        return result;
    }

    // 电量接口 - 先获取充电状态,再获取电量

    private static long lastBatteryTime = 0;
    private static String cachedBattery = "0,0";
    public static String getBatteryResult(Context context){

        long now = System.currentTimeMillis();
        // Same caching and throttling order as getSignalResult, with its own timestamp and cached
        // value.
        if (now - lastBatteryTime < CACHE_DURATION_MS) {
            return cachedBattery;
        }
        if (!allow()) return cachedBattery;

        String result = "";

        if (context == null) {
            return result;
        }

        //是否充电判断
        int chargeStatus = isCharging(context) ? 1: 0;
        //电量
        int chargeLeft = getSystemBattery(context);

        // Format is "charging,percent", for example "1,85" while charging at 85%.
        result = chargeStatus +"," + chargeLeft;
        cachedBattery = result;
        lastBatteryTime = now;

        return result;
    }

    private static final boolean ENABLE_CELL_INFO = true;

    /**
     * 返回是否正在充电
     * */
    public static boolean isCharging(Context context){

        boolean charge = false;
        if(context == null){
            return charge;
        }

        try {
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast only
            // returns its last intent, without subscribing to later ones.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent intent = context.registerReceiver(null, intentFilter);

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery also counts as charging.
            charge = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        catch (Exception e){
        }
        return charge;
    }

    /**
     * 获取系统电池当前的电量百分比
     */
    public static int getSystemBattery(Context context)
    {
        int i = 0;
        if(context == null){
            return i;
        }
        try {

            Context mContext = context.getApplicationContext();

            Intent intent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent.getIntExtra("level", 0);  //获得当前电量
            // The percentage uses integer division, so level 37 at scale 50 gives 74; a zero scale
            // throws, is logged and leaves 0.
            int scale = intent.getIntExtra("scale", 100); //获得手机最大电量

            //电量百分比
           i = level * 100 / scale;
        }
        catch (Exception e){
            LogHelper.logE("getSystemBattery Exception : " + e.toString());
        }

        return i;
    }


    public static String getOperatorName(Context context){
        TelephonyManager manager =
                (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);

        if(null == manager){
            return "None";
        }

        // An empty SIM carrier name is reported as "None".
        String carrier = manager.getSimOperatorName();

        if("".equals(carrier)){
            carrier = "None";
        }
        return  carrier;
    }


    public static String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersionName(Context context) {

        String versionName = "";
        try{
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName falls through to an empty string, the same result as a
            // lookup failure.
            if(null != versionName && 0 < versionName.length()){
                return versionName;
            }
        }catch(Exception e){
            LogHelper.logE("VersionInfo Exception : " + e.toString());
        }
        return "";
    }

    /**
     * Returns one "1" or "0" per entry of appKeys, in their order, joined by "|"; for example keys
     * {a, b, c} with only b found give "0|1|0". Only packages with a launcher activity count as
     * installed, and a repeated key gets its own flag at each position.
     */
    public static String checkAppInstalled(String[] appKeys, Activity activity) {
        if (appKeys == null || appKeys.length == 0) {
            LogHelper.logD("============ checkAppInstalled appKeys is null or length is 0.");
            return "";
        }

        List<String> installedApp = getInstalledAppsPackage(activity);
        List<String> appKeysList = Arrays.asList(appKeys);
        List<String> intersectionList = new ArrayList<>();
        // Intersection of launchable packages with the requested keys; both contains() calls scan
        // lists, so cost grows with the product of the list sizes.
        for (int i = 0; i < installedApp.size(); i++) {
            if (appKeysList.contains(installedApp.get(i))) {
                // 如果包含，则添加到交集中
                intersectionList.add(installedApp.get(i));
            }
        }
        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < appKeys.length; i++) {
            LogHelper.logD(String.format("index: %d package: %s ", i, appKeys[i]));
            if (intersectionList.contains(appKeys[i])) {
                resultList.add("1");
            } else {
                resultList.add("0");
            }
        }
        String result = "";
        // String.join requires API 26; older devices build the same "|"-separated text by hand,
        // with no trailing separator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = String.join("|", resultList);
        } else {

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < resultList.size(); i++) {
                if (i < resultList.size() - 1) {
                    sb.append(resultList.get(i)).append("|");
                } else {
                    sb.append(resultList.get(i));
                }
            }
            result = sb.toString();
        }
        LogHelper.logD("==== result: " + result);
        return result;
    }

    private static List<String> getInstalledAppsPackage(Activity activity) {
        List<String> installedAppsPackage = new ArrayList<>();
        // 过滤已安装的app
        String filterActions = Intent.ACTION_MAIN;
        String category = Intent.CATEGORY_LAUNCHER;

        // Querying MAIN/LAUNCHER activities lists only apps with a launcher entry; a package with
        // several such activities appears more than once, which does not change the flags
        // checkAppInstalled produces.
        Intent resolveIntent = new Intent(filterActions, null);
        resolveIntent.addCategory(category);
        resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(resolveIntent, 0); // 获取到所有的

        for (ResolveInfo resolveInfo : list) {
            installedAppsPackage.add(resolveInfo.activityInfo.applicationInfo.packageName);
        }

        return installedAppsPackage;
    }

    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // availMem is the system-wide available memory in bytes, filled in by getMemoryInfo.
        am.getMemoryInfo(mi);
        // 当前系统的可用内存
        return mi.availMem;
    }
}
