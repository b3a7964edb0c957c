/*
 * Holds the result of an init request as a state string, a message and an InitData payload, with
 * public fields and bean-style getters and setters. checkValied decides success, and getMsg
 * supplies fallback text when no message is present. InitData carries int switches, pay page
 * settings, two package name lists, an account limit and a nested GameInfo. Its int fields are 0
 * and its object fields null until they are set.
 */
package com.u2.sdk.domain;

import android.text.TextUtils;

import java.util.List;

public class InitResult {

    public String state;
    public String msg;
    public InitData data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the stored text, or err(unknow) when msg is null or empty, so callers always get
     * text to show.
     */
    public String getMsg() {
        if (TextUtils.isEmpty(msg)) {
            return "err(unknow)";
        }
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public InitData getData() {
        return data;
    }

    public void setData(InitData data) {
        this.data = data;
    }

    public static class InitData {

        public int yun_gmtbox_open;
        public int ip_area;
        public int open_translation;

        public int getYun_gmtbox_open() {
            return yun_gmtbox_open;
        }

        public void setYun_gmtbox_open(int yun_gmtbox_open) {
            this.yun_gmtbox_open = yun_gmtbox_open;
        }

        public int getOpen_translation() {
            return open_translation;
        }

        public void setOpen_translation(int open_translation) {
            this.open_translation = open_translation;
        }

        public int getIp_area() {
            return ip_area;
        }

        public void setIp_area(int ip_area) {
            this.ip_area = ip_area;
        }

        /**
         * True only when ip_area is exactly 2; 0, 1 or any other value gives false.
         */
        public boolean isOutOfChina() {
            return 2 == ip_area;
        }

        public GameInfo gameinfo;
        public String pay_page_type;
        public String pay_page_url;
        public List<String> emulatorPackageNameList;
        public List<String> mobilePackageNameList;

        public int accountLimits;

        public GameInfo getGameinfo() {
            return gameinfo;
        }

        public void setGameinfo(GameInfo gameinfo) {
            this.gameinfo = gameinfo;
        }


        public String getPay_page_type() {
            return pay_page_type;
        }

        public void setPay_page_type(String pay_page_type) {
            this.pay_page_type = pay_page_type;
        }

        public String getPay_page_url() {
            return pay_page_url;
        }

        public void setPay_page_url(String pay_page_url) {
            this.pay_page_url = pay_page_url;
        }

        public List<String> getEmulatorPackageNameList() {
            return emulatorPackageNameList;
        }

        public void setEmulatorPackageNameList(List<String> emulatorPackageNameList) {
            this.emulatorPackageNameList = emulatorPackageNameList;
        }

        public List<String> getMobilePackageNameList() {
            return mobilePackageNameList;
        }

        public void setMobilePackageNameList(List<String> mobilePackageNameList) {
            this.mobilePackageNameList = mobilePackageNameList;
        }

        public int getAccountLimits() {
            return accountLimits;
        }

        public void setAccountLimits(int accountLimits) {
            this.accountLimits = accountLimits;
        }

        /**
         * Prints only gameinfo and the two pay page fields; the switches, lists and accountLimits
         * are left out of the text.
         */
        @Override
        public String toString() {
            return "InitData{" +
                    "gameinfo=" + gameinfo +
                    ", pay_page_type='" + pay_page_type + '\'' +
                    ", pay_page_url='" + pay_page_url + '\'' +
                    '}';
        }
    }

    /**
     * Reached through InitData's gameinfo field. toString is not overridden here, so InitData's
     * text shows the default Object form for it, or null.
     */
    public static class GameInfo {
        public String download_url;
        public String android_version;

        public int gmt_box;

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getAndroid_version() {
            return android_version;
        }

        public void setAndroid_version(String android_version) {
            this.android_version = android_version;
        }

        public int getGmt_box() {
            return gmt_box;
        }

        public void setGmt_box(int gmt_box) {
            this.gmt_box = gmt_box;
        }
    }

    @Override
    public String toString() {
        return "InitResult{" +
                "state='" + state + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * True only when state is exactly ok, case sensitive. A null, empty or other state gives
     * false; for example OK returns false.
     */
    public boolean checkValied() {
        return !TextUtils.isEmpty(state) && "ok".equals(state);
    }
}
