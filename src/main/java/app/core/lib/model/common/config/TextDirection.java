/*
 * The text direction a language declares, LEFT_TO_RIGHT when unnamed.
 */
package app.core.lib.model.common.config;

public enum TextDirection {
    LEFT_TO_RIGHT, RIGHT_TO_LEFT
}
