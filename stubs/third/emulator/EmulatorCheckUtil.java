// Stand-in for third.emulator.EmulatorCheckUtil (EasyProtector-style emulator check): reads Build properties and qemu files.
package third.emulator;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An emulator hardware name or a qemu device file decides at once; otherwise three or more
 * suspect Build fields do.
 */
public class EmulatorCheckUtil {
    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();
    private static final String[] QEMU_FILES = {"/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so"};

    private EmulatorCheckUtil() {
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public void readSysProperty(Context context, EmulatorMapCallback callback) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("hardware", Build.HARDWARE);
        map.put("product", Build.PRODUCT);
        map.put("fingerprint", Build.FINGERPRINT);
        map.put("model", Build.MODEL);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("brand", Build.BRAND);
        map.put("board", Build.BOARD);

        String hardware = lower(Build.HARDWARE);
        boolean emulator = hardware.contains("goldfish") || hardware.contains("ranchu")
                || hardware.contains("vbox86") || hardware.contains("nox") || hardware.contains("ttvm_x86");
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                map.put("file", path);
                emulator = true;
            }
        }
        int suspect = 0;
        if (has(Build.PRODUCT, "sdk", "vbox", "emulator", "simulator") || has(Build.FINGERPRINT, "generic")) {
            suspect++;
        }
        if (has(Build.MODEL, "google_sdk", "emulator", "android sdk built for")) {
            suspect++;
        }
        if (has(Build.MANUFACTURER, "genymotion", "unknown")) {
            suspect++;
        }
        if (has(Build.BRAND, "generic", "android")) {
            suspect++;
        }
        if (has(Build.BOARD, "goldfish", "unknown")) {
            suspect++;
        }
        if (suspect >= 3) {
            emulator = true;
        }
        map.put("suspect", String.valueOf(suspect));
        if (callback != null) {
            callback.onResult(emulator, map);
        }
    }

    private static boolean has(String value, String... parts) {
        String v = lower(value);
        for (String p : parts) {
            if (v.contains(p)) {
                return true;
            }
        }
        return false;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
