/*
 * Connects the game, when it runs in a cloud runtime, to the player's client over the VeGame
 * message channel. Once init succeeds inside a cloud runtime, isVeGameEngine is set and an auth
 * request is sent. Every send checks that flag, so messages sent before that point or outside a
 * cloud runtime are dropped. Incoming messages either carry encoded auth data, which fills the
 * static cloud fields and the agent id, or switch debug log forwarding on or off. The enum
 * constants name the client pages that jump can open.
 */
package com.u2.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.vemsgchannel.api.IMessageHandler;
import com.bytedance.vemsgchannel.api.VeMessage;
import com.bytedance.vemsgchannel.api.VeMessageChannelClient;
import com.u2.sdk.util.Md5Util;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import okio.ByteString;

/**
 * Runs on VeGame Runtime
 */
public enum U2CloudTool {
    KEFU,
    TASK,
    VIP,
    RECHARGE;

    public static String cloudCpsId = "";
    public static String cloudUsername = "";//用户名，方便跳转到云端WEB时无缝体验
    public static String cloudAuthToken = "";//令牌，方便跳转到云端WEB时无缝体验
    public static String username = "";//用户名
    public static String token = "";//令牌
    public static boolean isChina = false;
    public static boolean cloudDebug = false;

    public static void init(Context context) {
        veGameEngineInit(context);
    }

    /**
     * 初始化HuoshanEngine，其他操作依赖此操作初始化完毕后再进行
     */
    private static void veGameEngineInit(Context ctx) {
        // The first id is "u2" plus the current time in milliseconds, so each init uses a new one.
        VeMessageChannelClient.getInstance().init(ctx, "u2"+System.currentTimeMillis()/*client token*/, Md5Util.md5(ctx.getPackageName()), new IMessageHandler() {
            @Override
            public void onInitSuccess() {
                // Sending is enabled only inside a cloud runtime; elsewhere isVeGameEngine stays
                // false and every send method returns early.
                if (VeMessageChannelClient.getInstance().isCloudRuntime()) {
                    U2SDKService.isVeGameEngine = true;
                    VeMessageChannelClient.getInstance().sendMessageToClient("{\"type\":\"auth\"}", false);
                }
            }

            @Override
            public void onFailed(int error, String desc) {
            }

            @Override
            public void onSendResult(int code, String data) {
            }

            @Override
            public void onReceivedMessage(String userId, VeMessage message) {
                String returnMsg = message.text;
                // Logging happens before handling, so a u2log:true message is not echoed itself,
                // but every message after it is.
                U2CloudTool.log(returnMsg);
                U2CloudTool.onAuth(returnMsg);
            }

            @Override
            public void onConnectionStateChanged(int state) {
            }
        });
    }

    /**
     * 处理客户端发来的认证或日志开关消息
     *
     * @param rawText 消息体
     */
    private static void onAuth(String rawText) {
        if (rawText.startsWith("u2auth:")) {
            // After the prefix is removed, the rest is Base64-decoded through decode; invalid
            // Base64 yields an empty string and so an auth_err reply.
            String receivedCloudMsg = rawText.trim().replace("u2auth:", "");
            String authText = U2CloudTool.decode(receivedCloudMsg);
            if (authText.contains(",")) {
                String[] parts = authText.split(",");
                // Needs at least four non-empty comma-separated fields, in the order cps id,
                // username, auth token and region, and extra fields are ignored. split drops
                // trailing empty strings, so "a,b,c," gives three parts and an auth_err reply.
                if (4 <= parts.length
                        && !TextUtils.isEmpty(parts[0])
                        && !TextUtils.isEmpty(parts[1])
                        && !TextUtils.isEmpty(parts[2])
                        && !TextUtils.isEmpty(parts[3])) {
                    // Also sets U2SDKService.agentId, which U2ChannelTool.setChannel leaves alone
                    // unless it is empty or cps001.
                    U2SDKService.agentId = U2CloudTool.cloudCpsId = parts[0];
                    U2CloudTool.cloudUsername = parts[1];
                    U2CloudTool.cloudAuthToken = parts[2];
                    // Only the exact lowercase text china sets isChina.
                    U2CloudTool.isChina = "china".equals(parts[3]);
                    VeMessageChannelClient.getInstance().sendMessageToClient("{\"type\":\"auth_ok\"}", false);
                    return;
                }
            }
            // 非法消息格式
            VeMessageChannelClient.getInstance().sendMessageToClient("{\"type\":\"auth_err\"}", false);
        } else if (rawText.startsWith("u2log:")) {
            String receivedCloudMsg = rawText.replace("u2log:", "");
            // Only the exact text true turns log forwarding on; any other value turns it off.
            U2CloudTool.cloudDebug = "true".equals(receivedCloudMsg);
        }
    }

