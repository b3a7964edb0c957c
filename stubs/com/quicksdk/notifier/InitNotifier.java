// Stand-in for the QuickSDK host's init notifier: the init result the adapter reports.
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
