package com.u2.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.u2.sdk.net.U2JsBridge;
import com.u2.sdk.net.U2WebviewClient;
import com.u2.sdk.util.MResource;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * H5 pay page: the SDK cashier (talks to the SDK through U2JsBridge) or a pay link from the
 * server. Started for request code 249 and always finishes with result 249, which makes
 * ChargeActivity check the order.
 */
public class U2PayActivity extends Activity {

    public static final int PAY_CODE = 249;

    public String url;
    public String currentUrl;
    /**
     * Created in onCreate. loading() and loadingComplete() assume it is not null.
     */
    public Dialog loadingDialog;

    private WebView webView;
    private ProgressBar progressBar;
    private TextView title;

    /**
     * @param isCashier true for the SDK's own H5 cashier, which draws its own header and closes
     *                  itself through the js bridge, so the native title bar is hidden
     */
    public static void launch(Activity activity, String url, boolean isCashier) {
        Intent intent = new Intent(activity, U2PayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isCashier", isCashier);
        // The caller's onActivityResult gets request code 249 and, through finish(), result 249.
        activity.startActivityForResult(intent, PAY_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "u2_activity_pay"));
        url = getIntent().getStringExtra("url");
        currentUrl = url;
        loadingDialog = new U2LoadingDialog(this);

        webView = findViewById(MResource.getIdByName(this, "id", "u2Webview"));
        progressBar = findViewById(MResource.getIdByName(this, "id", "u2WebProgressBar"));
        title = findViewById(MResource.getIdByName(this, "id", "u2WebTitle"));
        View close = findViewById(MResource.getIdByName(this, "id", "u2WebClose"));
        close.setOnClickListener(v -> finish());
        if (getIntent().getBooleanExtra("isCashier", false)) {
            title.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new U2WebviewClient(this, webView));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // A finished load also dismisses the loading dialog, so it ends any loading()
                // started earlier.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    loadingComplete();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                title.setText(t);
            }
        });
        // the page calls window.sdkcall.xxx (U2JsBridge.getInterface answers this name)
        webView.addJavascriptInterface(new U2JsBridge(this), "sdkcall");

        loadUrl(url);
    }

    public void loading() {
        // Showing a dialog for a finishing activity can throw BadTokenException. A dialog that is
        // already showing is left alone.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void loadingComplete() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Loads a page with the Referer that H5 pay links (WeChat H5) require.
     */
    public void loadUrl(String url) {
        // Callers may be on any thread, and WebView methods must run on the UI thread.
        runOnUiThread(() -> {
            HashMap<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", U2WebviewClient.referer);
            webView.loadUrl(url, extraHeaders);
        });
    }

    /**
     * Hands the reply of U2JsBridge.u2gameCommonApi back to the page:
     * u2gameCommonApiCallback(url, res).
     */
    public void onCommonApiResponse(String url, String res) {
        runOnUiThread(() -> {
            // The reply can arrive after the page was closed; it is dropped then.
            if (isFinishing()) return;
            // quote turns both values into JS string literals, so quotes or newlines cannot break
            // the call. For example, a"b becomes "a\"b".
            String js = "javascript:u2gameCommonApiCallback(" + JSONObject.quote(url) + "," + JSONObject.quote(res) + ")";
            webView.evaluateJavascript(js, null);
        });
    }

    @Override
    public void finish() {
        // Every exit, the back key included, goes through finish, so the result is always 249
        // whether or not the order was paid.
        setResult(PAY_CODE);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog does not leak with the window.
        loadingComplete();
        if (webView != null) {
            // Frees the WebView; nothing may call it after this.
            webView.destroy();
        }
        super.onDestroy();
    }
}
