package app.core.lib.model.common.config;

import org.json.JSONObject;

/**
 * Named values of the app's data, read as text or as a boolean. A missing name reads as "" or false.
 */
public class Options {
    private final JSONObject values;

    public Options(JSONObject values) {
        // A missing section becomes an empty object, so lookups never meet null.
        this.values = values != null ? values : new JSONObject();
    }

    public String getString(String name) {
        return values.optString(name, "");
    }

    public boolean getBoolean(String name) {
        // The text "true" also reads as true.
        return values.optBoolean(name, false);
    }
}
