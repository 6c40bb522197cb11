/*
 * Robolectric tests for the message dialogs, progress dialogs and AudioDownloadTask that
 * BaseActivity and BaseFragment provide. JUnit builds a new instance for each test, so the fields
 * start a fresh activity, look up the settings fragment, and reset the counters for every test.
 * The constructor swaps the fragment's private download manager for one that records each cursor
 * it returns. The download() helper runs a task with fixed settings and counts its id polls. The
 * tests then change the shadow request's status and sizes from the test thread while await() idles
 * the main looper.
 */
package c.a.a.a.a.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import app.base.core.common.model.ProgressType;
import app.base.core.common.remote.RemoteMediaSource;
import app.core.lib.android.ui.fragments.MessageData;
import app.core.lib.model.common.config.MessageButton;
import app.ui.BaseActivity;
import app.ui.MainActivity;
import app.ui.TestApp;
import c.a.a.a.a.ui.BaseFragment.AudioDownloadTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, progress messages and the audio download task of BaseActivity and BaseFragment. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "c.a.a.a.a.ui.BaseFragment")
public class MessageTest {
    /**
     * The %20 is an encoded space: the tests write and check "a b.mp3", so the task is expected to
     * name its file from the decoded last path segment.
     */
    private static final String URL = "https://example.org/audio/a%20b.mp3";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ActivityController<MainActivity> controller = TestApp.start();
    private final MainActivity activity = controller.get();
    private final BaseFragment fragment = (BaseFragment)activity.y().a("Fragment-Settings");
    /**
     * Counts getDownloadId calls, which shows that the task's polling loop has started and, in the
     * timeout test, that it keeps polling.
     */
    private final AtomicInteger polls = new AtomicInteger();
    /**
     * A copy-on-write list, because the task queries from its background thread while the test
     * thread reads the list.
     */
    private final List<Cursor> cursors = new CopyOnWriteArrayList<>();
    /**
     * Set only by the task's onDownloadComplete override, so it stays false when completion is
     * skipped.
     */
    private boolean completed;

    public MessageTest() throws Exception {
        // Reflection replaces the private field before any test runs; the subclass forwards every
        // query unchanged and keeps the cursor so a test can check that each one was closed.
        final Field manager = BaseFragment.class.getDeclaredField("downloadManager");
        manager.setAccessible(true);
        manager.set(fragment, new DownloadManager(activity) {
            @Override
            public Cursor query(Query query) {
                final Cursor cursor = super.query(query);
                cursors.add(cursor);
                return cursor;
            }
        });
    }

    private AlertDialog dialog() {
        // Looked up again on each call, so after a replace it returns the new dialog rather than
        // the old one.
        return (AlertDialog)((android.support.v4.app.h)activity.y().a("Fragment-Message")).ea();
    }

    private void press(int button) {
        // The click's dismissal and listener run through the main looper, so it is idled before
        // anything is asserted.
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of 20 ms (about a minute of real time), idling the main looper each
        // round so that work posted by the background task runs; past that the assertion fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 3000);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private void call(String name) throws Exception {
        // getDeclaredMethod finds only methods declared in BaseActivity itself, which is how its
        // private no-argument methods are reached.
        final Method method = BaseActivity.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(activity);
    }

