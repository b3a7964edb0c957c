/*
 * Pairs one of the three RESULT_ constants with a string value; the constructor does not check
 * that result is one of them.
 */
package com.u2.sdk.emulator;

/***
 * 结果对象结构
 */
public class U2CResult {
    public static final int RESULT_MAYBE_EMULATOR = 0;
    public static final int RESULT_EMULATOR = 1;
    public static final int RESULT_UNKNOWN = 2;

    public int result;
    public String value;

    public U2CResult(int result, String value) {
        this.result = result;
        this.value = value;
    }
}
