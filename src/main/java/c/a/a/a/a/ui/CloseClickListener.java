package c.a.a.a.a.ui;

import android.view.View;

/**
 * Closes the dialog when its view is clicked.
 */
public class CloseClickListener implements View.OnClickListener {
    private final android.support.v4.app.h dialog;

    public CloseClickListener(android.support.v4.app.h dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.da();
    }
}
