package com.u2.sdk.domain;

/**
 * Gift claim reply: a = "1" on success, b = message, c = gift code.
 */
public class GiftReceiveResult {

    /**
     * Success is the text "1".
     */
    public String a;
    public String b;
    public String c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}
