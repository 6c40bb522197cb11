/*
 * Fills the inflated layout with an HtmlView that takes the whole space less margins from
 * getContentPadding, with the background of the getBodyClass style. a() builds that layout first
 * and then calls loadContent, which subclasses override to put HTML into the view. Links clicked
 * in the view reach onItemClicked. M releases the view and clears the field before the
 * superclass's M, so getWebView returns null afterwards.
 */
package c.a.a.a.a.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.base.android.common.R;
import app.base.android.common.SettingsManager;
import app.base.android.common.util.UiUtils;

import org.sil.app.android.common.components.HtmlView;
import org.sil.app.android.common.components.LinkListener;

public class BaseContentFragment extends BaseFragment {
    /**
     * Created in setupContentLayout, released and set to null in M.
     */
    private HtmlView webView;

    @Override
    public void M() {
        // The null check covers M running when no view was built, or running a second time.
        if (webView != null) {
            webView.release();
            webView = null;
        }
        super.M();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_base, container, false);
        final LinearLayout layout = view.findViewById(R.id.base_layout);
        setupContentLayout(layout);
        view.setBackgroundColor(getBackgroundColor());

        // Load HTML and bind buttons after layout has been figured out
        loadContent();

        return view;
    }

    protected void setupContentLayout(LinearLayout layout) {
        // Setup content layout
        webView = createComponent();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Padding values are dp, each converted through toPixels; the default 6 on each side
        // matches AboutDialogFragment's margins.
        final Rect padding = getContentPadding();
        params.setMargins(toPixels(padding.left), toPixels(padding.top),
                toPixels(padding.right), toPixels(padding.bottom));
        webView.setLayoutParams(params);
        layout.addView(webView, 0);
        webView.setLinkListener(new ContentLinkListener());
        webView.configure();
        webView.initialize();
        // The same parsed color is also put on the root view in a().
        webView.setBackgroundColor(getBackgroundColor());
    }

    protected String getBodyClass() {
        return "body.about";
    }

    protected SettingsManager getSettingsManager() {
        return getApp().getSettingsManager();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    protected HtmlView getWebView() {
        return webView;
    }

    protected void loadContent() {
    }

    /**
     * getBodyClass is "body.about" here and "body.settings" in SettingsFragment; white is the
     * fallback given to parseColor.
     */
    protected int getBackgroundColor() {
        return UiUtils.parseColor(getProject().getStyles().getPropertyValue(
                getBodyClass(), "background-color"), Color.WHITE);
    }

    /**
     * Receives the raw link string from ContentLinkListener; empty unless overridden.
     */
    protected void onItemClicked(String item) {
    }

    protected Rect getContentPadding() {
        return new Rect(6, 6, 6, 6);
    }

    private class ContentLinkListener extends LinkListener {
        @Override
        public void onLinkClicked(String link) {
            onItemClicked(link);
        }
    }
}
