package app.base.android.common;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import app.base.core.common.Project;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the typeface of a style class: the font family that its "font-family" property names, one
 * of the device's fonts.
 */
public enum Styler {
    INSTANCE;

    /**
     * One cache for every project, kept for the app's life and never emptied. The HashMap isn't
     * synchronized, so use it from one thread.
     */
    private final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Null when the class names no font.
     */
    public Typeface getTypeface(Project project, String cssClass, Context context) {
        final String family = project.getStyles().getPropertyValue(cssClass, "font-family");
        if (family == null) {
            return null;
        }
        Typeface typeface = typefaces.get(family);
        if (typeface == null) {
            typeface = Typeface.create(family, Typeface.NORMAL);
            typefaces.put(family, typeface);
        }
        return typeface;
    }

    /**
     * Sets the typeface, when there is one, on the control.
     */
    public void applyFont(Project project, TextView control, String cssClass, Typeface typeface) {
        if (typeface != null) {
            control.setTypeface(typeface);
        }
    }

    /**
     * A null typeface, when the class names no font, leaves the control's current font in place.
     */
    public void applyFont(Project project, TextView control, String cssClass, Context context) {
        applyFont(project, control, cssClass, getTypeface(project, cssClass, context));
    }
}
