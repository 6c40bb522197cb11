/*
 * Reads the bundled app.json asset when the application is created, and from it builds the model,
 * the access state, the sync manager and the settings manager, which the getters hand out.
 * loadProject must run before those getters are used, since they return null until it has set the
 * fields. onCreate calls loadProject once, and a failure to read or parse the asset stops start-up
 * with an IllegalStateException. Beside the model it keeps state that outlives one activity:
 * whether an activity is resumed, a pending request code, a set of download URLs, and the device
 * info that StateStore writes to the same "app" preferences the settings use.
 */
package app.base.android.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.base.core.common.Project;
import app.core.lib.android.ui.sync.SyncManager;
import app.core.lib.android.ui.util.InternetChecker;
import app.core.lib.model.common.AppSettings;
import app.ui.AccessState;
import app.ui.Connectivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.sil.app.android.common.components.HtmlView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The application: reads the app's data once from the asset app.json into the model, and keeps the
 * state that outlives an activity.
 */
public class BaseApplication extends Application {
    /**
     * Built by loadProject from the parsed data and the saved preferences; null until then.
     */
    private AppSettings project;
    private SettingsManager settingsManager;
    private AccessState accessState;
    private SyncManager syncManager;
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final Set<String> downloads = new HashSet<>();
    private boolean activityResumed = false;
    /**
     * pendingRequest tells whether pendingRequestCode is meaningful; clearPendingRequest resets
     * only the flag, so the code keeps its last value.
     */
    private boolean pendingRequest = false;
    private int pendingRequestCode = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Try-with-resources closes the asset stream whether the read succeeds or fails; the whole
        // file is decoded as UTF-8.
        try (InputStream in = getAssets().open("app.json")) {
            loadProject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // Without its data the app has no model, so start-up fails here rather than leaving
            // every model field null.
            throw new IllegalStateException("The app's data can't be read", e);
        }
    }

    /**
     * Builds the model from the app's data and applies the saved settings.
     */
    public void loadProject(String data) throws JSONException {
        // The JSON is parsed before project is assigned, so malformed data throws JSONException
        // and leaves project as it was.
        project = new AppSettings(new JSONObject(data), getPreferences());
        InternetChecker.setAddress(project.getSession().getAccessConfig().getOptions()
                .getString("internet-check-url"));
        accessState = new AccessState(this);
        syncManager = new SyncManager(this);
        // SettingsManager reads the model through getProject, so it must be created after project
        // is set.
        settingsManager = new SettingsManager(this);
        // Saved values are read into the settings first, and then applySettings sets the
        // translator's language, so interface text follows the saved choice from the start.
        settingsManager.loadSettings();
        settingsManager.applySettings();
    }

    public AppSettings getProject() {
        return project;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public AccessState getAccessState() {
        return accessState;
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }

    public SharedPreferences getPreferences() {
        // The same private "app" file holds the saved settings and the device name that StateStore
        // writes.
        return getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public StateStore getStateStore() {
        // Each call gives a new StateStore; as an inner class it writes this application's
        // deviceInfo.
        return new StateStore();
    }

    public HtmlView createHtmlView(Project project, Activity activity) {
        return new HtmlView(activity);
    }

    public boolean hasConnection() {
        return Connectivity.isAvailable(this);
    }

    public void releaseDownload(String url) {
        downloads.remove(url);
    }

    public void onActivityResumed() {
        activityResumed = true;
    }

    public void onActivityPaused() {
        activityResumed = false;
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }

    /**
     * Only one request is held, so a later call replaces the code of an earlier one.
     */
    public void setPendingRequest(int requestCode) {
        pendingRequest = true;
        pendingRequestCode = requestCode;
    }

    public boolean hasPendingRequest() {
        return pendingRequest;
    }

    public int getPendingRequestCode() {
        return pendingRequestCode;
    }

    public void clearPendingRequest() {
        pendingRequest = false;
    }

    /**
     * What is known of this device, such as the name it is registered under.
     */
    public static class DeviceInfo {
        private String name;

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Saves the device info to the preferences.
     */
    public class StateStore {
        public void save() {
            getPreferences().edit().putString("device-name", deviceInfo.name).apply();
        }
    }
}
