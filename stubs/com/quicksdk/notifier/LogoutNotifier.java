// Stand-in for the QuickSDK host's logout notifier: the logout result the adapter reports.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
