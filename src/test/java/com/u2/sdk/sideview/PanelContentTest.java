/*
 * Opens each content window from the floating panel's home window for one logged-in account, with
 * gifts, coupons, charges and panel data seeded on the test server before login. Tapping a home
 * entry adds its window at once, but lists fill asynchronously, so steps wait on adapter counts or
 * on notification counters from TestHost.changes. The steps run in a fixed order from one home
 * window and each ends with back, so home is on top for the next. Together they cover claims and
 * their toasts, paging where one page request fails and is retried, tab switches that race with
 * server answers, message bodies, web pages, the clipboard, and the ACTION_VIEW intents that the
 * link entries start.
 */
package com.u2.sdk.sideview;

import static com.u2.sdk.TestHost.askNextPage;
import static com.u2.sdk.TestHost.changes;
import static com.u2.sdk.TestHost.failThenRetryNextPage;
import static com.u2.sdk.TestHost.queued;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.util.MResource;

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
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import server.ContentApi;
import server.PanelApi;
import server.U2Server;

/**
 * The panel's content windows (gifts, coupons, messages, activities, rebates) and its link entries against the
 * server stand-in. One test walks them from one home panel: FloatViewImpl keeps its window manager from the first
 * test, and Robolectric resets windows between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelContentTest {
    private Activity game;
    private U2Server server;
    /**
     * Set once after the floating button is tapped. open() and links() both click entries on it.
     */
    private View home;

    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class))).getViews();
    }

    private static View top() {
        return windows().get(windows().size() - 1);
    }

    /** Clicks a home entry; the window it adds is on top at once (its lists load later). */
    private View open(String entry) {
        // Returns the new top window without waiting, so callers wait on the window's list
        // contents instead.
        find(home, entry).performClick();
        return top();
    }

    private View find(View root, String id) {
        return root.findViewById(MResource.getIdByName(game, "id", id));
    }

    private String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    private static View row(ListView list, int i) {
        // With a null convertView, each call builds a new row view from the adapter's current
        // data.
        return list.getAdapter().getView(i, null, list);
    }

    private static void toast(String text) throws Exception {
        TestHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }


    /** The Activity the action starts, earlier ones dropped. */
    private static Intent started(Runnable action) {
        // Drains activities started earlier so the one returned belongs to this action. The result
        // is null if the action starts none.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        action.run();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String clipboard() {
        return ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    private String dialogText() {
        // Reads the "text" view of the most recently created dialog.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "text");
    }

    @Test
    public void contentWindows() throws Exception {
        game = TestHost.game("101", "1001");
        server = TestHost.server();
        String icon = server.baseUrl() + "/page/icon";
        ContentApi.games.put("101", Map.of("gamename", "星辰", "image", icon));
        ContentApi.addGift("101", 1, "新手礼包", "钻石x100", "XS-0001");
        // This gift has no code, so claiming it later gives the all-claimed toast.
        ContentApi.addGift("101", 1, "限量礼包", "坐骑");
        // Type 1 ends up with eleven gifts and type 2 with one, so the first tab pages as ten plus
        // one.
        for (int i = 3; i <= 11; i++) {
            ContentApi.addGift("101", 1, "礼包" + i, "金币", "LB-" + i);
        }
        ContentApi.addGift("101", 2, "充值礼包", "累充礼", "CZ-0001");
        ContentApi.addCoupon("101", "c1", "5", "50", "2030-12-31前有效", 10);
        // Coupon c2 is given 0 as its last value, and claiming it gives the coupons-gone toast.
        // The loop below brings the total to eleven coupons.
        ContentApi.addCoupon("101", "c2", "10", "100", "2030-12-31前有效", 0);
        for (int i = 3; i <= 11; i++) {
            ContentApi.addCoupon("101", "c" + i, "20", "200", "2030-12-31前有效", 5);
        }
        // The single charge record that the rebates step lists and applies for.
        ContentApi.addCharge("content1", "101", "2024-02-01", "30.00");
        PanelApi.home.put("news", List.of(Map.of("post_title", "新版本", "post_date", "2024-02-01",
                "openurl", server.baseUrl() + "/news/1")));
        // The second activity tab's entry. Its post_source becomes the base of the URL that opens
        // in a browser.
        PanelApi.home.put("platform_news", List.of(Map.of("post_source", "http://box.example/act?id=7",
                "smeta", Map.of("thumb", icon))));
        PanelApi.home.put("url_save_card", "http://box.example/card");
        TestHost.login(game, "content1", "pw1");
        // Lets delayed tasks posted after login run so the floating button is in place before it
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<View> before = windows();
        find(top(), "iv_float").performClick();
        // Waits for the home window, since tapping the button adds it as a new window.
        TestHost.waitFor(() -> !before.contains(top()));
        home = top();

        gifts();
        coupons();
        messages();
        activities();
        rebates();
        links();
    }

    private void gifts() throws Exception {
        View window = open("gift_text");
        ListView list = (ListView) find(window, "gift_list");
        AtomicInteger changes = changes(list);
        // page 1 is asked for three times (RadioGroup.check tells its listener twice, then init asks);
        // the last reply alone clears the list and fills it
        TestHost.waitFor(() -> changes.get() == 2);
        // Ten of the eleven type-1 gifts are on the first page.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("领取", text(row(list, 0), "item_gift_fuzhi"));
        // Before a claim the code is hidden and the button offers to claim.
        assertEquals(View.GONE, find(row(list, 0), "code").getVisibility());

        find(row(list, 0), "item_gift_fuzhi").performClick();
        // A successful claim shows the code and turns the button into a copy button.
        TestHost.waitFor(() -> "复制".equals(text(row(list, 0), "item_gift_fuzhi")));
        assertEquals("XS-0001", text(row(list, 0), "code"));
        // A second tap copies the code to the clipboard instead of claiming again.
        find(row(list, 0), "item_gift_fuzhi").performClick();
        toast("复制成功，请尽快使用");
        assertEquals("XS-0001", clipboard());
        find(row(list, 1), "item_gift_fuzhi").performClick();
        // The gift without a code is refused, and its button stays a claim button.
        toast("礼包已领完");
        assertEquals("领取", text(row(list, 1), "item_gift_fuzhi"));

        // Counts changes from here across the held claim and the tab switch. The third change is
        // the held claim's answer arriving after the lock is released.
        AtomicInteger switched = changes(list);
        synchronized (ContentApi.class) { // holds the claim's answer until the other tab shows
            find(row(list, 2), "item_gift_fuzhi").performClick();
            find(window, "rad2").performClick();
            TestHost.waitFor(() -> list.getAdapter().getCount() == 1);
        }
        TestHost.waitFor(() -> switched.get() == 3);
        assertEquals("充值礼包", text(row(list, 0), "item_gift_name"));
        assertEquals("领取", text(row(list, 0), "item_gift_fuzhi")); // the code is the claimed gift's
        find(window, "rad1").performClick(); // the server keeps the codes received
        // Row 2 is 礼包3, claimed while the lock was held. Its code LB-3 appears after reloading the
        // first tab.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 10 && "LB-3".equals(text(row(list, 2), "code")));
        assertEquals("XS-0001", text(row(list, 0), "code"));

        askNextPage(list, U2Constants.GET_GIFT_DATA); // then the tab changes before its answer is shown
        find(window, "rad2").performClick();
        // The second tab still shows its single gift, so the pending page answer for the first tab
        // was not appended to it.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 1 && switched.get() == 7);
        assertEquals("充值礼包", text(row(list, 0), "item_gift_name"));
        find(window, "rad1").performClick();
        // Back on the first tab, only the first page of ten is loaded again.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 10);
        failThenRetryNextPage(list, U2Constants.GET_GIFT_DATA, 11); // the next page fails, then comes when asked again
        find(window, "back").performClick();
        assertSame(home, top());
    }

    private void coupons() throws Exception {
        View window = open("coupon_text");
        ListView list = (ListView) find(window, "coupon_list");
        TestHost.waitFor(() -> list.getAdapter().getCount() == 10);
        // The amount and the minimum charge are shown from the coupon's 5 and 50.
        assertEquals("5", text(row(list, 0), "coupon_number"));
        assertEquals("充值满50元可用", text(row(list, 0), "coupon_need"));
        // While silent is set the server sends no answer, and the claim reports failure.
        server.silent = true; // no answer
        find(row(list, 0), "sumbit").performClick();
        toast("领取失败,稍后再试");
        server.silent = false;
        // The tapped row view is kept so its button text can be checked after the claim succeeds.
        View first = row(list, 0);
        find(first, "sumbit").performClick();
        toast("领取成功");
        assertEquals("已领取", text(first, "sumbit"));
        find(row(list, 1), "sumbit").performClick();
        // c2's stock of 0 gives the coupons-gone toast, and its button stays unchanged.
        toast("代金券已领完");
        assertEquals("领取", text(row(list, 1), "sumbit"));
        failThenRetryNextPage(list, U2Constants.GET_DJQ_DATA, 11); // the next page fails, then comes when asked again
        find(window, "back").performClick();

        ListView again = (ListView) find(open("coupon_text"), "coupon_list"); // the claimed coupon is the user's
        TestHost.waitFor(() -> again.getAdapter().getCount() == 10);
        assertEquals("已领取", text(row(again, 0), "sumbit"));
        find(top(), "back").performClick();
    }

    private void messages() throws Exception {
        ListView empty = (ListView) find(open("message_text"), "message_list");
        AtomicInteger changes = changes(empty);
        // With no messages, the list is notified once and stays empty.
        TestHost.waitFor(() -> changes.get() == 1);
        assertEquals(0, empty.getAdapter().getCount());
        find(top(), "back").performClick();

        // Dates cycle through i % 9 + 1: for example i = 9 gives 2024-02-01 and i = 11 gives
        // 2024-02-03.
        for (int i = 1; i <= 11; i++) {
            ContentApi.addMessage("消息" + i, "内容" + i, "2024-02-0" + (i % 9 + 1));
        }
        ListView list = (ListView) find(open("message_text"), "message_list");
        TestHost.waitFor(() -> list.getAdapter().getCount() == 10);
        // Row 0 is 消息11, dated 2024-02-03, ahead of 消息8, dated 2024-02-09, so the list is not
        // sorted by that date.
        assertEquals("消息11", text(row(list, 0), "title"));
        failThenRetryNextPage(list, U2Constants.MESSAGE_LIST, 11); // the next page fails, then comes when asked again
        // Row 10, on the retried second page, is the first message added. Tapping it shows its
        // body in a dialog.
        list.performItemClick(row(list, 10), 10, 10);
        assertEquals("内容1", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        find(top(), "back").performClick();

        String longText = "长消息" + "正文".repeat(3000); // its reply is read in several pieces
        ContentApi.addMessage("消息12", longText, "2024-02-10");
        ListView again = (ListView) find(open("message_text"), "message_list");
        TestHost.waitFor(() -> again.getAdapter().getCount() == 10);
        again.performItemClick(row(again, 0), 0, 0);
        // The long body must appear whole, not cut at any piece boundary.
        assertEquals(longText, dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        find(top(), "back").performClick();
    }

    private void activities() throws Exception {
        View window = open("activity_text");
        ListView list = (ListView) find(window, "activity_list");
        // Asserted without waiting, so the first tab's rows are present as soon as the window
        // opens.
        assertEquals("新版本", text(row(list, 0), "title"));
        list.performItemClick(row(list, 0), 0, 0);
        View web = top();
        assertEquals("新版本", text(web, "title"));
        // Tapping a news row opens a web window that loads that row's openurl.
        assertEquals(server.baseUrl() + "/news/1", shadowOf((WebView) find(web, "wv_content")).getLastLoadedUrl());
        find(web, "back").performClick();
        assertSame(window, top());

        find(window, "rad2").performClick();
        // On the second tab, tapping a row starts an external view of the post_source URL instead
        // of opening a window.
        Intent view = started(() -> list.performItemClick(row(list, 0), 0, 0));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getDataString(); // the player's name and sign-in token ride along
        // px carries the username, py must not be empty, and pz ends the URL with the agent id.
        assertTrue(url, url.startsWith("http://box.example/act?id=7&px=" + U2SDKService.userinfo.username + "&py="));
        assertTrue(url, url.endsWith("&pz=" + U2SDKService.agentId) && !url.contains("&py=&"));
        find(window, "back").performClick();
    }

    private void rebates() throws Exception {
        View window = open("fanli_text");
        ListView list = (ListView) find(window, "rabate_list");
        AtomicInteger changes = changes(list);
        queued(); // the first tab's answer, not shown yet
        find(window, "rad2").performClick(); // no application yet
        assertEquals(1, changes.get()); // emptied, and told so at once
        TestHost.waitFor(() -> changes.get() == 2);
        assertEquals(0, list.getAdapter().getCount()); // the first tab's answer is not shown here
        find(window, "rad1").performClick();
        // The first tab lists the one seeded charge record for this account.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("星辰", text(row(list, 0), "game_name"));
        assertEquals("2024-02-01", text(row(list, 0), "time"));

        list.performItemClick(row(list, 0), 0, 0);
        // Tapping a charge opens the application form on top, filled with the charge's amount.
        View form = top();
        assertEquals("30.00", text(form, "charge_money"));
        find(form, "sumbit").performClick();
        // Empty fields are checked in order: server name first, then role name.
        toast("请填写区服名");
        ((EditText) find(form, "server_name")).setText("一区");
        find(form, "sumbit").performClick();
        toast("请填写角色名");
        ((EditText) find(form, "role_name")).setText("张三");
        find(form, "sumbit").performClick();
        toast("提交成功,请等待审核");
        assertSame(window, top());
        TestHost.waitFor(() -> changes.get() == 6 && list.getAdapter().getCount() == 0); // applied: not offered again

        find(window, "rad2").performClick();
        TestHost.waitFor(() -> changes.get() == 8 && list.getAdapter().getCount() == 1);
        // The second tab lists the new application with its pending status.
        assertEquals("待处理", text(row(list, 0), "status"));
        list.performItemClick(row(list, 0), 0, 0);
        assertSame(window, top()); // only a rejected one is sent again

        // Marks the application rejected, giving 角色名有误 as the reason.
        ContentApi.review("content1", "101", "2024-02-01", -1, "角色名有误");
        find(window, "rad1").performClick();
        TestHost.waitFor(() -> changes.get() == 10); // a tab's reply lands before the next tab is asked for
        find(window, "rad2").performClick();
        TestHost.waitFor(() -> changes.get() == 12 && "驳回".equals(text(row(list, 0), "status")));
        // Tapping the reason both shows it in a dialog and copies it to the clipboard.
        find(row(list, 0), "tv").performClick();
        assertEquals("角色名有误", dialogText());
        assertEquals("角色名有误", clipboard());
        ShadowDialog.getLatestDialog().dismiss();
        // A rejected application opens the form again, filled with the charge's date.
        list.performItemClick(row(list, 0), 0, 0);
        View again = top();
        assertEquals("2024-02-01", text(again, "charge_time"));
        ((EditText) find(again, "server_name")).setText("一区");
        ((EditText) find(again, "role_name")).setText("张三丰");
        find(again, "sumbit").performClick();
        toast("提交成功,请等待审核");
        TestHost.waitFor(() -> list.getAdapter().getCount() == 1 && "待处理".equals(text(row(list, 0), "status")));
        // The resubmission is stored as the first application under content1/101, with the new
        // role name.
        assertEquals("张三丰", ContentApi.applications.get("content1/101").get(0).get("rolename"));
        find(window, "back").performClick();
    }

    private void links() throws Exception {
        Intent card = started(() -> find(home, "month_text").performClick());
        // The month-card entry opens the url_save_card value from the home data.
        assertEquals("http://box.example/card", card.getDataString());

        assertNull(started(() -> find(home, "charge_ptb").performClick())); // no top-up page: the tips first
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        // Cancelling the tips dialog starts nothing either.
        assertNull(started(() -> find(tips.getWindow().getDecorView(), "cancle").performClick()));

        find(home, "task_text").performClick();
        View sure = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "sure");
        // The task entry asks for confirmation first. Confirming opens URL_INVITE with the agent
        // id appended.
        Intent invite = started(sure::performClick);
        assertEquals(U2Constants.URL_INVITE + U2SDKService.agentId, invite.getDataString());
        // Starting an activity adds no window, so home is still on top.
        assertSame(home, top());
    }
}
