/*
 * Immutable holder of two values; U2Params.checkResult returns one as a pass flag plus a message.
 */
package com.u2.sdk.core.model;

/**
 * 一对值: f 为第一个, s 为第二个
 */
public class U2Pair<F, S> {
    public final F f;
    public final S s;

    public U2Pair(F f, S s) {
        this.f = f;
        this.s = s;
    }

    @Override
    public String toString() {
        return "U2Pair{" + f + ", " + s + '}';
    }
}