    private String text() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private DownloadManager.Request enqueue(int status) {
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URL));
        // The shadow request reports whatever status the test sets; enqueue gives it the id that
        // getDownloadId returns.
        shadowOf(request).setStatus(status);
        fragment.getDownloadManager().enqueue(request);
        return request;
    }

    private AudioDownloadTask download(DownloadManager.Request request) {
        // Minimum size 100 bytes: a file of exactly 100 bytes counts as complete, while one of 99
        // does not.
        final AudioDownloadTask task = fragment.new AudioDownloadTask(new RemoteMediaSource()) {
            protected long getDownloadId() {
                polls.incrementAndGet();
                return shadowOf(request).getId();
            }
            protected String getMessage() { return "Loading"; }
            protected String getTitle() { return "Audio"; }
            protected long getMinSize() { return 100; }
            protected boolean shouldDismissMessage() { return true; }
            protected void onDownloadComplete() { completed = true; }
        };
        task.execute(URL, folder.getRoot().getPath());
        // Idling lets the progress dialog that the task shows be in place before the caller looks
        // it up.
        ShadowLooper.idleMainLooper();
        return task;
    }

    private void finish(AudioDownloadTask task) throws InterruptedException {
        // The status becomes FINISHED only after onPostExecute has run on the main looper, which
        // await idles.
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void messageShowsWithOkOnlyAndOkClosesItBeforeTheListener() throws Exception {
        final AlertDialog[] shown = {null};
        final boolean[] closedFirst = {false};
        // The callback reads whether the dialog is still showing; shown[0] is filled in before any
        // click, so a true value means the dialog closed before the listener ran.
        activity.showMessageWithCallback("Title", "Text", () -> closedFirst[0] = !shown[0].isShowing(), true);
        ShadowLooper.idleMainLooper();
        shown[0] = dialog();
        assertTrue(activity.isMessageShown());
        assertEquals("Title", shadowOf(dialog()).getTitle().toString());
        assertEquals("Text", text());
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(closedFirst[0]);
        assertFalse(activity.isMessageShown());
    }

    @Test
    public void replaceMessageSwapsAndLogsAndDismissMessageCloses() throws Exception {
        // Shown from a non-main thread; the show is posted, so it appears only after the join and
        // the idle.
        final Thread worker = new Thread(() -> fragment.showMessage("First"));
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        final AlertDialog first = dialog();
        assertEquals("First", text());
        activity.replaceMessage(new MessageData("T", "Second"));
        ShadowLooper.idleMainLooper();
        assertNotSame(first, dialog());
        assertFalse(first.isShowing());
        assertEquals("Second", text());
        // The replacement is logged under the tag "Message" as "title: text".
        assertTrue(ShadowLog.getLogsForTag("Message").stream().anyMatch(log -> log.msg.equals("T: Second")));
        activity.dismissMessage();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isMessageShown());
    }

    @Test
    public void progressMessageMovesItsBarAndCancelTellsTheListener() {
        final boolean[] cancelled = {false};
        final ProgressMessage message = new ProgressMessage("P", "Wait");
        message.setProgressType(ProgressType.DETERMINATE);
        // Only CANCEL is requested, so the positive button is expected to be hidden.
        message.setButtons(EnumSet.of(MessageButton.CANCEL));
        message.setCancelListener(() -> cancelled[0] = true);
        fragment.showProgressDialog(message);
        ShadowLooper.idleMainLooper();
        fragment.setProgress(40);
        assertEquals(40, TestApp.find(dialog().getWindow().getDecorView(), ProgressBar.class).getProgress());
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        final AlertDialog shown = dialog();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled[0]);
        assertFalse(shown.isShowing());
    }

    @Test
    public void runningDownloadShowsItsPercentageAndACompleteFileEndsIt() throws Exception {
        final DownloadManager.Request request = enqueue(DownloadManager.STATUS_RUNNING);
        // 512 of 2048 bytes is 25 percent, the value awaited on the bar below.
        shadowOf(request).setTotalSize(2048);
        shadowOf(request).setBytesSoFar(512);
        // A file of exactly the 100-byte minimum, so the run ends as complete once the status
        // turns successful.
        Files.write(new File(folder.getRoot(), "a b.mp3").toPath(), new byte[100]);
        final AudioDownloadTask task = download(request);
        final ProgressBar bar = TestApp.find(dialog().getWindow().getDecorView(), ProgressBar.class);
        await(() -> bar.getProgress() == 25);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        finish(task);
        assertTrue(completed);
        assertFalse(activity.isMessageShown());
        // More than one cursor shows that the task polled repeatedly; each of them must be closed.
        assertTrue(cursors.size() > 1 && cursors.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void downloadEndingAfterTheScreenIsLeftShowsNothing() throws Exception {
        final DownloadManager.Request request = enqueue(DownloadManager.STATUS_RUNNING);
        final AudioDownloadTask task = download(request);
        // The screen is destroyed while the download is still running, so the later success must
        // not reach the completion handler.
        controller.pause().stop().destroy();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        finish(task);
        assertFalse(completed);
    }

    @Test
    public void undersizedOrMissingFileEndsInTheConnectionMessage() throws Exception {
        final File file = new File(folder.getRoot(), "a b.mp3");
        // One byte under the minimum: the task is expected to delete the file and show the
        // connection error; the second run, with no file left, gives the same message.
        Files.write(file.toPath(), new byte[99]);
        final String error = "The audio could not be downloaded. Please check your internet connection.";
        finish(download(enqueue(DownloadManager.STATUS_SUCCESSFUL)));
        assertEquals(error, text());
        assertFalse(file.exists());
        finish(download(enqueue(DownloadManager.STATUS_SUCCESSFUL)));
        assertEquals(error, text());
    }

    @Test
    public void pendingDownloadTimesOutAndACancelledOneIsRemovedSilently() throws Exception {
        final AudioDownloadTask task = download(enqueue(DownloadManager.STATUS_PENDING));
        await(() -> polls.get() > 0);
        // Cancelling while the download is pending must remove the request from the manager and
        // leave no message open.
        press(AlertDialog.BUTTON_NEGATIVE);
        finish(task);
        assertEquals(0, shadowOf(fragment.getDownloadManager()).getRequestCount());
        assertFalse(activity.isMessageShown());
        polls.set(0);
        final AudioDownloadTask late = download(enqueue(DownloadManager.STATUS_PENDING));
        await(() -> polls.get() > 0);
        // Moves the shadow clock 9 s, then checks that the task is still polling, then moves it to
        // 11 s in total, after which the task must end with the timeout message.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        final int seen = polls.get();
        await(() -> polls.get() > seen + 2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        finish(late);
        assertEquals("The audio could not be downloaded. The download timed out.", text());
    }

    @Test
    public void loadingDialogAndSnackbar() throws Exception {
        // Both methods are private to BaseActivity, so they are called by name; the loading dialog
        // is read as the latest dialog shown.
        call("initProgressDialog");
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        call("dismissProgress");
        assertFalse(loading.isShowing());
        // Through the Snackbar stub the text appears as a Toast, so it is read from the latest
        // toast; -1 selects the short length.
        fragment.showSnackbar("Saved", -1);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
