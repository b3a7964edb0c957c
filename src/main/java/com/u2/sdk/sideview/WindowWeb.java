/*
 * Builds a panel holding a WebView that loads a given page, with a title bar whose back button
 * removes the surrounding window and whose close button only hides it; the home-page or
 * forgot-password window is chosen by the login flag in U2SDKService. Each getInstance call
 * constructs a fresh instance, whose constructor inflates the layout into the shared static
 * containerView that getInstance then returns. init configures the WebView: http and https links
 * load inside it, other schemes go to the OS through a browsable VIEW intent, and reaching a
 * queryordertz.asp page fires the back handler to close the panel. For the pay variant the first
 * load carries a Referer header chosen by type.
 */
package com.u2.sdk.sideview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.util.MResource;

import java.util.HashMap;
import java.util.Map;

import third.toast.U2Toast;

public class WindowWeb implements View.OnClickListener {

    /**
     * Most recent instance built by getInstance, replaced on every call.
     */
    private static WindowWeb windowWeb;

    /**
     * Root layout of the most recent instance; the constructor writes it, so getInstance reads it
     * only after construction has finished.
     */
    private static LinearLayout containerView;

    private final String url;
    private final Context mContext;
    private final TextView close;
    private final LayoutInflater inflater;
    private final String titledata;
    private WebView wv_content;
    private ImageView back;
    private TextView title;
    /**
     * When true, init loads the URL with an extra Referer header instead of a plain load.
     */
    private boolean iswxpay;

    /**
     * Picks the Referer for the pay load: 3 selects the first address, any other value the second.
     * It stays 0 when the four-argument constructor is used.
     */
    private int type = 0;

    /**
     * File-chooser callbacks saved by the WebChromeClient: the single-Uri form comes from
     * openFileChooser, the array form from onShowFileChooser.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Builds a non-pay panel and returns its layout. Both branches create a new instance, and the
     * else branch clears the statics first, so the returned view is always the one the constructor
     * just inflated.
     */
    public static LinearLayout getInstance(Context mContext, String title, String url) {
        if (containerView == null) {
            windowWeb = new WindowWeb(mContext, title, url, false);
        } else {
            windowWeb = null;
            containerView = null;
            windowWeb = new WindowWeb(mContext, title, url, false);
        }
        return containerView;

    }

    /**
     * Builds a pay panel; the constructor is given true for the pay flag whatever iswxpay holds,
     * so init always takes the Referer path here. type is passed through to choose the header.
     */
    public static LinearLayout getInstance(Context mContext, String title, String url, boolean iswxpay, int type) {
        if (containerView == null) {
            windowWeb = new WindowWeb(mContext, title, url, true, type);
        } else {
            windowWeb = null;
            containerView = null;
            windowWeb = new WindowWeb(mContext, title, url, true, type);
        }
        return containerView;
    }

    // 构造函数
    WindowWeb(Context mContext, String title, String url, boolean iswxpay) {
        this.mContext = mContext;
        this.titledata = title;
        this.url = url;
        this.iswxpay = iswxpay;
        // 加载布局文件
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 获取浮动窗口视图所在布局
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_web"),
                null);

        // Both buttons share this object as their listener; onClick tells them apart by view id.
        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);

        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);

        // init looks up views inside containerView, so it must run after the layout is inflated.
        init();
    }

    // 构造函数
    WindowWeb(Context mContext, String title, String url, boolean iswxpay, int type) {
        this.mContext = mContext;
        this.titledata = title;
        this.url = url;
        this.type = type;
        this.iswxpay = iswxpay;
        // 加载布局文件
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 获取浮动窗口视图所在布局
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_web"),
                null);

        close = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);

        back = (ImageView) containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);

        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        wv_content = (WebView) containerView.findViewById(MResource.getIdByName(mContext, "id", "wv_content"));
        title = (TextView) containerView.findViewById(MResource.getIdByName(mContext, "id", "title"));
        title.setText(titledata);
        // JavaScript and DOM storage are enabled so script-driven pages that use local storage
        // work inside the panel.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setLoadsImagesAutomatically(true);
        wv_content.getSettings().setDomStorageEnabled(true);
        wv_content.setWebChromeClient(new WebChromeClient() {
            // 扩展浏览器上传文件
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> uploadMsg,
                                             WebChromeClient.FileChooserParams filechooserparams) {
                // Returning true tells the WebView the chooser request is taken over here; the
                // callback is kept in uploadMessageAboveL.
                uploadMessageAboveL = uploadMsg;
                return true;
            }

        });

        wv_content.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This checks the WebView's current URL, not the url argument; it is null before
                // a first page is committed. Reaching a queryordertz.asp page closes the panel
                // through the back handler.
                if (wv_content.getUrl() != null && wv_content.getUrl()
                        .contains("queryordertz.asp"))
                    back.performClick();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself, so normal navigation
                // stays inside the panel.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Otherwise allow the OS to handle it
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (url.startsWith("mqq:")) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (url.startsWith("mqqapi:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                // Every non-web scheme, including tel:, mqq: and mqqapi:, ends here: a VIEW intent
                // limited to browsable activities, with component and selector cleared so only the
                // URI picks the target, and NEW_TASK set, which Android requires when mContext is
                // not an Activity.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the scheme, so a short toast is shown instead.
                    new U2Toast().showShort("请先安装微信!");
                }

                // Whether or not an app opened, the panel closes through the back handler, and
                // returning true stops the WebView from loading the URL.
                back.performClick();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // If getUrl returns null, the exception thrown here is caught, so nothing happens
                // in that case.
                try {
                    if (wv_content.getUrl()
                            .contains("queryordertz.asp"))
                        back.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // extraHeaders apply only to this first request; later link loads allowed by
        // shouldOverrideUrlLoading go out with the WebView's default headers.
        if (iswxpay) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            if (3 == type)
                extraHeaders.put("Referer", "http://partner-one.example");
            else
                extraHeaders.put("Referer", "http://partner-two.example");
            wv_content.loadUrl(url, extraHeaders);
        } else
            wv_content.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // back removes the whole window hosting this panel; which window is removed depends on
        // whether the user is logged in.
        if (back.getId() == v.getId()) {
            if (U2SDKService.isLogin) {
                WindowHomePage.remove();
            } else {
                WindowForgetPassword.remove();
            }
        }

        // close hides the hosting window rather than removing it, through GoneViewshowFloat when
        // logged in or GoneView otherwise.
        if (close.getId() == v.getId()) {
            if (U2SDKService.isLogin) {
                WindowHomePage.GoneViewshowFloat();
            } else {
                WindowForgetPassword.GoneView();
            }
        }
    }
}
