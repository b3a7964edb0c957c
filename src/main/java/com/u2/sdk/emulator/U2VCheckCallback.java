package com.u2.sdk.emulator;

/***
 * EasyProtectorLib check异步回调
 */
public interface U2VCheckCallback {
    /***
     * 外部回调
     */
    void findSuspect();
}
