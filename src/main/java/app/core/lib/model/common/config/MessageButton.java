package app.core.lib.model.common.config;

/**
 * The buttons of a message dialog.
 */
public enum MessageButton {
    OK, CANCEL
}
