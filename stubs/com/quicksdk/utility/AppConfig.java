// Stand-in for the QuickSDK host's channel config: values the host (or a test) sets, read by the adapter.
package com.quicksdk.utility;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    private final Map<String, String> values = new HashMap<>();
    private int channelType;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public synchronized String getConfigValue(String key) {
        return values.get(key);
    }

    public synchronized void setConfigValue(String key, String value) {
        values.put(key, value);
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }
}
