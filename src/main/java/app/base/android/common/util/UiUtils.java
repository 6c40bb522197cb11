/*
 * Screen helpers: colour parsing with a fallback, the default display's size in pixels, and
 * dp-to-pixel conversion.
 */
package app.base.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class UiUtils {
    /**
     * The default when the value is absent or not a colour.
     */
    public static int parseColor(String value, int defaultColor) {
        // Null, empty or whitespace-only values fall back before parsing; other values are
        // trimmed, so " #FF0000 " still parses.
        if (value == null || value.trim().isEmpty()) {
            return defaultColor;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel, e.g. 10 dp at density 1.5 gives 15, and 3 dp gives 4.5,
        // rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        final DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics of the window's default display in place.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
