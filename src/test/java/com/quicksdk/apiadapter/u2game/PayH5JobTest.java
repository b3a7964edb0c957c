/*
 * Robolectric test of the H5 cashier. With the server's init data set to pay_page_type "h5", a pay
 * call opens U2PayActivity on the cashier URL. Its query carries the order and the pay ways as
 * URL-safe Base64 JSON. The test acts as the page by calling the U2JsBridge registered as
 * "sdkcall" directly, and reads the bridge's replies from the last JavaScript the ShadowWebView
 * evaluated. openCashier fills page, web, sdkcall and info for each pay call, so commonApi and
 * order work only after it has run.
 */
package com.quicksdk.apiadapter.u2game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.u2.sdk.R;
import com.u2.sdk.TestHost;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.net.U2JsBridge;
import com.u2.sdk.ui.U2PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import server.PayApi;
import server.U2Server;

/** H5 pay (API_INIT turns it on): PayAdapter.pay → URL_GET_PAYWAY → U2PayActivity; the page talks through U2JsBridge. */
@RunWith(RobolectricTestRunner.class)
public class PayH5JobTest {
    private Activity game;
    private U2PayActivity page;
    private ShadowWebView web;
    private U2JsBridge sdkcall;
    private JSONObject info;

    private void payInGame(String goods) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-" + goods);
        order.setAmount(6);
        order.setGoodsName(goods);
        order.setGoodsDesc(goods + " x1");
        order.setCount(1);
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("r1");
        role.setServerID("s1");
        PayAdapter.getInstance().pay(game, "57002", order.getCpOrderID(), order, role);
    }

    /** The cashier page the pay call opens, with what it was handed. */
    private void openCashier() throws Exception {
        Intent started = TestHost.started(U2PayActivity.class);
        Uri url = Uri.parse(started.getStringExtra("url"));
        // The query is removed so only the base address is compared; the data it carries is
        // decoded next.
        assertEquals(TestHost.server().baseUrl() + "/page/cashier", url.buildUpon().clearQuery().build().toString());
        // infoData holds the order fields (userName, orderId, money) that later bridge calls send
        // back to the server.
        info = new JSONObject(decode(url.getQueryParameter("infoData")));
        JSONObject ways = new JSONObject(decode(url.getQueryParameter("payDic")));
        // Alipay ("zfb") must be the first way offered.
        assertEquals("zfb", ways.getJSONArray("data").getJSONObject(0).getString("paytype"));
        page = Robolectric.buildActivity(U2PayActivity.class, started).setup().get();
        web = shadowOf((WebView) page.findViewById(R.id.u2Webview));
        assertEquals(started.getStringExtra("url"), web.getLastLoadedUrl());
        // This is the object the page's scripts reach under the name "sdkcall".
        sdkcall = (U2JsBridge) web.getJavascriptInterface("sdkcall");
    }

    private static String decode(String base64Url) {
        return new String(Base64.getUrlDecoder().decode(base64Url), StandardCharsets.UTF_8);
    }

    /** The page's call through the SDK (u2gameCommonApi) and the reply handed back to it. */
    private JSONObject commonApi(JSONObject call) throws Exception {
        // The earlier script is kept so the wait below can tell the new reply from it.
        String before = web.getLastEvaluatedJavascript();
        sdkcall.u2gameCommonApi(call.toString());
        TestHost.waitFor(() -> web.getLastEvaluatedJavascript() != null && !web.getLastEvaluatedJavascript().equals(before));
        String js = web.getLastEvaluatedJavascript();
        String prefix = "javascript:u2gameCommonApiCallback(";
        assertTrue(js.startsWith(prefix));
        // The reply is a call u2gameCommonApiCallback(x, y). Wrapping the text between its
        // parentheses in brackets parses both arguments as a JSON array, and the second is the
        // reply body as a JSON string: for u2gameCommonApiCallback(x,"{\"z\":1}") the result is
        // {"z":1}.
        JSONArray args = new JSONArray("[" + js.substring(prefix.length(), js.length() - 1) + "]");
        return new JSONObject(args.getString(1));
    }

    private JSONObject order(String paytype) throws Exception {
        // Places an order of the given pay type through the bridge, using the infoData fields and
        // cid "0", and returns the reply's data object.
        return commonApi(new JSONObject().put("url", U2Constants.URL_PAY_SUM1).put("z", paytype)
                .put("c", info.getString("userName")).put("x", info.getString("orderId"))
                .put("p", info.getString("money")).put("cid", "0")).getJSONObject("data");
    }

    @Test
    public void theCashierPaysThroughTheBridge() throws Exception {
        U2Server server = TestHost.server();
        // These are set before TestHost.game so the init reply already turns on the H5 cashier.
        server.initData.put("pay_page_type", "h5");
        server.initData.put("pay_page_url", server.baseUrl() + "/page/cashier");
        game = TestHost.game("101", "1001");
        TestHost.login(game, "payer02", "pw123456");
        // Removes the init and login results so the indexes below count pay results only.
        TestHost.results.clear();

        // Alipay from the page: the stand-in answers unpaid.
        payInGame("60钻石");
        openCashier();
        assertEquals("payer02", info.getString("userName"));
        sdkcall.alipay(order("zfb").toString());
        // the bridge reports, then finishes the page from its own thread
        TestHost.waitFor(() -> !TestHost.results.isEmpty() && page.isFinishing());
        assertEquals(List.of("pay failed: 充值失败"), TestHost.results);

        // An H5 pay link: the page loads it, the test pays the order, the page sees it and reports.
        payInGame("月卡");
        openCashier();
        // A "wx" order reply carries the pay link in its h5 field.
        JSONObject link = order("wx");
        String h5 = link.getString("h5");
        sdkcall.payH5(link.toString());
        TestHost.waitFor(() -> h5.equals(web.getLastLoadedUrl()));
        // The link is loaded with the server's base URL as its Referer header.
        assertEquals(server.baseUrl(), web.getLastAdditionalHttpHeaders().get("Referer"));
        // The order is marked paid on the server first, so the check_order reply says paid (z is
        // 1).
        PayApi.of(server).markPaid(info.getString("orderId"));
        JSONObject status = commonApi(new JSONObject().put("url", U2Constants.URL_CHECK_ORDER).put("orderid", info.getString("orderId")));
        assertEquals(1, status.getInt("z"));
        // After the page's payCallBack the SDK reports success for cp-月卡 and the page finishes.
        sdkcall.payCallBack("ok");
        TestHost.waitFor(() -> TestHost.results.size() == 2 && page.isFinishing());
        assertEquals("pay success: cp-月卡", TestHost.results.get(1));

        // No pay ways from the server: the pay callback says so.
        server.silent = true;
        try {
            payInGame("gem");
            // With the server silent, the pay-ways request fails and the pay callback receives the
            // failure.
            TestHost.waitFor(() -> TestHost.results.size() == 3);
        } finally {
            server.silent = false;
        }
        // Only the prefix is fixed, because the text after " - " comes from the failed request;
        // the message argument shows the full text if the assertion fails.
        assertTrue(TestHost.results.get(2), TestHost.results.get(2).startsWith("pay failed: 网络异常,获取支付方式失败 - "));
    }
}