    /**
     * 云端支付
     *
     * @param url    支付地址
     * @param urlRef 支付来源地址
     */
    public static void pay(final String url, final String urlRef) {
        if (!U2SDKService.isVeGameEngine) {
            return;
        }
        huoShanPay(url, urlRef);
    }

    /**
     * 向客户端发送支付消息
     *
     * @param url    支付地址
     * @param urlRef 支付来源地址
     */
    private static void huoShanPay(final String url, final String urlRef) {
        if (!U2SDKService.isVeGameEngine) {
            return;
        }
        // JSONObject.quote escapes both URLs, so quotes or backslashes inside them still give
        // valid JSON.
        VeMessageChannelClient.getInstance().sendMessageToClient("{\"type\":\"pay\",\"payUrl\":" + JSONObject.quote(url) + ",\"payRefUrl\":" + JSONObject.quote(urlRef) + "}", false);
    }

    /**
     * 跳转到客户端页面
     *
     * @param type 页面
     */
    public static void jump(final U2CloudTool type) {
        String msg = "{}";
        // The username first uses the value kept from an earlier jump, then userinfo. The token
        // always starts empty, so it comes from userinfo.token, otherwise from userinfo.password,
        // otherwise it stays empty.
        String currentUsername = U2CloudTool.username;
        String currentToken = "";
        if (U2SDKService.userinfo != null) {
            if (TextUtils.isEmpty(currentUsername) && !TextUtils.isEmpty(U2SDKService.userinfo.username)) {
                currentUsername = U2SDKService.userinfo.username;
            }
            if (TextUtils.isEmpty(currentToken)
                    && !TextUtils.isEmpty(U2SDKService.userinfo.token)) {
                currentToken = U2SDKService.userinfo.token;
            } else if (TextUtils.isEmpty(currentToken)
                    && !TextUtils.isEmpty(U2SDKService.userinfo.password)) {
                currentToken = U2SDKService.userinfo.password;
            }
        }
        U2CloudTool.username = currentUsername;
        // Both values are stored, so a later jump reuses this username even if userinfo changes.
        U2CloudTool.token = currentToken;
        // The four types differ only in the page name, and the credentials go in the username and
        // password fields.
        if (KEFU == type) {
            msg = String.format("{\"type\":\"page\",\"page\":\"%s\",\"username\":%s,\"password\":%s}", "kefu", JSONObject.quote(currentUsername), JSONObject.quote(currentToken));
        } else if (TASK == type) {
            msg = String.format("{\"type\":\"page\",\"page\":\"%s\",\"username\":%s,\"password\":%s}", "task", JSONObject.quote(currentUsername), JSONObject.quote(currentToken));
        } else if (VIP == type) {
            msg = String.format("{\"type\":\"page\",\"page\":\"%s\",\"username\":%s,\"password\":%s}", "vip", JSONObject.quote(currentUsername), JSONObject.quote(currentToken));
        } else if (RECHARGE == type) {
            msg = String.format("{\"type\":\"page\",\"page\":\"%s\",\"username\":%s,\"password\":%s}", "recharge", JSONObject.quote(currentUsername), JSONObject.quote(currentToken));
        }
        U2CloudTool.sendCloudMessage(msg);
    }

    /**
     * 调试模式下向客户端发送日志
     *
     * @param text String
     */
    public static void log(final String text) {
        if (!U2CloudTool.cloudDebug) {
            return;
        }
        U2CloudTool.sendCloudMessage("{\"type\":\"log\",\"text\":" + JSONObject.quote(text) + "}");
    }

    /**
     * 向客户端发送消息
     *
     * @param msg 消息体
     */
    public static void sendCloudMessage(final String msg) {
        if (!U2SDKService.isVeGameEngine) {
            return;
        }
        VeMessageChannelClient.getInstance().sendMessageToClient(msg, false);
    }

    /**
     * Base64 解码后每个字节取 127 - b
     *
     * @param enc String
     * @return String
     */
    public static String decode(final String enc) {
        ByteString decoded = ByteString.decodeBase64(enc);
        byte[] bytes = null == decoded ? null : decoded.toByteArray();
        if (null == bytes) {
            return "";
        }
        // Each byte b becomes 127 - b, so 48 becomes 79. Doing it twice gives back the original
        // byte, so the same step also encodes.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (127 - bytes[i]);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

}
