package com.u2.sdk.ui;

import android.os.Bundle;

import com.u2.sdk.net.U2WebviewClient;

/**
 * 微信H5支付: the pay page of U2PayActivity for the link in extra "data", loaded with the
 * Referer from extra "refer"; U2WebviewClient hands the weixin:// link to WeChat.
 */
public class WXH5PayActivity extends U2PayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are moved into place before super.onCreate, which loads the page from "url"
        // and sends this Referer with it.
        getIntent().putExtra("url", getIntent().getStringExtra("data"));
        U2WebviewClient.referer = getIntent().getStringExtra("refer");
        super.onCreate(savedInstanceState);
    }
}
