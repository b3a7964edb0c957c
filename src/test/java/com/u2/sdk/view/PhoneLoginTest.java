/*
 * Checks the phone tab. The code button refuses an empty number. After a code request it counts
 * down and stays unclickable until a minute has passed. A wrong code fails the login, while the
 * code the server stored for the number logs in and creates an account keyed by that phone number.
 */
package com.u2.sdk.view;

import static com.u2.sdk.ui.LoginScreen.assertToast;
import static com.u2.sdk.ui.LoginScreen.click;
import static com.u2.sdk.ui.LoginScreen.text;
import static com.u2.sdk.ui.LoginScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.ui.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.AccountApi;
import server.U2Server;

/** Phone login (LoginPhone): an SMS code from URL_USER_IDENTIFYCODE, then mobileRegister with phone and code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void phoneLogsInWithTheSmsCode() throws Exception {
        U2Server server = TestHost.server();
        String phone = "13800000001";
        LoginActivity login = LoginScreen.open();
        // rad3 selects the phone tab whose fields are used below.
        click(login, "rad3");
        click(login, "btn_get_identifycode");
        assertToast("请输入手机号");
        type(login, "et_phone", phone);
        click(login, "btn_get_identifycode");
        // Waits for the button text to switch to the countdown, which happens only after the code
        // reply.
        TestHost.waitFor(() -> text(login, "btn_get_identifycode").startsWith("剩余"));
        assertToast("获取验证码成功,请查看手机!");
        assertFalse(LoginScreen.view(login, "btn_get_identifycode").isClickable());
        // Moving the main looper 60 seconds ahead ends the countdown, and the button text is
        // reset.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", text(login, "btn_get_identifycode"));

        click(login, "iv_agree");
        type(login, "et_yzm", "000000");
        click(login, "sumbit");
        TestHost.waitFor(() -> TestHost.results.contains("login failed: 验证码错误"));

        // AccountApi.codes holds the code the server issued for this number.
        type(login, "et_yzm", AccountApi.codes.get(phone));
        click(login, "sumbit");
        TestHost.waitFor(() -> server.calls.contains("/sdk/notice/get"));
        assertEquals(phone, U2SDKService.userinfo.username);
        // The server record for the new account is keyed by the phone number and holds it under
        // phone.
        assertEquals(phone, server.users.get(phone).get("phone"));
    }
}
