/*
 * Holds gift list entries paged by PageResult. Each ListsBean carries a gift's text, claim status,
 * code and stock counts. Status and code are the only fields with setters, so they are the ones
 * the client changes in place.
 */
package com.u2.sdk.domain;

/**
 * Gift list page.
 */
public class GiftResult extends PageResult<GiftResult.ListsBean> {

    public static class ListsBean {

        public String id;
        public String name;
        public String excerpt;
        public String instructions;
        public String getstatus;//"1" claimed, "0" not
        public String code;
        public String percentage;
        public String part_num;
        /**
         * card_num and remain_num are ints while percentage and part_num are strings, so only
         * these two can be compared without parsing.
         */
        public int card_num;
        public int remain_num;

        public String getId() {
            return id;
        }

        // Same field as getId(); some callers use this spelling.
        public String getID() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getInstructions() {
            return instructions;
        }

        public String getGetstatus() {
            return getstatus;
        }

        public void setGetstatus(String getstatus) {
            this.getstatus = getstatus;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPercentage() {
            return percentage;
        }

        public String getPart_num() {
            return part_num;
        }

        public int getCard_num() {
            return card_num;
        }

        public int getRemain_num() {
            return remain_num;
        }
    }
}
