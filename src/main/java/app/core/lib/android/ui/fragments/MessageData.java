package app.core.lib.android.ui.fragments;

import app.base.core.common.util.StringUtils;
import app.core.lib.model.common.config.MessageButton;

import org.sil.app.android.common.components.MessageListener;

import java.util.EnumSet;

/**
 * What a message shows: its title, its text and its buttons, and who is told when OK is pressed.
 */
public class MessageData {
    private final String title;
    private final String text;
    /**
     * OK only until setButtons replaces the set.
     */
    private EnumSet<MessageButton> buttons = EnumSet.of(MessageButton.OK);
    /**
     * When this is null, OK still closes the dialog, but nothing is told.
     */
    private MessageListener callback = null;

    public MessageData(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasTitle() {
        // An empty title counts as none, so the dialog gets no title.
        return StringUtils.isNotEmpty(title);
    }

    public String getText() {
        return text;
    }

    /**
     * A message with text is written to the log.
     */
    public boolean isLoggable() {
        return StringUtils.isNotEmpty(text);
    }

    public EnumSet<MessageButton> getButtons() {
        return buttons;
    }

    public void setButtons(EnumSet<MessageButton> buttons) {
        this.buttons = buttons;
    }

    public MessageListener getCallback() {
        return callback;
    }

    public void setCallback(MessageListener callback) {
        this.callback = callback;
    }
}
