// Stand-in for the QuickSDK host's error-report node: where in the flow an error happened.
package com.quicksdk.ex;

public enum ExNode {
    INIT,
    EXIT,
    LOGIN,
    LOGOUT,
    PAY
}
