// Stand-in for the support library's drawer toggle under its shrunk name `c`: shows or hides the
// home indicator in the framework's ActionBar and sets its icon.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;

public class c {
    private final ActionBar actionBar;

    public c(Activity activity) {
        actionBar = activity.getActionBar();
        a(true);
    }

    public void a(boolean enabled) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void a(Drawable indicator) {
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(indicator);
        }
    }
}
