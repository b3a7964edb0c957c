package com.u2.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.utility.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.U2Server;

/** The host's part in tests: the server stand-in, the QuickSDK config and notifiers, a game Activity. */
public final class TestHost {
    private static U2Server server;
    /** Every notifier result, in order. */
    public static final List<String> results = new CopyOnWriteArrayList<>();

    private TestHost() {
    }

    /** Started once per test JVM; U2Constants is pointed at it before the class loads. */
    public static U2Server server() throws Exception {
        if (server == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
            System.setProperty("u2sdk.base", "http://127.0.0.1:" + port);
            server = U2Server.start(port);
        }
        return server;
    }

    /** A game Activity with the host's config for these ids and notifiers that record into results. */
    public static Activity game(String gameId, String appId) throws Exception {
        server();
        ShadowEnvironment.addExternalDir("sdcard");
        AppConfig.getInstance().setConfigValue("channel_gameid", gameId);
        AppConfig.getInstance().setConfigValue("channel_appid", appId);
        AppConfig.getInstance().setConfigValue("channel_debug", "0");
        AppConfig.getInstance().setChannelType(57);
        results.clear();
        QuickSDK sdk = QuickSDK.getInstance();
        sdk.setInitNotifier(new InitNotifier() {
            public void onSuccess() { results.add("init success"); }
            public void onFailed(String msg, String trace) { results.add("init failed: " + msg); }
        });
        sdk.setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo u) { results.add("login success: " + u.getUID()); }
            public void onCancel() { results.add("login cancelled"); }
            public void onFailed(String msg, String trace) { results.add("login failed: " + msg); }
        });
        sdk.setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() { results.add("logout success"); }
            public void onFailed(String msg, String trace) { results.add("logout failed: " + msg); }
        });
        sdk.setExitNotifier(new ExitNotifier() {
            public void onSuccess() { results.add("exit success"); }
            public void onFailed(String msg, String trace) { results.add("exit failed: " + msg); }
        });
        sdk.setPayNotifier(new PayNotifier() {
            public void onSuccess(String orderId, String cpOrderId, String extras) { results.add("pay success: " + cpOrderId); }
            public void onCancel(String cpOrderId) { results.add("pay cancelled: " + cpOrderId); }
            public void onFailed(String cpOrderId, String msg, String trace) { results.add("pay failed: " + msg); }
        });
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until done holds (work on other threads posts back to it), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
