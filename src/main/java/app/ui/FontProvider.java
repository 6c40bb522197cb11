package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import app.base.android.common.Styler;
import app.core.lib.model.common.AppSettings;

import java.util.Iterator;

/**
 * Loads the typefaces of the style classes through the Styler.
 */
public enum FontProvider {
    INSTANCE;

    public Typeface loadTypeface(AppSettings settings, String key, Context context) {
        return Styler.INSTANCE.getTypeface(settings, key, context);
    }

    /**
     * Loads the font of every style class that names one; false when one fails to load.
     */
    public boolean ensureLoaded(Context context, AppSettings settings) {
        final Iterator<String> classes = settings.getStyles().getClassNames();
        while (classes.hasNext()) {
            final String key = classes.next();
            // Classes without a font-family are skipped. The first one whose typeface fails to
            // load ends the scan with false.
            if (settings.getStyles().getPropertyValue(key, "font-family") != null
                    && loadTypeface(settings, key, context) == null) {
                return false;
            }
        }
        return true;
    }
}
