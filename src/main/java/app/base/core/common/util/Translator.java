package app.base.core.common.util;

import app.core.lib.model.common.lang.InterfaceLanguage;

/**
 * Translates string keys into the current interface language. A key that the language lacks gives
 * null.
 */
public enum Translator {
    INSTANCE;

    /**
     * Null until setLanguage, so every translation is null until the settings are applied.
     */
    private InterfaceLanguage language = null;

    public void setLanguage(InterfaceLanguage language) {
        this.language = language;
    }

    public String translate(String key) {
        return language != null ? language.getString(key) : null;
    }
}
