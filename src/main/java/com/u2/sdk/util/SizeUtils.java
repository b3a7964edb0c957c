/*
 * Converts dp to pixels with the same rounding as DimensionUtil.dip2px, but also takes fractional
 * dp.
 */
package com.u2.sdk.util;

import android.content.Context;

public class SizeUtils {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
