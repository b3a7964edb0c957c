/*
 * Drives the floating panel's account-settings windows for one logged-in account and checks both
 * what the screens show and what the test server stored. The helpers read the application's window
 * list from Robolectric's shadow window manager and treat its last entry as the window on top.
 * open() snapshots that list, runs a click, and waits until the top window is not in the snapshot.
 * accountWindows seeds charge records, logs in, and opens the settings page once, then passes it
 * to each step in a fixed order. Later steps rely on earlier ones: the phone change needs the
 * number bound just before it, and the final login uses the new password.
 */
package com.u2.sdk.sideview;

import static com.u2.sdk.TestHost.changes;
import static com.u2.sdk.TestHost.failThenRetryNextPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.util.MResource;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import server.AccountApi;
import server.PanelApi;
import server.SessionApi;
import server.U2Server;

/**
 * The panel's account settings (WindowSetting and the windows it opens) against the server stand-in. One test walks
 * them all on one settings page: FloatViewImpl keeps its window manager from the first test, and Robolectric resets
 * windows between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private Activity game;
    private U2Server server;

    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class))).getViews();
    }

    /** The window added last through the window manager. */
    private static View top() {
        // With no window added, size() - 1 is -1 and get throws, so this is only called once the
        // floating button's window exists.
        return windows().get(windows().size() - 1);
    }

    /** Runs the action and waits for the window it adds. */
    private static View open(Runnable action) throws Exception {
        // The snapshot is taken before the action so that a window already on screen cannot
        // satisfy the wait below.
        List<View> before = windows();
        action.run();
        // Waits until the top window is one absent from the snapshot. An action that adds no
        // window never meets this condition.
        TestHost.waitFor(() -> !before.contains(top()));
        return top();
    }

    private View find(View root, String id) {
        // Ids are resolved by resource name against the game activity, so each string must match
        // an id name in the SDK's layouts.
        return root.findViewById(MResource.getIdByName(game, "id", id));
    }

    private String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    private void type(View root, String id, String text) {
        ((EditText) find(root, id)).setText(text);
    }

    private static void toast(String text) throws Exception {
        TestHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after a match keeps the next toast() call from passing on this same,
        // already-seen toast.
        ShadowToast.reset();
    }

    /** Taps the floating button: the home panel. */
    private View home() throws Exception {
        // Assumes the window holding the floating button is on top, so every earlier window must
        // be closed before this is called.
        return open(() -> find(top(), "iv_float").performClick());
    }

    /** Gets an SMS code through the window's button and types the one the server "sent". */
    private void code(View window, String phone) throws Exception {
        find(window, "btn_get_identifycode").performClick();
        // Waiting for the success toast ensures the server has issued a code before
        // AccountApi.codes is read for this phone.
        toast("获取验证码成功,请查看手机!");
        type(window, "yzm_et", AccountApi.codes.get(phone));
    }

    @Test
    public void accountWindows() throws Exception {
        game = TestHost.game("101", "1001");
        server = TestHost.server();
        // Eleven records in all: nine dated 2024-01-01 to 2024-01-09, plus two more below. The
        // charge list's first page therefore holds ten, and the eleventh arrives on the next page.
        for (int i = 1; i <= 9; i++) {
            PanelApi.addRecord("acct1", "2024-01-0" + i + " 12:00", "平台币", i + ".00");
        }
        PanelApi.addRecord("acct1", "2024-01-31 18:05", "平台币", "6.00");
        PanelApi.addRecord("acct1", "2024-02-01 09:00", "星币", "30.00");
        TestHost.login(game, "acct1", "pw1");
        // Advances the main looper two seconds so that tasks posted with a delay after login run
        // before the floating button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View first = home();
        View setting = open(() -> find(first, "page_setting").performClick());
        // Order matters: password() leaves the password as pw2, bindPhone() binds ...0001, and
        // changePhone() opens the flow for an already bound number.
        subAccounts(setting);
        password(setting);
        bindPhone(setting);
        changePhone(setting);
        realName(setting);
        chargeRecords(setting);

        find(setting, "close").performClick();
        View home = home();
        View again = open(() -> find(home, "page_setting").performClick()); // from the server's state
        assertEquals("139****0002", text(again, "bind_status"));
        assertEquals("已实名", text(again, "bind_real"));
        find(again, "back").performClick();
        // switch_text logs out. The result is cleared so that later checks do not match this
        // logout.
        find(home, "switch_text").performClick();
        TestHost.waitFor(() -> TestHost.results.contains("logout success"));
        TestHost.results.clear();
        TestHost.login(game, "acct1", "pw2"); // the new password
    }

    private void subAccounts(View setting) throws Exception {
        View window = open(() -> find(setting, "trumpet_re").performClick());
        ListView list = (ListView) find(window, "trumpet_list");
        // Sub-accounts load asynchronously, and the account starts with exactly one.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小号", text(row, "trumpet_name"));
        assertEquals(View.VISIBLE, find(row, "trumpet_now").getVisibility());

        find(window, "add_trumpet2").performClick(); // the portrait one
        View add = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With the nickname still empty, the confirm button only shows a toast and the list keeps
        // one row.
        find(add, "btn_in").performClick();
        toast("请输入昵称");
        type(add, "et_nick", "二号");
        find(add, "btn_in").performClick();
        TestHost.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("二号", text(list.getAdapter().getView(1, null, list), "trumpet_name"));

        find(list.getAdapter().getView(1, null, list), "change_nickname").performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        type(rename.getWindow().getDecorView(), "et_nick", "三号");
        // Counting starts after the new name is typed, so only the reload caused by confirming is
        // counted.
        AtomicInteger changes = changes(list);
        find(rename.getWindow().getDecorView(), "btn_in").performClick();
        TestHost.waitFor(() -> !rename.isShowing() && list.getAdapter().getCount() == 2);
        assertEquals(2, changes.get()); // told when emptied for the reload, then when filled
        assertEquals("三号", text(list.getAdapter().getView(1, null, list), "trumpet_name"));
        // Index 1 of the server's sub-account list for acct1 under game 101 must carry the new
        // nickname, not just the row on screen.
        assertEquals("三号", SessionApi.of(server).trumpets.get("acct1/101").get(1).get("nickname"));
        find(window, "back").performClick();
        // Back closes the sub-account window and leaves the settings page on top again.
        assertSame(setting, top());
    }

    private void password(View setting) throws Exception {
        View window = open(() -> find(setting, "password_re").performClick());
        type(window, "old_password", "pw1");
        type(window, "new_password", "pw2");
        type(window, "new_password2", "pw3");
        // Because the call count is unchanged after the mismatch toast, the mismatch is caught
        // before any request is sent.
        int calls = Collections.frequency(server.calls, "/sdk/user/change_password");
        find(window, "sumbit").performClick();
        toast("两次新密码输入不一致");
        assertEquals(calls, Collections.frequency(server.calls, "/sdk/user/change_password"));

        type(window, "old_password", "wrong");
        type(window, "new_password2", "pw2");
        find(window, "sumbit").performClick();
        // A wrong old password passes the client checks and is rejected by the server's reply.
        toast("原密码错误");
        type(window, "old_password", "pw1");
        find(window, "sumbit").performClick();
        toast("修改成功");
        assertSame(setting, top());
        assertEquals("pw2", server.users.get("acct1").get("password"));
    }

    private void bindPhone(View setting) throws Exception {
        View window = open(() -> find(setting, "phone_re").performClick());
        type(window, "phone_et", "13900000001");
        // The code is typed before any was requested, so the server refuses it.
        type(window, "yzm_et", "000000");
        find(window, "sumbit").performClick();
        toast("验证码错误");
        code(window, "13900000001");
        find(window, "sumbit").performClick();
        toast("绑定成功");
        assertSame(setting, top());
        // The shown number keeps the first three and last four digits: 13900000001 becomes
        // 139****0001.
        assertEquals("139****0001", text(setting, "bind_status"));
        assertEquals("修改手机", text(setting, "bind_text"));
        assertEquals("13900000001", server.users.get("acct1").get("phone"));
    }

    private void changePhone(View setting) throws Exception {
        // With a phone already bound, phone_re opens a window that shows the current number and
        // verifies it first.
        View first = open(() -> find(setting, "phone_re").performClick());
        assertEquals("您的手机号 : 13900000001", text(first, "phone"));
        code(first, "13900000001");
        // Submitting the verified code opens a second window for the new number, which open()
        // waits for.
        View second = open(() -> find(first, "sumbit").performClick());
        type(second, "phone_et", "13900000002");
        code(second, "13900000002");
        find(second, "sumbit").performClick();
        // No toast is asserted here, so the step waits for the settings page to be on top again.
        TestHost.waitFor(() -> top() == setting);
        assertEquals("139****0002", text(setting, "bind_status"));
        assertEquals("13900000002", server.users.get("acct1").get("phone"));
    }

    private void realName(View setting) throws Exception {
        View window = open(() -> find(setting, "real_re").performClick());
        type(window, "name_et", "张三");
        type(window, "number_et", "1234");
        find(window, "sumbit").performClick();
        // A four-digit ID number is rejected.
        toast("姓名或身份证号有误");
        // An 18-character ID number is accepted.
        type(window, "number_et", "11010519491231002X");
        find(window, "sumbit").performClick();
        toast("认证成功");
        assertSame(setting, top());
        // Success is also recorded in the static U2SDKService.RealNameType.
        assertEquals(1, U2SDKService.RealNameType);
    }

    private void chargeRecords(View setting) throws Exception {
        View window = open(() -> find(setting, "charge_re").performClick());
        ListView list = (ListView) find(window, "charge_list");
        // The first page holds ten of the eleven seeded records.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 10);
        View row = list.getAdapter().getView(0, null, list);
        // Rows run newest first. The type column shows a display label rather than the stored type
        // name: the stored 星币 record shows 福利币, and the row after it, stored as 平台币, shows 金币.
        assertEquals("2024-02-01 09:00", text(row, "time"));
        assertEquals("福利币", text(row, "type"));
        assertEquals("30.00", text(row, "money"));
        assertEquals("金币", text(list.getAdapter().getView(1, null, list), "type"));
        failThenRetryNextPage(list, U2Constants.CHARGE_RECORD, 11); // the next page fails, then comes when asked again
        // Row index 10 is the oldest record, 2024-01-01, which arrives with the second page.
        assertEquals("2024-01-01 12:00", text(list.getAdapter().getView(10, null, list), "time"));
        find(window, "back").performClick();
        assertSame(setting, top());
    }
}
