/*
 * Passes an order to the Alipay client. onCreate takes the order string and amount from the intent
 * and runs PayTask.payV2 as a ThreadPoolManager task, because that call blocks until the payment
 * ends. The outcome is reported on the UI thread.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.domain.PayResult;
import com.u2.sdk.util.ThreadPoolManager;

import java.util.Map;

/**
 * 支付宝App支付 of the order info in extra "data"; reports the result and finishes with
 * result 3 (as ZeroPayActivity).
 */
public class U2AliPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra("data");
        double money = getIntent().getDoubleExtra("money", 0);
        ThreadPoolManager.getInstance().addTask(() -> {
            // The true argument lets Alipay show its own loading view while the call waits.
            Map<String, String> result = new PayTask(U2AliPayActivity.this).payV2(data, true);
            PayResult payResult = new PayResult(result);
            runOnUiThread(() -> {
                // 9000 means paid
                if ("9000".equals(payResult.getResultStatus())) {
                    U2BridgeDelegate.bridge.pay(true, "支付成功： 金额：" + money);
                } else {
                    // Any other status counts as failure, including a null result map, which
                    // leaves resultStatus null.
                    U2BridgeDelegate.bridge.pay(false, "支付失败： 金额：" + money);
                }
                setResult(3);
                finish();
            });
        });
    }
}
