/*
 * Runs the forgotten-password dialog opened from the login screen against the test server. The
 * first test walks the input checks, a wrong code, the correct code and a login with the new
 * password. The second checks that tapping "forget" again replaces the open dialog, and that
 * closing the dialog before the server answers neither closes anything twice nor loses the reset.
 * Windows are read from the login activity's shadow window manager, and field() finds views by
 * resource id name.
 */
package com.u2.sdk.sideview;

import static com.u2.sdk.ui.LoginScreen.assertToast;
import static com.u2.sdk.ui.LoginScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.u2.sdk.TestHost;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.ui.LoginScreen;
import com.u2.sdk.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Map;

import server.AccountApi;
import server.U2Server;

/** Forgotten password: LoginOrdinary "forget" → WindowForgetPassword → SMS code → FOR_GET_PASSWORD → login with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void aNewPasswordBySmsCodeLogsIn() throws Exception {
        U2Server server = TestHost.server();
        String phone = "13900000002";
        // The same map object is put into server.users, so when the server writes the new
        // password, carol.get("password") sees it.
        Map<String, String> carol = LoginScreen.account("old");
        carol.put("phone", phone);
        server.users.put("carol", carol);
        LoginActivity login = LoginScreen.open();
        // Switches to the tab that holds the forget link before tapping it.
        click(login, "rad2");
        click(login, "forget");
        ShadowWindowManagerImpl windows = Shadow.extract(login.getWindowManager());
        // The dialog is the last window added to the login activity.
        View window = windows.getViews().get(windows.getViews().size() - 1);

        field(window, "btn_get_identifycode").performClick();
        // Without a phone number, tapping the button only shows a toast.
        assertToast("请输入手机号");
        field(window, "et_phone").setText(phone);
        field(window, "btn_get_identifycode").performClick();
        // The button's label switches to a countdown once the code request has gone through.
        TestHost.waitFor(() -> field(window, "btn_get_identifycode").getText().toString().startsWith("剩余"));
        field(window, "sumbit").performClick();
        assertToast("请输入验证码");
        field(window, "yzm").setText("000000");
        field(window, "new_password").setText("fresh");
        field(window, "sumbit").performClick();
        TestHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the dialog open.
        assertTrue(windows.getViews().contains(window));

        // Uses the code the server recorded for this phone.
        field(window, "yzm").setText(AccountApi.codes.get(phone));
        field(window, "sumbit").performClick();
        TestHost.waitFor(() -> "密码已重置".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset removes the dialog's window.
        assertFalse(windows.getViews().contains(window));
        assertEquals("fresh", carol.get("password"));

        TestHost.submit(login, "carol", "fresh");
        // The login counts as done once the app goes on to request notices.
        TestHost.waitFor(() -> server.calls.contains("/sdk/notice/get"));
    }

    @Test
    public void anEarlierDialogOrALateAnswerClosesNothingTwice() throws Exception {
        U2Server server = TestHost.server();
        String phone = "13900000003";
        Map<String, String> dave = LoginScreen.account("old");
        dave.put("phone", phone);
        server.users.put("dave", dave);
        LoginActivity login = LoginScreen.open();
        click(login, "rad2");
        click(login, "forget");
        ShadowWindowManagerImpl windows = Shadow.extract(login.getWindowManager());
        // The first dialog is kept so the test can check that it is removed.
        View first = windows.getViews().get(windows.getViews().size() - 1);
        click(login, "forget"); // tapped again beside the open dialog: that one goes
        View window = windows.getViews().get(windows.getViews().size() - 1);
        assertFalse(windows.getViews().contains(first));

        field(window, "et_phone").setText(phone);
        field(window, "btn_get_identifycode").performClick();
        TestHost.waitFor(() -> field(window, "btn_get_identifycode").getText().toString().startsWith("剩余"));
        field(window, "yzm").setText(AccountApi.codes.get(phone));
        field(window, "new_password").setText("fresh");
        field(window, "sumbit").performClick();
        field(window, "back").performClick(); // twice, before the answer
        field(window, "back").performClick();
        // Two back taps remove the window once and throw nothing.
        assertFalse(windows.getViews().contains(window));
        // The reply arrives after the dialog is gone and still shows the reset toast and changes
        // the password.
        TestHost.waitFor(() -> "密码已重置".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("fresh", dave.get("password"));
    }

    /**
     * Resolves the id by name through the window's own context. An id not present in the window
     * gives null.
     */
    static TextView field(View window, String id) {
        return window.findViewById(MResource.getIdByName(window.getContext(), "id", id));
    }
}
