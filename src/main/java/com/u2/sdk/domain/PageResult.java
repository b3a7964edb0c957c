package com.u2.sdk.domain;

import java.util.List;

/**
 * One page of a list reply: its rows and the page numbers.
 */
public class PageResult<T> {

    public List<T> lists;
    /**
     * If never set, both page numbers stay 0.
     */
    public int now_page;
    public int total_page;

    public List<T> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }
}
