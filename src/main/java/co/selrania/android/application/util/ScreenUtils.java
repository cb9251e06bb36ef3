/*
 * Static reads of the current display metrics and configuration from a context's resources, plus
 * conversion from dp to pixels.
 */
package co.selrania.android.application.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen sizes and density conversion.
 */
public class ScreenUtils {

    public static float dp2px(Context context, float dp) {
        // Multiplies by the display density, so 16 dp at a density of 2.0 gives 32.0 px; the
        // result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * One of Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
