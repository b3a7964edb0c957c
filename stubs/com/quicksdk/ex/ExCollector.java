// Stand-in for the QuickSDK host's error collector: logs the reported error.
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {
    private static final String TAG = "ExCollector";

    public static void reportError(Throwable ex, ExNode node) {
        Log.e(TAG, "reportError at " + node, ex);
    }
}
