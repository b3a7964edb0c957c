/*
 * Holds a trumpet list reply. code and msg sit at the top level, and DataBean describes one
 * trumpet by username, nickname, sign, id and login time.
 */
package com.u2.sdk.domain;

/**
 * Trumpet (sub-account) list reply, filled by hand in ResultCode.parseTrumpetJson.
 */
public class TrumpetResult {

    /**
     * code is a String here, unlike the int codes of PayCheckCoupon and ZbcResult, so compare it
     * with equals and not ==.
     */
    public String code;
    public String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean {

        public String username;
        public String nickname;
        public String sign;
        public String id;
        public String login_time;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * sign has a setter but no getter, so read it through the public field.
         */
        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLogin_time() {
            return login_time;
        }

        public void setLogin_time(String login_time) {
            this.login_time = login_time;
        }
    }
}
