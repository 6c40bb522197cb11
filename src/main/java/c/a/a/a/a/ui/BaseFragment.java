/*
 * Supplies fragments with the host activity, application, project, styling, screen metrics and
 * message display, with most message calls sent to the host cast as BaseActivity. The inner
 * AudioDownloadTask polls the system DownloadManager for one download id on a background thread,
 * publishes percentages to a progress message shown in onPreExecute, then checks the saved file
 * against a minimum size. onPostExecute releases the URL with the application, releases any wake
 * lock, dismisses the message when the subclass asks, and then calls onDownloadComplete or shows
 * an error. The activity field, set in a(Context) and cleared in N(), gates getApp and the
 * progress updates.
 */
package c.a.a.a.a.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.base.android.common.BaseApplication;
import app.base.android.common.DeviceUtils;
import app.base.android.common.Styler;
import app.base.android.common.util.PathUtils;
import app.base.android.common.util.UiUtils;
import app.base.core.common.Project;
import app.base.core.common.model.ProgressType;
import app.base.core.common.model.ResourceFolder;
import app.base.core.common.remote.RemoteMediaSource;
import app.base.core.common.util.FileUtils;
import app.base.core.common.util.MediaSource;
import app.base.core.common.util.StringUtils;
import app.base.core.common.util.Translator;
import app.core.lib.model.common.config.MessageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.EnumSet;

import org.sil.app.android.common.components.HtmlView;

public abstract class BaseFragment extends android.support.v4.app.l {
    /**
     * Protected so subclasses such as SettingsFragment can cast it; null while detached, which
     * makes getApp return null.
     */
    protected Activity       activity;
    /**
     * Fetched from the activity on first use in getDownloadManager and kept afterwards.
     */
    private   DownloadManager downloadManager = null;

    @Override
    public void N() {
        super.N();
        activity = null;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        if (context instanceof Activity) {
            activity = (Activity)context;
        }
    }

    /**
     * Async task that follows an audio download in the download manager,
     * reports its progress and checks the downloaded file when it ends.
     */
    public abstract class AudioDownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * Used only by isRemoteSource and getDownloadRequest; polling relies on getDownloadId.
         */
        private final MediaSource downloadRequest;
        /**
         * Ten seconds, counted from startTime. Only a download still pending after that long is
         * ended as timed out; running or paused downloads are polled with no limit.
         */
        private long timeoutMillis = 10000;
        /**
         * Set at the start of doInBackground.
         */
        private long startTime;
        /**
         * Read from params[0] once polling ends; released with the application in onPostExecute.
         */
        private String url;
        /**
         * Set only when the task was neither cancelled nor timed out; logged on success.
         */
        private String audioPath;
        private PowerManager.WakeLock wakeLock;

        public AudioDownloadTask(MediaSource download) {
            this.downloadRequest = download;
        }

        // Abstract methods:
        protected abstract long getDownloadId();
        protected abstract String getMessage();
        protected abstract String getTitle();
        /**
         * Files smaller than this at audioPath count as a failed download and are deleted.
         */
        protected abstract long getMinSize();
        /**
         * Consulted only when isMessageShown() is true at the end of the task.
         */
        protected abstract boolean shouldDismissMessage();
        /**
         * Called only on success, after the progress message may already have been dismissed.
         */
        protected abstract void onDownloadComplete();

        /**
         * params[0] is the download URL and params[1] the folder the file is saved in. Returns
         * null on success, "CANCELLED" when cancelled, or a translated reason otherwise.
         */
        @Override
        protected String doInBackground(String... params) {
            startTime = System.currentTimeMillis();
            boolean done = false;
            boolean timedOut = false;

            // keep querying the download manager until the download is complete
            while (!done && !isCancelled()) {
                DownloadManager.Query q = new DownloadManager.Query();
                // Each pass builds a new query filtered to the single download id.
                q.setFilterById(getDownloadId());

                final Cursor cursor = getDownloadManager().query(q);
                // An empty cursor leaves done false, so polling goes on.
                if (cursor.moveToFirst()) {
                    final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                    // Pending is the only state that can time out.
                    case DownloadManager.STATUS_PENDING:
                        // if it times out, then let's end it
                        if (System.currentTimeMillis() - startTime > timeoutMillis) {
                            timedOut = true;
                            done = true;
                        }
                        break;
                    case DownloadManager.STATUS_RUNNING:
                    case DownloadManager.STATUS_PAUSED:

                        final int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        final int soFarColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                        final long total = cursor.getLong(totalColumn);
                        final long so_far = cursor.getLong(soFarColumn);

                        double percentDone = 0;
                        // Total is -1 until the size is known, which leaves 0%. E.g. 3,000,000 of
                        // 12,000,000 bytes gives 25.0, published as 25.
                        if (total != -1) {
                            percentDone = (so_far * 100D) / total;
                        }

                        // The cast truncates, so 99.9 shows as 99; 100 is sent separately after
                        // the file check.
                        publishProgress((int)percentDone);

                        break;
                    case DownloadManager.STATUS_FAILED:
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Failure and success both just stop the loop; a failure shows up later as
                        // a missing or too small file.
                        done = true;
                        break;
                    default:
                        break;
                    }
                }
                // Closed on every pass, whether or not a row was found.
                cursor.close();

                // No sleep after the final pass, so the result is not delayed; an interrupted
                // sleep is ignored and polling continues.
                if (!done && !isCancelled()) {
                    try {
                        // wait a bit so progress does not update too fast
                        Thread.sleep(500);
                    } catch (final InterruptedException e) {
                    }
                }
            }

