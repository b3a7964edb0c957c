// Stand-in for the cloud-game message channel's handler: the events U2CloudTool handles.
package com.bytedance.vemsgchannel.api;

public interface IMessageHandler {
    void onInitSuccess();

    void onFailed(int error, String desc);

    void onSendResult(int code, String data);

    void onReceivedMessage(String userId, VeMessage message);

    void onConnectionStateChanged(int state);
}
