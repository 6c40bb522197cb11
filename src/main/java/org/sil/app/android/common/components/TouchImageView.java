package org.sil.app.android.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the image viewer.
 */
public class TouchImageView extends ImageView {
    /**
     * This two-argument constructor is the one used when a layout inflates the view.
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
