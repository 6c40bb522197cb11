package app.base.core.common.model;

/**
 * A progress message with a determinate type shows a bar from 0 to 100.
 */
public enum ProgressType {
    /**
     * MessageFragment shows its bar only for this type.
     */
    DETERMINATE
}
