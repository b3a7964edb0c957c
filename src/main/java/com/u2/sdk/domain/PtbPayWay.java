package com.u2.sdk.domain;

/**
 * Platform coin top-up channels: z = "1" on success; c holds the Alipay and WeChat pay types.
 */
public class PtbPayWay {

    public String z;
    public CBean c;

    public String getZ() {
        return z;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {

        /**
         * Both are ints, so a value never set reads as 0.
         */
        public int zfb;
        public int wx;

        public int getZfb() {
            return zfb;
        }

        public int getWx() {
            return wx;
        }
    }
}
