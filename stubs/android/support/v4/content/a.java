// Stand-in for the support library's ContextCompat under its shrunk name `a`.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a {
    public static Drawable c(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
