// Stand-in for the support library's ActionBar under its shrunk name `a`: hands on to the
// framework's ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public int i() {
        return actionBar != null ? actionBar.getHeight() : 0;
    }
}
