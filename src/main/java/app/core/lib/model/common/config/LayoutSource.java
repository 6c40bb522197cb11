/*
 * Where the layout direction comes from, as named by layout-source.
 */
package app.core.lib.model.common.config;

public enum LayoutSource {
    RIGHT_TO_LEFT, FROM_INTERFACE_LANGUAGE, FROM_TEXT
}
