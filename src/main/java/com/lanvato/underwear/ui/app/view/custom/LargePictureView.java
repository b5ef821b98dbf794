/*
 * Shows one large picture in one of two ways. loadImage formats the path as a media URL and hands
 * it to UIL.display. showImage decodes a local file into a Bitmap that this view owns. That owned
 * bitmap is recycled when a later showImage replaces it and when the view is detached from its
 * window.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.utils.UIL;

@SuppressLint("NewApi")
public class LargePictureView extends LinearLayout {
    private ImageView image_picture;

    public LargePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public LargePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    public LargePictureView(Context context) {
        this(context, null);
    }

    /**
     * Releases the decoded bitmap's memory once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap();
    }

    private void initUI(Context context) {
        inflate(context, R.layout.view_large_picture, this);
        image_picture = (ImageView) findViewById(R.id.image_picture);
    }

    public void loadImage(String filepath) {
        // The path is run through formatMediaUrl from the app's net logic before display; the
        // owned bitmap field is not touched here.
        UIL.display(App.getInstance().getLogicManager().getNetLogic().formatMediaUrl(filepath), image_picture);
    }

    /**
     * Holds only bitmaps decoded by showImage; images shown through loadImage are not tracked
     * here.
     */
    private Bitmap bitmap = null;

    /**
     * An empty path or a failed decode leaves the current image and bitmap unchanged. The old
     * bitmap is recycled only after a new one has decoded successfully.
     */
    public void showImage(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(filepath);
            if (bitmap != null) {
                recycleBitmap();
                this.bitmap = bitmap;
                image_picture.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The isRecycled check keeps the same bitmap from being recycled twice, and the field is
     * cleared in both cases.
     */
    private void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        this.bitmap = null;
    }
}
