/*
 * Tests the cloud-game channel by running init with the cloud-runtime flag on or off, then
 * delivering messages through VeMessageChannelClient and checking the replies it recorded. In the
 * cloud, an auth message logs the user in, and customer-service jumps and H5 pay links go out as
 * channel messages instead of starting activities. Outside it, nothing is sent. Malformed auth
 * gets auth_err and leaves agentId unchanged, and u2log toggles echoing. Assertions index sent()
 * by position, so the order of deliveries matters.
 */
package com.u2.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.vemsgchannel.api.VeMessageChannelClient;
import com.quicksdk.apiadapter.u2game.SdkAdapter;
import com.quicksdk.apiadapter.u2game.UserAdapter;
import com.u2.sdk.R;
import com.u2.sdk.TestHost;
import com.u2.sdk.db.UserLoginInfoDao;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.ui.U2PayActivity;
import com.u2.sdk.util.KefuUrlHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Cloud-game channel: U2CloudTool on the message channel; the runtime's auth message, then login, pay and jumps. */
@RunWith(RobolectricTestRunner.class)
public class CloudChannelJobTest {

    /** The inverse of U2CloudTool.decode: 127 - b per byte, then Base64. */
    private static String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            // Example: 'c' (99) becomes 28, and applying 127 - b again gives back 99, so the same
            // step undoes itself before Base64 decoding.
            bytes[i] = (byte) (127 - bytes[i]);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static List<String> sent() {
        return VeMessageChannelClient.getSentMessages();
    }

    /**
     * Clearing sent messages and resetting isVeGameEngine first means each init starts from a
     * known state, and the flag afterwards reflects only this runtime setting.
     */
    private static Activity init(boolean inCloud) throws Exception {
        VeMessageChannelClient.setCloudRuntime(inCloud);
        VeMessageChannelClient.clearSentMessages();
        U2SDKService.isVeGameEngine = false;
        Activity game = TestHost.game("101", "1001");
        SdkAdapter.getInstance().init(game);
        TestHost.waitFor(() -> TestHost.results.contains("init success"));
        return game;
    }

    @Test
    public void inTheCloudTheAuthMessageLogsInAndPayAndJumpsGoThroughTheChannel() throws Exception {
        TestHost.server().users.put("cloud1", new ConcurrentHashMap<>(Map.of("password", "tok1")));
        Activity game = init(true);
        assertTrue(U2SDKService.isVeGameEngine);
        // Init in the cloud sends exactly one message, the auth request, so later replies start at
        // index 1.
        assertEquals(List.of("{\"type\":\"auth\"}"), sent());

        // Four comma-separated fields: agent, username, token and region. The token matches the
        // password stored on the server above, and the region "china" is what sets isChina.
        VeMessageChannelClient.deliverMessage("client", "u2auth:" + encode("cps9,cloud1,tok1,china"));
        assertEquals("{\"type\":\"auth_ok\"}", sent().get(1));
        assertEquals("cps9", U2SDKService.agentId);
        assertTrue(U2CloudTool.isChina);

        // the login screen logs the cloud user in by itself, and keeps no record of it
        UserAdapter.getInstance().login(game);
        shadowOf(Looper.getMainLooper()).idle();
        // The privacy dialog has to be agreed to before UserAdapter starts LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        TestHost.waitFor(() -> U2SDKService.userinfo != null && "cloud1".equals(U2SDKService.userinfo.username));
        // The cloud login leaves no saved-account record, so a later local login cannot reuse it.
        assertFalse(UserLoginInfoDao.getInstance(login).findUserLoginInfoByName("cloud1"));

        // Clearing the queue here lets the null check below show that the kefu jump started no
        // Activity and only sent a channel message.
        shadowOf(game).clearNextStartedActivities();
        KefuUrlHelper.getInstance().jumpWebKefu(game);
        assertEquals("{\"type\":\"page\",\"page\":\"kefu\",\"username\":\"cloud1\",\"password\":\"tok1\"}", sent().get(2));
        assertNull(shadowOf(game).getNextStartedActivity());

        // the H5 pay page hands its pay link to the client instead of opening it
        U2PayActivity.launch(game, TestHost.server().baseUrl() + "/page/pay", true);
        U2PayActivity page = Robolectric.buildActivity(U2PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.u2Webview);
        // Stands in for the pay page navigating to an app-scheme link, which is forwarded as a pay
        // message and closes the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?o=1");
        JSONObject pay = new JSONObject(sent().get(3));
        assertEquals("pay", pay.getString("type"));
        assertEquals("alipays://platformapi/startapp?o=1", pay.getString("payUrl"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void outsideTheCloudNothingGoesOutAndBadMessagesAreRefused() throws Exception {
        Activity game = init(false);
        assertFalse(U2SDKService.isVeGameEngine);
        KefuUrlHelper.getInstance().jumpWebKefu(game);
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
        U2CloudTool.pay("https://pay.example/h5", "https://api.sdk-vendor.example");
        assertTrue(sent().isEmpty());

        // A second init in the same test switches to the cloud; agentId is captured so the refused
        // messages can be shown to leave it alone.
        init(true);
        String agent = U2SDKService.agentId;
        // Only two fields in the first message and non-Base64 text in the second: each is answered
        // with its own auth_err.
        VeMessageChannelClient.deliverMessage("client", "u2auth:" + encode("cps7,cloud2"));
        VeMessageChannelClient.deliverMessage("client", "u2auth:not base64!");
        assertEquals(List.of("{\"type\":\"auth\"}", "{\"type\":\"auth_err\"}", "{\"type\":\"auth_err\"}"), sent());
        assertEquals(agent, U2SDKService.agentId);
        // u2log:true sends every later message back as a log line
        VeMessageChannelClient.deliverMessage("client", "u2log:true");
        VeMessageChannelClient.deliverMessage("client", "hello");
        assertEquals("{\"type\":\"log\",\"text\":\"hello\"}", sent().get(3));
        VeMessageChannelClient.deliverMessage("client", "u2log:false");
        assertFalse(U2CloudTool.cloudDebug);
        // The runtime flag is static, so it is reset to keep later tests outside the cloud.
        VeMessageChannelClient.setCloudRuntime(false);
    }
}
