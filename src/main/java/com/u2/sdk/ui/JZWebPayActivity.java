/*
 * Handles one order with no layout of its own. onCreate reads the order extras, and a U2Task
 * places the order through U2HttpApi.chargeJZ in doInBackground. onPostExecute then routes the
 * reply: it opens the pay link in U2PayActivity, or reports success, or shows a toast and reports
 * failure through U2BridgeDelegate.bridge. When the link is opened, the activity stays up until
 * onActivityResult ends it.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.SaveUserInfoManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import third.toast.U2Toast;

/**
 * 金猪支付 (payid 15 zfb, 16 wx): places the order like ZeroPayActivity.payhaibeifu; code 11 is
 * paid at once, code 1 gives a pay link (c) that opens in U2PayActivity. Finishes with result 15.
 */
public class JZWebPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String payid = intent.getStringExtra("payid");
        // Any payid other than "16", null included, is sent as zfb. For example, "15" gives zfb
        // and "16" gives wx.
        String type = "16".equals(payid) ? "wx" : "zfb";
        double price = intent.getDoubleExtra("price", 0);
        // If the extras are missing, discount defaults to 1 and both prices to 0.
        double discount = intent.getDoubleExtra("discount", 1);
        double cost_price = intent.getDoubleExtra("cost_price", 0);
        // Only an empty stored imei falls back to U2SDKService.dm.imeil; a null one is passed on
        // as is, because only "" is checked.
        String imei = SaveUserInfoManager.getInstance(this).get("imei");

        new U2Task<>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                try {
                    // Integer.parseInt throws on a null or non-numeric payid, and the catch turns
                    // that, like any request error, into a null result.
                    return U2HttpApi.getInstance(JZWebPayActivity.this).chargeJZ(
                            Integer.parseInt(payid), intent.getStringExtra("sb"), type, price,
                            intent.getStringExtra("username"), U2SDKService.userinfo.trumpetusername,
                            intent.getStringExtra("roleid"), intent.getStringExtra("serverid"),
                            discount, cost_price, U2SDKService.gameId, Util.getOutTradeNo(),
                            "".equals(imei) ? U2SDKService.dm.imeil : imei,
                            U2SDKService.appId, U2SDKService.agentId,
                            intent.getStringExtra("productname"), intent.getStringExtra("productdesc"),
                            intent.getStringExtra("fcallbackurl"), intent.getStringExtra("attach"),
                            intent.getStringExtra("cid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // A code of 1 with empty data is not opened as a link. It falls through to the
                // failure branch and shows the server's msg.
                if (result != null && 1 == result.code && !TextUtils.isEmpty(result.data)) {
                    U2PayActivity.launch(JZWebPayActivity.this, result.data, false);
                    return;
                }
                // Only code 11 counts as paid here. Any other code, or a null result, reports
                // failure with the local message or result.msg.
                if (result != null && 11 == result.code) {
                    U2BridgeDelegate.bridge.pay(true, "支付成功： 金额：" + cost_price);
                } else {
                    String msg = result == null ? "本地服务器错误,生成预支付订单失败" : result.msg;
                    new U2Toast().showShort(msg);
                    U2BridgeDelegate.bridge.pay(false, "支付失败 Msg : " + msg + "： 金额：" + cost_price);
                }
                // Both the paid and the failed outcomes finish here with 15; the link path
                // returned early and waits for onActivityResult instead.
                setResult(15);
                finish();
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the pay page; the page itself reports the payment
        setResult(15);
        finish();
    }
}
