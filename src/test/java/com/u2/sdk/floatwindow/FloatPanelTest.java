/*
 * Drives the floating button that login adds as a window and the home panel it opens, all in one
 * test, as the class note explains. Touch events are built by hand and dispatched to the button's
 * icon, and the panel is found as the newest window in Robolectric's window manager shadow. The
 * test walks one path: drag and dock, open the panel and read the account and balance, and toggle
 * quick login and check the saved setting. It then refreshes the balance, taps the kefu entry,
 * goes back, and reopens the panel to switch account. Afterwards the button stays on top but
 * hidden.
 */
package com.u2.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.util.MResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.PanelApi;
import third.fastkv.FastKV;

/**
 * The floating button after login and the home panel it opens (FloatViewImpl, WindowHomePage).
 * One test: FloatViewImpl keeps its window manager from the first test, and Robolectric resets windows between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatPanelTest {
    private Activity game;
    private View button;

    @Before
    public void login() throws Exception {
        game = TestHost.game("101", "1001");
        TestHost.login(game, "panel1", "pw1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // showFloatView waits 2 s
        button = top();
    }

    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class))).getViews();
    }

    /** The window added last through the window manager (the game's own windows come first). */
    private static View top() {
        return windows().get(windows().size() - 1);
    }

    private View find(View root, String id) {
        return root.findViewById(MResource.getIdByName(game, "id", id));
    }

    private String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    /**
     * One single-pointer event with down and event time both set to now, at the view-local x and
     * y.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the button and waits for the panel GET_MAIN_DATAS fills. */
    private View openPanel() throws Exception {
        List<View> before = windows();
        View icon = find(button, "iv_float");
        // A down and up at one point with no move between is a tap, which opens the panel rather
        // than dragging.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 300);
        touch(icon, MotionEvent.ACTION_UP, 10, 300);
        TestHost.waitFor(() -> !before.contains(top()));
        return top();
    }

    @Test
    public void buttonDragsOpensThePanelAndSwitchesAccount() throws Exception {
        // The balance the panel will show, set on the server user before the panel is opened.
        TestHost.server().users.get("panel1").put("ttb", "30");
        assertEquals(View.VISIBLE, button.getVisibility());
        TestHost.waitFor(() -> PanelApi.contacts.get("b").equals(U2SDKService.service_qq)); // fetched with it
        ImageView icon = (ImageView) find(button, "iv_float");
        // Down at x 160, a move to 90, then up at 10: the move makes it a drag, and releasing near
        // the left edge docks the button.
        touch(icon, MotionEvent.ACTION_DOWN, 160, 300);
        touch(icon, MotionEvent.ACTION_MOVE, 90, 300);
        touch(icon, MotionEvent.ACTION_UP, 10, 300);
        assertSame(button, top()); // a drag opens nothing; near the left edge it docks there
        // Docked at the left edge, the window sits at x -25, left of the screen edge, and shows
        // the left-facing icon.
        assertEquals(-25, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
        assertEquals(MResource.getIdByName(game, "drawable", "u2_fload_left"),
                shadowOf(icon.getDrawable()).getCreatedFromResId());

        View panel = openPanel();
        // The labels show the value after a " : " prefix.
        assertEquals(" : panel1", text(panel, "user_name"));
        assertEquals(" : 30", text(panel, "user_ptb"));

        // Reads the same store the panel writes, so each toggle can be checked as saved.
        FastKV settings = new FastKV.Builder(game, "user_setting").build();
        // Each click flips quick login, both in memory and in the isquicklogin setting. The
        // getBoolean defaults are the opposite of the expected value, so a missing key fails.
        find(panel, "quick_open_close").performClick();
        assertFalse(U2SDKService.isQuickLogin);
        assertFalse(settings.getBoolean("isquicklogin", true));
        find(panel, "quick_open_close").performClick();
        assertTrue(U2SDKService.isQuickLogin);
        assertTrue(settings.getBoolean("isquicklogin", false));

        Map<String, Object> home = new HashMap<>(PanelApi.home); // the refresh comes without its other section
        // These keys are removed for the refresh, and the balance must still update to 45.
        PanelApi.home.keySet().removeAll(List.of("last_new_id", "url_gold_center", "url_save_card", "url_recharge_page"));
        TestHost.server().users.get("panel1").put("ttb", "45");
        find(panel, "ptb_refer").performClick();
        TestHost.waitFor(() -> text(panel, "user_ptb").equals(" : 45"));
        // Restored so later calls see the full home data.
        PanelApi.home.putAll(home);

        find(panel, "kefu_text").performClick();
        Intent kefu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, kefu.getAction());
        // The kefu entry opens a VIEW intent whose data carries uid=u2_ followed by the username.
        assertTrue(kefu.getDataString(), kefu.getDataString().contains("uid=u2_panel1"));

        // Back removes the panel window, leaving the button on top.
        find(panel, "back").performClick();
        assertSame(button, top());

        // Switching account logs out: the game gets "logout success", the login state clears, and
        // the button stays on top but hidden.
        find(openPanel(), "switch_text").performClick();
        TestHost.waitFor(() -> TestHost.results.contains("logout success"));
        assertFalse(U2SDKService.isLogin);
        assertSame(button, top());
        assertEquals(View.GONE, button.getVisibility());
    }
}
