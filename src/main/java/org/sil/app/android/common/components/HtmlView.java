package org.sil.app.android.common.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that shows the app's HTML pages and hands clicked links to its LinkListener. A link
 * "close:" asks to close the page.
 */
public class HtmlView extends WebView {
    /**
     * Pages load against the assets folder, so relative links and resources resolve there. Clicked
     * links have this prefix cut back off.
     */
    private static final String BASE_URL = "file:///android_asset/";
    private LinkListener linkListener;

    public HtmlView(Context context) {
        super(context);
    }

    public void setLinkListener(LinkListener linkListener) {
        this.linkListener = linkListener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configure() {
        getSettings().setJavaScriptEnabled(true);
    }

    public void initialize() {
        // Until this runs, clicks do not reach the LinkListener.
        setWebViewClient(new LinkClient());
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
    }

    public void runJavaScript(String script) {
        // The script's result is ignored. Scripts run only after configure has enabled JavaScript.
        evaluateJavascript(script, null);
    }

    public void clear() {
        loadUrl("about:blank");
    }

    public void release() {
        destroy();
    }

    private class LinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (linkListener != null) {
                // Only the exact link "close:" asks to close the page.
                if (url.equals("close:")) {
                    linkListener.onCloseRequested();
                } else {
                    // Relative links come back as they were written in the page.
                    linkListener.onLinkClicked(url.startsWith(BASE_URL) ? url.substring(BASE_URL.length()) : url);
                }
            }
            // Every link is consumed, so the view never navigates by itself, even with no listener
            // set.
            return true;
        }
    }
}
