package com.u2.sdk.core;

import android.app.Application;

import com.u2.sdk.net.U2Constants;
import com.u2.sdk.util.Logger;

/**
 * 环境检测: reports the API host in use. The host itself is chosen only by U2Constants
 * (system property u2sdk.base).
 */
public class U2HostTool {

    /**
     * This only logs. A null app logs an empty package name but still logs the host.
     */
    public static void init(Application app) {
        Logger.msg("环境检测 " + (app == null ? "" : app.getPackageName()) + " -> " + U2Constants.BASE_URL);
    }
}
