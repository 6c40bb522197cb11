/*
 * Holds the fixed rules read once from the app's data (access, trial, device rules, layout source,
 * languages, PIN and sync address) beside a SessionStore for values that change at run time.
 * Getters for the rules return the objects made in the constructor. The trial flag, the chosen
 * language and the pending sync text are read from or written to the store on each call, so they
 * follow later writes by other code.
 */
package app.core.lib.model.common;

import app.base.core.common.util.StringUtils;
import app.core.lib.model.common.config.AccessConfig;
import app.core.lib.model.common.config.DeviceRules;
import app.core.lib.model.common.config.LayoutSource;
import app.core.lib.model.common.config.TrialPeriod;
import app.core.lib.model.common.lang.InterfaceLanguage;

import org.json.JSONObject;

/**
 * The app's running state: its access and trial rules from the data, and the values kept in the
 * store.
 */
public class Session {
    private final SessionStore store;
    private final AccessConfig accessConfig;
    private final TrialPeriod trialPeriod;
    private final DeviceRules deviceRules;
    private final LayoutSource layoutSource;
    private final JSONObject languages;
    private final String defaultLanguage;
    private final boolean pinRequired;
    private final String syncUrl;

    public Session(JSONObject data, SessionStore store) {
        this.store = store;
        accessConfig = new AccessConfig(data.optJSONObject("access"));
        trialPeriod = new TrialPeriod(data.optJSONObject("trial"));
        deviceRules = new DeviceRules(data.optJSONObject("device-rules"));
        final String source = data.optString("layout-source", "");
        // An absent or empty layout-source gives null. Any other text must be a LayoutSource name,
        // or valueOf throws IllegalArgumentException.
        layoutSource = source.isEmpty() ? null : LayoutSource.valueOf(source);
        languages = data.optJSONObject("languages");
        // Used only when the store holds no chosen language.
        defaultLanguage = data.optString("interface-language", "en");
        pinRequired = data.optBoolean("pin-required");
        syncUrl = data.optString("sync-url");
    }

    public SessionStore getStore() {
        return store;
    }

    public AccessConfig getAccessConfig() {
        return accessConfig;
    }

    public TrialPeriod getTrialPeriod() {
        return trialPeriod;
    }

    public DeviceRules getDeviceRules() {
        return deviceRules;
    }

    public LayoutSource getLayoutSource() {
        return layoutSource;
    }

    /**
     * The language chosen under "interface-language", else the data's default one.
     */
    public InterfaceLanguage getInterfaceLanguage() {
        // A stored name that the languages object lacks gives null with no fall back to the
        // default, and so does data without languages.
        final JSONObject language = languages != null
                ? languages.optJSONObject(store.getString("interface-language", defaultLanguage)) : null;
        return language != null ? new InterfaceLanguage(language) : null;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    public boolean isTrialStarted() {
        return store.getBoolean("trial-started", false);
    }

    public void setTrialStarted(boolean started) {
        store.putBoolean("trial-started", started);
    }

    public boolean hasPendingSync() {
        // Both a missing entry and an empty text count as nothing to sync.
        return StringUtils.isNotEmpty(store.getString("pending-sync", ""));
    }

    public String getSyncUrl() {
        return syncUrl;
    }
}
