package com.u2.sdk.domain;

import android.content.res.Resources;
import android.os.Build;

import com.u2.sdk.util.QyDevice2;

/**
 * Device data sent with login and register requests, collected once when created.
 */
public class DeviceMsg {

    public String imeil;
    public String deviceinfo;
    public int device = 2;//2 = Android
    public String dpi;
    public String devicename;
    // No Context here, so network type and carrier stay empty.
    public String net_type = "";
    public String ProvidersName = "";

    public DeviceMsg() {
        // Every field is read once in the constructor, so later device changes are not picked up.
        imeil = QyDevice2.getDeviceId();
        deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
        // This is the system display density as text; 480 becomes "480".
        dpi = String.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi);
        devicename = Build.MODEL;
    }
}
