/*
 * Holds one page of payment records: an int status, and under data the record list plus the total
 * page count, which lets a caller tell when the last page is reached.
 */
package com.u2.sdk.domain;

import java.util.List;

/**
 * Payment record page: code = 1 on success.
 */
public class ChargeRecordResult {

    /**
     * Unlike most replies here, code is an int, so success is compared with 1 and not "1".
     */
    public int code;
    public DataDTO data;

    public int getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {

        public List<ListsDTO> lists;
        public int total_page;

        public List<ListsDTO> getLists() {
            return lists;
        }

        public int getTotal_page() {
            return total_page;
        }

        public static class ListsDTO {

            public String time;
            public String paytype;
            public String money;

            public String getTime() {
                return time;
            }

            public String getPaytype() {
                return paytype;
            }

            public String getMoney() {
                return money;
            }
        }
    }
}