            url = params[0];
            String result = null;

            // Cancellation is checked before timeout and the file: the download is removed from
            // the manager and its URL released here, and the result is the "CANCELLED" marker.
            if (isCancelled()) {
                // cancel the download
                getDownloadManager().remove(getDownloadId());
                getApp().releaseDownload(url);

                result = "CANCELLED";
            } else if (timedOut) {
                result = translate("Audio_Download_Timeout");
            } else {
                // Set up path to downloaded audio file.
                final String audioFilename = StringUtils.getFileName(url)
                        .replaceAll("%20", " ");
                // The name from StringUtils.getFileName has each "%20" replaced by a space, e.g.
                // "My%20Song.mp3" becomes "My Song.mp3", and is joined to the folder from
                // params[1].
                audioPath = PathUtils.join(params[1], audioFilename);

                if (FileUtils.exists(audioPath)) {
                    // A file below getMinSize is deleted and reported with the same message as a
                    // missing file.
                    if (FileUtils.getFileSize(audioPath) < getMinSize()) {
                        result = translate("Audio_Check_Connection");
                        FileUtils.deleteFile(audioPath);
                    } else {
                        // let's continue and send a message to the main UI
                        publishProgress(100);

                        // let's allow the progress bar to move from 0 - 100%
                        try {
                            // The 700 ms pause after publishing 100 gives the progress bar time to
                            // reach full; result stays null, which means success.
                            Thread.sleep(700);
                        } catch (final InterruptedException e) {
                        }
                    }
                } else {
                    result = translate("Audio_Check_Connection");
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a null result counts as success.
            final boolean success = result == null;

            // The URL is released on every outcome while the fragment is attached, before any UI
            // change. A detached fragment has no app or screen left to update.
            final BaseApplication app = getApp();
            if (app != null) {
                app.releaseDownload(url);
            }

            // Released even when the fragment is detached, since this runs before the early
            // return.
            if (wakeLock != null) {
                wakeLock.release();
            }

            if (app == null) {
                return;
            }

            if (isMessageShown()) {
                if (shouldDismissMessage()) {
                    dismissMessage();
                }
            }

            if (success) {
                Log.i("Audio", "Download success: " + audioPath);
                onDownloadComplete();
            } else {
                // Any other non-null result is a translated reason, appended after the translated
                // "Audio_Download_Error" text with a space between.
                if (!result.equals("CANCELLED")) {
                    showMessage(translate("Audio_Download_Error")
                            + " " + result);
                    Log.e("Audio", "Download failed: " + result);
                }
            }
        }

        protected boolean isRemoteSource() {
            return downloadRequest instanceof RemoteMediaSource;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a determinate progress message with only a Cancel button, replacing any
            // message already shown; CancelDownloadListener is given this task.
            final ProgressMessage dialog = new ProgressMessage(getTitle(), getMessage());
            dialog.setProgressType(ProgressType.DETERMINATE);
            dialog.setButtons(EnumSet.of(MessageButton.CANCEL));
            dialog.setCancelListener(new CancelDownloadListener(this));

            replaceProgressDialog(dialog);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is a percentage from 0 to 100. A detached fragment has no screen to show it.
            if (activity != null) {
                setProgress(values[0]);
            }
        }

        protected MediaSource getDownloadRequest() {
            return downloadRequest;
        }
    }

    public void applyFont(Project project, TextView control, String cssClass, Typeface tf) {
        getStyler().applyFont(project, control, cssClass, tf);
    }

