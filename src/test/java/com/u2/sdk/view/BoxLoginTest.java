/*
 * Checks the box tab of the login screen. It is refused until the privacy agreement is ticked, and
 * opens the invite page in a browser when the box app is not installed. Once that package is
 * installed, it starts the app for a result and logs in with the Encrypt-encoded username and
 * password handed back.
 */
package com.u2.sdk.view;

import static com.u2.sdk.ui.LoginScreen.assertToast;
import static com.u2.sdk.ui.LoginScreen.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.ui.LoginScreen;
import com.u2.sdk.util.Encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.U2Server;

/** Box login (LoginAuthorized, the first tab): the box app's quick login, or its invite page when it is missing. */
@RunWith(RobolectricTestRunner.class)
public class BoxLoginTest {

    @Test
    public void theBoxLogsInOrItsInvitePageOpens() throws Exception {
        LoginActivity login = LoginScreen.open();
        click(login, "jump_box");
        assertToast("请先同意用户隐私协议");
        click(login, "iv_agree");
        click(login, "jump_box");
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The invite URL is URL_INVITE with the agent id appended.
        assertEquals(U2Constants.URL_INVITE + U2SDKService.agentId, browser.getDataString());

        // with the box app: its quick login hands back an account, which logs in
        U2Server server = TestHost.server();
        server.users.put("dave", LoginScreen.account("pw4"));
        PackageInfo box = new PackageInfo();
        box.packageName = "com.u2g99.box";
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = box.packageName;
        // Registering a package under that name in the shadow package manager is enough for the
        // tab to take the app path on the next click.
        shadowOf(login.getPackageManager()).installPackage(box);
        click(login, "jump_box");
        ShadowActivity.IntentForResult toBox = shadowOf(login).getNextStartedActivityForResult();
        // The test checks the request code the screen started the app with, then sends the reply
        // back with that same code.
        assertEquals(9629, toBox.requestCode);
        shadowOf(login).receiveResult(toBox.intent, 9629, new Intent()
                .putExtra("u", Encrypt.encrypt("dave")).putExtra("p", Encrypt.encrypt("pw4")));
        // Reaching the notice request shows that the returned account went through the full login.
        TestHost.waitFor(() -> server.calls.contains("/sdk/notice/get"));
        assertEquals("dave", U2SDKService.userinfo.username);
    }
}
