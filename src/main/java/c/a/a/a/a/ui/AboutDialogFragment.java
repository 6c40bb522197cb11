/*
 * Shows a dialog whose body is an HtmlView from createComponent, colored from the project
 * stylesheet and closed through an optional button or a close request coming from the content. c
 * reads the top margin argument and marks the dialog full screen. a() adds the content view, hooks
 * its link listener and styles the close button. applyWindowLayout sizes and places the window in
 * Q and again on each configuration change, each time followed by the subclass's onLayoutUpdated.
 * Links clicked in the content go through openLink to an outside app, and subclasses tune gravity,
 * size, body class, close button and outside-touch cancelling by overriding the protected hooks.
 */
package c.a.a.a.a.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.android.common.R;
import app.base.android.common.util.UiUtils;

import org.sil.app.android.common.components.HtmlView;
import org.sil.app.android.common.components.LinkListener;

public abstract class AboutDialogFragment extends BaseDialogFragment {
    /**
     * Built in a() and handed to subclasses through getContentView; null until a() has run.
     */
    private HtmlView contentView;
    /**
     * Subtracted from the screen height in getMaxHeight; stays 0 when c finds no arguments.
     */
    private int topMargin;

    /**
     * Puts the margin under the "topMargin" key that c reads back into the field, so it must be
     * called before c runs on that instance.
     */
    protected static void setTopMargin(android.support.v4.app.l instance, int topMargin) {
        final Bundle args = new Bundle();
        args.putInt("topMargin", topMargin);
        instance.m(args);
    }

    @Override
    public void Q() {
        super.Q();

        // Adjust the window position
        applyWindowLayout();
        // Subclasses are told only after the window has been repositioned and resized.
        onLayoutUpdated();
    }

    /**
     * Hook for close requests from the content's link listener; does nothing unless overridden.
     * The close button uses CloseClickListener instead.
     */
    protected void onClosePressed() {
    }

    /**
     * Read once in a() and passed to setCanceledOnTouchOutside; the default lets a touch outside
     * cancel the dialog.
     */
    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.dialog_about, container, false);

        final LinearLayout insideView = view.findViewById(R.id.insideView);

        // Setup content layout
        contentView = createComponent();
        // Height 0 with weight 1 gives the content the space that insideView's other children
        // leave over, when that layout is vertical.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        // 6 dp on every side, converted by toPixels, which needs the activity captured in
        // a(Context).
        int horzMargin = toPixels(6);
        int vertMargin = toPixels(6);
        params.setMargins(horzMargin, vertMargin, horzMargin, vertMargin);
        contentView.setLayoutParams(params);
        // Index 0 places the content ahead of the children already in the inflated layout.
        insideView.addView(contentView, 0);
        contentView.setLinkListener(new AboutLinkListener());
        // The listener is set before configure and initialize, the same order BaseContentFragment
        // uses.
        contentView.configure();
        contentView.initialize();

        // Retrieve background color from stylesheet
        final int backgroundColor = UiUtils.parseColor(getProject().getStyles().getPropertyValue(
                getBodyClass(), "background-color"), Color.WHITE);
        view.setBackgroundColor(backgroundColor);
        contentView.setBackgroundColor(backgroundColor);

        // Now retrieve text color and apply the colors
        final String textColorStr = getProject().getStyles().getPropertyValue("body", "color");
        // Text color is always read from the plain "body" class, not getBodyClass, with black as
        // the fallback given to parseColor; only the close button uses it.
        final int textColor = UiUtils.parseColor(textColorStr, Color.BLACK);

        // ea()'s result is used here without a null check, so it has to exist when a() runs.
        ea().setCanceledOnTouchOutside(isCancelableOnTouchOutside());

        // Tweak OK button...
        final TextView okButton = view.findViewById(R.id.btnOK);
        // When hasCloseButton is false, GONE hides the button so it also takes no layout space.
        if (hasCloseButton()) {
            okButton.setTextColor(textColor);
            // Typeface and font come from the "ui.button.about-close" style class, and the label
            // is the translation of "Button_Close".
            Typeface tf = getStyler().getTypeface(getProject(), "ui.button.about-close", getApp());
            getStyler().applyFont(getProject(), okButton, "ui.button.about-close", tf);
            okButton.setText(translate("Button_Close"));
            okButton.setOnClickListener(new CloseClickListener(this));
        } else {
            okButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Checked only in a(), so changing its answer after the view is built has no effect.
     */
    protected boolean hasCloseButton() {
        return true;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // Without arguments topMargin keeps 0 and the dialog gets the full screen height.
        final Bundle arguments = i();
        if (arguments != null) {
            topMargin = arguments.getInt("topMargin");
        }

        // The dialog shows no title
        b(STYLE_NO_TITLE, 0);

        // Full screen keeps FLAG_DIM_BEHIND in applyWindowLayout; calling setFullScreen(false)
        // later makes it clear the dimming.
        setFullScreen(true);
    }

    @SuppressLint("DefaultLocale")
    protected void openLink(String url) {
        final String scheme = url.toLowerCase();
        if (!scheme.startsWith("http://")
                && !scheme.startsWith("https://")
                && !scheme.startsWith("mailto:")
                && !scheme.startsWith("tel:")) {
            url = "http://" + url;
        }

        // ACTION_DIAL opens the dialer with the number but places no call. A link that no app on
        // the device opens does nothing.
        try {
            // The tel test reads scheme, taken before the prefix was added, so a bare number
            // without "tel:" is opened as an http link.
            if (scheme.startsWith("tel:")) {
                // Open dialer
                final Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                d().startActivity(intent);
            } else {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                d().startActivity(intent);
            }
        } catch (final ActivityNotFoundException e) {
        }
    }

    /**
     * Called after every applyWindowLayout, from both Q and onConfigurationChanged.
     */
    protected abstract void onLayoutUpdated();

    protected String getBodyClass() {
        return "body.about";
    }

    /**
     * Bottom gravity with height from getMaxHeight leaves topMargin free at the top, e.g. a 1920
     * px tall screen and topMargin 200 give a 1720 px dialog anchored to the bottom.
     */
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        applyWindowLayout();
        onLayoutUpdated();
    }

    protected int getMaxWidth() {
        return UiUtils.getScreenWidth(d());
    }

    protected int getMaxHeight() {
        return UiUtils.getScreenHeight(d()) - topMargin;
    }

    protected HtmlView getContentView() {
        return contentView;
    }

    protected void dismissDialog() {
        da();
    }

    /**
     * Does nothing when there is no dialog or window yet. Otherwise it overwrites gravity, width
     * and height and passes the attributes back through setAttributes so the changes take effect;
     * dimming is cleared only when not full screen.
     */
    protected void applyWindowLayout() {
        final Dialog dialog = ea();
        if (dialog != null) {
            final Window w = dialog.getWindow();
            if (w != null) {
                final WindowManager.LayoutParams params = w.getAttributes();
                params.gravity = getGravity();
                params.width = getMaxWidth();
                params.height = getMaxHeight();

                w.setAttributes(params);
                if (!isFullScreen()) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
        }
    }

    /**
     * Routes HtmlView link clicks to openLink and close requests to onClosePressed; attached to
     * the content view in a().
     */
    protected class AboutLinkListener extends LinkListener {
        @Override
        public void onLinkClicked(String link) {
            openLink(link);
        }

        @Override
        public void onCloseRequested() {
            onClosePressed();
        }
    }
}
