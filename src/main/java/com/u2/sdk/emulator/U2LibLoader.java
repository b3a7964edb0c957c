/*
 * Lets a caller supply its own way of loading a native library by name.
 */
package com.u2.sdk.emulator;

/***
 * 自定义so库加载接口
 */
public interface U2LibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
