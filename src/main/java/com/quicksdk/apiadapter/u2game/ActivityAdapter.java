package com.quicksdk.apiadapter.u2game;

/**
 * Holds the log tag shared by the u2game adapter classes.
 */
public class ActivityAdapter {
    /**
     * Public and not final, so one assignment changes the tag for every adapter.
     */
    public static String TAG = "u2game";
}
