// Stand-in for the support library's AppCompatActivity under its shrunk name `o`: a framework
// Activity whose fragment manager and action bar come back wrapped in the other stand-ins.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class o extends Activity {
    public FragmentManager y() {
        return new FragmentManager(getFragmentManager());
    }

    /**
     * Never null here, unlike the library's action bar when the activity has none.
     */
    public a D() {
        return new a(getActionBar());
    }
}
