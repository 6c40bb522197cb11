package app.core.lib.model.common.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A registered device: its name and its identifiers, the first of which is its primary one.
 */
public class DeviceEntry {
    private final String name;
    private final List<String> ids = new ArrayList<>();

    DeviceEntry(JSONObject data) {
        name = data.optString("name");
        final JSONArray list = data.optJSONArray("ids");
        // A missing ids list leaves the entry with no identifiers, and then it matches no lookup.
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.optString(i));
        }
    }

    public String getName() {
        return name;
    }

    boolean hasIdentifier(String id) {
        // optString never stores null, so a null id never matches.
        return ids.contains(id);
    }

    boolean hasPrimaryIdentifier(String id) {
        // Only the first identifier counts. An entry with no identifiers never matches.
        return !ids.isEmpty() && ids.get(0).equals(id);
    }
}
