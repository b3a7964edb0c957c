package com.u2.sdk.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备标识: initDevice reads the ids once, the getters return the cached values.
 */
public class QyDevice2 {
    private static String deviceId = "";
    private static String signatureId = "";

    /**
     * Must run before the getters, which return "" until then. A null activity leaves any earlier
     * values unchanged.
     */
    public static void initDevice(Activity activity) {
        if (activity == null) {
            return;
        }
        String id = null;
        try {
            id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        // Covers both a failed read and a null or empty ANDROID_ID. The fallback is always 32 hex
        // characters.
        if (TextUtils.isEmpty(id)) {
            // no ANDROID_ID: derive a stable id from the build fields
            id = Md5Util.md5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
                    + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT);
        }
        deviceId = id;

        String sign = "";
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signer is hashed. If the read fails, or there is no signature,
                // signatureId stays "".
                sign = Md5Util.md5Bytes(signatures[0].toByteArray());
            }
        } catch (Exception ignored) {
        }
        signatureId = sign;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * md5 of the app's first signing certificate, "" when it cannot be read.
     */
    public static String getSignatureId() {
        return signatureId;
    }
}
