/*
 * Thin wrapper over SharedPreferences that reads with a caller's default and writes each value in
 * its own edit.
 */
package app.core.lib.model.common;

import android.content.SharedPreferences;

/**
 * The session's values, kept in the app's preferences.
 */
public class SessionStore {
    private final SharedPreferences preferences;

    public SessionStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory copy at once and saves to disk in the background, so a read
        // right after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
