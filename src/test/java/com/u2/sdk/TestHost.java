package com.u2.sdk;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.u2game.SdkAdapter;
import com.quicksdk.apiadapter.u2game.UserAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.utility.AppConfig;
import com.u2.sdk.core.U2SDKCore;
import com.u2.sdk.core.U2SDKDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.db.UserLoginInfoDao;
import com.u2.sdk.dialog.PrivacyDialog;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.ui.NoticeBoardFragment;
import com.u2.sdk.ui.TrumpetActivity;
import com.u2.sdk.util.MResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.SessionApi;
import server.U2Server;

/** The host's part in tests: the server stand-in, the QuickSDK config and notifiers, a game Activity. */
public final class TestHost {
    /**
     * Kept for the whole test JVM, so every test and game shares this one server and base URL.
     */
    private static U2Server server;
    /** Every notifier result, in order. */
    public static final List<String> results = new CopyOnWriteArrayList<>();

    private TestHost() {
    }

    /** Started once per test JVM; U2Constants is pointed at it before the class loads. */
    public static U2Server server() throws Exception {
        if (server == null) {
            int port;
            // Port 0 asks the system for a free loopback port. try-with-resources closes the probe
            // socket so the server can bind that port.
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
            // This is set only on the first call, before the server starts. Later calls return
            // early, so the URL never changes within a JVM.
            System.setProperty("u2sdk.base", "http://127.0.0.1:" + port);
            server = U2Server.start(port);
        }
        return server;
    }

    /** A game Activity with the host's config for these ids and notifiers that record into results. */
    public static Activity game(String gameId, String appId) throws Exception {
        // The server is started first so u2sdk.base is set before this game drives any SDK code.
        server();
        ShadowEnvironment.addExternalDir("sdcard");
        AppConfig.getInstance().setConfigValue("channel_gameid", gameId);
        AppConfig.getInstance().setConfigValue("channel_appid", appId);
        AppConfig.getInstance().setConfigValue("channel_debug", "0");
        AppConfig.getInstance().setChannelType(57);
        // Cleared before the new notifiers are set, so results holds only this game's entries.
        results.clear();
        QuickSDK sdk = QuickSDK.getInstance();
        // Each notifier adds a fixed text, and tests match it exactly, e.g. "login success: " plus
        // the uid.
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
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK keeps the game it started on (U2SDKCore.activity, U2SDKService.context) for the process; an
        // earlier test method's game is gone, so it plays on this one.
        if (U2SDKCore.getInstance(null) != null) {
            U2SDKCore.getInstance(null).activity = game;
            U2SDKService.context = game;
        }
        return game;
    }

