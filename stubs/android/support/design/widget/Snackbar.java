// Stand-in for the support library's Snackbar: shows its text as a framework Toast.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {
    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    /**
     * LENGTH_INDEFINITE also times out here, unlike the library.
     */
    public static Snackbar a(View view, String text, int duration) {
        // The library's LENGTH_SHORT is -1; its other lengths show long.
        return new Snackbar(Toast.makeText(view.getContext(), text,
                duration == -1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG));
    }

    public void k() {
        toast.show();
    }
}
