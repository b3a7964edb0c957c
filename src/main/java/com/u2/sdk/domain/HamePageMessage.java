package com.u2.sdk.domain;

/**
 * 发送消息
 */
public interface HamePageMessage {
    /*
     * 发送携带的消息
     */
    void sendMessage(boolean ifShow);
}
