package com.u2.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.u2.sdk.util.MResource;

import java.util.HashMap;

import third.toast.U2Toast;

/**
 * 微信H5支付: loads the pay link from extra "data" with the Referer from extra "refer"; the
 * weixin:// link it leads to is handed to WeChat. Finishes with result 22 (as ZeroPayActivity).
 */
public class WXH5PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "u2_activity_pay"));
        findViewById(MResource.getIdByName(this, "id", "u2WebClose")).setOnClickListener(v -> finish());
        WebView webView = findViewById(MResource.getIdByName(this, "id", "u2Webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    new U2Toast().showShort("请先安装微信!");
                }
                finish();
                return true;
            }
        });
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", getIntent().getStringExtra("refer"));
        webView.loadUrl(getIntent().getStringExtra("data"), extraHeaders);
    }

    @Override
    public void finish() {
        setResult(22);
        super.finish();
    }
}
