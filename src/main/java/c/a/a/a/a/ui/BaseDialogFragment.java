/*
 * Gives dialog fragments shared access to the host activity, the application, its project, the
 * styler and translations, plus a full-screen flag that subclasses set and read. The activity is
 * captured in a(Context) and dropped in N(), and getApp, toPixels and everything built on them
 * depend on it. The project is fetched from the application once and then cached in the fragment.
 */
package c.a.a.a.a.ui;

import android.app.Activity;
import android.content.Context;

import app.ui.BaseActivity;
import app.base.android.common.BaseApplication;
import app.base.android.common.Styler;
import app.base.android.common.util.UiUtils;
import app.base.core.common.Project;
import app.base.core.common.util.Translator;

import org.sil.app.android.common.components.HtmlView;
import org.sil.app.android.common.components.MessageListener;

public abstract class BaseDialogFragment extends android.support.v4.app.h {
    private boolean          fullScreen = false;
    /**
     * Null before a(Context) and after N(); getApp returns null while it is.
     */
    private Activity         activity = null;
    /**
     * Filled on the first getProject call, which needs getApp to be non-null then; later calls
     * reuse it.
     */
    private Project          project  = null;

    @Override
    public void N() {
        super.N();
        activity = null;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // Only an Activity context is kept; any other leaves the field as it was.
        if (context instanceof Activity) {
            activity = (Activity)context;
        }
    }

    protected int getStyleInt(String className, String attribute) {
        // Parses the stylesheet value as a color, with 0 passed to parseColor as the fallback.
        return UiUtils.parseColor(getProject().getStyles().getPropertyValue(className, attribute), 0);
    }

    protected int toPixels(int dp) {
        return UiUtils.dpToPx(activity, dp);
    }

    protected void showDialog(String title, String message, MessageListener listener) {
        // The host activity is cast to BaseActivity, so it must be one.
        final BaseActivity activity = (BaseActivity)d();
        activity.showMessageWithCallback(title, message, listener, false);
    }

    protected String translate(String key) {
        return Translator.INSTANCE.translate(key);
    }

    protected HtmlView createComponent() {
        return this.getApp().createHtmlView(getProject(), d());
    }

    /**
     * Gets app variable
     */
    protected BaseApplication getApp() {
        if (activity != null) {
            return (BaseApplication)activity.getApplicationContext();
        }
        return null;
    }

    protected Project getProject() {
        if (project == null) {
            project = getApp().getProject();
        }
        return project;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    protected Styler getStyler() {
        return Styler.INSTANCE;
    }
}
