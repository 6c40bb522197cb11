/*
 * Runs the real app once under Robolectric as a manual tool: it asserts nothing and only prints
 * and writes files. The optional click runs first, then the optional menu item, and each is
 * followed by idling the main looper, so the output shows the state after both. print and save
 * then run on the window. If the latest dialog is still showing, they run on that dialog too.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: MainActivity from the manifest with the shipped data. Prints what the window shows
 * and writes target/app-window.png (and target/app-dialog.png when a dialog is up).
 * -Dapp.click=I-1 clicks that link of the page; -Dapp.menu=2 selects that menu item (1 Settings,
 * 2 About).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // An empty property means no click; any other value is handed to the page's WebViewClient
        // as if that link were tapped.
        final String click = System.getProperty("app.click", "");
        if (!click.isEmpty()) {
            final WebView page = TestApp.find(activity.getWindow().getDecorView(), WebView.class);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, click);
            ShadowLooper.idleMainLooper();
        }
        final String menu = System.getProperty("app.menu", "");
        if (!menu.isEmpty()) {
            // A non-numeric app.menu value makes parseInt throw and ends the run.
            shadowOf(activity).clickMenuItem(Integer.parseInt(menu));
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Action bar: " + activity.getActionBar().getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        save(activity.getWindow().getDecorView(), "target/app-window.png");
        // Only the latest dialog is considered, and it is skipped once dismissed.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
            save(dialog.getWindow().getDecorView(), "target/app-dialog.png");
        }
    }

    /**
     * Walks the tree depth first with one fixed indent. A hidden view is skipped together with all
     * of its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            final String html = shadowOf((WebView)view).getLastLoadDataWithBaseURL().data;
            // Order matters here. Script blocks go first so their code is not printed. Checked
            // inputs are replaced before other inputs, or every box would show as [ ]. Closing
            // tags become line breaks, and only then do the remaining tags turn into spaces and
            // runs of spaces collapse. For example, <p><input checked>Keep</p> prints as [x] Keep.
            for (String line : html.replaceAll("<script>.*</script>", "").replaceAll("<input[^>]*checked[^>]*>", "[x] ")
                    .replaceAll("<input[^>]*>", "[ ] ").replaceAll("</div></div>|<br>|</p>|</h3>", "\n")
                    .replaceAll("<[^>]*>", " ").replaceAll(" +", " ").split("\n")) {
                if (!line.isBlank()) {
                    System.out.println(indent + "[page] " + line.trim());
                }
            }
            final String script = shadowOf((WebView)view).getLastEvaluatedJavascript();
            if (script != null) {
                System.out.println(indent + "[page script] " + script);
            }
        } else if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView)view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                print(((ViewGroup)view).getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, String path) throws Exception {
        // The bitmap takes the view's laid-out size, so the view needs a nonzero width and height
        // or createBitmap throws.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
