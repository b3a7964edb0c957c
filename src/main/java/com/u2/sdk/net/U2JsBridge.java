/*
 * Exposes native operations to the page in the pay WebView: each @JavascriptInterface method can
 * be called from JavaScript, and many of them act through the held U2PayActivity by finishing it,
 * starting intents or loading a URL in it. Alipay app payment and payCallBack report their outcome
 * through U2BridgeDelegate.bridge.pay and then close the activity. When
 * U2SDKService.isVeGameEngine is set, payment and browser requests go to U2CloudTool instead of
 * being handled locally. The key-value calls share one FastKV store scoped by agent id. alipay and
 * u2gameCommonApi do their work in ThreadPoolManager tasks instead of on the calling bridge
 * thread.
 */
package com.u2.sdk.net;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.PayResult;
import com.u2.sdk.ui.U2LoadingDialog;
import com.u2.sdk.ui.U2PayActivity;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.QyDevice2;
import com.u2.sdk.util.ThreadPoolManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import third.fastkv.FastKV;
import third.toast.U2Toast;

/**
 * 集成SDK与js交互的api
 */
public class U2JsBridge {

    /**
     * Host activity, possibly null; the methods below check it before use, and payH5 reports a
     * failed payment when it is missing.
     */
    private final U2PayActivity mActivity;

    private U2LoadingDialog mLoading;

    /**
     * Backing store for putSomething, getSomething and removeSomething; it is only built when the
     * constructor gets a non-null activity.
     */
    private FastKV mKv;

    public U2JsBridge(U2PayActivity activity) {
        mActivity = activity;
        // A null activity leaves both mLoading and mKv unset.
        if (mActivity == null) {
            return;
        }

        if (mLoading == null) {
            mLoading = new U2LoadingDialog(activity);
        }

        // A missing agent id is defaulted and written back to U2SDKService so later readers see
        // the same value; the store name is the prefix plus that id, e.g. "cps001" gives
        // "u2_bridge_cps001", so each agent gets its own store.
        String agentId = U2SDKService.agentId;
        if (agentId == null) {
            U2SDKService.agentId = "cps001";
            agentId = "cps001";
        }
        mKv = new FastKV.Builder(activity.getApplicationContext(), "u2_bridge_" + agentId).build();
    }

    @JavascriptInterface
    public String getInterface() {
        return "sdkcall";
    }

    @JavascriptInterface
    public int isCloudGame() {
        return U2SDKService.isVeGameEngine ? 1 : 0;
    }

    /**
     * 云游平台支付
     */
    @JavascriptInterface
    public void onCloudGamePay(String url) {
        // Tells the user to pay in the client app, then passes the URL to U2CloudTool with the
        // same fixed second argument that U2WebviewClient uses, and closes the pay page.
        U2Toast u2Toast = new U2Toast();
        u2Toast.switchToastStyleToSuccess("请在App客户端支付.");

        Logger.msg("onCloudGamePay - url : " + url);
        U2CloudTool.pay(url, "https://api.sdk-vendor.example");
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    @JavascriptInterface
    public int isContainsWeiXinH5() {
        return 1;
    }

    @JavascriptInterface
    public int isContainsHuiFuAlipay() {
        return 1;
    }

    /**
     * SDK 版本
     */
    @JavascriptInterface
    public String sdkVersion() {
        return "1.0.1-241012";
    }

    /**
     * SDK 代数
     */
    @JavascriptInterface
    public String sdkGeneration() {
        return "1";
    }

    /**
     * 发送消息到云游平台
     */
    @JavascriptInterface
    public void sendCloudMessage(String json) {
        U2CloudTool.sendCloudMessage(json);
    }

    /**
     * 持久化 js 数据
     */
    @JavascriptInterface
    public void putSomething(String key, String value) {
        // Empty keys or values are ignored, so an empty string can't be stored; removeSomething is
        // the way to clear a key.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mKv.putString(key, value);
        }
    }

