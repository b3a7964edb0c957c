/*
 * Shared helpers for the login tests: opening a new game's login screen with no saved accounts,
 * finding views by resource name, typing, clicking, building server accounts and checking the
 * latest toast.
 */
package com.u2.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.u2.sdk.TestHost;
import com.u2.sdk.db.UserLoginInfoDao;
import com.u2.sdk.domain.U2UserInfo;
import com.u2.sdk.util.MResource;

import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The login tests' way in to LoginActivity, and typing/clicking on its views. */
public final class LoginScreen {
    /**
     * Set by open, and read by SavedAccountsTest.again to log the same game in again.
     */
    public static Activity game;

    private LoginScreen() {
    }

    /** A new game with the SDK's saved accounts of earlier tests dropped, and its login screen (TestHost.loginScreen). */
    public static LoginActivity open() throws Exception {
        game = TestHost.game("101", "1001");
        UserLoginInfoDao dao = UserLoginInfoDao.getInstance(game);
        // Deleting every saved account keeps logins from earlier tests from filling or
        // auto-submitting this screen.
        for (U2UserInfo saved : dao.getUserLoginInfo()) {
            dao.deleteUserLoginByName(saved.username);
        }
        return TestHost.loginScreen(game);
    }

    public static View view(Activity a, String id) {
        // Searches from the window's decor view, so any view in the activity's window is found by
        // its resource name.
        return a.getWindow().getDecorView().findViewById(MResource.getIdByName(a, "id", id));
    }

    public static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    public static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    public static Map<String, String> account(String password) {
        // A mutable concurrent map, so the server can add fields such as phone or realname to the
        // account later.
        Map<String, String> user = new ConcurrentHashMap<>();
        user.put("password", password);
        return user;
    }

    public static void assertToast(String text) {
        // Runs pending main-looper work first, so a toast posted by the last click is shown before
        // the comparison. A toast that follows a background reply may not be there yet, which is
        // why some tests wait instead.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
