/*
 * One page of top-up gifts. PageResult supplies the rows and the page numbers, and each ListsBean
 * describes one gift by id, name, excerpt, charge and part_num, all kept as strings.
 */
package com.u2.sdk.domain;

/**
 * Top-up gift list page.
 */
public class PayGiftResult extends PageResult<PayGiftResult.ListsBean> {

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
