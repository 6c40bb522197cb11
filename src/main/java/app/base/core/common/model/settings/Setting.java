package app.base.core.common.model.settings;

import app.core.lib.model.common.config.SettingEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A setting of the settings screen. Title, summary and option labels are translation keys. A LIST
 * setting holds one of its option values, and its summary is the label of that option.
 */
public class Setting implements SettingEntry.Item {
    private final String id;
    private final SettingType type;
    private final String title;
    private final String summary;
    private final Map<String, String> options = new LinkedHashMap<>();
    private boolean checked;
    private String value;

    public Setting(JSONObject data) {
        // An absent id gives "".
        id = data.optString("id");
        // An absent type gives "", and valueOf then throws IllegalArgumentException, as it does
        // for any name but LIST or CHECKBOX. One bad setting stops the whole list from being
        // built.
        type = SettingType.valueOf(data.optString("type"));
        title = data.optString("title");
        summary = data.optString("summary");
        checked = data.optBoolean("checked");
        value = data.optString("value");
        final JSONArray list = data.optJSONArray("options");
        for (int i = 0; list != null && i < list.length(); i++) {
            final JSONObject option = list.optJSONObject(i);
            // For a duplicate option value, the later label replaces the earlier one, but the
            // option keeps its first position in the map.
            options.put(option.optString("value"), option.optString("label"));
        }
    }

    public String getId() {
        return id;
    }

    @Override
    public String getKey() {
        return id;
    }

    public SettingType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        // e.g. value "en" with option "en" -> "Lang_English" gives "Lang_English". A value
        // matching no option gives the data's summary.
        return options.containsKey(value) ? options.get(value) : summary;
    }

    /**
     * Option values mapped to their label keys, in the data's order.
     */
    public Map<String, String> getOptions() {
        return options;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
