/*
 * Holds the reply listing pay channels: a text status and message, one DataDTO per channel and the
 * coupon-adjusted amounts. Only coupondata has a setter, so it is the one part the client can
 * replace after the reply is read. All amounts arrive as strings and must be parsed before any
 * arithmetic.
 */
package com.u2.sdk.domain;

import java.util.List;

/**
 * Pay channels for ChargeActivity: code = "1" on success; coupondata = amount after a coupon.
 */
public class ChannelResult {

    /**
     * This is compared as text: success is the string "1", not a number.
     */
    public String code;
    public String msg;
    public List<DataDTO> data;
    public CouponDTO coupondata;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public CouponDTO getCoupondata() {
        return coupondata;
    }

    /**
     * This is the only setter on the reply, so coupondata is the part the client swaps after
     * parsing.
     */
    public void setCoupondata(CouponDTO coupondata) {
        this.coupondata = coupondata;
    }

    /**
     * A single selectable pay method. Its amount, discount and balance-like fields are strings, so
     * they must be parsed before any arithmetic.
     */
    public static class DataDTO {

        public String paytype;//"wx", "zfb" or "starcoin"
        public String name;
        public String icon;
        public String amount;
        public String amount_str;
        public String money_str;
        public String discount;
        public String yue;

        public String getPaytype() {
            return paytype;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getAmount() {
            return amount;
        }

        public String getAmount_str() {
            return amount_str;
        }

        public String getMoney_str() {
            return money_str;
        }

        public String getDiscount() {
            return discount;
        }

        public String getYue() {
            return yue;
        }
    }

    /**
     * Amounts after applying a coupon; both fields have setters, so the client can overwrite them
     * in place.
     */
    public static class CouponDTO {

        public String amount;
        public String amount_str;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getAmount_str() {
            return amount_str;
        }

        public void setAmount_str(String amount_str) {
            this.amount_str = amount_str;
        }
    }
}
