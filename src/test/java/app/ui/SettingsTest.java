/*
 * Drives the settings page of MainActivity the way a tap would: each link is handed to the page's
 * WebViewClient, and the main looper is idled so work posted by the handler finishes before
 * anything is checked. Results are read from three places: the HTML last loaded into the page, the
 * last JavaScript evaluated on it, and the application's preferences. Tests that need other data
 * load it through TestApp before calling start().
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import app.base.android.common.BaseApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity activity;
    private WebView page;

    /**
     * Fills both fields, and every other helper here reads page, so start() must run first in each
     * test.
     */
    private void start() {
        activity = TestApp.start().get();
        page = TestApp.find(activity.getWindow().getDecorView(), WebView.class);
    }

    /**
     * Calls shouldOverrideUrlLoading directly instead of loading a URL. It then idles the main
     * looper so the dialogs, preference writes and script calls posted by the handler have run.
     */
    private void click(String link) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only the most recent loadDataWithBaseURL counts, so after a reload this returns the new page
     * rather than the first one.
     */
    private String html() {
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void startShowsTheSettingsPageOfTheData() {
        start();
        assertNotNull(activity.y().a("Fragment-Settings"));
        assertEquals("Reader", activity.getActionBar().getTitle());
        // I-0 is the first setting, and both its label and its current value must appear in the
        // page.
        assertTrue(html().contains("<a href=\"I-0\">") && html().contains("Interface language")
                && html().contains("English"));
        assertTrue(html().contains("<a href=\"I-1\">") && html().contains("Keep screen on"));
        // The color is read from the page's parent view, not from the WebView itself.
        assertEquals(0xFFE3F2FD, ((ColorDrawable)((View)page.getParent()).getBackground()).getColor());
    }

    @Test
    public void checkboxTogglesStoresAndKeepsTheScreenOn() {
        start();
        final BaseApplication app = activity.getAppState();
        // I-1 is the checkbox link: one click flips the stored value from false to true and tells
        // the page to redraw checkbox 1.
        click("I-1");
        assertTrue(app.getPreferences().getBoolean("keep-screen-on", false));
        assertEquals("changeCheckbox(1, true)", shadowOf(page).getLastEvaluatedJavascript());
        // The window flag is checked only after applyKeepScreenOn, which applies the stored value
        // to the window.
        activity.applyKeepScreenOn();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        click("I-1");
        assertEquals("changeCheckbox(1, false)", shadowOf(page).getLastEvaluatedJavascript());
        activity.applyKeepScreenOn();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void choosingALanguageReloadsThePageInIt() {
        start();
        click("I-0");
        // The language choice opens a list under the tag Fragment-Settings-List, and item 1 in it
        // is the one stored as ar.
        assertNotNull(activity.y().a("Fragment-Settings-List"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertNull(activity.y().a("Fragment-Settings-List"));
        assertEquals("ar", activity.getAppState().getPreferences().getString("interface-language", ""));
        assertTrue(html().contains("لغة الواجهة"));
        assertTrue(activity.isRightToLeft());
    }

    @Test
    public void anotherListSettingChangesItsSummaryOnly() throws Exception {
        final JSONObject data = TestApp.data();
        // In Java source this is It's a\b: an apostrophe and a backslash, the two characters a
        // single-quoted script literal must escape.
        data.getJSONObject("languages").getJSONObject("en").getJSONObject("strings").put("Size_Large", "It's a\\b");
        // It is appended after the two shipped settings, so it gets index 2 and the link I-2.
        // Option labels are string keys looked up in the language strings.
        data.getJSONArray("settings").put(new JSONObject("{'id':'text-size','type':'LIST','title':'T','value':'s',"
                + "'options':[{'value':'s','label':'Language_English'},{'value':'l','label':'Size_Large'}]}"));
        TestApp.load(data);
        start();
        click("I-2");
        final AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertFalse(list.isShowing());
        // Worked escaping: It's a\b becomes 'It\'s a\\b', because the apostrophe gets a backslash
        // and the backslash is doubled. Only the summary is redrawn, not the page.
        assertEquals("changeSummary(2, 'It\\'s a\\\\b')", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals("l", activity.getAppState().getPreferences().getString("text-size", ""));
    }

    @Test
    public void otherLinksDoNothingAndSavedSettingsAreReadOnTheNextStart() throws Exception {
        start();
        final String before = html();
        // A link that is not an I- link runs no script and opens no list.
        click("www.example.org");
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        assertNull(activity.y().a("Fragment-Settings-List"));
        click("I-1");
        // Reloading the shipped data keeps the preference saved by the click above, so the next
        // page shows checkbox 1 ticked while the first page did not.
        TestApp.load(TestApp.data());
        start();
        assertTrue(html().contains("checkbox-1\" checked"));
        assertFalse(before.contains("checkbox-1\" checked"));
    }
}
