/*
 * Holds four public values describing a channel. The constructor sets them, and they stay open to
 * change through the public fields.
 */
package com.u2.sdk.domain;

/**
 * 渠道信息
 */
public class ChannelMessage {
    public int channelId;//渠道号
    public String channelMsg;//渠道信息
    public String channelDes;//描述
    public String channelExt;//其他

    /**
     * 参数初始化
     * @param channelId
     * @param channelMsg
     * @param channelDes
     * @param channelExt
     */
    public ChannelMessage(int channelId, String channelMsg, String channelDes, String channelExt) {
        this.channelId = channelId;
        this.channelMsg = channelMsg;
        this.channelDes = channelDes;
        this.channelExt = channelExt;
    }

    /**
     * Lists all four fields on one line and prints null for any string field that is null.
     */
    @Override
    public String toString() {
        return "ChannelMessage [channelId="
                + channelId
                + ", channelMsg="
                + channelMsg
                + ", channelDes="
                + channelDes
                + ", channelExt="
                + channelExt + "]";
    }
}
