/*
 * Data holder for a rebate list or record reply. a flags success, and c lists the rows, each with
 * date, time, amounts, game name, image, state, uptime and ext_pt.
 */
package com.u2.sdk.domain;

import java.util.List;

/**
 * Rebate list or record: a = "1" on success, c = items.
 */
public class RatabeListResult {

    public String a;
    public List<CBean> c;

    public String getA() {
        return a;
    }

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {

        public String date;
        public String time;
        public String money;
        public String user_amount;
        /**
         * state is the only numeric field of a row, so if it is never set it reads as 0 rather
         * than null.
         */
        public int state;
        public String image;
        public String gamename;
        public String uptime;
        public String ext_pt;

        public String getDate() {
            return date;
        }

        /**
         * date and user_amount are the only row fields with setters, so they can be rewritten
         * after the row is built; every field is public as well.
         */
        public void setDate(String date) {
            this.date = date;
        }

        public String getTime() {
            return time;
        }

        public String getMoney() {
            return money;
        }

        public String getUser_amount() {
            return user_amount;
        }

        public void setUser_amount(String user_amount) {
            this.user_amount = user_amount;
        }

        public int getState() {
            return state;
        }

        public String getImage() {
            return image;
        }

        public String getGamename() {
            return gamename;
        }

        public String getUptime() {
            return uptime;
        }

        public String getExt_pt() {
            return ext_pt;
        }
    }
}
