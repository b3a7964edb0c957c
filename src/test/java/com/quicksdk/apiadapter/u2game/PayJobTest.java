/*
 * Robolectric tests of the native checkout ChargeActivity. Before each test USER logs in. A test
 * then makes a pay call through PayAdapter, builds the started ChargeActivity and drives its
 * pay-way list, coupon dialog and pay button. It checks the strings in TestHost.results and the
 * orders the test server records through PayApi. Several tests swap one server endpoint with
 * route, which returns the previous handler, and put it back in finally so later tests get the
 * normal server. Results come from other threads, so each check waits with TestHost.waitFor first.
 */
package com.quicksdk.apiadapter.u2game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.u2.sdk.R;
import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.ui.ChargeActivity;
import com.u2.sdk.ui.DeductionFragment;
import com.u2.sdk.ui.U2PayActivity;
import com.u2.sdk.util.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import server.PayApi;
import server.U2Server;

/** Pay: PayAdapter.pay → U2SDKDelegate → U2SDKCore.showPay → ChargeActivity → the server stand-in → the pay notifier. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    /**
     * Every test logs in as this account; PayApi keeps coupons, star-coin balances and orders per
     * user.
     */
    private static final String USER = "payer01";
    /** A coupon list reply: no unusable coupon (the group given) and one usable coupon. */
    private static String couponList(String unusable) {
        // The reply has code "1" and data holding two groups: the given unusable group first, then
        // the usable coupon c9. Passing "null" or "[]" tests an absent or an empty first group.
        return "{\"code\":\"1\",\"data\":[" + unusable + ",[{\"cid\":\"c9\",\"coupon_name\":\"新人券\","
                + "\"coupon_money\":1,\"pay_money\":\"6.00\",\"av_time\":\"长期有效\",\"gid\":0}]]}";
    }
    private Activity game;
    private PayApi pay;

    @Before
    public void loggedIn() throws Exception {
        game = TestHost.game("101", "1001");
        TestHost.login(game, USER, "pw123456");
        // Drains what the login started, so the queue holds only what the pay call starts next.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // what the login started
        }
        TestHost.results.clear();
        // PayApi reads and sets the server's pay state: coupons, star coins, orders and paid
        // flags.
        pay = PayApi.of(TestHost.server());
    }

    private void payInGame(double amount, String goods) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-" + goods);
        order.setAmount(amount);
        order.setGoodsName(goods);
        order.setGoodsDesc(goods + " x1");
        order.setCount(1);
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("r1");
        role.setGameRoleName("hero");
        role.setServerID("s1");
        role.setServerName("S1");
        PayAdapter.getInstance().pay(game, "57001", order.getCpOrderID(), order, role);
    }

    /** The checkout the pay call opens. */
    private ChargeActivity open(double amount, String goods) throws Exception {
        payInGame(amount, goods);
        // The pay call only starts the checkout's intent; Robolectric builds and resumes the
        // activity from that intent.
        return Robolectric.buildActivity(ChargeActivity.class, TestHost.started(ChargeActivity.class)).setup().get();
    }

    /** The checkout, once its pay ways are shown. */
    private ChargeActivity checkout(double amount, String goods) throws Exception {
        ChargeActivity charge = open(amount, goods);
        ListView ways = charge.findViewById(R.id.lv_pay);
        // The pay ways come from a server request, so the adapter is set only once the reply has
        // arrived.
        TestHost.waitFor(() -> ways.getAdapter() != null);
        return charge;
    }

    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    private void tapWay(ChargeActivity charge, int position) {
        ListView ways = charge.findViewById(R.id.lv_pay);
        // performItemClick needs a row view, so one is built from the adapter. These tests use
        // position 0 for Alipay, 1 for WeChat and 2 for star coins.
        ways.performItemClick(ways.getAdapter().getView(position, null, ways), position, position);
    }

    /** The coupon list the checkout's coupon row opens. */
    private static DialogFragment coupons(ChargeActivity charge) throws Exception {
        text(charge, R.id.tv_deduction).performClick();
        // The coupon dialog is a DeductionFragment added with its class name as tag. It appears
        // after the click, not at once.
        TestHost.waitFor(() -> charge.getSupportFragmentManager().findFragmentByTag(DeductionFragment.class.getName()) != null);
        return (DialogFragment) charge.getSupportFragmentManager().findFragmentByTag(DeductionFragment.class.getName());
    }

    private static void pickFirst(ListView list) {
        // Picks the first row, which is the only row in the lists these tests pick from.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void alipayWithACouponLeftUnpaidFails() throws Exception {
        // Of these two coupons only the first fits a 6.00 pay, so the dialog lists one usable
        // coupon and one unusable coupon.
        pay.giveCoupon(USER, "c1", "新人券", 1, 6);
        pay.giveCoupon(USER, "c2", "大额券", 10, 50);
        pay.setStarcoin(USER, 8);
        ChargeActivity charge = checkout(6, "60钻石");
        // The pay ways with their names, icons (bundled, or the server's) and the star-coin balance.
        ListView ways = charge.findViewById(R.id.lv_pay);
        // There are three ways: Alipay, WeChat and star coins.
        TestHost.waitFor(() -> ways.getChildCount() == 3);
        assertEquals("支付宝", ((TextView) ways.getChildAt(0).findViewById(R.id.tv_paymethod)).getText().toString());
        ImageView zfbIcon = ways.getChildAt(0).findViewById(R.id.iv_payicon);
        // Alipay's icon is a bundled drawable, identified by the resource it was created from.
        assertEquals(R.drawable.u2_pay_alipaynormal_btn, shadowOf(zfbIcon.getDrawable()).getCreatedFromResId());
        View star = ways.getChildAt(2);
        assertEquals("星币", ((TextView) star.findViewById(R.id.tv_paymethod)).getText().toString());
        // The balance of 8 set above is shown with two decimals.
        assertEquals("余额:8.00", ((TextView) star.findViewById(R.id.tv_balance)).getText().toString());
        // The pay ways request is sealed; the log does not show what it carried (not debug mode).
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(Logger.TAG)) {
            // No log line may contain the username parameter in plain text.
            assertFalse(log.msg, log.msg.contains("username=" + USER));
        }
        // Its icon is fetched from the server (Util.loadImage).
        List<String> calls = TestHost.server().calls;
        // The icon loads asynchronously, so the test waits until the server records the request.
        TestHost.waitFor(() -> calls.contains("/page/icon"));
        assertEquals("60钻石", text(charge, R.id.PropName).getText().toString());
        assertEquals("6.00元", text(charge, R.id.values).getText().toString());

        // The coupon list: the usable one is picked and priced.
        DialogFragment coupons = coupons(charge);
        ListView usable = coupons.getDialog().findViewById(R.id.fragment_deduction_listview);
        ListView unusable = coupons.getDialog().findViewById(R.id.fragment_deduction_listview2);
        TestHost.waitFor(() -> usable.getAdapter().getCount() == 1);
        // The 10-off coupon needs a larger pay, so it is listed as unusable.
        assertEquals(1, unusable.getAdapter().getCount());
        pickFirst(usable);
        // Picking the 1-off coupon lowers the shown price from 6.00 to 5.00 once the check request
        // returns.
        TestHost.waitFor(() -> "5.00元".equals(text(charge, R.id.values).getText().toString()));
        // The coupon row now shows the coupon's threshold and discount.
        assertEquals("满6.00元减1.0抵扣券", text(charge, R.id.tv_deduction).getText().toString());

        // Pay with Alipay: the stand-in answers unpaid.
        charge.findViewById(R.id.btn_pay).performClick();
        TestHost.waitFor(() -> !TestHost.results.isEmpty());
        // The failure text still shows the pre-discount 6.0, while the order the server recorded
        // is for 5.00.
        assertEquals(List.of("pay failed: 充值失败：code:-3  ErrorMsg:支付失败  预充值的金额：6.0"), TestHost.results);
        assertEquals("5.00", pay.lastOrder(USER).amount);
        assertFalse(pay.lastOrder(USER).isPaid());
        // A failed Alipay pay closes the checkout.
        assertTrue(charge.isFinishing());
    }

    @Test
    public void aWechatOrderTheTestPaidSucceedsOnReturn() throws Exception {
        ChargeActivity charge = checkout(6, "月卡");
        // WeChat is paid through the H5 page, which is started for a result.
        tapWay(charge, 1);
        charge.findViewById(R.id.btn_pay).performClick();
        TestHost.waitFor(() -> shadowOf(charge).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(charge).getNextStartedActivityForResult();
        // The page is started with request code PAY_CODE.
        assertEquals(U2PayActivity.PAY_CODE, started.requestCode);
        PayApi.Order order = pay.lastOrder(USER);
        assertEquals("wx", order.paytype);

        // The H5 page loads with the referer; the page sends the player on to WeChat and closes.
        U2PayActivity page = Robolectric.buildActivity(U2PayActivity.class, started.intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.u2Webview));
        // The page loads the server's /page/pay with the order id in the query.
        assertEquals(TestHost.server().baseUrl() + "/page/pay?orderid=" + order.id, web.getLastLoadedUrl());
        assertEquals(TestHost.server().baseUrl(), web.getLastAdditionalHttpHeaders().get("Referer"));
        // The order is paid on the server before the page returns, so the later check finds it
        // paid.
        pay.markPaid(order.id);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(null, "weixin://wap/pay?prepayid=" + order.id));
        assertEquals("weixin://wap/pay?prepayid=" + order.id, shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(page.isFinishing());

        // Back in the checkout the order is checked.
        shadowOf(charge).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
        TestHost.waitFor(() -> !TestHost.results.isEmpty());
        assertEquals(List.of("pay success: cp-月卡"), TestHost.results);
        // Success is reported only after the checkout has asked the server's check_order.
        assertTrue(TestHost.server().calls.contains("/sdk/pay/check_order"));
    }

    @Test
    public void refusalsBeforeTheCheckout() throws Exception {
        // Bad params: the message goes to the pay callback.
        payInGame(6, "");
        // An empty goods name and a zero amount are each refused before any request, and their
        // messages arrive in call order.
        payInGame(0, "zero");
        TestHost.waitFor(() -> TestHost.results.size() == 2);
        assertEquals(List.of("pay failed: 支付参数 商品名称 不能为空", "pay failed: 支付参数 money 为正数"), TestHost.results);
        // Not logged in, no network: a toast only, as the code makes it.
        U2SDKService.isLogin = false;
        // With isLogin false, the refusal is only a toast and adds no pay result.
        payInGame(6, "gem");
        TestHost.waitFor(() -> "请先登录!".equals(ShadowToast.getTextOfLatestToast()));
        U2SDKService.isLogin = true;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the SDK sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        payInGame(6, "gem");
        TestHost.waitFor(() -> "网络连接错误，请检查查网络连接!".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused call started a checkout, and the result count stays at the two parameter
        // errors.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(2, TestHost.results.size());
    }

    @Test
    public void checkoutBranches() throws Exception {
        // Star coins take no coupon; without a balance the server refuses and the screen stays.
        pay.setStarcoin(USER, 0);
        ChargeActivity charge = checkout(6, "gem");
        tapWay(charge, 2);
        // Choosing star coins disables the coupon row: it reads "不可使用" and cannot be clicked.
        assertEquals("不可使用", text(charge, R.id.tv_deduction).getText().toString());
        assertFalse(text(charge, R.id.tv_deduction).isClickable());
        charge.findViewById(R.id.btn_pay).performClick();
        TestHost.waitFor(() -> !TestHost.results.isEmpty());
        // With a zero balance the server refuses with code -2.
        assertEquals("pay failed: 充值失败：code:-2  ErrorMsg:星币余额不足  预充值的金额：6.0", TestHost.results.get(0));
        // This refusal leaves the checkout open, unlike the Alipay and network failures.
        assertFalse(charge.isFinishing());
        // Closing it is a cancel.
        charge.findViewById(R.id.clear).performClick();
        TestHost.waitFor(() -> TestHost.results.size() == 2);
        // Closing the checkout reports code -10.
        assertEquals("pay failed: 充值失败：code:-10  ErrorMsg:取消支付  预充值的金额：6.0", TestHost.results.get(1));

        // With a balance the order ends paid at once (code 11).
        pay.setStarcoin(USER, 10);
        charge = checkout(6, "gem");
        tapWay(charge, 2);
        charge.findViewById(R.id.btn_pay).performClick();
        TestHost.waitFor(() -> TestHost.results.size() == 3);
        // With a balance of 10 the pay of 6 succeeds at once, and the order is marked paid without
        // any page.
        assertEquals("pay success: cp-gem", TestHost.results.get(2));
        assertTrue(pay.lastOrder(USER).isPaid());

        // An order left unpaid on return from the H5 page fails.
        charge = checkout(6, "gem");
        tapWay(charge, 1);
        charge.findViewById(R.id.btn_pay).performClick();
        // charge is reassigned, so the lambda needs this final copy.
        ChargeActivity c = charge;
        TestHost.waitFor(() -> shadowOf(c).peekNextStartedActivityForResult() != null);
        // Returns from the page with PAY_CODE and no data while the order is unpaid, so the check
        // reports code -3.
        shadowOf(charge).receiveResult(shadowOf(charge).getNextStartedActivityForResult().intent, U2PayActivity.PAY_CODE, null);
        TestHost.waitFor(() -> TestHost.results.size() == 4);
        assertEquals("pay failed: 充值失败：code:-3  ErrorMsg:支付失败  预充值的金额：6.0", TestHost.results.get(3));

        // A player the server does not know gets no pay ways.
        TestHost.server().users.remove(USER);
        // The pay-ways request for a removed user gets code 24, and the checkout closes.
        charge = open(6, "gem");
        TestHost.waitFor(() -> TestHost.results.size() == 5);
        assertEquals("pay failed: 充值失败：code:24  ErrorMsg:用户不存在  预充值的金额：6.0", TestHost.results.get(4));
        assertTrue(charge.isFinishing());
    }

    @Test
    public void aCouponListWithANullGroupShowsTheOther() throws Exception {
        U2Server server = TestHost.server();
        // route returns the previous endpoint, which finally puts back.
        U2Server.Endpoint list = server.route(U2Constants.URL_CHECKDEDUCTION, call -> couponList("null"));
        try {
            DialogFragment coupons = coupons(checkout(6, "gem"));
            ListView usable = coupons.getDialog().findViewById(R.id.fragment_deduction_listview);
            ListView unusable = coupons.getDialog().findViewById(R.id.fragment_deduction_listview2);
            TestHost.waitFor(() -> usable.getAdapter().getCount() == 1);
            // A null first group gives an empty unusable list instead of an error, and the usable
            // coupon still shows.
            assertEquals(0, unusable.getAdapter().getCount());
        } finally {
            server.route(U2Constants.URL_CHECKDEDUCTION, list);
        }
    }

    @Test
    public void theCouponListClosedBeforeItsReply() throws Exception {
        U2Server server = TestHost.server();
        // The coupon request waits on this latch, so the dialog can be closed while the request is
        // still pending.
        CountDownLatch closed = new CountDownLatch(1);
        U2Server.Endpoint list = server.route(U2Constants.URL_CHECKDEDUCTION, call -> {
            closed.await();
            return couponList("[]");
        });
        try {
            DialogFragment coupons = coupons(checkout(6, "gem"));
            ListView usable = coupons.getDialog().findViewById(R.id.fragment_deduction_listview);
            coupons.getDialog().findViewById(R.id.deduction_close).performClick();
            // Runs pending main-thread work so the dismissal completes.
            shadowOf(Looper.getMainLooper()).idle();
            // The fragment is detached before its reply arrives.
            assertNull(coupons.getActivity());
            closed.countDown();
            // The late reply still fills the closed dialog's list adapter.
            TestHost.waitFor(() -> usable.getAdapter().getCount() == 1);
        } finally {
            // The latch is opened again in finally, so a failed assertion cannot leave the server
            // thread waiting.
            closed.countDown();
            server.route(U2Constants.URL_CHECKDEDUCTION, list);
        }
    }

    @Test
    public void aCouponTheCheckRefusesOrMissesIsNotPaidWith() throws Exception {
        U2Server server = TestHost.server();
        U2Server.Endpoint list = server.route(U2Constants.URL_CHECKDEDUCTION, call -> couponList("[]"));
        // The coupon check answers code 0 with a refusal message.
        U2Server.Endpoint check = server.route(U2Constants.URL_GET_PAYDATA, call -> "{\"code\":0,\"msg\":\"抵扣券不可用\"}");
        // server.calls holds paths, so the path of the URL constant is counted.
        String checks = URI.create(U2Constants.URL_GET_PAYDATA).getPath();
        int before = Collections.frequency(server.calls, checks);
        try {
            ChargeActivity charge = checkout(6, "gem");
            for (int i = 1; i <= 2; i++) {
                DialogFragment coupons = coupons(charge);
                ListView usable = coupons.getDialog().findViewById(R.id.fragment_deduction_listview);
                TestHost.waitFor(() -> usable.getAdapter().getCount() == 1);
                pickFirst(usable);
                // Each pick sends one more check: before + 1 in the first round, before + 2 in the
                // second.
                int sent = before + i;
                TestHost.waitFor(() -> Collections.frequency(server.calls, checks) == sent);
                // then the check fails on the network
                server.route(U2Constants.URL_GET_PAYDATA, call -> {
                    throw new IOException("down");
                });
            }
            // The order goes out without the coupon: the stand-in takes it and Alipay leaves it unpaid.
            assertEquals("6.00元", text(charge, R.id.values).getText().toString());
            charge.findViewById(R.id.btn_pay).performClick();
            TestHost.waitFor(() -> !TestHost.results.isEmpty());
            assertEquals(List.of("pay failed: 充值失败：code:-3  ErrorMsg:支付失败  预充值的金额：6.0"), TestHost.results);
            assertEquals("6.00", pay.lastOrder(USER).amount);
        } finally {
            server.route(U2Constants.URL_CHECKDEDUCTION, list);
            server.route(U2Constants.URL_GET_PAYDATA, check);
        }
    }

    @Test
    public void failedPayRequestsAreReported() throws Exception {
        U2Server server = TestHost.server();
        // The pay ways fail on the network.
        U2Server.Endpoint ways = server.route(U2Constants.URL_GET_PAYWAY, call -> {
            throw new IOException("down");
        });
        ChargeActivity charge;
        try {
            charge = open(6, "gem");
            TestHost.waitFor(() -> TestHost.results.size() == 1);
        } finally {
            server.route(U2Constants.URL_GET_PAYWAY, ways);
        }
        // A network failure of the pay-ways request reports code -4 and closes the checkout.
        assertEquals("pay failed: 充值失败：code:-4  ErrorMsg:网络异常!  预充值的金额：6.0", TestHost.results.get(0));
        assertTrue(charge.isFinishing());

        // The order fails on the network, then its reply is no JSON.
        U2Server.Endpoint order = server.route(U2Constants.URL_PAY_SUM1, call -> {
            throw new IOException("down");
        });
        try {
            // Round 2 meets the IOException and round 3 the HTML reply set at the end of round 2;
            // both report the same network message and close the checkout.
            for (int i = 2; i <= 3; i++) {
                charge = checkout(6, "gem");
                charge.findViewById(R.id.btn_pay).performClick();
                // The loop variable changes, so the lambda needs this final copy.
                int reported = i;
                TestHost.waitFor(() -> TestHost.results.size() == reported);
                assertEquals("pay failed: 网络异常!", TestHost.results.get(i - 1));
                assertTrue(charge.isFinishing());
                server.route(U2Constants.URL_PAY_SUM1, call -> "<html>busy</html>");
            }
        } finally {
            server.route(U2Constants.URL_PAY_SUM1, order);
        }
    }

    @Test
    public void thePayResultPollSeesAPaidOrder() throws Exception {
        // The poll the old checkout (topUpView) starts after an order: U2SDKService "payResult".
        ChargeActivity charge = checkout(6, "gem");
        tapWay(charge, 1);
        charge.findViewById(R.id.btn_pay).performClick();
        TestHost.waitFor(() -> shadowOf(charge).peekNextStartedActivityForResult() != null);
        // The flag is reset so the wait below passes only once the poll sets it.
        U2SDKService.PayResult = 0;
        pay.markPaid(pay.lastOrder(USER).id);
        // The "payResult" extra starts the service's status poll; the service is created and given
        // the command directly.
        Intent poll = new Intent(game, U2SDKService.class).putExtra("login_success", "payResult");
        Robolectric.buildService(U2SDKService.class, poll).create().startCommand(0, 1);
        TestHost.waitFor(() -> U2SDKService.PayResult == 1);
        // The poll asks the server's /sdk/pay/status.
        assertTrue(TestHost.server().calls.contains("/sdk/pay/status"));
    }
}
