/*
 * Asks for the app's location, storage and phone-state runtime permissions and, after a refusal,
 * points the user to the app's settings screen. One shared instance is used: init stores the
 * context and ApplicationInfo and may rebuild the permission list, onResumeCheck requests whatever
 * is still missing, and the host activity must forward onRequestPermissionsResult so a refusal
 * shows the dialog and stops further automatic checks. Permission APIs are reached by reflection
 * on the stored context, so failures are swallowed or printed rather than thrown. Background
 * location is filtered out of every request while needCheckBackLocation is false.
 */
package com.je.sdks.amp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.je.natives.LogHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AmapPermissionHelper {
    /**
     * Eager singleton; curContext and appInfo stay null until init, and a check before then fails
     * inside a try block and is only printed.
     */
    private static final AmapPermissionHelper instance = new AmapPermissionHelper();
    /**
     * The same code is matched in onRequestPermissionsResult to recognise this helper's own
     * request.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    private static String BACK_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";

    /**
     * 判断是否需要检测后台定位权限，设置为true时，如果用户没有给予后台定位权限会弹窗提示
     */
    private boolean needCheckBackLocation = false;
    /**
     * 需要进行检测的权限数组
     */
    protected static String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };
    /**
     * 判断是否检测缺少的权限
     */
    private boolean isNeedCheck = true;
    public static AmapPermissionHelper getInstance() {
        return instance;
    }

    private Context curContext;
    private ApplicationInfo appInfo;

    /**
     * The rebuilt list is chosen from the context's own target version, while later checks use the
     * passed info; either way background location stays excluded since needCheckBackLocation
     * remains false.
     */
    public void init(Context context, ApplicationInfo info) {
        this.curContext = context;
        this.appInfo = info;


        /**
         * Android 10及以上的权限列表
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P) {
                needPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        BACK_LOCATION_PERMISSION
                };
                needCheckBackLocation = false;

                Log.d("[amap]:", "Build.VERSION.SDK_INT > 28: needPermissions");
            }
        }
    }

    /**
     * Runs on API 23 and up until a refusal clears isNeedCheck; checkPermissions repeats its own
     * version checks.
     */
    public void onResumeCheck() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if( isNeedCheck ) {
                    checkPermissions(needPermissions);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查权限
     *
     * @param neededPermissions 通过Manifest.permission.XXXX来指定
     */
    public void checkPermissions(String... neededPermissions) {
        LogHelper.logD("[amap]: checkPermissions");
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            // An app targeting below API 23 uses install-time permissions, so nothing is
            // requested.
            if (this.appInfo.targetSdkVersion < Build.VERSION_CODES.M) {
                return;
            }
            List<String> needRequestPermissonList = findDeniedPermissions(neededPermissions);
            // A null list, from an exception in findDeniedPermissions, and an empty list both skip
            // the request.
            if (null != needRequestPermissonList
                    && needRequestPermissonList.size() > 0) {
                try {
                    String[] array = needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]);
                    // getMethod only finds a public requestPermissions, as an Activity has; for
                    // other contexts the lookup throws and the empty catch means no request and no
                    // log.
                    Method method = curContext.getClass().getMethod("requestPermissions", new Class[]{String[].class, Integer.TYPE});
                    method.invoke(curContext, array, PERMISSON_REQUESTCODE);
                    LogHelper.logD("[amap]: ============ checkPermissions  ");
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        try {
            List<String> needRequestPermissonList = new ArrayList<String>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && appInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                for (String perm : permissions) {
                    // A permission is queued when not granted or when a rationale should be shown;
                    // background location is then skipped while needCheckBackLocation is false.
                    if (checkMySelfPermission(perm)
                            != PackageManager.PERMISSION_GRANTED
                            || shouldShowMyRequestPermissionRationale(perm)) {
                        if (!needCheckBackLocation
                                && BACK_LOCATION_PERMISSION.equals(perm)) {
                            continue;
                        }
                        needRequestPermissonList.add(perm);
                    }
                }
            }
            return needRequestPermissonList;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs a public checkSelfPermission on the context class; the boxed Integer is unboxed into a
     * PackageManager grant constant.
     */
    private int checkMySelfPermission(String perm) {
        try {
            Method method = curContext.getClass().getMethod("checkSelfPermission", new Class[]{String.class});
            Object invoke = method.invoke(curContext, new Object[]{perm});
            return (Integer) invoke;
        } catch (Throwable e) {

        }
        // A failed reflective lookup counts the permission as denied.
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns false when the call fails, leaving only the grant state to decide.
     */
    private boolean shouldShowMyRequestPermissionRationale(String perm) {
        try {
            Method method = curContext.getClass().getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
            Object invoke = method.invoke(curContext, new Object[]{perm});
            return (Boolean) invoke;
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty array skips the loop and returns true, so a request that ends with no results
        // counts as fully granted.
        try {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 需要在Activity的onRequestPermissionsResult中调用
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // A refusal shows the dialog and clears isNeedCheck, so onResumeCheck stops asking for as
        // long as this shared instance lives.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (requestCode == PERMISSON_REQUESTCODE) {
                    if (!verifyPermissions(grantResults)) {
                        showMissingPermissionDialog();
                        isNeedCheck = false;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // The dialog is not cancelable, so the user must pick "取消", which does nothing, or "设置",
        // which opens settings.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    curContext);
            builder.setTitle("提示");
            builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限");

            // 取消时不做处理
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });

            builder.setPositiveButton("设置",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                startAppSettings();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.setCancelable(false);
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens this package's details page; starting it from a non-Activity context without a
        // new-task flag throws, which is only printed.
        try {
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + curContext.getPackageName()));
            curContext.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
