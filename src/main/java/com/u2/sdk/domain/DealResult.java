/*
 * Holds coupon list entries; the paging fields come from PageResult, typed here to ListsBean.
 */
package com.u2.sdk.domain;

/**
 * Coupon (djq) list page; getstatus = 1 once the coupon is claimed.
 */
public class DealResult extends PageResult<DealResult.ListsBean> {

    public static class ListsBean {

        public String cid;
        /**
         * Both money fields are strings, so they must be parsed before any arithmetic.
         */
        public String coupon_money;
        public String pay_money;
        public String gamename;
        public String time;
        /**
         * This is an int, unlike GiftResult's string getstatus; the setter lets the client change
         * it in place after parsing.
         */
        public int getstatus;

        public String getCid() {
            return cid;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getGamename() {
            return gamename;
        }

        public String getTime() {
            return time;
        }

        public int getGetstatus() {
            return getstatus;
        }

        public void setGetstatus(int getstatus) {
            this.getstatus = getstatus;
        }
    }
}
