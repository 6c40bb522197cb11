/*
 * Uploads the session's pending text on a background thread and clears it from the store once the
 * server accepts it. start reads the text, the address and the session on the calling thread, then
 * hands them to a worker that posts the text through send. reset interrupts that worker and drops
 * it.
 */
package app.core.lib.android.ui.sync;

import app.base.android.common.BaseApplication;
import app.core.lib.model.common.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the session's pending data ("pending-sync" in its store) to the data's sync address in the
 * background, and drops it from the store once the server has taken it.
 */
public class SyncManager {
    private final BaseApplication app;
    private Thread worker = null;

    public SyncManager(BaseApplication app) {
        this.app = app;
    }

    /**
     * Stops a send that is still running.
     */
    public void reset() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    public void start() {
        final Session session = app.getProject().getSession();
        final String pending = session.getStore().getString("pending-sync", "");
        final String url = session.getSyncUrl();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // The entry is removed only if it still equals the text that was sent, so a value
                // written during the upload stays pending for the next start.
                if (send(url, pending)
                        && pending.equals(session.getStore().getString("pending-sync", ""))) {
                    session.getStore().remove("pending-sync");
                }
            }
        });
        worker.start();
    }

    private static boolean send(String url, String data) {
        try {
            final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            final int status = connection.getResponseCode();
            connection.disconnect();
            // Only a 2xx status counts as taken. Any other status, an I/O failure, a bad address
            // or a five-second timeout gives false and leaves the entry in place.
            return status >= 200 && status < 300;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
