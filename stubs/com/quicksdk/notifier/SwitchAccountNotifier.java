// Stand-in for the QuickSDK host's switch-account notifier: same calls as a login, so Connect.login takes both.
package com.quicksdk.notifier;

public interface SwitchAccountNotifier extends LoginNotifier {
}
