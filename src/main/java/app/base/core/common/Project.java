/*
 * Holds the style sheet and the setting list built from the "styles" object and the "settings"
 * array of the app's JSON data.
 */
package app.base.core.common;

import app.base.core.common.model.settings.SettingList;

import org.json.JSONObject;

/**
 * The app's styles and settings, read from its data.
 */
public class Project {
    private final StyleSheet styles;
    private final SettingList settingList;

    public Project(JSONObject data) {
        // An absent key gives null, which both constructors turn into an empty sheet or list.
        styles = new StyleSheet(data.optJSONObject("styles"));
        settingList = new SettingList(data.optJSONArray("settings"));
    }

    public StyleSheet getStyles() {
        return styles;
    }

    public SettingList getSettingList() {
        return settingList;
    }
}
