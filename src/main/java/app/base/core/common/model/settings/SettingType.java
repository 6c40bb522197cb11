/*
 * The two kinds of setting: LIST holds one option value, CHECKBOX holds a boolean.
 */
package app.base.core.common.model.settings;

public enum SettingType {
    LIST, CHECKBOX
}
