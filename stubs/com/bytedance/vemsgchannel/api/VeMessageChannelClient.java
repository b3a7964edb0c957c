// Stand-in for the cloud-game message channel client: not in a cloud runtime unless a test says so.
package com.bytedance.vemsgchannel.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VeMessageChannelClient {
    private static final VeMessageChannelClient instance = new VeMessageChannelClient();

    private static volatile boolean cloudRuntime = false;
    private static final List<String> sentMessages = new ArrayList<>();

    private IMessageHandler handler;

    private VeMessageChannelClient() {
    }

    public static VeMessageChannelClient getInstance() {
        return instance;
    }

    /**
     * Test hook: whether this process runs in a cloud runtime (default false).
     */
    public static void setCloudRuntime(boolean inCloud) {
        cloudRuntime = inCloud;
    }

    /**
     * Test hook: the messages sent to the client so far, oldest first.
     */
    public static List<String> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }

    /**
     * Test hook: forgets the messages sent so far.
     */
    public static void clearSentMessages() {
        synchronized (sentMessages) {
            sentMessages.clear();
        }
    }

    /**
     * Test hook: delivers a message from the client to the handler given to init.
     */
    public static void deliverMessage(String userId, String text) {
        IMessageHandler h = instance.handler;
        if (h != null) {
            VeMessage message = new VeMessage();
            message.text = text;
            h.onReceivedMessage(userId, message);
        }
    }

    public void init(Context context, String clientToken, String appKey, IMessageHandler handler) {
        this.handler = handler;
        if (cloudRuntime && handler != null) {
            handler.onInitSuccess();
        }
    }

    public boolean isCloudRuntime() {
        return cloudRuntime;
    }

    public void sendMessageToClient(String message, boolean needAck) {
        sendMessageToClient(message, needAck, 0L);
    }

    public void sendMessageToClient(String message, boolean needAck, long timeout) {
        if (!cloudRuntime) {
            return;
        }
        synchronized (sentMessages) {
            sentMessages.add(message);
        }
    }
}
