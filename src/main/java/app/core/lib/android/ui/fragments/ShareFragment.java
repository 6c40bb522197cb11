package app.core.lib.android.ui.fragments;

import android.content.Intent;

/**
 * Shares the app's title with another app once the permission it waited for is granted.
 */
public class ShareFragment extends android.support.v4.app.l {
    public void onPermissionGranted() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, d().getTitle().toString());
        // A null title gives the chooser its default title.
        startActivity(Intent.createChooser(intent, null));
    }
}
