package com.u2.sdk.core.model;

/**
 * 参数基类, 子类在 checkResult 里校验自己的参数
 */
public abstract class U2Params {

    /**
     * f: 是否通过, s: 说明
     */
    public abstract U2Pair<Boolean, String> checkResult();

    /**
     * Null and "" are both empty; a string of spaces is not.
     */
    protected static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Plain digits or a decimal amount such as "6.0" (QuickSDK passes double amounts as text).
     */
    protected static boolean isDigits(String str) {
        // "6" and "6.0" pass; "-6", ".5", "6." and "" do not.
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }
}
