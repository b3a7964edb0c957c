/*
 * Holds one page of messages. Its status a is an int, unlike the string status of
 * MainfragmentResult, so it is compared with 1.
 */
package com.u2.sdk.domain;

import java.util.List;

/**
 * Message list page: a = 1 on success, c = messages, allnum/nowpage = page count and current page.
 */
public class MessageListResult {

    public int a;
    public List<CBean> c;
    /**
     * Compare allnum with nowpage to tell whether another page exists; for example, allnum 3 and
     * nowpage 3 means this is the last page.
     */
    public int allnum;
    public int nowpage;

    public int getA() {
        return a;
    }

    public List<CBean> getC() {
        return c;
    }

    public int getAllnum() {
        return allnum;
    }

    public int getNowpage() {
        return nowpage;
    }

    public static class CBean {

        public String title;
        public String content;
        public String addtime;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
