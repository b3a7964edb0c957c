/*
 * Data holder for one page of the user's claimed gifts. c wraps the rows and the page numbers, and
 * each row carries a gift's name, excerpt and card info as strings.
 */
package com.u2.sdk.domain;

import java.util.List;

/**
 * The user's claimed gifts, one page.
 */
public class MyGiftResult {

    public CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        public List<ListsBean> lists;
        /**
         * now_page and total_page are boxed Integer, so they stay null when unset, and unboxing
         * them into an int then throws NullPointerException.
         */
        public Integer now_page;
        public Integer total_page;

        public List<ListsBean> getLists() {
            return lists;
        }

        public Integer getNow_page() {
            return now_page;
        }

        public Integer getTotal_page() {
            return total_page;
        }

        public static class ListsBean {

            public String name;
            public String excerpt;
            public String card_info;

            public String getName() {
                return name;
            }

            public String getExcerpt() {
                return excerpt;
            }

            public String getCard_info() {
                return card_info;
            }
        }
    }
}
