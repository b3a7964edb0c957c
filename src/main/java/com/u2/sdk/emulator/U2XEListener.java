package com.u2.sdk.emulator;

/***
 * 运行环境异步检测结果监听器
 */
public interface U2XEListener {
    /***
     * 检测结果回调
     *
     * @param isEmulator true-疑似模拟器
     */
    void onResult(boolean isEmulator);
}
