/*
 * Converts sizes using the display metrics of the context's resources.
 */
package com.u2.sdk.util;

import android.content.Context;

public class DimensionUtil {

    /**
     * 屏幕宽度 (px)
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dip at density
        // 2.75 is 27.5 + 0.5, which gives 28px.
        return (int) (dipValue * scale + 0.5f);
    }
}
