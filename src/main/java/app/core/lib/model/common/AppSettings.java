/*
 * Wraps the app's data as a Project, keeping its title and a Session built from the same data and
 * backed by the given preferences.
 */
package app.core.lib.model.common;

import android.content.SharedPreferences;

import app.base.core.common.Project;
import app.base.core.common.model.settings.SettingList;

import org.json.JSONObject;

/**
 * The app's definition, read from its data, with the session that runs it.
 */
public class AppSettings extends Project {
    private final String title;
    private final Session session;

    public AppSettings(JSONObject data, SharedPreferences preferences) {
        super(data);
        title = data.optString("title");
        session = new Session(data, new SessionStore(preferences));
    }

    public String getTitle() {
        return title;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Hands out the base class's setting list under another name.
     */
    public SettingList getEntries() {
        return getSettingList();
    }
}
