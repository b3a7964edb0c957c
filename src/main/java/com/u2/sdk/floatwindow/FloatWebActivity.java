/*
 * Full-screen web viewer. onCreate inflates the float web layout, shows the title extra in the
 * header and wires the close button to finish. It then loads the url extra into a WebView with
 * JavaScript and DOM storage on, while a progress bar follows the load.
 */
package com.u2.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.u2.sdk.util.MResource;

/**
 * Shows the web page of extra "url" (agreements, privacy policy, activities) under the title of
 * extra "title".
 */
public class FloatWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "u2_sdk_float_web"));
        TextView title = findViewById(MResource.getIdByName(this, "id", "u2WebTitle"));
        title.setText(getIntent().getStringExtra("title"));
        findViewById(MResource.getIdByName(this, "id", "u2WebClose")).setOnClickListener(v -> finish());
        ProgressBar progressBar = findViewById(MResource.getIdByName(this, "id", "u2WebProgressBar"));
        WebView webView = findViewById(MResource.getIdByName(this, "id", "u2Webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a later page load
                // starts below 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
