/*
 * Reads the access part of the app's data once: the access type, an id, a code length, two Options
 * groups, the permission list and a DeviceRegistry. The secret is the only mutable state. It stays
 * null until seed picks one of the named secrets, and isSeeded reports whether that pick found
 * one.
 */
package app.core.lib.model.common.config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Who may open the app: the access type, the registered devices, the code length and options, and
 * the secrets that seed the access code.
 */
public class AccessConfig {
    private final AccessType accessType;
    private final String id;
    private final int length;
    private final Options options;
    private final Options strings;
    private final JSONObject secrets;
    private final String[] permissions;
    private final DeviceRegistry deviceRegistry;
    private String secret = null;

    public AccessConfig(JSONObject data) {
        // A missing type gives ANY_DEVICE, and any text that is not an AccessType name makes
        // valueOf throw.
        accessType = AccessType.valueOf(data.optString("type", "ANY_DEVICE"));
        id = data.optString("id");
        // The code length defaults to six when unset.
        length = data.optInt("length", 6);
        options = new Options(data.optJSONObject("options"));
        strings = new Options(data.optJSONObject("strings"));
        secrets = data.optJSONObject("secrets");
        final JSONArray list = data.optJSONArray("permissions");
        // Without a permissions array the list is empty, so the loop does not run and
        // requiresPermission is false.
        permissions = new String[list != null ? list.length() : 0];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = list.optString(i);
        }
        deviceRegistry = new DeviceRegistry(data.optJSONArray("registry"));
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public String getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public Options getOptions() {
        return options;
    }

    public Options getStrings() {
        return strings;
    }

    public DeviceRegistry getDeviceRegistry() {
        return deviceRegistry;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public boolean requiresPermission() {
        return permissions.length > 0;
    }

    public boolean isSeeded() {
        return secret != null;
    }

    /**
     * Takes the secret that the data gives under this name.
     */
    public void seed(String name) {
        // Each call replaces the previous secret, and a missing name or secrets object resets it
        // to null.
        secret = secrets != null ? secrets.optString(name, null) : null;
    }

    public String getSecret() {
        return secret;
    }
}
