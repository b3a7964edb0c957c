package com.u2.sdk.domain;

/**
 * Order check reply: z = 1 when the order is paid.
 */
public class ZbcResult {

    /**
     * Never set, it stays 0, which is not the paid value 1.
     */
    public int z;

    public int getZ() {
        return z;
    }
}
