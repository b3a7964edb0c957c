// Stand-in for the Alipay SDK pay task: answers unpaid (user cancelled) unless a test has set the next result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    // "6001": the user cancelled; no payment was made.
    private static final String UNPAID = "6001";
    private static String nextResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test hook: the result status the next payV2 call answers (e.g. "9000"); used once.
     */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus;
        nextResultStatus = null;
        return status == null ? UNPAID : status;
    }

    /**
     * Ignores both arguments and shows nothing in this stub, unlike the Alipay SDK, which runs the
     * payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeResultStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", UNPAID.equals(status) ? "user cancelled" : "");
        return result;
    }
}
