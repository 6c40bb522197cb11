package app.base.android.common;

import android.content.Context;

/**
 * A device whose smallest screen width is 600 dp or more is a tablet; any other is a phone.
 */
public class DeviceUtils {
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp is the shorter side, so the answer stays the same when the device
        // is rotated.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }
}
