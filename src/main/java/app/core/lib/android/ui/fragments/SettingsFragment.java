package app.core.lib.android.ui.fragments;

import app.base.core.common.model.settings.Setting;
import app.core.lib.model.common.config.SettingEntry;

/**
 * The settings screen that the app shows.
 */
public class SettingsFragment extends c.a.a.a.a.ui.SettingsFragment {
    public void updateItem(SettingEntry.Item item) {
        // The item must be a Setting. Any other Item throws ClassCastException.
        onSettingChanged((Setting)item);
    }
}
