/*
 * Data holder for a coupon check. code tells whether it worked, and data gives the amount as two
 * strings, amount and amount_str.
 */
package com.u2.sdk.domain;

/**
 * Amount to pay after a coupon: code = 1 on success.
 */
public class PayCheckCoupon {

    public int code;
    public DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        public String amount;
        public String amount_str;

        public String getAmount() {
            return amount;
        }

        public String getAmount_str() {
            return amount_str;
        }
    }
}
