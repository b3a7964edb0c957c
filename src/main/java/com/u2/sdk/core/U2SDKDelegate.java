package com.u2.sdk.core;

import android.app.Activity;

import com.u2.sdk.core.model.U2InitParams;
import com.u2.sdk.core.model.U2Pair;
import com.u2.sdk.core.model.U2PayParams;
import com.u2.sdk.net.U2Constants;

import org.json.JSONObject;

/**
 * Entry the game (or the QuickSDK adapter) calls: checks the params and hands each request to U2SDKCore.
 */
public class U2SDKDelegate {
    /**
     * Created eagerly, so every caller shares this one delegate.
     */
    private static final U2SDKDelegate instance = new U2SDKDelegate();

    // Written on a pool thread by U2HttpApi.initApi, read on the main thread by showLogin.
    public volatile boolean hasInitSuccess = false;

    private U2Callback callback;

    private U2SDKDelegate() {
    }

    public static U2SDKDelegate get() {
        return instance;
    }

    public void registerCallback(U2Callback cb) {
        this.callback = cb;
        // A null callback also clears the bridge's callback, so later results no longer reach the
        // old one.
        if (cb == null) {
            U2BridgeDelegate.bridge.setCallback(null);
            return;
        }
        // The bridge calls back on the main thread; a login success first shows the float view.
        U2BridgeDelegate.bridge.setCallback(new U2Callback() {
            @Override
            public void init(boolean result, String message) {
                cb.init(result, message);
            }

            @Override
            public void login(boolean result, String username, String loginTime, String realNameType, String message) {
                if (result) {
                    // Called with no activity, so the result is checked for null before the float
                    // view is shown.
                    U2SDKCore core = U2SDKCore.getInstance(null);
                    if (core != null) {
                        core.showFloatView();
                    }
                }
                // The game hears of the login only after the float view has been asked to show.
                cb.login(result, username, loginTime, realNameType, message);
            }

            @Override
            public void logout(String username) {
                cb.logout(username);
            }

            @Override
            public void pay(boolean result, String message) {
                cb.pay(result, message);
            }
        });
    }

    /**
     * True after registerCallback with a non-null callback, until it is called again with null.
     */
    public boolean isRegisterCallback() {
        return callback != null;
    }

    public void requestInit(Activity activity, U2InitParams params, boolean debug) {
        U2SDKCore core = U2SDKCore.getInstance(activity);
        U2Pair<Boolean, String> check = params.checkResult();
        // Bad params fail through bridge.init before the debug flag is set or any check runs.
        if (!check.f) {
            U2BridgeDelegate.bridge.init(false, check.s);
            return;
        }
        U2Constants.IS_DEBUG_MODE = debug;
        U2SDKCore.domainCheck(activity.getApplication());
        // Before initApi: the cloud flag it sets decides whether initApi opens the GMT box.
        U2SDKCore.InitMessageChannel(activity.getApplication());
        core.initChannel();
        core.deviceCheck();
        core.permissionCheck();
        core.emulatorCheck();
        // The result comes later through U2HttpApi.initApi -> bridge.init.
        core.initApi(params);
    }

    public void requestLogin(Activity activity) {
        U2SDKCore.getInstance(activity).showLogin(activity);
    }

    public void updateRoleInfo(Activity activity, String roleId, String roleName, String roleLevel,
                               String serverId, String serverName, String power, JSONObject ext) {
        U2SDKCore.getInstance(activity).setRoleDate(activity, roleId, roleName, roleLevel, serverId, serverName, power, ext);
    }

    public void requestPay(Activity activity, U2PayParams params) {
        U2Pair<Boolean, String> check = params.checkResult();
        // Bad params fail through bridge.pay, and the pay screen is never shown.
        if (!check.f) {
            U2BridgeDelegate.bridge.pay(false, check.s);
            return;
        }
        U2SDKCore.getInstance(activity).showPay(activity, params);
    }

    // Runs on a pool thread inside U2HttpApi.initApi; FloatViewImpl reads the flag later.
    public void initGMTBox() {
        U2SDKService.isGmtBoxInit = true;
    }
}
