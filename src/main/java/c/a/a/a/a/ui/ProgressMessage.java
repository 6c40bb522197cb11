/*
 * Extends MessageData with a progress type and a Cancel listener, both null until set.
 */
package c.a.a.a.a.ui;

import app.base.core.common.model.ProgressType;
import app.core.lib.android.ui.fragments.MessageData;

import org.sil.app.android.common.components.MessageListener;

/**
 * A message that shows progress, with a listener for its Cancel button.
 */
public class ProgressMessage extends MessageData {
    private ProgressType progressType = null;
    private MessageListener cancelListener = null;

    public ProgressMessage(String title, String message) {
        super(title, message);
    }

    public ProgressType getProgressType() {
        return progressType;
    }

    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
    }

    public MessageListener getCancelListener() {
        return cancelListener;
    }

    /**
     * Any MessageListener fits, such as CancelDownloadListener, which cancels its download task
     * when pressed.
     */
    public void setCancelListener(MessageListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
