package com.u2.sdk.emulator;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Locale;

/***
 * Root 与模拟器检测 (Build properties and su paths)
 */
public final class U2EasyProtector {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
            "/vendor/bin/su", "/su/bin/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/system/app/Superuser.apk"
    };

    private U2EasyProtector() {
    }

    /***
     * @return true-设备已 root (a su binary exists or the build is signed with test keys)
     */
    public static boolean checkIsRoot() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /***
     * An emulator hardware name decides at once; otherwise three or more suspect build fields
     * do. The callback gets the collected flags when the result is true.
     *
     * @return true-疑似模拟器
     */
    public static boolean checkIsRunningInEmulator(Context context, U2ECheckCallback callback) {
        StringBuilder flags = new StringBuilder();
        int suspect = 0;
        U2CResult[] results = {
                checkHardware(), checkFlavor(), checkModel(), checkManufacturer(), checkBoard()
        };
        for (U2CResult r : results) {
            if (r.result == U2CResult.RESULT_EMULATOR) {
                if (callback != null) {
                    callback.findEmulator(r.value);
                }
                return true;
            }
            if (r.result == U2CResult.RESULT_MAYBE_EMULATOR) {
                suspect++;
                flags.append(r.value).append(';');
            }
        }
        if (suspect >= 3) {
            if (callback != null) {
                callback.findEmulator(flags.toString());
            }
            return true;
        }
        return false;
    }

    private static U2CResult checkHardware() {
        String v = lower(Build.HARDWARE);
        if (v.contains("goldfish") || v.contains("ranchu") || v.contains("vbox86")
                || v.contains("nox") || v.contains("ttvm_x86") || v.contains("android_x86")) {
            return new U2CResult(U2CResult.RESULT_EMULATOR, "hardware=" + Build.HARDWARE);
        }
        return new U2CResult(U2CResult.RESULT_UNKNOWN, Build.HARDWARE);
    }

    private static U2CResult checkFlavor() {
        String v = lower(Build.PRODUCT) + "|" + lower(Build.FINGERPRINT);
        if (v.contains("vbox") || v.contains("sdk_gphone") || v.contains("generic")
                || v.contains("emulator") || v.contains("simulator")) {
            return new U2CResult(U2CResult.RESULT_MAYBE_EMULATOR, "flavor=" + Build.PRODUCT);
        }
        return new U2CResult(U2CResult.RESULT_UNKNOWN, Build.PRODUCT);
    }

    private static U2CResult checkModel() {
        String v = lower(Build.MODEL);
        if (v.contains("google_sdk") || v.contains("emulator") || v.contains("android sdk built for")) {
            return new U2CResult(U2CResult.RESULT_MAYBE_EMULATOR, "model=" + Build.MODEL);
        }
        return new U2CResult(U2CResult.RESULT_UNKNOWN, Build.MODEL);
    }

    private static U2CResult checkManufacturer() {
        String v = lower(Build.MANUFACTURER);
        if (v.contains("genymotion") || v.contains("netease") || v.contains("unknown")) {
            return new U2CResult(U2CResult.RESULT_MAYBE_EMULATOR, "manufacturer=" + Build.MANUFACTURER);
        }
        return new U2CResult(U2CResult.RESULT_UNKNOWN, Build.MANUFACTURER);
    }

    private static U2CResult checkBoard() {
        String v = lower(Build.BOARD);
        if (v.contains("android") || v.contains("goldfish") || v.contains("unknown")) {
            return new U2CResult(U2CResult.RESULT_MAYBE_EMULATOR, "board=" + Build.BOARD);
        }
        return new U2CResult(U2CResult.RESULT_UNKNOWN, Build.BOARD);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
