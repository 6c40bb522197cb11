package org.sil.app.android.common.components;

/**
 * Told of the links clicked in an HtmlView.
 */
public abstract class LinkListener {
    public abstract void onLinkClicked(String link);

    /**
     * By default a close request is ignored. Only onLinkClicked must be implemented.
     */
    public void onCloseRequested() {
    }
}