    /** Counts the list's data changes, from before any reply can land (the main looper has not run since). */
    public static AtomicInteger changes(ListView list) {
        AtomicInteger n = new AtomicInteger();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                // Only onChanged is counted; onInvalidated is not.
                n.incrementAndGet();
            }
        });
        return n;
    }

    /** The player scrolls to the last row and stops: the next page is asked for. */
    public static void scrollToEnd(ListView list) {
        // The listener is called directly with firstVisible 0 and visible equal to total. For 20
        // rows that is (0, 20, 20), so the last row counts as shown.
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        int n = list.getAdapter().getCount();
        l.onScroll(list, 0, n, n);
        // The stop is sent after onScroll, as a real fling ends: the list sees the last row first,
        // then the idle state.
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits, not running the main looper, for an answer to be queued on it. */
    public static void queued() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // This only polls the idle flag and never runs the main looper, so the answer stays queued
        // for the test to run.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Scrolls to the last row until the list asks the server for the next page (it asks once in 2 s at most), then
     * waits for the answer to be queued on the main looper, which does not run meanwhile.
     */
    public static void askNextPage(ListView list, String url) throws Exception {
        // Only the path is compared with server.calls, so the host and query of url do not matter.
        String path = URI.create(url).getPath();
        // Earlier calls to this path are counted first, so a new ask shows as a rise above this
        // count, not as mere presence.
        int asked = Collections.frequency(server().calls, path);
        long end = System.currentTimeMillis() + 20000;
        while (Collections.frequency(server().calls, path) == asked && System.currentTimeMillis() < end) {
            // The scroll is repeated every 20 ms because the list asks at most once in 2 s, and
            // one scroll may fall inside that window.
            scrollToEnd(list);
            Thread.sleep(20);
        }
        // If the count never rises, the loop ends after 20 s and the assert in queued() fails.
        queued();
    }

    /** The next page fails (the server stays silent), then comes when the player scrolls to the end again: rows in all. */
    public static void failThenRetryNextPage(ListView list, String url, int rows) throws Exception {
        // While silent is true the request fails, and that failure is what gets queued. silent is
        // cleared before the looper runs it, so the retry is answered.
        server().silent = true;
        askNextPage(list, url);
        server().silent = false;
        // The scroll happens on every poll because a failed page is asked again only on a new
        // scroll to the end. rows is the total, e.g. 20 first-page rows plus 20 more = 40.
        waitFor(() -> {
            scrollToEnd(list);
            return list.getAdapter().getCount() == rows;
        });
    }

    /** Runs the main looper until done holds (work on other threads posts back to it), at most 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only what is queued so far. Work posted later from other threads is
            // picked up on the next poll, 20 ms on.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // The timeout throws, so a stuck wait fails the test instead of hanging it.
        throw new AssertionError("timed out");
    }

    /**
     * Logs a player in as a player would, on a game from game(): loginScreen, submit the account, close the notice
     * board when it shows, and choose the first sub-account in TrumpetActivity (adding one named "小号" when there
     * is none). The account is made on the server with this password when missing; an account asked for its real
     * name is not handled. The U2SDKService start that TrumpetActivity asks for stays in the started-services queue.
     * @return the chosen sub-account's username, the uid the host's login notifier got
     */
    public static String login(Activity game, String username, String password) throws Exception {
        U2Server server = server();
        // An existing account keeps its stored password; the password given here is not written
        // over it.
        server.users.computeIfAbsent(username, k -> new ConcurrentHashMap<>(Map.of("password", password)));
        LoginActivity login = loginScreen(game);
        submit(login, username, password);
        // The login either finishes outright or shows the notice board first, so waiting on both
        // covers either reply.
        waitFor(() -> login.isFinishing() || notice(login) != null);
        if (!login.isFinishing()) {
            notice(login).getDialog().findViewById(MResource.getIdByName(game, "id", "u2_dialog_close")).performClick();
            waitFor(login::isFinishing);
        }
        // started() takes the TrumpetActivity intent out of the queue, and the activity is built
        // here from that intent.
        TrumpetActivity trumpet = Robolectric.buildActivity(TrumpetActivity.class, started(TrumpetActivity.class)).setup().get();
        ListView list = trumpet.findViewById(MResource.getIdByName(game, "id", "trumpet_listview"));
        // The server keys sub-accounts as "username/gameId". An empty list means one must be added
        // before any row can be chosen.
        if (SessionApi.of(server).trumpets.getOrDefault(username + "/" + U2SDKService.gameId, List.of()).isEmpty()) {
            trumpet.findViewById(MResource.getIdByName(game, "id", "trumpet_add")).performClick();
            // The add dialog is taken to be the latest AlertDialog, with an EditText as its view.
            AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(add).getView()).setText("小号");
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // This waits for the rows to arrive from the server, also after an add.
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // This is read right after the click. It is the uid the login notifier must report.
        String uid = U2SDKService.userinfo.trumpetusername;
        waitFor(() -> results.contains("login success: " + uid));
        // The notifier alone is not enough: the SDK's login flag and the closing of
        // TrumpetActivity are checked too.
        if (!U2SDKService.isLogin || !trumpet.isFinishing()) {
            throw new AssertionError("not logged in");
        }
        return uid;
    }

    /**
     * The login screen as the game opens it: SdkAdapter.init when not done yet, UserAdapter.login, agree to the
     * privacy dialog when it shows. A saved account is filled in, not logged in by itself (quick login is skipped
     * once, as "switch account" does).
     */
    public static LoginActivity loginScreen(Activity game) throws Exception {
        // Init is skipped once an earlier test has succeeded, since the delegate keeps
        // hasInitSuccess.
        if (!U2SDKDelegate.get().hasInitSuccess) {
            SdkAdapter.getInstance().init(game);
            waitFor(() -> U2SDKDelegate.get().hasInitSuccess);
        }
        boolean saved = UserLoginInfoDao.getInstance(game).getUserInfoLast() != null;
        // This is true only when an account is saved, which skips quick login once so the screen
        // stays open with the account filled in.
        U2SDKService.isCloseQuick = saved;
        UserAdapter.getInstance().login(game);
        // This runs the work posted by login so the privacy dialog, if any, exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The latest dialog may be another kind, or a dismissed one from an earlier test, so only
        // a PrivacyDialog that is showing is clicked.
        if (privacy instanceof PrivacyDialog && privacy.isShowing()) {
            privacy.findViewById(MResource.getIdByName(game, "id", "close")).performClick();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        if (saved) {
            waitFor(() -> !U2SDKService.isCloseQuick); // the saved account is filled in
        }
        return login;
    }

    /** Types the account into LoginOrdinary, ticks the agreement and submits; the reply comes later. */
    public static void submit(LoginActivity login, String username, String password) {
        View screen = login.getWindow().getDecorView();
        // rad2 switches to LoginOrdinary, where the fields set below are.
        screen.findViewById(MResource.getIdByName(login, "id", "rad2")).performClick();
        ((EditText) screen.findViewById(MResource.getIdByName(login, "id", "et_username"))).setText(username);
        ((EditText) screen.findViewById(MResource.getIdByName(login, "id", "et_password"))).setText(password);
        // The agreement is ticked before the submit click.
        screen.findViewById(MResource.getIdByName(login, "id", "iv_agree")).performClick();
        screen.findViewById(MResource.getIdByName(login, "id", "sumbit")).performClick();
    }

    /** The dialog fragment of the notice board, while it shows. */
    private static DialogFragment notice(LoginActivity login) {
        return (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(NoticeBoardFragment.class.getName());
    }

    /** The next started Activity of this class, skipping others started before it (waits for it). */
    public static Intent started(Class<? extends Activity> cls) throws InterruptedException {
        // A one-slot array, because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // This drains the queue. Intents of other classes are dropped, not put back, so a
            // later started() will not see them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Never null here: waitFor throws on timeout.
        return found[0];
    }
}
