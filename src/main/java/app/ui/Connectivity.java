/*
 * Checks whether the active network is connected, either directly through the static isAvailable
 * or through refresh, which stores the result in the instance.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection.
 */
public class Connectivity {
    private final Context context;
    private boolean available = false;

    public Connectivity(Context context) {
        this.context = context;
    }

    public static boolean isAvailable(Context context) {
        final ConnectivityManager manager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Reads the connection state again.
     */
    public void refresh() {
        available = isAvailable(context);
    }
}
