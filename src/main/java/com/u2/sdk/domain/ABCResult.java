package com.u2.sdk.domain;

/**
 * Common reply: a = "1" on success, b = message.
 */
public class ABCResult {

    /**
     * Success is the text "1", not a number.
     */
    public String a;
    public String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
