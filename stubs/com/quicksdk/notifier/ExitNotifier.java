// Stand-in for the QuickSDK host's exit notifier: the exit result the adapter reports.
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
