package c.a.a.a.a.ui;

/**
 * Shows a message through the fragment's activity, on the thread that runs it.
 */
public class MessageRunnable implements Runnable {
    private final BaseFragment fragment;
    private final String message;

    public MessageRunnable(BaseFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        // The callbacks are looked up when the runnable runs, not when it is built.
        fragment.getCallbacks().showMessageBody(message);
    }
}
