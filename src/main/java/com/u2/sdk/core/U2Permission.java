/*
 * Requests storage access that suits the platform and stores the result in
 * isStoragePermissionGranted. The flag is set in the request callback, so it may still be false
 * right after requestPermission returns.
 */
package com.u2.sdk.core;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import third.permissions.XXPermissions;

/**
 * 权限
 */
public enum U2Permission {
    ;

    public static boolean isStoragePermissionGranted = false;

    /**
     * 申请权限
     * @param activity 当前 Activity
     */
    public static void requestPermission(Activity activity) {
        if (null == activity) {
            return;
        }
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        // All-files access is requested only when both the device and the app's target SDK are
        // Android 11 (R) or later.
        if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT && Build.VERSION_CODES.R <= targetSdkVersion) {
            if (Environment.isExternalStorageManager()) {
                U2Permission.isStoragePermissionGranted = true;
            } else {
                XXPermissions.with(activity)
                        .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                        .request((permissions, all) -> U2Permission.isStoragePermissionGranted = all);
            }
        } else {
            XXPermissions.with(activity)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE")
                    .request((permissions, all) -> U2Permission.isStoragePermissionGranted = permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE"));
        }
    }

}
