/*
 * Converts dp values to whole pixels using the display density.
 */
package com.zenvetro.sdk.floatball.utils;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }
}
