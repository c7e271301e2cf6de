/*
 * Robolectric test of the AmapPermissionHelper singleton. With only READ_PHONE_STATE granted,
 * onResumeCheck must request the four missing permissions with request code 0. A denial in the
 * result must show a dialog whose positive button opens this app's settings page. A later check on
 * a fresh activity must request nothing again.
 */
package com.je.sdks.amp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AmapPermissionHelperTest {

    @Test
    public void missingPermissionsAreRequestedAndADenialLeadsToSettingsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted up front, so it is left out of the expected request list.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AmapPermissionHelper helper = AmapPermissionHelper.getInstance();
        helper.init(activity, activity.getApplicationInfo());
        helper.onResumeCheck();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        helper.onRequestPermissionsResult(0, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, 0, 0});
        // Takes the started-activity entry left by the system request, so the next call returns
        // the settings intent.
        shadowOf(activity).getNextStartedActivity(); // the system's permission request
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" plus the app's package name, here the test application's.
        assertEquals("package:com.je.skgame", settings.getDataString());

        Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
        helper.init(resumed, resumed.getApplicationInfo());
        helper.onResumeCheck();
        // The same singleton, re-initialised, makes no request, so the settings offer comes only
        // once.
        assertNull(shadowOf(resumed).getLastRequestedPermission());
    }
}
