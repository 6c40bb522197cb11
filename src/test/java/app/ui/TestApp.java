/*
 * The UI tests build on these helpers. data() reads the shipped JSON, load() installs a variant in
 * the running application, and start() launches MainActivity on whatever was loaded last. find()
 * then locates a view of a given type in the resulting window.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import app.base.android.common.BaseApplication;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test helper: the shipped data, variants of it loaded through the app's own loader, MainActivity
 * started on them, and a lookup in a view tree.
 */
public final class TestApp {
    private TestApp() {
    }

    public static JSONObject data() throws Exception {
        // The path is relative to the working directory, so tests must run from the project root.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("assets/app.json")), StandardCharsets.UTF_8));
    }

    public static BaseApplication load(JSONObject data) throws Exception {
        final BaseApplication app = (BaseApplication)RuntimeEnvironment.getApplication();
        app.loadProject(data.toString());
        return app;
    }

    public static ActivityController<MainActivity> start() {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Work posted during setup runs here, so callers see the finished first screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Depth-first pre-order search that also tests the root itself. It returns the first match, or
     * null when none exists. For a view that is not a group, the loop condition is false at once.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
            final T found = find(((ViewGroup)view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
