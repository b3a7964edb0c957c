// Stand-in for the cloud-game message channel's message: the text received from the client.
package com.bytedance.vemsgchannel.api;

public class VeMessage {
    public String text;
}
