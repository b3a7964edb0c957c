/*
 * Exercises the session after login against the test server: role reports, logout through recycle
 * and through the sign-out dialog, the adapter's own logout and exit, and the session service
 * U2SDKService. The tests read static state on U2SDKService, such as userinfo, roleData, isLogin,
 * ttb, timeStart and isReadSend. They count paths in server.calls before and after an action,
 * because requests from the login itself may still be arriving. Where order matters, the tests
 * poll with short sleeps until a server call appears or the main looper holds work, so that
 * replies are handled in a set order.
 */
package com.u2.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quicksdk.apiadapter.u2game.SdkAdapter;
import com.quicksdk.apiadapter.u2game.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.u2.sdk.TestHost;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.ui.SignOutDialog;
import com.u2.sdk.ui.StopDialog;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.SaveUserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import server.SessionApi;
import server.U2Server;

/** Role report, logout and exit, the sign-out dialog with recycle, and the session service U2SDKService. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * One fully filled role shared by several tests. Only the id is changed where a second report
     * must be told apart from the first.
     */
    static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("r7");
        role.setGameRoleName("剑客");
        role.setGameUserLevel("12");
        role.setServerID("s1");
        role.setServerName("一区");
        role.setGameRolePower("3000");
        role.setRoleCreateTime("1700000000");
        return role;
    }

    @Test
    public void roleIsReportedAfterLogin() throws Exception {
        Activity game = TestHost.game("101", "1001");
        String uid = TestHost.login(game, "olga", "pw123456");
        UserAdapter.getInstance().setGameRoleInfo(game, role(), false);
        // The report goes out asynchronously; waiting on roleData's roleid confirms that the reply
        // for this role was handled.
        TestHost.waitFor(() -> U2SDKService.roleData != null && "r7".equals(U2SDKService.roleData.roleid));
        // The server stores reports keyed as user, game, server and role joined by slashes.
        JsonObject sent = SessionApi.of(TestHost.server()).roles.get("olga/101/s1/r7");
        assertEquals("剑客", sent.get("d").getAsString());
        assertEquals(uid, sent.get("xh").getAsString());
        // The create time travels inside h as a JSON string, not as a field of its own.
        assertEquals("{\"role_create_time\":\"1700000000\"}", sent.get("h").getAsString());
        // trname is expected to hold the uid that login returned.
        assertEquals(uid, U2SDKService.roleData.trname);
    }

    @Test
    public void aRoleReplyAfterTheLogoutKeepsThePlayerWhoReportedIt() throws Exception {
        U2Server server = TestHost.server();
        Activity game = TestHost.game("101", "1001");
        String uid = TestHost.login(game, "tina", "pw123456");
        // Taken before recycle so the loop below can tell when recycle's own logout has reached
        // the server.
        int logouts = Collections.frequency(server.calls, "/sdk/user/logout");
        U2SDKCore.getInstance(game).recycle();
        // the logout's reply is in before the role report is sent; both are handled after
        long end = System.currentTimeMillis() + 20000;
        // Waits until the logout has reached the server and the main looper has work queued, so
        // the reply is pending but not yet run. The 20 s deadline bounds both this loop and the
        // next one.
        while ((Collections.frequency(server.calls, "/sdk/user/logout") == logouts
                || shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        GameRoleInfo role = role();
        role.setGameRoleID("r8");
        int reports = Collections.frequency(server.calls, "/sdk/role/report");
        UserAdapter.getInstance().setGameRoleInfo(game, role, false);
        // the report is sent (it reads userinfo then) before the main looper runs the logout's reply
        while (Collections.frequency(server.calls, "/sdk/role/report") == reports && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        TestHost.waitFor(() -> U2SDKService.roleData != null && "r8".equals(U2SDKService.roleData.roleid));
        // The logout reply cleared userinfo, yet the role data built from the earlier read keeps
        // the username and uid.
        assertNull(U2SDKService.userinfo);
        assertEquals("tina", U2SDKService.roleData.username);
        assertEquals(uid, U2SDKService.roleData.trname);
    }

    @Test
    public void signOutLogsOutAndRoleReportIsRefusedAfter() throws Exception {
        U2Server server = TestHost.server();
        Activity game = TestHost.game("101", "1001");
        TestHost.login(game, "paul", "pw123456");
        // Shows the sign-out dialog and starts a logout; the wait below covers the logout
        // finishing.
        U2SDKCore.getInstance(game).showdialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SignOutDialog && dialog.isShowing());
        TestHost.waitFor(() -> U2SDKService.userinfo == null);
        assertFalse(U2SDKService.isLogin);
        assertTrue(server.calls.contains("/sdk/user/logout"));
        // The logout time is saved as JSON that holds the username.
        assertTrue(SaveUserInfoManager.getInstance(game).get("logout_time").contains("\"username\":\"paul\""));

        // The image opens the invite page built from URL_INVITE followed by the agent id.
        dialog.findViewById(MResource.getIdByName(game, "id", "sign_out_img")).performClick();
        Intent invite = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(U2Constants.URL_INVITE + U2SDKService.agentId, invite.getDataString());
        // The cancel button closes the dialog.
        dialog.findViewById(MResource.getIdByName(game, "id", "sign_out_cancle")).performClick();
        assertFalse(dialog.isShowing());

        int reports = Collections.frequency(server.calls, "/sdk/role/report");
        UserAdapter.getInstance().setGameRoleInfo(game, role(), false);
        // After logout the report is refused with a toast. The count taken above shows that no
        // request was sent.
        TestHost.waitFor(() -> "请先登录!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reports, Collections.frequency(server.calls, "/sdk/role/report"));
    }

    @Test
    public void adapterLogoutAndExitOnlyTellTheGame() throws Exception {
        Activity game = TestHost.game("101", "1001");
        TestHost.login(game, "quinn", "pw123456");
        // other requests of a fresh login may still come in; the logout one must not
        int logouts = Collections.frequency(TestHost.server().calls, "/sdk/user/logout");
        UserAdapter.getInstance().logout(game);
        SdkAdapter.getInstance().exit(game);
        // The last two results must be these two, in this order.
        assertEquals(List.of("logout success", "exit success"), TestHost.results.subList(TestHost.results.size() - 2, TestHost.results.size()));
        assertNull(UserAdapter.getInstance().getUserInfo(game));
        // The count is unchanged: neither call sends a logout request.
        assertEquals(logouts, Collections.frequency(TestHost.server().calls, "/sdk/user/logout"));
    }

    @Test
    public void serviceFetchesTheBalanceAndStopsPlayWhenTimeIsUp() throws Exception {
        U2Server server = TestHost.server();
        Activity game = TestHost.game("101", "1001");
        TestHost.login(game, "rosa", "pw123456");
        server.users.get("rosa").put("ttb", "66");
        // Robolectric only records started services, so the service intent that login started is
        // run on a service built by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Reset so the wait below can see the service set a new start time.
        U2SDKService.timeStart = 0;
        Robolectric.buildService(U2SDKService.class, start).create().startCommand(0, 1);
        // ttb must match the balance put on the server user above.
        TestHost.waitFor(() -> U2SDKService.ttb == 66 && U2SDKService.timeStart != 0);

        // a limited account whose play time is used up; two minutes pass before the next report
        server.users.get("rosa").put("nrz", "2");
        server.users.get("rosa").put("lmit", "0");
        // A start time far below zero makes the time since start large when the service next
        // reports.
        U2SDKService.timeStart = -1e12;
        long end = System.currentTimeMillis() + 20000;
        // Each pass calls waitFor with a condition that is already true, then sleeps 100 ms. The
        // loop ends when the stop dialog appears or 20 s pass.
        while (!(ShadowDialog.getLatestDialog() instanceof StopDialog) && System.currentTimeMillis() < end) {
            TestHost.waitFor(() -> true);
            Thread.sleep(100);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof StopDialog);
        // Play is stopped: the service no longer sends, and the online-time report did reach the
        // server.
        assertFalse(U2SDKService.isReadSend);
        assertTrue(server.calls.contains("/sdk/user/online_time"));
    }

    @Test
    public void aServiceStartedWithoutALoginLeavesTheTimeReportToTheNextLogin() throws Exception {
        Activity game = TestHost.game("101", "1001");
        TestHost.login(game, "sven", "pw123456");
        // The service intent that login started, kept for the second service below.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // started by U2SDKService.startService (no command), then stopped
        Robolectric.buildService(U2SDKService.class, new Intent(game, U2SDKService.class)).create().startCommand(0, 1).destroy();
        U2SDKService.timeStart = 0;
        // The second service, started from login's intent, must still set timeStart even though
        // the first one was started and destroyed.
        ServiceController<U2SDKService> service = Robolectric.buildService(U2SDKService.class, login).create().startCommand(0, 1);
        TestHost.waitFor(() -> U2SDKService.timeStart != 0);
        service.destroy();
    }
}
