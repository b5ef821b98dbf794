/*
 * Shows one album photo tile with a delete button beside it. setData hands the photograph's
 * picture to UIL.display for the image, and setEdit shows or removes the delete button. Click
 * listeners are supplied from outside through the two setters, which store each listener and
 * attach it to its view at once.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvato.underwear.R;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.utils.UIL;

public class AlbumItemView extends RelativeLayout {
    private ImageView image_photo;
    private ImageButton button_delete;
    public AlbumItemView(Context context) {
        super(context);
        initUI(context);
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public AlbumItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    private View.OnClickListener onClickImageListener;

    /**
     * Attaches immediately, so this can be called at any point after construction.
     */
    public void setOnClickImageListener(OnClickListener onClickImageListener) {
        this.onClickImageListener = onClickImageListener;
        image_photo.setOnClickListener(onClickImageListener);
    }

    private View.OnClickListener onClickDeleteListener;

    public void setOnClickDeleteListener(OnClickListener onClickDeleteListener) {
        this.onClickDeleteListener = onClickDeleteListener;
        button_delete.setOnClickListener(onClickDeleteListener);
    }

    private void initUI(Context context) {
        inflate(context, R.layout.view_photo_tiem, this);
        image_photo = (ImageView) findViewById(R.id.image_photo);
        button_delete = (ImageButton) findViewById(R.id.button_delete);

        // The listener fields have no initializer, so at construction both are still null here;
        // real listeners are attached only by the setters.
        image_photo.setOnClickListener(onClickImageListener);
        button_delete.setOnClickListener(onClickDeleteListener);
    }

    /**
     * photot must not be null, since getPicture is called on it without a check.
     */
    public void setData(Photograph photot) {
        UIL.display(photot.getPicture(), image_photo);
    }

    /**
     * True shows the delete button; false uses GONE, so the button also gives up its layout space.
     */
    public void setEdit(boolean edit) {
        if (edit) {
            button_delete.setVisibility(View.VISIBLE);
        } else {
            button_delete.setVisibility(View.GONE);
        }

    }
}