    /**
     * 根据 key 获取持久化的值
     */
    @JavascriptInterface
    public String getSomething(String key, String defaultVal) {
        // An empty defaultVal short-circuits to "-1" before the key is looked at, e.g.
        // getSomething("k", "") returns "-1" even when "k" is stored; an empty key with a real
        // default returns that default unchanged.
        if (!TextUtils.isEmpty(defaultVal)) {
            if (!TextUtils.isEmpty(key)) {
                return mKv.getString(key, defaultVal);
            } else {
                return defaultVal;
            }
        } else {
            return "-1";
        }
    }

    @JavascriptInterface
    public void removeSomething(String key) {
        if (!TextUtils.isEmpty(key)) {
            mKv.remove(key);
        }
    }

    /**
     * 退出 H5 页面的回调
     */
    @JavascriptInterface
    public void exitCallback(String params) {
        if (mActivity == null) return;
        Logger.msg("exitCallback - json : " + params);

        mActivity.finish();
    }

    @JavascriptInterface
    public void copyTxt(String str) {
        if (mActivity == null) return;
        Logger.msg("copyTxt :" + str);
        // Places str on the clipboard through setText, then shows a long confirmation toast.
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(str);
        U2Toast u2Toast = new U2Toast();
        u2Toast.showLong("复制成功");
    }

    /**
     * js调用系统其他应用
     */
    @JavascriptInterface
    public void jumpOtherApp(String packName, String className) {
        if (mActivity == null) return;
        // Refuses to start a component of the host app itself. The intent names an explicit
        // package and class and is started without a try, so a missing component raises an
        // exception here.
        if (mActivity.getPackageName().equals(packName)) return;

        Intent intent = new Intent();
        intent.setClassName(packName, className);
        mActivity.startActivity(intent);
    }

    /**
     * js关闭H5页面
     */
    @JavascriptInterface
    public void goBackGame() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * js打开QQ好友会话界面
     */
    @JavascriptInterface
    public void qqOnline(String qqNum) {
        if (mActivity == null) return;

        Logger.msg("qqOnline " + " qq:" + qqNum);
        // Installation is checked by package scan before the chat URI is built; session() still
        // catches a start failure from a QQ build that can't handle it.
        if (isQQAvilible(mActivity)) {
            session(qqNum);
        } else {
            U2Toast u2Toast = new U2Toast();
            u2Toast.showShort("请先安装QQ客户端");
        }
    }

    /**
     * js拉起QQ客户端并打开加群界面
     */
    @JavascriptInterface
    public void qqZone(String zone, String key) {
        if (mActivity == null) return;

        Logger.msg("qqZone " + " zone:" + zone + "----" + "key" + key);
        if (isQQAvilible(mActivity)) {
            // Only key goes into the join-group URI; zone is logged and otherwise ignored.
            joinQQGroup(key);
        } else {
            U2Toast u2Toast = new U2Toast();
            u2Toast.showShort("请先安装QQ客户端");
        }
    }

    /**
     * js打开拨号界面
     */
    @JavascriptInterface
    public void telCall(String phoneNum) {
        if (mActivity == null) return;

        Logger.msg("telCall " + " phone:" + phoneNum);
        dial(mActivity, phoneNum);
    }

    /**
     * js调用系统默认浏览器打开网页
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        // Under the cloud engine the raw URL is forwarded as a cloud message instead of being
        // opened; otherwise whichever app handles ACTION_VIEW for it opens it.
        if (U2SDKService.isVeGameEngine) {
            U2CloudTool.sendCloudMessage(url);
        } else {
            if (mActivity == null) return;

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            mActivity.startActivity(intent);
        }
    }

    /**
     * js弹出方框
     */
    @JavascriptInterface
    public void toast(final String msg) {
        if (mActivity != null) {
            U2Toast u2Toast = new U2Toast();
            u2Toast.showShort(msg);
        } else {
            Logger.msg("Toast failed , because mActivity is null!");
        }
    }

    @JavascriptInterface
    public void loadUrl(String url) {
        if (mActivity == null) return;

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts from the application context, which on Android requires FLAG_ACTIVITY_NEW_TASK;
        // unlike mActivity.loadUrl used by payH5, this leaves the WebView for an external viewer.
        mActivity.getApplicationContext().startActivity(intent);
    }

