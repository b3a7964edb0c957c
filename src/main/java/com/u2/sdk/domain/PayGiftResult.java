package com.u2.sdk.domain;

import java.util.List;

/**
 * Top-up gift list page.
 */
public class PayGiftResult {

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

        public String id;
        public String name;
        public String excerpt;
        public String charge;
        public String part_num;

        public String getID() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getCharge() {
            return charge;
        }

        public String getPart_num() {
            return part_num;
        }
    }
}
