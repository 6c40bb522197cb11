package app.core.lib.model.common.config;

public final class SettingEntry {
    /**
     * The constructor is private, so this class is never instantiated. It only holds Item.
     */
    private SettingEntry() {
    }

    /**
     * An entry of the settings screen, known by its key.
     */
    public interface Item {
        String getKey();
    }
}
