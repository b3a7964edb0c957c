/*
 * Steers navigation in the pay WebView. http and https loads stay in the WebView, except WeChat
 * Pay H5 pages, which are loaded again with the shared Referer header; any other scheme becomes an
 * intent for an external app, and the pay activity finishes once that app starts. Under the cloud
 * engine every navigation goes to U2CloudTool instead. The static referer and isJumpAppPayType are
 * shared with U2JsBridge, which changes them in payH5 and alipay. A failed app launch leads to a
 * toast, a store listing or a reload of the activity's url.
 */
package com.u2.sdk.net;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.ui.U2PayActivity;
import com.u2.sdk.util.Logger;

import java.util.HashMap;

import third.toast.U2Toast;

public class U2WebviewClient extends WebViewClient {

    public static String PAY_TYPE = "";
    /**
     * Sent as Referer for WeChat Pay H5 loads; payH5 replaces it with any non-empty "refer", and
     * because the field is static the new value carries over to later clients.
     */
    public static String referer = "https://pay.sdk-vendor.example";

    /**
     * Set when payment leaves for an external app; the constructor clears it, so each new client
     * starts at false.
     */
    public static boolean isJumpAppPayType = false;

    private final U2PayActivity mActivity;
    private final WebView mWebview;

    public U2WebviewClient(U2PayActivity activity, WebView webView) {
        mActivity = activity;
        mWebview = webView;
        isJumpAppPayType = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) { // WebView 可能传入空 url
            url = "";
        }
        Logger.msg("shouldOverload : " + url);

        // Shows the loading state before any branch, including the cloud and external-app paths.
        mActivity.loading();

        if (U2SDKService.isVeGameEngine) {
            U2CloudTool.pay(url, "https://api.sdk-vendor.example");
            mActivity.finish();
            return true;
        }

        // Recorded before the scheme check, so it also holds non-web URLs that are handed to other
        // apps.
        mActivity.currentUrl = url;

        try {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // A normal load can't add the Referer header these pages need, so the load is
                // issued again with extraHeaders and the original navigation is cancelled by
                // returning true.
                if (url.contains("://wx.tenpay.com")) {
                    HashMap<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer); //微信支付H5需要用到的referer
                    //加载的url
                    if (view != null)
                        view.loadUrl(url, extraHeaders);
                    return true;
                }
                // Returning false lets the WebView load other web URLs itself.
                return false;
            } else {
                handleIntent(url);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the branch above throws.
        return super.shouldOverrideUrlLoading(view, url);
    }

    private String packageName;

    private void handleIntent(String url) {
        isJumpAppPayType = true;

        try {
            Intent intent;
            if (url.startsWith("intent://")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                packageName = intent.getPackage();
                mActivity.startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Logger.msg("jump : " + url);
                mActivity.startActivity(intent);
            }

            // Runs only if the start succeeded; any exception goes to the catch with the activity
            // still open.
            mActivity.finish();
        } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
            Logger.msg(e.getLocalizedMessage());
            Logger.msg(url);
            // For weixin: the WebView steps back off the failed page if it can, and a toast asks
            // the user to check the app.
            if (url.startsWith("weixin:")) {
                Logger.msg("is Can Go Back ? " + mWebview.canGoBack());
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                    Logger.msg("goBack3 : " + mWebview.getUrl());
                }
                mActivity.runOnUiThread(() -> {
                    U2Toast u2Toast = new U2Toast();
                    u2Toast.showShort("打开微信失败,请检查微信是否安装.或拒绝打开微信.");
                });
            } else if (url.startsWith("alipay")) {
                mActivity.runOnUiThread(() -> {
                    U2Toast u2Toast = new U2Toast();
                    u2Toast.showShort("打开支付宝失败,请检查支付宝是否安装.或拒绝打开支付宝.");
                });
            } else {
                handleCatch(e);
            }
        }
    }

    /**
     * With no known package and an exception present, the exception message is shown; otherwise
     * the user is sent to the store page for packageName.
     */
    private void handleCatch(Exception e) {
        /**
         * 如果没有安装
         */
        if (TextUtils.isEmpty(packageName) && e != null) {
            mActivity.runOnUiThread(() -> {
                U2Toast u2Toast = new U2Toast();
                u2Toast.showShort(e.getMessage());
            });

        } else {
            toGooglePlay();
        }
    }

    /**
     * Tries the Play Store app through a market: URI pinned to its package; if that fails, it
     * opens the web listing in any browser.
     */
    private void toGooglePlay() {
        try {
            String url = "market://details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            mActivity.startActivity(intent);
        } catch (Exception e) {
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        // Only unknown-scheme errors are handled, and this older callback matches them by the
        // description text.
        if (description.contains("UNKNOWN_URL_SCHEME")) {
            Logger.msg("onReceivedError , " + errorCode);
            Logger.msg("onReceivedError , " + description);
            Logger.msg("onReceivedError , " + failingUrl);

            // A failing URL without :// closes the page. Otherwise loading ends, history is
            // cleared so Back can't return to the failed URL, and the activity's url is loaded
            // again.
            if (!failingUrl.contains("://")) {
                mActivity.finish();
                return;
            }

            mActivity.loadingComplete();
            mWebview.clearHistory();
            mWebview.loadUrl(mActivity.url);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.msg("onReceivedSslError");
        // Any SSL error cancels the load instead of proceeding.
        handler.cancel();
    }
}
