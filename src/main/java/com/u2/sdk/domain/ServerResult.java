package com.u2.sdk.domain;

import java.util.List;

/**
 * Server opening times, one page.
 */
public class ServerResult {

    public List<ListsBean> lists;
    public int now_page;
    public int total_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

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
