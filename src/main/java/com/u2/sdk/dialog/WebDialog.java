/*
 * Shows a payment page in a WebView inside a dialog and watches each navigation it makes. http and
 * https links stay in the page. A link with any other scheme goes to the listener and closes the
 * dialog, so the host decides how to open it. Per WebView.loadUrl, the Referer header accompanies
 * only this first load of h5.
 */
package com.u2.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.u2.sdk.util.MResource;

import java.util.HashMap;

/**
 * Cloud runtime pay: opens the H5 pay link with its Referer; the app link the page leads to
 * (weixin://, alipays://...) cannot be opened here, so it is handed to the callback.
 */
public class WebDialog extends Dialog {
    private final String h5;
    private final String refer;
    private final OnPayUrlListener listener;

    public interface OnPayUrlListener {
        void onPayUrl(String url);
    }

    public WebDialog(Context context, String h5, String refer, OnPayUrlListener listener) {
        // The dialog style is looked up by name through MResource at runtime.
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.h5 = h5;
        this.refer = refer;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "web_dialog"));
        WebView webView = findViewById(MResource.getIdByName(getContext(), "id", "webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                if (listener != null) {
                    listener.onPayUrl(url);
                }
                // The dialog is dismissed whether or not a listener is set.
                dismiss();
                return true;
            }
        });
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", refer);
        webView.loadUrl(h5, extraHeaders);
    }
}
