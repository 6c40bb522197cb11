package c.a.a.a.a.ui;

import org.sil.app.android.common.components.MessageListener;

/**
 * Cancels the download task when the message's Cancel is pressed.
 */
public class CancelDownloadListener implements MessageListener {
    private final BaseFragment.AudioDownloadTask task;

    /**
     * The listener cancels only this task.
     */
    public CancelDownloadListener(BaseFragment.AudioDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onButtonPressed() {
        task.cancel(true);
    }
}
