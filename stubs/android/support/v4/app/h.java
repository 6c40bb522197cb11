// Stand-in for the support library's DialogFragment under its shrunk name `h`: hands on to the
// framework's DialogFragment.
package android.support.v4.app;

import android.app.Dialog;

public class h extends l {
    public void b(int style, int theme) {
        setStyle(style, theme);
    }

    public void a(H transaction, String tag) {
        show(transaction.transaction, tag);
    }

    public Dialog ea() {
        return getDialog();
    }

    public void da() {
        dismiss();
    }
}
