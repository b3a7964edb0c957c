package com.u2.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 类的作用:异步线程
 */

public class U2Task<T> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final U2TaskCore<T> core;

    public U2Task(U2TaskCore<T> t) {
        core = t;
    }

    public void execute() {
        // doInBackground runs on a pool thread and onPostExecute on the main thread. If
        // doInBackground throws, onPostExecute gets null, as for a failed request.
        ThreadPoolManager.getInstance().addTask(() -> {
            try {
                T t = core.doInBackground();
                handler.post(() -> core.onPostExecute(t));
            } catch (Exception ignored) {
                handler.post(() -> core.onPostExecute(null));
            }
        });
    }

}
