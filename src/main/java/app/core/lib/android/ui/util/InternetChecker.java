/*
 * Probes the address last given to setAddress with a HEAD request on a new thread, then posts the
 * answer to the callback on the main looper. Building the checker is what starts the check. The
 * address is static and copied when the checker is built, so setAddress must be called first, and
 * a later change does not affect a check already running.
 */
package app.core.lib.android.ui.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks in the background that the address the app's data names answers, and tells the callback
 * on the main thread.
 */
public class InternetChecker {
    private static String address = "";

    public interface Callback {
        void onResult(boolean connected);
    }

    public static void setAddress(String address) {
        InternetChecker.address = address;
    }

    public InternetChecker(final Callback callback) {
        final String url = address;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean connected = isReachable(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(connected);
                    }
                });
            }
        }).start();
    }

    private static boolean isReachable(String url) {
        try {
            final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("HEAD");
            final int status = connection.getResponseCode();
            connection.disconnect();
            // Any status below 400, redirects included, counts as reachable. A failure or a
            // five-second timeout gives false.
            return status < 400;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
