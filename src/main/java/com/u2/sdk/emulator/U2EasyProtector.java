package com.u2.sdk.emulator;

import android.content.Context;
import android.os.Build;

import java.io.File;
import third.emulator.EmulatorCheckUtil;

/***
 * Root 与模拟器检测 (su paths and test keys; the emulator check is EmulatorCheckUtil's)
 */
public final class U2EasyProtector {
    /**
     * Finding any one of these is enough to report root. The last entry is an APK, not a binary.
     */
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
        // A build signed with test keys counts as rooted even when no su file is found.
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
     * The emulator check of third.emulator (EmulatorCheckUtil); the callback gets what it read
     * when the result is true.
     *
     * @return true-疑似模拟器
     */
    public static boolean checkIsRunningInEmulator(Context context, U2ECheckCallback callback) {
        // A one-element array, because a lambda can only write through an effectively final
        // variable.
        boolean[] emulator = new boolean[1];
        EmulatorCheckUtil.getSingleInstance().readSysProperty(context, (isEmulator, resultMap) -> {
            emulator[0] = isEmulator;
            if (isEmulator && callback != null) {
                callback.findEmulator(String.valueOf(resultMap));
            }
        });
        // This holds the callback's verdict only if readSysProperty calls it before returning.
        // Otherwise it is still false.
        return emulator[0];
    }

}