    /**
     * Applies the font, the class's text color (gray fallback) and a rounded background: 5 px
     * corner radius and a 1 px stroke in the fill color, so the border matches the fill.
     */
    @SuppressLint("NewApi")
    protected void applyTextStyle(Project project, TextView control, String cssClass, Typeface tf) {
        getStyler().applyFont(project, control, cssClass, tf);

        final int textColor = UiUtils.parseColor(project.getStyles().getPropertyValue(cssClass, "color"), Color.GRAY);
        control.setTextColor(textColor);
        final int backgroundColor = UiUtils.parseColor(project.getStyles().getPropertyValue(cssClass, "background-color"), Color.WHITE);

        final GradientDrawable gd = new GradientDrawable();
        gd.setColor(backgroundColor);
        gd.setCornerRadius(5);
        gd.setStroke(1, backgroundColor);

        // setBackground is available from Jelly Bean on; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            control.setBackground(gd);
        } else {
            control.setBackgroundDrawable(gd);
        }
    }

    /**
     * Unlike the Typeface overload, this sets only the font, resolved with the given context.
     */
    public void applyTextStyle(Project project, TextView control, String cssClass, Context context) {
        getStyler().applyFont(project, control, cssClass, context);
    }

    protected void showMessageBody(String body) {
        getCallbacks().showMessageBody(body);
    }

    protected void showProgressDialog(ProgressMessage dialog) {
        getCallbacks().showMessage(dialog);
    }

    protected void showSnackbar(String message, int duration) {
        final View view = d().findViewById(android.R.id.content);
        Snackbar.a(view, message, duration).k();
    }

    protected void replaceProgressDialog(ProgressMessage dialog) {
        getCallbacks().replaceMessage(dialog);
    }

    /**
     * Joins folder path and name with "/" and encodes every space, the folder's included, as
     * "%20", e.g. "img" and "my pic.png" give "img/my%20pic.png".
     */
    protected String buildPath(ResourceFolder resource, String imageName) {
        return (resource.getPath() + "/" + imageName)
                .replaceAll(" ", "%20");
    }

    /**
     * Needs activity to be non-null on the first call; the result is reused afterwards.
     */
    protected DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        return downloadManager;
    }

    /**
     * Forwards the percentage to the host's onMessageAction; onProgressUpdate calls it only while
     * attached.
     */
    protected void setProgress(int progress) {
        getCallbacks().onMessageAction(progress);
    }

    /**
     * Unlocks orientation lock
     */
    protected void unlockOrientation() {
        final Activity activity = d();
        // With no activity these orientation methods do nothing.
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Locks orientation in landscape perspective
     */
    protected void lockSensorLandscape() {
        final Activity activity = d();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Locks orientation in portrait perspective
     */
    protected void lockSensorPortrait() {
        final Activity activity = d();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    protected void dismissMessage() {
        getCallbacks().dismissMessage();
    }

    /**
     * Posts a MessageRunnable to the UI thread, so background code such as the download task can
     * call it; dropped when there is no activity.
     */
    public void showMessage(String message) {
        final Activity activity = d();
        if (activity != null) {
            activity.runOnUiThread(new MessageRunnable(this, message));
        }
    }

    public String translate(String key) {
        return Translator.INSTANCE.translate(key);
    }

    protected boolean isPortrait() {
        // Compares current pixel metrics; a square display counts as not portrait.
        return getScreenHeight() > getScreenWidth();
    }

    protected boolean isMessageShown() {
        return getCallbacks().isMessageShown();
    }

    protected boolean isHomeEnabled() {
        return getCallbacks().isHomeEnabled();
    }

    protected Typeface getTypeface(Project project, String cssClass) {
        return getStyler().getTypeface(project, cssClass, k());
    }

    protected int getScreenWidth() {
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        d().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displaymetrics);

        return displaymetrics.widthPixels;
    }

    protected Styler getStyler() {
        return Styler.INSTANCE;
    }

    protected int getScreenHeight() {
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        d().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displaymetrics);

        return displaymetrics.heightPixels;
    }

    protected int toPixels(int dp) {
        return UiUtils.dpToPx(activity, dp);
    }

    protected int getStyleInt(String className, String attribute) {
        // Passes 0 as the fallback color to parseColor.
        return getStyleInt(className, attribute, 0);
    }

    protected int getStyleInt(String className, String attribute, int defaultVal) {
        return UiUtils.parseColor(getProject().getStyles().getPropertyValue(className, attribute), defaultVal);
    }

    protected boolean isPhone() {
        return DeviceUtils.isPhone(activity);
    }

    protected boolean isTablet() {
        return DeviceUtils.isTablet(activity);
    }

    protected boolean hasConnection() {
        return getApp().hasConnection();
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

    protected BaseActivity getCallbacks() {
        return (BaseActivity)d();
    }

    protected boolean hasStyle(String className) {
        // Does the style have this class?
        final Project p = getProject();
        // Returns false instead of reading styles when getProject gives null.
        return p != null && p.getStyles().hasClass(className);
    }

    /**
     * Null while detached.
     */
    protected AssetManager getAssetManager() {
        if (activity != null) {
            return activity.getAssets();
        }

        return null;
    }

    protected Project getProject() {
        // Not cached, unlike BaseDialogFragment, and needs getApp to be non-null.
        return getApp().getProject();
    }

    protected HtmlView createComponent() {
        return this.getApp().createHtmlView(getProject(), d());
    }

    /**
     * Decodes percent escapes and "+" as UTF-8, e.g. "My%20Song+1" becomes "My Song 1"; the input
     * comes back unchanged if the encoding is unsupported.
     */
    protected String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (final UnsupportedEncodingException enc) {
            return url;
        }
    }
}
