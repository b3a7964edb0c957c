/*
 * Singleton U2Callback that forwards each event to the callback given to setCallback. It posts
 * each event to a main-thread Handler, so the receiver runs on the UI thread whichever thread
 * reported the event. When no callback is set, events are dropped, not queued.
 */
package com.u2.sdk.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 桥接转发类，用来转发到主线程
 */
public class U2BridgeDelegate implements U2Callback {
    public static final U2BridgeDelegate bridge = new U2BridgeDelegate();

    private U2Callback callback;
    /**
     * Bound to the main looper, so the posted lambdas run on the UI thread in the order they were
     * posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private U2BridgeDelegate() {
        // no instance
    }

    public void setCallback(U2Callback callback) {
        this.callback = callback;
    }

    @Override
    public void init(boolean result, String message) {
        if (callback != null) {
            handler.post(() -> callback.init(result, message));
        }
    }

    @Override
    public void login(boolean result, String username, String loginTime, String realNameType, String message) {
        if (callback != null) {
            handler.post(() -> callback.login(result, username, loginTime, realNameType, message));
        }
    }

    @Override
    public void logout(String username) {
        if (callback != null) {
            handler.post(() -> callback.logout(username));
        }
    }

    @Override
    public void pay(boolean result, String message) {
        if (callback != null) {
            handler.post(() -> callback.pay(result, message));
        }
    }
}
