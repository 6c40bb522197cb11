// Stand-in for the support library's fragment manager that `y()` returns (its shrunk type is never
// named by the app): hands on to the framework's FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public H a() {
        return new H(manager.beginTransaction());
    }

    public l a(String tag) {
        return (l)manager.findFragmentByTag(tag);
    }
}
