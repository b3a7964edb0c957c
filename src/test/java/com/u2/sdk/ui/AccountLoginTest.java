/*
 * Drives the account tab of the login screen against the in-process test server. One test has a
 * login succeed, reach the post-login notice request and get stored locally. The other checks the
 * input refusals that stop a submit before any login call, then a wrong-password reply from the
 * server.
 */
package com.u2.sdk.ui;

import static com.u2.sdk.ui.LoginScreen.account;
import static com.u2.sdk.ui.LoginScreen.assertToast;
import static com.u2.sdk.ui.LoginScreen.click;
import static com.u2.sdk.ui.LoginScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.db.UserLoginInfoDao;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.U2Server;

/** Account login: LoginOrdinary → UserLoginAsyTask → U2HttpApi.login → URL_USER_LOGIN. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void accountLogsIn() throws Exception {
        U2Server server = TestHost.server();
        server.users.put("alice", account("secret1"));
        LoginActivity login = LoginScreen.open();
        TestHost.submit(login, "alice", "secret1");
        // the after-login part takes over with the notice board request
        TestHost.waitFor(() -> server.calls.contains("/sdk/notice/get"));
        assertEquals("alice", U2SDKService.userinfo.username);
        // The DAO lookup returning true shows that a successful login also stores the account name
        // on the device for later logins.
        assertTrue(UserLoginInfoDao.getInstance(login).findUserLoginInfoByName("alice"));
    }

    @Test
    public void refusalsAndAWrongPassword() throws Exception {
        U2Server server = TestHost.server();
        server.users.put("bob", account("right"));
        LoginActivity login = LoginScreen.open();
        // Clicking rad2 picks the tab whose username and password form is filled in below.
        click(login, "rad2");
        // Login calls are counted before the refusals so the later assertion can prove that none
        // of the three invalid submits reached the server.
        int before = Collections.frequency(server.calls, "/sdk/user/login");
        type(login, "et_username", "bob");
        type(login, "et_password", "wrong");
        click(login, "sumbit");
        assertToast("请先同意用户隐私协议");
        click(login, "iv_agree");
        type(login, "et_password", "");
        click(login, "sumbit");
        assertToast("请输入密码");
        type(login, "et_username", "");
        type(login, "et_password", "wrong");
        click(login, "sumbit");
        assertToast("请输入用户名");
        assertEquals(before, Collections.frequency(server.calls, "/sdk/user/login"));

        type(login, "et_username", "bob");
        click(login, "sumbit");
        // The failure is read from TestHost.results, where the host records callback messages, and
        // only then is the toast shown for it checked.
        TestHost.waitFor(() -> TestHost.results.contains("login failed: 密码错误"));
        assertToast("密码错误");
    }
}
