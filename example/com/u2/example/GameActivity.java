/*
 * Every notifier funnels into print, which appends to the static results list and echoes to
 * stdout. That list is the host's in-order record of SDK outcomes, and a harness can read it after
 * the run. onCreate wires all five notifiers before calling SdkAdapter.init, and login is
 * triggered only from the init success callback. The public methods reportRole, pay, logout and
 * exit forward to the adapters with this Activity; their outcomes arrive later through the
 * notifiers set here.
 */
package com.u2.example;

import android.app.Activity;
import android.os.Bundle;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.u2game.PayAdapter;
import com.quicksdk.apiadapter.u2game.SdkAdapter;
import com.quicksdk.apiadapter.u2game.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain game as a QuickSDK host runs it: it sets the notifiers, initialises the SDK through the
 * adapter and logs in once init succeeds. Role report, pay, logout and exit are its other calls.
 */
public class GameActivity extends Activity {
    /** Every notifier result, in order, as printed. */
    public static final List<String> results = new ArrayList<>();

    /**
     * results is static and never cleared, so lines from every GameActivity created in the same
     * process accumulate in one list.
     */
    private static void print(String line) {
        results.add(line);
        System.out.println("[host] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuickSDK sdk = QuickSDK.getInstance();
        // All notifiers are registered before SdkAdapter.init runs at the end of onCreate, so any
        // result init produces already has a listener to reach.
        sdk.setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                print("init success");
                // Login is chained here instead of being called from onCreate, so it starts only
                // after a successful init. A failed init leaves only the failure line recorded and
                // never attempts login.
                UserAdapter.getInstance().login(GameActivity.this);
            }

            @Override
            public void onFailed(String msg, String trace) {
                print("init failed: " + msg);
            }
        });
        sdk.setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo user) {
                print("login success: uid=" + user.getUID() + " name=" + user.getUserName());
            }

            @Override
            public void onCancel() {
                print("login cancelled");
            }

            @Override
            public void onFailed(String msg, String trace) {
                print("login failed: " + msg);
            }
        });
        sdk.setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                print("logout success");
            }

            @Override
            public void onFailed(String msg, String trace) {
                print("logout failed: " + msg);
            }
        });
        sdk.setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                print("exit success");
            }

            @Override
            public void onFailed(String msg, String trace) {
                print("exit failed: " + msg);
            }
        });
        sdk.setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String orderId, String cpOrderId, String extrasParams) {
                // Only the game's own order id is recorded; the SDK order id and extrasParams are
                // dropped.
                print("pay success: " + cpOrderId);
            }

            @Override
            public void onCancel(String cpOrderId) {
                print("pay cancelled: " + cpOrderId);
            }

            @Override
            public void onFailed(String cpOrderId, String msg, String trace) {
                print("pay failed: " + cpOrderId + " " + msg);
            }
        });
        // This is the last step of onCreate; the init notifier above receives its outcome.
        SdkAdapter.getInstance().init(this);
    }

    public void reportRole(GameRoleInfo role) {
        UserAdapter.getInstance().setGameRoleInfo(this, role, false);
    }

    public void pay(String orderId, OrderInfo order, GameRoleInfo role) {
        // The CP order id passed to the adapter is read from order itself, alongside the separate
        // orderId argument.
        PayAdapter.getInstance().pay(this, orderId, order.getCpOrderID(), order, role);
    }

    public void logout() {
        UserAdapter.getInstance().logout(this);
    }

    public void exit() {
        SdkAdapter.getInstance().exit(this);
    }
}
