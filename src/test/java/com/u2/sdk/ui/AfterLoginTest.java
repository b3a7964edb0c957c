/*
 * Exercises what follows a successful login reply: the real-name dialog, the notice board
 * fragment, the sub-account screen and the final login callback to the game. Each test seeds a
 * server account with extra fields through submit, which also opens a new game and login screen.
 * Because the flow runs asynchronously, the tests wait on Robolectric shadows such as the latest
 * dialog, the latest toast and started services. Tests that reroute an endpoint or add a notice
 * restore the server in finally, so later tests see the default replies.
 */
package com.u2.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quicksdk.apiadapter.u2game.UserAdapter;
import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.util.MResource;
import com.u2.sdk.view.IdentifyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import server.SessionApi;
import server.U2Server;

/** After the login reply: real-name (IdentifyDialog), notice board, sub-accounts (TrumpetActivity) and the login callback. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

    /** Makes the account, opens the login screen on a new game and submits it. */
    static LoginActivity submit(String username, String... fields) throws Exception {
        // A new game per call, so one test can submit twice and get two separate login screens.
        Activity game = TestHost.game("101", "1001");
        // Every account gets the password that submit types below. The map is mutable so the
        // fields loop and the server can add keys, as the server does with realname in
        // realNameIsAskedAfterLogin.
        Map<String, String> user = new ConcurrentHashMap<>(Map.of("password", "pw123456"));
        // The fields come as key/value pairs in turn. For example, submit("jack", "rz", "1",
        // "frz", "1") puts rz=1 and frz=1. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < fields.length; i += 2) {
            user.put(fields[i], fields[i + 1]);
        }
        TestHost.server().users.put(username, user);
        LoginActivity login = TestHost.loginScreen(game);
        TestHost.submit(login, username, "pw123456");
        return login;
    }

    static TrumpetActivity trumpet() throws Exception {
        // Builds and sets up the sub-account screen from the intent TestHost.started returns for
        // it. Tests call it to move on past the notice board.
        return Robolectric.buildActivity(TrumpetActivity.class, TestHost.started(TrumpetActivity.class)).setup().get();
    }

    static View view(Dialog d, String id) {
        // Ids are looked up by name at run time through MResource, so these strings must match the
        // layout's id names.
        return d.findViewById(MResource.getIdByName(d.getContext(), "id", id));
    }

    static void click(Activity a, String id) {
        a.findViewById(MResource.getIdByName(a, "id", id)).performClick();
    }

    static void toast(String text) throws Exception {
        // Waits instead of asserting once because toasts follow asynchronous replies. Only the
        // latest toast is compared, so an earlier toast is missed if another follows it.
        TestHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void realNameIsAskedAfterLogin() throws Exception {
        U2Server server = TestHost.server();
        // With rz=1 on the account, the post-login flow shows IdentifyDialog.
        submit("ivy", "rz", "1");
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        Dialog identify = ShadowDialog.getLatestDialog();
        // Three refusals in order: an empty name, an empty id number, then the malformed number
        // 1234. The dialog stays open through all of them.
        view(identify, "btn_in").performClick();
        toast("请填写真实姓名");
        ((EditText) view(identify, "et_username")).setText("张三");
        view(identify, "btn_in").performClick();
        toast("请填写身份证号");
        ((EditText) view(identify, "et_identify")).setText("1234");
        view(identify, "btn_in").performClick();
        toast("姓名或身份证号有误");
        assertTrue(identify.isShowing());

        ((EditText) view(identify, "et_identify")).setText("11010119900307123X");
        // An 18-character id number is accepted. The server then stores the real name on the
        // account, and RealNameType becomes 1.
        view(identify, "btn_in").performClick();
        TestHost.waitFor(() -> !identify.isShowing());
        assertEquals("张三", server.users.get("ivy").get("realname"));
        assertEquals(1, U2SDKService.RealNameType);
        trumpet(); // on through the notice board
    }

    @Test
    public void realNameMayBePutOffOnlyWhenNotForced() throws Exception {
        // Adding frz=1 makes the check forced, and the dialog then hides its cancel button.
        submit("jack", "rz", "1", "frz", "1");
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, view(forced, "btn_cancel").getVisibility());

        submit("kate", "rz", "1");
        // The second dialog must differ from the first, or the wait would pass at once on the
        // forced dialog that is still the latest.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog && ShadowDialog.getLatestDialog() != forced);
        Dialog identify = ShadowDialog.getLatestDialog();
        view(identify, "btn_cancel").performClick();
        assertFalse(identify.isShowing());
        trumpet();
        // A put-off check leaves realname unset on kate's server record.
        assertNull(TestHost.server().users.get("kate").get("realname"));
    }

    @Test
    public void noticeShowsOnceAndClosingItGoesOn() throws Exception {
        U2Server server = TestHost.server();
        // The notice is stored under game id 101, which matches the game that submit opens.
        SessionApi.of(server).notice("101", "<p>今晚维护</p>");
        try {
            closeNoticeThenLoginAgain(server);
        } finally {
            // Cleared in finally so later tests in the run do not get the notice.
            SessionApi.of(server).notices.clear();
        }
    }

    private void closeNoticeThenLoginAgain(U2Server server) throws Exception {
        LoginActivity login = submit("lily");
        // The fragment is tagged with its class name. Waiting for it covers the asynchronous
        // notice request.
        TestHost.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(NoticeBoardFragment.class.getName()) != null);
        NoticeBoardFragment notice = (NoticeBoardFragment) login.getSupportFragmentManager()
                .findFragmentByTag(NoticeBoardFragment.class.getName());
        assertEquals("<p>今晚维护</p>", notice.getArguments().getString("content"));
        view(notice.getDialog(), "u2_dialog_close").performClick();
        // Closing the notice finishes the login screen and moves on to the sub-account screen, and
        // the close is reported once through /sdk/notice/read.
        TestHost.waitFor(login::isFinishing);
        trumpet();
        assertEquals(1, Collections.frequency(server.calls, "/sdk/notice/read"));

        // read: the next login goes straight on
        TestHost.login(TestHost.game("101", "1001"), "lily", "pw123456");
        // Still one read call: the notice was not shown again, so nothing new was reported.
        assertEquals(1, Collections.frequency(server.calls, "/sdk/notice/read"));
    }

    @Test
    public void aNoticeReplyWithNoJsonDataGoesOn() throws Exception {
        U2Server server = TestHost.server();
        // route returns the endpoint it replaces, and it is kept so finally can put it back. The
        // substitute reply has code 1 but an empty data string where the notice JSON would be.
        U2Server.Endpoint notice = server.route(U2Constants.URL_NOTICE_BOARD, call -> "{\"code\":1,\"data\":\"\"}");
        try {
            LoginActivity login = submit("olga");
            // The flow still reaches the sub-account screen and finishes the login screen, so an
            // unusable notice body does not stop the login.
            trumpet();
            assertTrue(login.isFinishing());
        } finally {
            server.route(U2Constants.URL_NOTICE_BOARD, notice);
        }
    }

    @Test
    public void choosingASubAccountLogsTheGameIn() throws Exception {
        Activity game = TestHost.game("101", "1001");
        // TestHost.login runs the whole flow and returns the game's uid. That uid is the username,
        // an underscore, then the id of the account's first sub-account on game 101.
        String uid = TestHost.login(game, "mike", "pw123456");
        assertEquals("mike_" + SessionApi.of(TestHost.server()).trumpets.get("mike/101").get(0).get("id"), uid);
        // The last callback message carries that uid, and UserAdapter reports it as the game's
        // user name.
        assertEquals("login success: " + uid, TestHost.results.get(TestHost.results.size() - 1));
        assertEquals(uid, UserAdapter.getInstance().getUserInfo(game).getUserName());
        // The SDK's service is started with a login_success extra whose value is that same word.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(U2SDKService.class.getName(), service.getComponent().getClassName());
        assertEquals("login_success", service.getStringExtra("login_success"));
    }

    @Test
    public void subAccountRefusalsAndSwitchingAccount() throws Exception {
        U2Server server = TestHost.server();
        submit("nina");
        TrumpetActivity trumpet = trumpet();
        // trumpet_finish leaves the sub-account screen. The login screen built next gets the name
        // filled in but does not log in by itself.
        click(trumpet, "trumpet_finish");
        assertTrue(trumpet.isFinishing());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, TestHost.started(LoginActivity.class)).setup().get();
        TestHost.waitFor(() -> !U2SDKService.isCloseQuick);
        EditText name = again.findViewById(MResource.getIdByName(again, "id", "et_username"));
        assertEquals("nina", name.getText().toString()); // filled in, not logged in by itself
        assertFalse(again.isFinishing());
        TestHost.submit(again, "nina", "pw123456");

        trumpet = trumpet();
        int sent = Collections.frequency(server.calls, "/sdk/trumpet/add");
        // Pairs of nickname and expected toast: empty, nine characters, a new name, then the same
        // name again. Only the last two tries reach the server, hence sent + 2 below.
        String[] tries = {"", "昵称不能为空", "123456789", "昵称长度不能超过8位", "甲", "添加成功", "甲", "小号昵称已存在"};
        for (int i = 0; i < tries.length; i += 2) {
            click(trumpet, "trumpet_add");
            AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(add).getView()).setText(tries[i]);
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            toast(tries[i + 1]);
        }
        ListView list = trumpet.findViewById(MResource.getIdByName(trumpet, "id", "trumpet_listview"));
        // Only the one nickname that was added appears in the list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(sent + 2, Collections.frequency(server.calls, "/sdk/trumpet/add"));

        SessionApi.of(server).trumpets.get("nina/101").clear(); // gone on the server
        // The server list is emptied after the row was built, so choosing it fails with a
        // not-found toast. That failure finishes the screen, empties trumpetusername and starts
        // the login screen again.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        toast("小号不存在");
        assertTrue(trumpet.isFinishing());
        assertEquals("", U2SDKService.userinfo.trumpetusername);
        TestHost.started(LoginActivity.class);
    }
}
