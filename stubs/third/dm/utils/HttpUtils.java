// Stand-in for third.dm.utils.HttpUtils (outside helper library): only runOnUiThread, on a main-looper Handler.
package third.dm.utils;

import android.os.Handler;
import android.os.Looper;

public class HttpUtils {

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
