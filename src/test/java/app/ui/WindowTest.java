/*
 * Checks MainActivity's window-level behavior: layout direction, system UI and window flags, the
 * drawer, menu fonts, the PIN back-stack entry, the internet check, pending sync, sharing and
 * screen figures. Tests that need other data put one top-level key into a fresh copy of the
 * shipped JSON and start the activity on it. The network tests run an in-process HTTP server on a
 * free port and poll, because the app's answers can arrive off the test thread. While polling, the
 * main looper is idled so results posted to it are delivered.
 */
package app.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import app.core.lib.android.ui.fragments.ShareFragment;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.sil.app.android.common.components.CustomTypefaceSpan;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    /**
     * data() rereads the file on each call, so a key set by an earlier call does not carry into
     * the next one.
     */
    private static MainActivity start(String key, Object value) throws Exception {
        final JSONObject data = TestApp.data();
        data.put(key, value);
        TestApp.load(data);
        return TestApp.start().get();
    }

    /**
     * Reads the navigation icon of the first Toolbar found in the window, which must be a
     * BitmapDrawable.
     */
    private static Bitmap homeBitmap(MainActivity activity) {
        final Toolbar bar = TestApp.find(activity.getWindow().getDecorView(), Toolbar.class);
        return ((BitmapDrawable)bar.getNavigationIcon()).getBitmap();
    }

    private static Bitmap bitmap(MainActivity activity, int resId) {
        return ((BitmapDrawable)activity.getDrawable(resId)).getBitmap();
    }

    @Test
    public void layoutDirectionFollowsTheLayoutSource() throws Exception {
        MainActivity activity = start("layout-source", "RIGHT_TO_LEFT");
        assertTrue(activity.isRightToLeft());
        // The stored direction is 1 here and 0 further down; the default -1 would show that
        // nothing was stored.
        assertEquals(1, activity.getAppState().getPreferences().getInt("layout-direction", -1));
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
        // Icons are compared pixel by pixel with sameAs, since the icon and a freshly loaded
        // resource are separate objects. In right-to-left layout the forward arrow is expected and
        // the back arrow is not.
        assertTrue(homeBitmap(activity).sameAs(bitmap(activity, R.drawable.ic_arrow_forward_black_24dp)));
        assertFalse(homeBitmap(activity).sameAs(bitmap(activity, R.drawable.ic_arrow_back_black_24dp)));
        activity = start("interface-language", "ar");
        assertTrue(activity.isRightToLeft());
        // With FROM_TEXT and the shipped data, the layout is left to right again and the back
        // arrow returns.
        activity = start("layout-source", "FROM_TEXT");
        assertFalse(activity.isRightToLeft());
        assertEquals(0, activity.getAppState().getPreferences().getInt("layout-direction", -1));
        assertTrue(homeBitmap(activity).sameAs(bitmap(activity, R.drawable.ic_arrow_back_black_24dp)));
    }

    @Test
    public void windowModesAndDrawer() {
        final MainActivity activity = TestApp.start().get();
        final View decor = activity.getWindow().getDecorView();
        activity.setImmersiveUi();
        // Masking with 2 | 2048 checks that both bits are set after setImmersiveUi and both are
        // clear after clearImmersiveUi, while ignoring other visibility bits.
        assertEquals(2 | 2048, decor.getSystemUiVisibility() & (2 | 2048));
        activity.clearImmersiveUi();
        assertEquals(0, decor.getSystemUiVisibility() & (2 | 2048));
        activity.setFullscreenFlags();
        // The three-bit mask shows that setFullscreenFlags sets 1024 and 512 and leaves 2048
        // clear; clearing leaves 2048 as the only one of the three.
        assertEquals(1024 | 512, activity.getWindow().getAttributes().flags & (1024 | 512 | 2048));
        assertFalse(activity.isNotFullscreen());
        activity.clearFullscreenFlags();
        assertEquals(2048, activity.getWindow().getAttributes().flags & (1024 | 512 | 2048));
        assertTrue(activity.isNotFullscreen());
        activity.openDrawer();
        assertTrue(activity.isDrawerOpen());
        activity.lockDrawer();
        // Locking gives mode 1 and leaves the drawer closed even though it was opened just before;
        // unlocking returns mode 0.
        assertEquals(1, activity.drawerLayout.getDrawerLockMode(8388611));
        assertTrue(activity.isDrawerClosed());
        activity.unlockDrawer();
        assertEquals(0, activity.drawerLayout.getDrawerLockMode(8388611));
        activity.openDrawer();
        activity.closeDrawer();
        assertFalse(activity.isDrawerOpen());
        activity.hideDrawerIndicator();
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void drawerItemsAndMenuTitlesGetTheStyleFont() {
        final MainActivity activity = TestApp.start().get();
        final Menu menu = activity.navView.getMenu();
        menu.add("One");
        menu.addSubMenu("Two").add("Three");
        // The font must reach three kinds of item: a top-level item, a submenu holder and an item
        // inside that submenu.
        activity.applyDrawerFont(activity.navView);
        for (MenuItem item : new MenuItem[] {menu.getItem(0), menu.getItem(1), menu.getItem(1).getSubMenu().getItem(0)}) {
            // Exactly one CustomTypefaceSpan must cover the first character of each title.
            assertEquals(1, ((Spanned)item.getTitle()).getSpans(0, 1, CustomTypefaceSpan.class).length);
        }
        final MenuItem item = menu.add("");
        // The key Menu_About resolves to About, and the condensed title holds that plain text.
        activity.setMenuItemTitle(item, "Menu_About", activity.getTypeface("ui.drawer.item.text"));
        assertEquals(1, ((Spanned)item.getTitle()).getSpans(0, 1, CustomTypefaceSpan.class).length);
        assertEquals("About", item.getTitleCondensed().toString());
        // Without a typeface the title is set as a plain string with no span.
        activity.setMenuItemTitle(item, "Menu_About", null);
        assertFalse(item.getTitle() instanceof Spanned);
        assertEquals("About", item.getTitle());
    }

    @Test
    public void pinEntryIsABackStackEntryWhoseNameIsKept() {
        final MainActivity activity = TestApp.start().get();
        activity.showPinEntry(7);
        ShadowLooper.idleMainLooper();
        final android.app.FragmentManager fm = activity.getFragmentManager();
        assertTrue(fm.findFragmentByTag("Fragment-PIN-Entry") != null);
        // The name of the top back-stack entry must equal what getTransactionPin returns.
        assertEquals(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName(), activity.getTransactionPin());
        assertTrue(activity.hasTransactionPin());
        activity.clearTransactionPin();
        assertFalse(activity.hasTransactionPin());
    }

    @Test
    public void internetCheckFollowsTheDataAndTheNetwork() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress().
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Answers 200 only for the path /up and 404 for every other path; -1 means the
            // response has no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/up") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        // A CopyOnWriteArrayList is used because the callback can add while the test thread reads
        // the list.
        final List<Boolean> results = new CopyOnWriteArrayList<>();
        try {
            MainActivity activity = TestApp.start().get();
            activity.checkInternet(results::add);
            // With the shipped data, true is already recorded when checkInternet returns, so this
            // check needs no wait.
            assertEquals(List.of(true), results);
            final JSONObject data = TestApp.data();
            data.getJSONObject("access").getJSONObject("options").put("require-internet", true)
                    .put("internet-check-url", "http://localhost:" + server.getAddress().getPort() + "/up");
            TestApp.load(data);
            activity = TestApp.start().get();
            activity.checkInternet(results::add);
            // With require-internet set, the answer depends on the server, so the test waits for
            // the second entry.
            await(results, 2);
            data.getJSONObject("access").getJSONObject("options")
                    .put("internet-check-url", "http://localhost:" + server.getAddress().getPort() + "/down");
            // Only the data is reloaded and the same activity is asked again, so checkInternet
            // reads the URL from the current data.
            TestApp.load(data);
            activity.checkInternet(results::add);
            await(results, 3);
            // With no active network, false is recorded at once with no wait. The final list is
            // therefore true (shipped), true (/up), false (/down) and false (no network).
            shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
            activity.checkInternet(results::add);
            assertEquals(List.of(true, true, false, false), results);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void syncStartsOnlyWithPendingData() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        final List<String> received = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            final MainActivity activity = start("sync-url", "http://localhost:" + server.getAddress().getPort() + "/");
            // No pending-sync key is set yet, so this call sends nothing; the single body in
            // received proves it.
            activity.syncPendingData();
            // commit writes synchronously, so the key exists before the next call.
            activity.getAppState().getPreferences().edit().putString("pending-sync", "notes").commit();
            activity.syncPendingData();
            // Polls up to 100 times at 50 ms, about 5 seconds, until the app removes the key after
            // sending.
            for (int i = 0; i < 100 && activity.getAppState().getPreferences().contains("pending-sync"); i++) {
                Thread.sleep(50);
            }
            assertEquals(List.of("notes"), received);
            assertFalse(activity.getAppState().getPreferences().contains("pending-sync"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shareGrantIntroClassAndWindowFigures() {
        final MainActivity activity = TestApp.start().get();
        // Without a fragment tagged Fragment-Share, this request code starts nothing.
        activity.handleRequestCode(203);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // commitNow adds the fragment immediately, so the next call already sees it.
        activity.getFragmentManager().beginTransaction().add(new ShareFragment(), "Fragment-Share").commitNow();
        activity.handleRequestCode(203);
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the inner intent, whose text extra is the app title.
        assertEquals("Reader", ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertNull(activity.getIntroClass());
        assertTrue(activity.getStatusBarHeight() > 0);
        assertTrue(activity.getActionBarHeight() > 0);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.getRealScreenWidth());
    }

    @Test
    public void aTallScreenIsPortrait() {
        final MainActivity activity = TestApp.start().get();
        // The default test screen is taller than it is wide, which is what makes it portrait.
        assertTrue(activity.getDisplayHeight() > activity.getDisplayWidth());
        assertTrue(activity.isPortrait());
        assertFalse(activity.isLandscape());
    }

    /**
     * Waits up to 200 rounds of 25 ms, about 5 seconds, idling the main looper each round so
     * callbacks posted to it run. On timeout it returns quietly, and the caller's next assertion
     * reports the shortfall.
     */
    private static void await(List<Boolean> results, int size) throws InterruptedException {
        for (int i = 0; i < 200 && results.size() < size; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
