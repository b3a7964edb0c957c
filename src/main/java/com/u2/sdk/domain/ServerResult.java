package com.u2.sdk.domain;

/**
 * Server opening times, one page.
 */
public class ServerResult extends PageResult<ServerResult.ListsBean> {

    public static class ListsBean {

        /**
         * Set by the client on the blank marker item that ends the list.
         */
        public boolean isOver;
        public String day;
        public String hour;
        public String servername;

        public String getDay() {
            return day;
        }

        public String getHour() {
            return hour;
        }

        public String getServername() {
            return servername;
        }
    }
}
