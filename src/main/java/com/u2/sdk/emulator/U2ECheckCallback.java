package com.u2.sdk.emulator;

/***
 * EasyProtectorLib check异步回调
 */
public interface U2ECheckCallback {
    /***
     * 外部回调
     *
     * @param flag 可能存在的模拟器
     */
    void findEmulator(String flag);
}
