/*
 * Guesses whether the app runs in an emulator by chaining checks on a pooled background thread:
 * root status or U2EasyProtector's emulator probe first, then screen density, then which packages
 * are installed. doCheck stops at the first check that says emulator and reports through the
 * listener. The listener is therefore called on a worker thread, and it is not called at all if a
 * check throws. checkSoftware and checkSoftwareWithLists score installed packages against fixed
 * lists and need three hits to decide either way.
 */
package com.u2.sdk.emulator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.u2.sdk.util.ThreadPoolManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class U2XEmulator {
    private U2XEmulator() {
    }

    /**
     * Returns silently on a null context or listener, so the caller gets no callback in those
     * cases.
     */
    public static void doCheck(final Context ctx, final U2XEListener listener) {
        if (null == ctx) {
            return;
        }
        if (null == listener) {
            return;
        }
        ThreadPoolManager.getInstance().addTask(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (checkHardware(ctx)) {
                                listener.onResult(true);
                                return;
                            } else if (checkScreen(ctx)) {
                                listener.onResult(true);
                                return;
                            } else {
                                listener.onResult(checkSoftware(ctx));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /***
     * 硬件检测
     *
     * @param ctx
     * @return true-疑似模拟器
     * @return false-可能为真机
     */
    static boolean checkHardware(Context ctx) {
        // 判断是否获取root权限
        if (U2EasyProtector.checkIsRoot()) {
            return true;
        }
        // The callback passed here ignores the flag, so only the boolean return decides the
        // result.
        return U2EasyProtector.checkIsRunningInEmulator(ctx, new U2ECheckCallback() {
            @Override
            public void findEmulator(String flag) {

            }
        });
    }

    /***
     * 屏幕检测
     *
     * @param ctx
     * @return true-疑似模拟器
     * @return false-可能为真机
     */
    static boolean checkScreen(Context ctx) {
        // density is the display scale factor, where 1.0 means 160 dpi. Values up to 1.5 (240
        // dpi), such as 1.0 or 1.5, count as emulator, while 2.0 or 3.0 pass.
        float density = ctx.getResources().getDisplayMetrics().density;
        if (density <= 1.5) {
            return true;
        }
        return false;
    }

    /***
     * 软件检测
     *
     * @param ctx
     * @return true-疑似模拟器
     * @return false-可能为真机
     */
    static boolean checkSoftware(Context ctx) {
        // com.android.stk 存在则判断为真机
        if (1 == ispackageinstalled(ctx, "com.android.stk")) {
            // This single package decides the result before either list below is checked.
            return false;
        }
        // 以下规则三个命中则判断为真机

        String[] mobilePackages = {
                "com.qualcomm.qti.telephonyservice",
                "org.codeaurora.ims",
                "com.qualcomm.qcrilmsgtunnel",
                "com.qti.dpmserviceapp",
                "com.qualcomm.location",
                "com.qualcomm.timeservice",
                "com.qualcomm.uimremoteclient"
        };
        // A device with only two of these packages falls through to the emulator list.
        int mobileHits = 0;
        List<String> mobileList = Arrays.asList(mobilePackages);
        // The loop ends as soon as three hits are found, so the remaining packages are not
        // queried.
        for (Iterator<String> iter = mobileList.iterator(); mobileHits < 3 && iter.hasNext(); ) {
            String packageName = iter.next();
            // ispackageinstalled returns -1 for a missing package, so only 1 counts as a hit.
            if (1 == ispackageinstalled(ctx, packageName)) {
                mobileHits++;
            }
        }
        if (mobileHits >= 3) {
            return false;
        }
        String[] emulatorPackages = {
                "com.android.gallery3d",
                "com.android.camera2",
                "com.android.inputmethod.pinyin",
                "com.android.webview",
                "com.android.messaging",
                "com.android.basicsmsreceiver",
                "com.google.android.gsf.login",
                "com.android.internal.systemui.onehanded.gestural",
                "com.android.launcher3",
                "com.android.coreservice",
                "com.android.Calendar",
                "com.mumu.acc",
                "com.mumu.store",
                "com.mumu.minigame",
                "com.mumu.decorate",
                "com.mumu.launcher",// MuMu模拟器
                "com.microvirt.installer",
                "com.microvirt.guide",
                "com.microvirt.tools",
                "com.microvirt.market",
                "com.microvirt.download",
                "com.microvirt.memuime",
                "com.microvirt.launcher2",
                "com.uncube.launcher3"
        };
        int emulatorHits = 0;
        List<String> emulatorList = Arrays.asList(emulatorPackages);
        for (Iterator<String> iter = emulatorList.iterator(); emulatorHits < 3 && iter.hasNext(); ) {
            String packageName = iter.next();
            if (1 == ispackageinstalled(ctx, packageName)) {
                emulatorHits++;
            }
        }
        // Three or more of these packages means emulator; fewer, for example two, returns false.
        if (emulatorHits >= 3) {
            return true;
        }
        return false;
    }

    /***
     * 软件检测
     *
     * @param ctx
     * @param mobilePackages 标准手机包名集合
     * @param emulatorPackages 模拟器包名集合
     * @return true-疑似模拟器
     * @return false-可能为真机
     */
    public static boolean checkSoftwareWithLists(Context ctx, List<String> mobilePackages,
                                                 List<String> emulatorPackages) {
        // Unlike checkSoftware, this variant has no single-package shortcut for real devices.
        if (null == ctx) {
            return false;
        }
        // The built-in list is only used when the caller passes a non-empty list; a null or empty
        // list skips this real-device step entirely.
        if (null != mobilePackages && !mobilePackages.isEmpty()) {
            // 以下规则三个命中则判断为真机
            String[] packages = {
                    "com.qualcomm.qti.telephonyservice",
                    "org.codeaurora.ims",
                    "com.qualcomm.qcrilmsgtunnel",
                    "com.qti.dpmserviceapp",
                    "com.qualcomm.location",
                    "com.qualcomm.timeservice",
                    "com.qualcomm.uimremoteclient"
            };
            int mobileHits = 0;
            List<String> mobileList = Arrays.asList(packages);
            // The HashSet merges the built-in and caller lists, so a package named in both is
            // counted once. Its iteration order is unspecified, which only changes which packages
            // are probed before three hits stop the loop.
            Set<String> mobileSet = new HashSet<String>();
            mobileSet.addAll(mobileList);
            mobileSet.addAll(mobilePackages);
            for (Iterator<String> iter = mobileSet.iterator(); mobileHits < 3 && iter.hasNext(); ) {
                String packageName = iter.next();
                if (1 == ispackageinstalled(ctx, packageName)) {
                    mobileHits++;
                }
            }
            if (mobileHits >= 3) {
                return false;
            }
        }
        // A null or empty emulatorPackages skips this step, so the method can then never return
        // true.
        if (null != emulatorPackages && !emulatorPackages.isEmpty()) {
            String[] packages = {
                    "com.android.gallery3d",
                    "com.android.camera2",
                    "com.android.inputmethod.pinyin",
                    "com.android.webview",
                    "com.android.messaging",
                    "com.android.basicsmsreceiver",
                    "com.google.android.gsf.login",
                    "com.android.internal.systemui.onehanded.gestural",
                    "com.android.launcher3",
                    "com.android.coreservice",
                    "com.android.Calendar",
                    "com.mumu.acc",
                    "com.mumu.store",
                    "com.mumu.minigame",
                    "com.mumu.decorate",
                    "com.mumu.launcher",// MuMu模拟器
                    "com.microvirt.installer",
                    "com.microvirt.guide",
                    "com.microvirt.tools",
                    "com.microvirt.market",
                    "com.microvirt.download",
                    "com.microvirt.memuime",
                    "com.microvirt.launcher2",
                    "com.uncube.launcher3"
            };
            int emulatorHits = 0;
            List<String> emulatorList = Arrays.asList(packages);
            Set<String> emulatorSet = new HashSet<String>();
            emulatorSet.addAll(emulatorList);
            emulatorSet.addAll(emulatorPackages);
            for (Iterator<String> iter = emulatorSet.iterator(); emulatorHits < 3 && iter.hasNext(); ) {
                String packageName = iter.next();
                if (1 == ispackageinstalled(ctx, packageName)) {
                    emulatorHits++;
                }
            }
            if (emulatorHits >= 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 when package info is returned, 0 if it is null, and -1 on any exception.
     * getPackageInfo throws NameNotFoundException for an unknown package, so a missing package
     * yields -1.
     */
    private static int ispackageinstalled(Context context, String packagename) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
