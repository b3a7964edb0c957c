/*
 * Holds the coupons offered for one payment. They are split into two lists by position, not by a
 * flag: index 0 holds unusable coupons and index 1 usable ones. Each DataBean also carries the
 * client-set fields av and select, which keep their defaults until the client writes them.
 */
package com.u2.sdk.domain;

import java.util.List;

/**
 * Coupons for a payment: code = "1" on success; data.get(0) = unusable, data.get(1) = usable.
 */
public class DeductionInfoResult {

    public String code;
    /**
     * Check that the outer list has two entries before calling get(1); a shorter list throws
     * IndexOutOfBoundsException.
     */
    public List<List<DataBean>> data;

    public String getCode() {
        return code;
    }

    public List<List<DataBean>> getData() {
        return data;
    }

    public static class DataBean {

        public String id;
        public String cid;
        /**
         * coupon_money is a double while pay_money stays a string, so they need different handling
         * before being compared.
         */
        public double coupon_money;
        public String pay_money;
        public String av_time;
        public String coupon_name;
        public int gid;//0 = every game
        public String gamename;
        public int vip_coupon;
        public String av;//set by the client: "1" usable
        /**
         * The "0" default means a fresh coupon starts unselected, while av has no default and
         * stays null until set.
         */
        public String select = "0";//set by the client: "1" selected

        public String getId() {
            return id;
        }

        public String getCid() {
            return cid;
        }

        public double getCoupon_money() {
            return coupon_money;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getAv_time() {
            return av_time;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public int getGid() {
            return gid;
        }

        public String getGamename() {
            return gamename;
        }

        public int getVip_coupon() {
            return vip_coupon;
        }

        public String getAv() {
            return av;
        }

        public void setAv(String av) {
            this.av = av;
        }

        public String getSelect() {
            return select;
        }

        public void setSelect(String select) {
            this.select = select;
        }
    }
}
