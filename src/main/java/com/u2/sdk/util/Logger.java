/*
 * Writes SDK log messages under one tag.
 */
package com.u2.sdk.util;

import android.util.Log;

public enum Logger {
	;
    public static final String TAG = "u2sdk";
    private static final int V = 0, D = 1, I = 2, W = 3, E = 4;

    /**
     * LEVEL is a local constant set to E, so every call logs at error level under TAG. Changing it
     * picks which single Log method a message uses rather than filtering messages.
     */
    public static void msg(String msg) {
        //在这里修改log显示等级
        int LEVEL = E;
        switch (LEVEL) {
            case V: //只显示标准级别的代码
                Log.w(TAG, msg);
                break;
            case D: //显示标准级别和调试级别的代码
                Log.d(TAG, msg);
                break;
            case I: //显示标准级别,调试级别以及信息级别的代码
                Log.i(TAG, msg);
                break;
            case W: //显示标准,调试,信息,警告级别的代码
                Log.w(TAG, msg);
                break;
            case E: //显示所有级别代码
                Log.e(TAG, msg);
                break;
        }
    }
}
