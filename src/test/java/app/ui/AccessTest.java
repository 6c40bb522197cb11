/*
 * Runs MainActivity under Robolectric on the shipped data with access or trial settings changed
 * per test, and checks what the user sees: which screens appear, which messages are shown, whether
 * the drawer is locked and when the activity finishes. Helpers load data, set the Android ID,
 * start the activity, look up screens by tag, check and confirm alert dialogs, feed permission
 * results and advance the main looper's clock. Tests that start twice check what the first start
 * stored.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import app.core.lib.android.ui.fragments.AccessCodeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Iterator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The access locks and the trial period of MainActivity, on variants of the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {
    private static final String INPUT = "Fragment-Users-Input-Access-Code";
    private static final String CAMERA = "android.permission.CAMERA";
    /**
     * Single quotes keep the JSON readable inside Java strings, and org.json accepts them. This
     * variant gates by code and names a seed secret.
     */
    private static final String CODE = "{'type':'CODE_REQUIRED','secrets':{'ACCESS_CODE_SEED':'salt'}}";
    private MainActivity activity;

    private static void load(String json, boolean trial) throws Exception {
        final JSONObject data = TestApp.data(), access = new JSONObject(json);
        // Each given key overrides or adds to the data's access object, leaving its other keys as
        // shipped.
        for (Iterator<String> keys = access.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            data.getJSONObject("access").put(key, access.get(key));
        }
        // The trial flag is set on every load, so a test passing false turns the trial off.
        data.getJSONObject("trial").put("enabled", trial);
        TestApp.load(data);
    }

    private static void deviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    private ActivityController<MainActivity> start() {
        final ActivityController<MainActivity> controller = TestApp.start();
        activity = controller.get();
        return controller;
    }

    private boolean shown(String tag) {
        // True when the lookup under that tag finds something. Tests use it to ask whether a
        // screen or message is up.
        return activity.y().a(tag) != null;
    }

    private AlertDialog message(String title, String text) {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown("Fragment-Message") && dialog.isShowing());
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        assertEquals(text, String.valueOf(shadowOf(dialog).getMessage()));
        return dialog;
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main thread before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private void deniedWith(String text) {
        final AlertDialog dialog = message("Reader", text);
        // Denial finishes the activity only after the message is confirmed, not when it appears.
        assertFalse(shown("Fragment-Settings") || activity.isFinishing());
        ok(dialog);
        assertTrue(activity.isFinishing());
    }

    private void result(int grant) {
        // 200 is the request code the activity is expected to use, and grant 0 is
        // PackageManager.PERMISSION_GRANTED while -1 is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(200, new String[] {CAMERA}, new int[] {grant});
        ShadowLooper.idleMainLooper();
    }

    private static void idle(Duration time) {
        // Moves the main looper's clock forward, running tasks delayed up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private int drawerLock() {
        // 0 is DrawerLayout.LOCK_MODE_UNLOCKED and 1 is LOCK_MODE_LOCKED_CLOSED.
        return activity.drawerLayout.getDrawerLockMode(Gravity.START);
    }

    @Test
    public void anyDeviceOpensTheAppWithTheDrawerUnlocked() {
        start();
        assertTrue(shown("Fragment-Settings") && !shown("Fragment-Message"));
        assertEquals(0, drawerLock());
    }

    @Test
    public void anUnregisteredDeviceIsDenied() throws Exception {
        // The device id set below is not among the registered ids, so access is refused.
        load("{'type':'RESTRICTED_DEVICES','registry':[{'name':'Other','ids':['other-device']}]}", false);
        deviceId("this-device");
        start();
        deniedWith("Permission denied");
    }

    @Test
    public void aCodeNeedsADeviceId() throws Exception {
        load(CODE, false);
        // A null Android ID leaves the device with no identifiers.
        deviceId(null);
        start();
        deniedWith("Device ID not found");
    }

    @Test
    public void wrongCodesAreRefusedAndAWrongSavedCodeAsksAgain() throws Exception {
        load(CODE, false);
        deviceId("this-device");
        start();
        final AccessCodeFragment input = (AccessCodeFragment)activity.y().a(INPUT);
        final EditText text = TestApp.find(input.getView(), EditText.class);
        // An empty code and a wrong one each keep the same input screen up and clear the field.
        for (String code : new String[] {"", "1"}) {
            text.setText(code);
            TestApp.find(input.getView(), Button.class).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(input.ea().isShowing() && input == activity.y().a(INPUT));
            assertEquals("", text.getText().toString());
        }
        final SharedPreferences prefs = activity.getAppState().getPreferences();
        assertFalse(shown("Fragment-Settings") || prefs.contains("access-code"));
        // commit writes synchronously, so the next start sees the stored code.
        prefs.edit().putString("access-code", "1").commit();
        start();
        assertTrue(shown(INPUT) && !shown("Fragment-Settings"));
    }

    @Test
    public void theCalculatorCalculatesAndStaysLockedUntilTheConfigIdReopens() throws Exception {
        load("{'type':'CALCULATOR','id':'4321'}", false);
        start();
        final View calc = activity.y().a("Fragment-Calculator").getView();
        assertEquals(R.id.content_frame, ((View)calc.getParent()).getId());
        final GridLayout keys = TestApp.find(calc, GridLayout.class);
        // Each key is found by the first character of its button text, so pressing 1, +, 2 and =
        // should display 3.
        for (char key : "1+2=".toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (((Button)keys.getChildAt(i)).getText().charAt(0) == key) {
                    keys.getChildAt(i).performClick();
                }
            }
        }
        // A second of looper time lets any delayed calculator work finish before the display is
        // read.
        idle(Duration.ofSeconds(1));
        assertEquals("3", TestApp.find(calc, TextView.class).getText().toString());
        assertTrue(shown("Fragment-Calculator") && !shown("Fragment-Settings"));
        assertEquals(1, drawerLock());
        assertEquals(5, activity.getScreenMode());
        // Entering the configured id unlocks, but the switch to settings is delayed 400 ms: at 399
        // ms the calculator is still shown, and one more millisecond replaces it.
        activity.onAccessCodeChanged("4321");
        idle(Duration.ofMillis(399));
        assertTrue(shown("Fragment-Calculator"));
        idle(Duration.ofMillis(1));
        assertTrue(shown("Fragment-Settings") && !shown("Fragment-Calculator"));
        assertEquals(0, drawerLock());
    }

    @Test
    public void aMissingPermissionIsExplainedAndAskedForAndOnlyAGrantRechecks() throws Exception {
        load("{'permissions':['" + CAMERA + "']}", false);
        final ActivityController<MainActivity> controller = start();
        // Before asking, the app explains why it needs the permission, and confirming triggers the
        // system request.
        ok(message("Reader", "The app needs this permission to check your access."));
        final PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
        // A denial leaves the app locked, and a pause and resume afterwards shows neither the
        // message again nor settings.
        result(-1);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(shown("Fragment-Message") || shown("Fragment-Settings"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // Only a granted result re-runs the check and opens settings.
        result(0);
        assertTrue(shown("Fragment-Settings"));
    }

    @Test
    public void aGrantWhilePausedWaitsForResume() throws Exception {
        load("{'permissions':['" + CAMERA + "']}", false);
        final ActivityController<MainActivity> controller = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        controller.pause();
        // A grant delivered while paused does nothing until resume.
        result(0);
        assertFalse(shown("Fragment-Settings"));
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(shown("Fragment-Settings"));
    }

    @Test
    public void theTrialStoresItsStartThenWarnsOnceAndFinishesOnceExpired() throws Exception {
        load("{}", true);
        start();
        final SharedPreferences prefs = activity.getAppState().getPreferences();
        // The first start stores today's date as yyyy-MM-dd under start-date and shows no message.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getString("start-date", ""));
        assertFalse(shown("Fragment-Message"));
        // A start date far in the past makes the next start find the trial elapsed.
        prefs.edit().putString("start-date", "2000-01-01").commit();
        start();
        final AlertDialog dialog = message("", "The trial period has ended.");
        assertTrue(activity.getSettings().getSession().isTrialStarted());
        assertFalse(activity.isFinishing());
        ok(dialog);
        assertTrue(activity.isFinishing());
        // After expiry, later starts finish at once without showing the message again.
        start();
        assertTrue(activity.isFinishing() && !shown("Fragment-Message"));
    }

    @Test
    public void accessCodesHaveTheConfigLengthDifferByAlgorithmAndIgnoreSurroundingSpace() throws Exception {
        final String[] codes = new String[2];
        for (int n = 0; n < 2; n++) {
            // "AB".charAt(n) picks algorithm A on the first pass and B on the second, each with
            // length 8 and the same seed.
            load("{'length':8,'options':{'access-code-algorithm':'" + "AB".charAt(n)
                    + "'},'secrets':{'ACCESS_CODE_SEED':'salt'}}", false);
            start();
            // Surrounding spaces are ignored, so " x " and "x" must give the same eight-digit
            // code.
            codes[n] = activity.encodeAccessCode(" x ");
            assertTrue(codes[n].matches("[0-9]{8}"));
            assertEquals(codes[n], activity.encodeAccessCode("x"));
        }
        // Changing only the algorithm must change the code.
        assertNotEquals(codes[0], codes[1]);
    }
}
