/*
 * Exercises shared fragment classes on top of a running MainActivity: the About dialog, the
 * content fragment, the image viewer and the helpers they inherit. Two small subclasses replace
 * hooks with fields, so tests can see when a layout pass, a close or an item click reached them.
 * show() puts a fragment on screen in the single activity a test uses. assertWindow checks the
 * dialog window's gravity, full screen width and height against figures from UiUtils.
 */
package c.a.a.a.a.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.h;
import android.support.v4.app.l;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.android.common.R;
import app.base.android.common.Styler;
import app.base.android.common.util.UiUtils;
import app.base.core.common.model.ResourceFolder;
import app.ui.MainActivity;
import app.ui.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.sil.app.android.common.components.HtmlView;
import org.sil.app.android.common.components.TouchImageView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About dialog, the content fragment, the image viewer and the fragments' helpers. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * close drives hasCloseButton, layouts counts onLayoutUpdated calls and closed records
     * onClosePressed.
     */
    public static class About extends AboutDialogFragment {
        boolean close = true;
        boolean closed;
        int layouts;

        @Override
        protected boolean hasCloseButton() {
            return close;
        }

        @Override
        protected void onLayoutUpdated() {
            layouts++;
        }

        @Override
        protected void onClosePressed() {
            closed = true;
        }
    }

    public static class Content extends BaseContentFragment {
        /**
         * Holds the last item passed to onItemClicked; it stays null until a link is clicked.
         */
        String item;

        @Override
        protected void onItemClicked(String item) {
            this.item = item;
        }
    }

    private MainActivity activity;

    /**
     * Reuses the activity a test already started, so fragments shown one after another share it.
     * Instances of h and other fragments take different branches, both under the tag t. The main
     * looper is idled before the fragment is returned.
     */
    private <T extends l> T show(T f) {
        activity = activity != null ? activity : TestApp.start().get();
        if (f instanceof h) {
            ((h)f).a(activity.y().a(), "t");
        } else {
            activity.y().a().a(app.ui.R.id.content_frame, f, "t").a();
        }
        ShadowLooper.idleMainLooper();
        return f;
    }

    /**
     * The width must equal the full screen width; gravity and height come from the caller.
     */
    private void assertWindow(h f, int gravity, int height) {
        final WindowManager.LayoutParams w = f.ea().getWindow().getAttributes();
        assertEquals(gravity, w.gravity);
        assertEquals(UiUtils.getScreenWidth(activity), w.width);
        assertEquals(height, w.height);
    }

    @Test
    public void aboutSpansTheScreenBelowTheActionBarClosesAndReappliesItsLayoutOnAConfigurationChange() {
        activity = TestApp.start().get();
        // Menu item 2 brings up the fragment tagged Fragment-About.
        shadowOf(activity).clickMenuItem(2);
        ShadowLooper.idleMainLooper();
        final AboutDialogFragment f = (AboutDialogFragment)activity.y().a("Fragment-About");
        assertTrue(activity.getActionBarHeight() > 0);
        // Opened from the menu, the window sits at the bottom and is the screen height minus the
        // action bar height. That is why the line above checks that the action bar has height.
        assertWindow(f, Gravity.BOTTOM, UiUtils.getScreenHeight(activity) - activity.getActionBarHeight());
        assertTrue(shadowOf(f.getContentView()).getLastLoadDataWithBaseURL().data.contains("A reader app."));
        assertEquals(0xFFFFF8E1, ((ColorDrawable)f.getView().getBackground()).getColor());
        assertEquals(0xFFFFF8E1, shadowOf(f.getContentView()).getBackgroundColor());
        final TextView ok = f.getView().findViewById(R.id.btnOK);
        assertEquals("Close", ok.getText().toString());
        assertEquals(0xFF212121, ok.getCurrentTextColor());
        // The button's typeface must be the very instance that Styler returns for
        // ui.button.about-close.
        assertSame(Styler.INSTANCE.getTypeface(f.getProject(), "ui.button.about-close", activity), ok.getTypeface());
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.y().a("Fragment-About"));
        final About about = new About();
        about.close = false;
        show(about);
        // With hasCloseButton false the button is gone, and exactly one layout pass has run.
        assertEquals(View.GONE, about.getView().findViewById(R.id.btnOK).getVisibility());
        assertEquals(1, about.layouts);
        final Window window = about.ea().getWindow();
        final WindowManager.LayoutParams p = window.getAttributes();
        // The window is moved to the top with height 1 on purpose, so the check below can only
        // pass if the configuration change lays it out again.
        p.gravity = Gravity.TOP;
        p.height = 1;
        window.setAttributes(p);
        about.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(2, about.layouts);
        // After the change the layout count is 2, and the window is back at the bottom at full
        // screen height.
        assertWindow(about, Gravity.BOTTOM, UiUtils.getScreenHeight(activity));
    }

    @Test
    public void aboutLinksOpenTheWebTheDialerMailOrNothingWithoutAnAppAndCloseReachesOnClosePressed() {
        final About f = show(new About());
        final HtmlView page = f.getContentView();
        final WebViewClient client = shadowOf(page).getWebViewClient();
        final String[][] cases = {{"www.example.org", Intent.ACTION_VIEW, "http://www.example.org"},
            {"tel:123", Intent.ACTION_DIAL, "tel:123"}, {"mailto:a@b.org", Intent.ACTION_VIEW, "mailto:a@b.org"}};
        for (String[] c : cases) {
            client.shouldOverrideUrlLoading(page, c[0]);
            final Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(c[1], intent.getAction());
            assertEquals(c[2], intent.getDataString());
        }
        // From here on, startActivity throws ActivityNotFoundException when no app resolves the
        // intent. The tel: link must then start nothing, and the call must return normally.
        shadowOf(activity.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(page, "tel:123");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(f.closed);
        // The close: link is what reaches onClosePressed.
        client.shouldOverrideUrlLoading(page, "close:");
        assertTrue(f.closed);
    }

    @Test
    public void aboutWithoutABodyTextColorShowsItsCloseButtonInBlack() throws Exception {
        final JSONObject data = TestApp.data();
        // Without styles.body.color, the close button text falls back to black.
        data.getJSONObject("styles").getJSONObject("body").remove("color");
        TestApp.load(data);
        final About f = show(new About());
        assertEquals(Color.BLACK, ((TextView)f.getView().findViewById(R.id.btnOK)).getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void contentShowsItsPageWithMarginsHandsOnLinksAndReleasesItWithItsView() {
        final Content f = show(new Content());
        final HtmlView page = f.getWebView();
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)page.getLayoutParams();
        // At xhdpi, each of the page's four margins is 12 pixels.
        assertArrayEquals(new int[] {12, 12, 12, 12},
                new int[] {lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
        // The page sits directly in the fragment's root view, and both carry the same background
        // color.
        assertSame(f.getView(), page.getParent());
        assertEquals(0xFFFFF8E1, ((ColorDrawable)f.getView().getBackground()).getColor());
        assertEquals(0xFFFFF8E1, shadowOf(page).getBackgroundColor());
        // An I- link reaches onItemClicked unchanged.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "I-3");
        assertEquals("I-3", f.item);
        // Removing the fragment must clear its page reference and destroy the WebView.
        activity.y().a().c(f).a();
        ShadowLooper.idleMainLooper();
        assertNull(f.getWebView());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void imageViewerShowsTheAssetImage30PxShortOfTheScreenAtTheBottom() {
        final ImageViewerDialogFragment f = show(ImageViewerDialogFragment.newInstance("images/placeholder.png"));
        final TouchImageView image = TestApp.find(f.getView(), TouchImageView.class);
        // The asset is 64 pixels wide, which shows the viewer loaded that file.
        assertEquals(64, ((BitmapDrawable)image.getDrawable()).getBitmap().getWidth());
        // The viewer window sits at the bottom and is 30 pixels shorter than the screen.
        assertWindow(f, Gravity.BOTTOM, UiUtils.getScreenHeight(activity) - 30);
    }

    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void helpersStyleControlsBuildAndDecodePathsAndKnowStylesAndTheScreen() {
        final Content f = show(new Content());
        final TextView control = new TextView(activity);
        // Each row holds a style key, the expected text color and the expected background fill;
        // the unknown key x gets gray text on white.
        final Object[][] cases = {{"body", 0xFF212121, Color.WHITE}, {"body.about", Color.GRAY, 0xFFFFF8E1},
            {"x", Color.GRAY, Color.WHITE}};
        for (Object[] c : cases) {
            f.applyTextStyle(f.getProject(), control, (String)c[0], (Typeface)null);
            assertEquals(c[1], control.getCurrentTextColor());
            final GradientDrawable background = (GradientDrawable)control.getBackground();
            assertEquals(c[2], background.getColor().getDefaultColor());
            // Every background is a GradientDrawable with corner radius 5.
            assertEquals(5f, background.getCornerRadius(), 0);
        }
        // The space in the file name is percent-encoded, and the name is joined to the folder with
        // a slash.
        assertEquals("P/a%20b.png", f.buildPath(new ResourceFolder("P"), "a b.png"));
        // Worked decode: + becomes a space, %2F becomes a slash, and the UTF-8 pair %C3%A9 becomes
        // é.
        assertEquals("a b/é", f.decodeUrl("a+b%2F%C3%A9"));
        assertTrue(f.hasStyle("body.about"));
        assertFalse(f.hasStyle("body.none"));
        // On the 400 by 400 dp screen the width equals the height, and that does not count as
        // portrait.
        assertFalse(f.isPortrait());
    }
}
