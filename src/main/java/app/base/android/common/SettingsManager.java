package app.base.android.common;

import android.content.SharedPreferences;

import app.base.core.common.model.settings.Setting;
import app.base.core.common.model.settings.SettingType;
import app.base.core.common.util.Translator;

/**
 * Keeps the settings in the app's preferences under their ids and applies them.
 */
public class SettingsManager {
    private final BaseApplication app;

    public SettingsManager(BaseApplication app) {
        this.app = app;
    }

    /**
     * Reads the saved values into the settings. A setting never saved keeps the data's value.
     */
    public void loadSettings() {
        final SharedPreferences prefs = app.getPreferences();
        // Needs the project loaded. A saved value must have the type the setting reads. Reading a
        // string key with getBoolean throws ClassCastException.
        for (Setting setting : app.getProject().getSettingList()) {
            if (setting.getType() == SettingType.CHECKBOX) {
                setting.setChecked(prefs.getBoolean(setting.getId(), setting.isChecked()));
            } else {
                setting.setValue(prefs.getString(setting.getId(), setting.getValue()));
            }
        }
    }

    public void saveSetting(Setting setting) {
        final SharedPreferences.Editor editor = app.getPreferences().edit();
        if (setting.getType() == SettingType.CHECKBOX) {
            editor.putBoolean(setting.getId(), setting.isChecked());
        } else {
            editor.putString(setting.getId(), setting.getValue());
        }
        // apply() writes in the background. The settings are applied right away, so a language
        // change shows at once without waiting for the write.
        editor.apply();
        applySettings();
    }

    /**
     * Translates from now on into the chosen interface language.
     */
    public void applySettings() {
        Translator.INSTANCE.setLanguage(app.getProject().getSession().getInterfaceLanguage());
    }
}
