package org.sil.app.android.common.components;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog with a spinning progress bar that stays up until it is dismissed.
 */
public class LoadingDialog extends Dialog {
    /**
     * The constructor is private, so show is the only way to get one, and it is on screen at once.
     */
    private LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // The back button cannot close the dialog. Only dismiss does.
        setCancelable(false);
    }

    public static LoadingDialog show(Context context) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }
}
