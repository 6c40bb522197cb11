package app.base.core.common.model.settings;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The settings in the order of the settings screen.
 */
public class SettingList extends ArrayList<Setting> {
    public SettingList(JSONArray data) {
        for (int i = 0; data != null && i < data.length(); i++) {
            // The data's order is kept. The position is the index used by the settings page links
            // and by SettingsListFragment.
            add(new Setting(data.optJSONObject(i)));
        }
    }
}