    /**
     * 获取A标识
     */
    @JavascriptInterface
    public String getDeviceIdA() {
        return QyDevice2.getDeviceId();
    }

    /**
     * 获取B标识
     */
    @JavascriptInterface
    public String getDeviceIdB() {
        return QyDevice2.getSignatureId();
    }

    /**
     * 判断QQ是否可用
     *
     * @return true 可用
     */
    public boolean isQQAvilible(Context context) {
        return isAppAvailable(context, "com.tencent.mobileqq");
    }

    /**
     * 判断app是否已经安装
     *
     * @param context pkgName 应用包名
     * @return 是否安装
     */
    public boolean isAppAvailable(Context context, String pkgName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // Linear scan over the installed-package list: true on the first exact name match, false
        // on a null list or no match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                PackageInfo packageInfo = pinfo.get(i);
                String pn = packageInfo.packageName;
                if (pn.equals(pkgName))
                    return true;
            }
        }
        return false;
    }

    /**
     * 判断app是否已经安装并且满足最低版本号
     */
    public boolean isAppAvailable(Context context, String pkgName, int versionCode) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                PackageInfo packageInfo = pinfo.get(i);
                String pn = packageInfo.packageName;
                int localCode = packageInfo.versionCode;
                if (pn.equals(pkgName)) {
                    Logger.msg("packageName = " + pkgName);
                    Logger.msg("本地包versionCode = " + localCode);
                    Logger.msg("线上包versionCode = " + versionCode);
                    // Only the first entry with that name decides, e.g. local versionCode 120
                    // against a required 100 gives true, and 99 gives false.
                    return localCode >= versionCode;
                }
            }
        }
        return false;
    }

    /**
     * H5 支付回调函数
     */
    @JavascriptInterface
    public void payH5(String params) {
        Logger.msg("payH5 " + params);
        // Without an activity the failure goes straight to the delegate, so the game still
        // receives a result.
        if (mActivity == null) {
            U2BridgeDelegate bridge = U2BridgeDelegate.bridge;
            bridge.pay(false, "js bridge activity is null");
            return;
        }
        String h5 = null;
        String referer = null;
        try {
            JSONObject jo = new JSONObject(params);
            // optString gives "" for missing keys, so a missing "refer" leaves the static
            // U2WebviewClient.referer as it was, and a present one replaces it for later WeChat H5
            // loads.
            h5 = jo.optString("h5");
            referer = jo.optString("refer");
            if (!TextUtils.isEmpty(referer)) {
                U2WebviewClient.referer = referer;
            }

            // The cloud engine gets both h5 and referer and the page closes; otherwise h5 loads in
            // the activity's WebView, where U2WebviewClient handles the payment redirects.
            if (U2SDKService.isVeGameEngine) {
                U2CloudTool.pay(h5, referer);
                mActivity.finish();
            } else {
                mActivity.loadUrl(h5);
            }
        } catch (JSONException e) {
            // Malformed JSON is rethrown unchecked on the bridge thread and is not reported to the
            // delegate.
            throw new RuntimeException(e);
        }
    }

    /**
     * 支付宝 App 支付
     */
    @JavascriptInterface
    public void alipay(String params) {
        Logger.msg("alipay " + params);
        // PayTask.payV2 blocks until the payment flow ends and must not run on the main thread, so
        // all checks and the call sit inside a pool task; invalid input just ends the task with no
        // result.
        ThreadPoolManager.getInstance().addTask(() -> {
            if (mActivity == null) return;

            if (TextUtils.isEmpty(params)) return;

            try {
                JSONObject jo = new JSONObject(params);
                String app = jo.optString("app", "");
                if (TextUtils.isEmpty(app)) return;

                // Static flag on U2WebviewClient marking that payment left for an external app;
                // only that class's constructor sets it back to false.
                U2WebviewClient.isJumpAppPayType = true;

                // The true argument lets the payment SDK show its own loading UI; the returned map
                // is wrapped in PayResult to read resultStatus.
                PayTask payTask = new PayTask(mActivity);
                Map<String, String> alipayTrade = payTask.payV2(app, true);
                PayResult payResult = new PayResult(alipayTrade);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    U2BridgeDelegate bridge = U2BridgeDelegate.bridge;
                    bridge.pay(true, "充值成功");
                } else {
                    U2BridgeDelegate bridge = U2BridgeDelegate.bridge;
                    bridge.pay(false, "充值失败");
                }

                // Runs after the delegate is told; a JSONException skips both the report and the
                // finish.
                mActivity.finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a flat JSON object by concatenation and quotes every value as a string, e.g. {a=1,
     * b=x} gives {"a":"1","b":"x"} in the map's iteration order.
     */
    private String map2Json(Map<String, String> params) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        for (String key : params.keySet()) {
            String value = params.get(key);
            // 拼装json格式的字符串
            json.append("\"").append(key).append("\"").append(":").append("\"").append(value).append("\"").append(",");
        }
        json = new StringBuilder(json.substring(0, json.length() - 1)); // 去掉多余的","
        json.append("}");
        return json.toString();
    }

    private void session(String qq) {
        if (mActivity == null) return;

        try {
            // The QQ number is placed in the uin parameter; if starting the chat fails, a toast
            // tells the user.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            U2Toast u2Toast = new U2Toast();
            u2Toast.showShort("未安装手Q或安装的版本不支持");
        }
    }

    private void joinQQGroup(String key) {
        if (mActivity == null) return;

        Intent intent = new Intent();
        // The group key is appended unchanged to the end of a fixed URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // 此Flag可根据具体产品需要自定义，如设置，则在加群界面按返回，返回手Q主界面，不设置，按返回会返回到呼起产品界面
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            U2Toast u2Toast = new U2Toast();
            u2Toast.showShort("未安装手Q或安装的版本不支持");
        }
    }

    private void call(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and needs no call permission;
     * the user places the call.
     */
    public void dial(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * Closes the activity's loadingDialog, not mLoading; an exception while dismissing is logged
     * and swallowed.
     */
    public void dismiss() {
        if (mActivity == null) return;
        try {
            if (mActivity.loadingDialog != null) {
                mActivity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void u2gameCommonApi(final String data) {
        // Runs on a pool thread because commonApi returns its response string directly. The "url"
        // field picks the endpoint and is removed before the rest is passed on, e.g.
        // {"url":"/x","id":"1"} sends {"id":"1"} to /x, and the response goes to
        // onCommonApiResponse with the same url. Empty data or a missing url produces no callback.
        ThreadPoolManager.getInstance().addTask(() -> {

            if (TextUtils.isEmpty(data)) return;

            if (U2Constants.IS_DEBUG_MODE) {

                Logger.msg("js invoke android : " + data);
            }

            try {
                JSONObject jo = new JSONObject(data);
                String url = jo.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    jo.remove("url");

                    if (mActivity == null) return;
                    U2HttpApi httpApi = U2HttpApi.getInstance(mActivity);
                    String res = httpApi.commonApi(url, jo);
                    mActivity.onCommonApiResponse(url, res);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.msg("u2gameCommonApi json error " + e.getLocalizedMessage());


            }
        });
    }

    @JavascriptInterface
    public void payCallBack(String data) {
        // Only the exact string "ok" counts as success; any other value is shown as a warning and
        // appended to the failure message, e.g. "cancel" gives "充值失败:cancel".
        if ("ok".equals(data)) {

            U2Toast u2Toast = new U2Toast();
            u2Toast.switchToastStyleToSuccess("充值成功");

            U2BridgeDelegate bridge = U2BridgeDelegate.bridge;
            bridge.pay(true, "充值成功");
        } else {

            U2Toast u2Toast = new U2Toast();
            u2Toast.switchToastStyleToWarn(data);

            U2BridgeDelegate bridge = U2BridgeDelegate.bridge;
            bridge.pay(false, "充值失败:"+data);
        }
        // 关闭页面
        goBackGame();
    }
}
