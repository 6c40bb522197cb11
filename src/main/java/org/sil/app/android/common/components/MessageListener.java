package org.sil.app.android.common.components;

/**
 * Told when a button of a message is pressed.
 */
public interface MessageListener {
    /**
     * The listener has no argument, so it cannot tell which button was pressed. Use one listener
     * per button.
     */
    void onButtonPressed();
}
