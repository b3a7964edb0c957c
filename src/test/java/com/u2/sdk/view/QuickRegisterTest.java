/*
 * Checks the quick-register tab. It fills a generated name and password from the server, registers
 * and logs in. It also counts registrations per day in a FastKV store and saves a screenshot of
 * the credentials to external storage. A taken name is refused by the server without being
 * counted, and a day already at the limit is refused before any register call.
 */
package com.u2.sdk.view;

import static com.u2.sdk.ui.LoginScreen.assertToast;
import static com.u2.sdk.ui.LoginScreen.click;
import static com.u2.sdk.ui.LoginScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.ui.LoginScreen;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import server.U2Server;
import third.fastkv.FastKV;

/** Quick register (LoginQuickRegister): a name from URL_USER_ONKEY2REGISTER, URL_USER_REGISTER, the screenshot, then login. */
@RunWith(RobolectricTestRunner.class)
public class QuickRegisterTest {

    static LoginActivity openTab() throws Exception {
        LoginActivity login = LoginScreen.open();
        click(login, "rad4");
        // The tab fills the name only after the server reply, so the wait comes before ticking the
        // agreement.
        TestHost.waitFor(() -> !text(login, "et_username").isEmpty());
        click(login, "iv_agree");
        return login;
    }

    static FastKV counter(LoginActivity login) {
        // Opens the FastKV store named register, where the register flow keeps its daily count.
        return new FastKV.Builder(login, "register").build();
    }

    static String today() {
        // The counter key is register_ followed by today's date as yyyyMMdd, so each day starts a
        // new count.
        return "register_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date());
    }

    @Test
    public void registersSavesTheShotAndLogsIn() throws Exception {
        U2Server server = TestHost.server();
        LoginActivity login = openTab();
        String name = text(login, "et_username");
        String password = text(login, "et_password");
        click(login, "sumbit");
        TestHost.waitFor(() -> server.calls.contains("/sdk/notice/get"));
        assertEquals(password, server.users.get(name).get("password"));
        assertEquals(name, U2SDKService.userinfo.username);
        // One successful register puts today's count at 1.
        assertEquals(1, counter(login).getInt(today(), 0));
        // The screenshot file name ends with that day's count, hence the 1 before .jpg for the
        // first register of the day.
        File shot = new File(Environment.getExternalStorageDirectory(),
                "U2game账号注册截图/" + login.getPackageName() + "注册截图1.jpg");
        assertTrue(shot.length() > 0);
    }

    @Test
    public void theDailyLimitAndATakenName() throws Exception {
        U2Server server = TestHost.server();
        LoginActivity login = openTab();
        server.users.put(text(login, "et_username"), LoginScreen.account("other"));
        click(login, "sumbit");
        TestHost.waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        // A register the server refused leaves the daily count at 0.
        assertEquals(0, counter(login).getInt(today(), 0));

        int calls = Collections.frequency(server.calls, "/sdk/user/register");
        // Setting the count to registerLimit makes the next submit be refused locally, and the
        // unchanged register call count shows that no request was sent.
        counter(login).putInt(today(), U2SDKService.registerLimit);
        click(login, "sumbit");
        assertToast("您今天注册账号数量已经达到上限了");
        assertEquals(calls, Collections.frequency(server.calls, "/sdk/user/register"));
    }
}
