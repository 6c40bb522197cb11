package app.base.core.common;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Style classes, each with its properties, e.g. "body.about" -> "background-color" -> "#FFFFFF".
 */
public class StyleSheet {
    private final JSONObject classes;

    public StyleSheet(JSONObject classes) {
        // An absent styles object becomes empty, so lookups need no null check.
        this.classes = classes != null ? classes : new JSONObject();
    }

    public boolean hasClass(String className) {
        return classes.has(className);
    }

    /**
     * Null when the class or the property is absent.
     */
    public String getPropertyValue(String className, String property) {
        final JSONObject properties = classes.optJSONObject(className);
        // A property whose value isn't a string is returned as its text. Only an absent class or
        // property gives null.
        return properties != null ? properties.optString(property, null) : null;
    }

    public Iterator<String> getClassNames() {
        return classes.keys();
    }
}
