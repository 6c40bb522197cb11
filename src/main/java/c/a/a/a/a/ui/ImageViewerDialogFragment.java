/*
 * Shows one image from the app's assets in a TouchImageView inside an untitled dialog marked full
 * screen. newInstance stores the asset name in the arguments and c reads it back. a() inflates the
 * layout and finds the image view. Q then resizes the window and decodes and sets the bitmap, so
 * each call to Q decodes the image again.
 */
package c.a.a.a.a.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.base.android.common.R;
import app.base.android.common.util.UiUtils;

import java.io.IOException;
import java.io.InputStream;

import org.sil.app.android.common.components.TouchImageView;

public class ImageViewerDialogFragment extends BaseDialogFragment {

    private TouchImageView imageView;
    /**
     * Asset path read from the "image-filename" argument in c.
     */
    private String       imagePath;

    public static ImageViewerDialogFragment newInstance(String filename) {
        final ImageViewerDialogFragment instance = new ImageViewerDialogFragment();

        final Bundle args = new Bundle();
        args.putString("image-filename", filename);
        instance.m(args);

        return instance;
    }

    /**
     * Opens the named asset and decodes it; if opening fails the stream stays null, and
     * decodeStream returns null for a null stream.
     */
    private Bitmap loadBitmap(String filename) {
        AssetManager am = d().getAssets();
        InputStream is = null;
        try {
            is = am.open(filename);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        // The stream is closed after decoding; a failure to close is only printed.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Pins the window to the bottom at full screen width and screen height less 30, e.g. a 1920 px
     * tall screen gives 1890, leaving 30 free at the top.
     */
    private void updateWindowLayout() {
        final Window w = ea().getWindow();
        final WindowManager.LayoutParams params = w
                .getAttributes();

        params.gravity = Gravity.BOTTOM;
        int maxWidth = UiUtils
                .getScreenWidth(d());
        int maxHeight = UiUtils.getScreenHeight(d());
        maxHeight -= 30;

        params.width = maxWidth;
        params.height = maxHeight;
        w.setAttributes(params);
        // c sets full screen, so dimming stays unless setFullScreen(false) is called later.
        if (!isFullScreen()) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void Q() {
        super.Q();

        updateWindowLayout();

        // The window is laid out before the bitmap is set, and imageView must already have been
        // found by a().
        Bitmap bitmap = this.loadBitmap(imagePath);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.dialog_image_viewer, container, false);
        imageView = view.findViewById(R.id.imgView);

        return view;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Arguments must be present, as newInstance sets them; the key matches the one newInstance
        // writes.
        imagePath = i().getString("image-filename");

        // The dialog shows no title
        b(STYLE_NO_TITLE, 0);

        setFullScreen(true);

    }
}
