package app.core.lib.model.common.lang;

import app.core.lib.model.common.config.TextDirection;

import org.json.JSONObject;

/**
 * A language of the app's interface: its text direction and its translated strings.
 */
public class InterfaceLanguage {
    private final TextDirection direction;
    private final JSONObject strings;

    public InterfaceLanguage(JSONObject data) {
        // A missing direction means LEFT_TO_RIGHT. An unknown name makes valueOf throw.
        direction = TextDirection.valueOf(data.optString("direction", "LEFT_TO_RIGHT"));
        // Without a strings section, getString gives null for every key.
        strings = data.optJSONObject("strings");
    }

    public TextDirection getDirection() {
        return direction;
    }

    /**
     * Null when the language has no such string.
     */
    public String getString(String key) {
        return strings != null ? strings.optString(key, null) : null;
    }
}
