/*
 * Builds one DeviceEntry per item of the data's registry array, keeping their order, and searches
 * them linearly.
 */
package app.core.lib.model.common.config;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices that the data registers. A lookup that matches none gives null.
 */
public class DeviceRegistry {
    private final List<DeviceEntry> entries = new ArrayList<>();

    DeviceRegistry(JSONArray data) {
        // A null array leaves the registry empty, so every lookup returns null.
        for (int i = 0; data != null && i < data.length(); i++) {
            entries.add(new DeviceEntry(data.optJSONObject(i)));
        }
    }

    public DeviceEntry findByIdentifier(String id) {
        for (DeviceEntry entry : entries) {
            if (entry.hasIdentifier(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Unlike findByIdentifier, this matches only an entry whose first id equals the given one, and
     * the first such entry wins.
     */
    public DeviceEntry findByPrimaryIdentifier(String id) {
        for (DeviceEntry entry : entries) {
            if (entry.hasPrimaryIdentifier(id)) {
                return entry;
            }
        }
        return null;
    }
}
