/*
 * Checks the saved-account path of the login screen. After one login the account is stored. The
 * next screen, opened through UserAdapter.login, logs it in by itself while quick login is on and
 * only fills the fields when it is off. The account picker popup fills the form from a row and
 * deletes a row. Login calls counted on the server's call list tell an automatic login apart from
 * a filled form.
 */
package com.u2.sdk.ui;

import static com.u2.sdk.ui.LoginScreen.account;
import static com.u2.sdk.ui.LoginScreen.click;
import static com.u2.sdk.ui.LoginScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quicksdk.apiadapter.u2game.UserAdapter;
import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.db.UserLoginInfoDao;
import com.u2.sdk.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import server.U2Server;

/** Saved accounts: a login is saved, the next login screen logs it in by itself, the picker fills and deletes. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    static long logins(U2Server server) {
        // Counts every /sdk/user/login call the server has recorded so far.
        return server.calls.stream().filter("/sdk/user/login"::equals).count();
    }

    /** The game's next login, as UserAdapter.login opens it (privacy agreed before). */
    static LoginActivity again() throws Exception {
        // Reuses the game that LoginScreen.open stored, so the accounts saved earlier in this test
        // are seen.
        UserAdapter.getInstance().login(LoginScreen.game);
        return Robolectric.buildActivity(LoginActivity.class, TestHost.started(LoginActivity.class)).setup().get();
    }

    @Test
    public void savedAccountsLogInAgainAndThePickerFillsAndDeletes() throws Exception {
        U2Server server = TestHost.server();
        server.users.put("alice", account("pa"));
        server.users.put("bob", account("pb"));
        LoginActivity first = LoginScreen.open();
        TestHost.submit(first, "alice", "pa");
        // Waiting for isloading to clear as well as for the call count makes sure the first login
        // has finished before the next screen opens.
        TestHost.waitFor(() -> logins(server) == 1 && !LoginActivity.isloading);

        // the next login screen logs the saved account in by itself
        LoginActivity auto = again();
        // The second login call comes from the new screen without any submit.
        TestHost.waitFor(() -> logins(server) == 2 && !LoginActivity.isloading);
        assertEquals("alice", text(auto, "et_username"));
        assertEquals("pa", text(auto, "et_password"));
        assertTrue(((RadioButton) LoginScreen.view(auto, "rad2")).isChecked());

        // with quick login off it only fills the fields
        U2SDKService.isQuickLogin = false;
        LoginActivity manual = again();
        // The wait is on the password field because filling happens after the screen opens. The
        // call count still at 2 shows that no login was sent.
        TestHost.waitFor(() -> "pa".equals(text(manual, "et_password")));
        assertEquals(2, logins(server));
        TestHost.submit(manual, "bob", "pb");
        TestHost.waitFor(() -> logins(server) == 3 && !LoginActivity.isloading);

        click(manual, "iv_userselect");
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = picker.getContentView().findViewById(MResource.getIdByName(manual, "id", "lv_pw"));
        // Two rows, with bob in row 0 and alice in row 1, so the account logged in last comes
        // first.
        assertEquals(2, list.getAdapter().getCount());
        View aliceRow = list.getAdapter().getView(1, null, list);
        assertEquals("alice", ((TextView) aliceRow.findViewById(
                MResource.getIdByName(manual, "id", "tv_username"))).getText().toString());
        // Choosing a row fills both the username and its stored password.
        list.performItemClick(aliceRow, 1, 1);
        assertEquals("alice", text(manual, "et_username"));
        assertEquals("pa", text(manual, "et_password"));

        click(manual, "iv_userselect");
        // list is still the view taken from the first popup. The count check at the end therefore
        // shows that this list is refreshed after bob's row is deleted.
        View bobRow = list.getAdapter().getView(0, null, list);
        bobRow.findViewById(MResource.getIdByName(manual, "id", "ib_delete")).performClick();
        List<String> saved = UserLoginInfoDao.getInstance(manual).getUserLoginInfo().stream()
                .map(u -> u.username).collect(Collectors.toList());
        assertEquals(List.of("alice"), saved);
        assertEquals(1, list.getAdapter().getCount());
    }
}
