/*
 * Shows a photo-choice panel whose buttons report clicks through one AddPhotoDialogCallback. All
 * four buttons share one click listener that switches on the clicked view's id and calls the
 * matching callback method. Until setCallback receives a non-null callback, clicks are silently
 * dropped. Only the large-photo button is kept in a field, so setLargeButtonVisibily can show or
 * remove it after inflation.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvato.underwear.R;

@SuppressLint("NewApi")
public class AddPhotoDialogView extends LinearLayout {
    /**
     * Kept after inflation so its visibility can be toggled later; the other buttons are only
     * wired once and not referenced again.
     */
    private Button button_large;
    public AddPhotoDialogView(Context context) {
        // Delegates to the two-argument constructor, so initUI runs exactly once.
        this(context, null);
    }
    public AddPhotoDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }
    public AddPhotoDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    /**
     * Null until setCallback is called; every listener branch checks it, so clicks before then do
     * nothing.
     */
    private AddPhotoDialogCallback callback;
    public interface AddPhotoDialogCallback {
        public void onTakeButtonClick();

        public void onSelectButtonClick();

        public void onLargePhotoButtonClick();

        public void onCancelButtonClick();
    }

    public void setCallback(AddPhotoDialogCallback callback) {
        this.callback = callback;
    }
    private void initUI(Context context) {
        // Inflating with this as the root attaches the layout's children to this view, which is
        // what lets the findViewById calls below find the buttons.
        inflate(context, R.layout.view_add_photo_dialog, this);
        // onClickListener is already assigned here, because field initializers run right after
        // super(...) returns and before initUI is called.
        findViewById(R.id.button_take_photo).setOnClickListener(onClickListener);
        findViewById(R.id.button_select_photo).setOnClickListener(onClickListener);
        button_large = (Button) findViewById(R.id.button_large);
        button_large.setOnClickListener(onClickListener);
        findViewById(R.id.button_cancel).setOnClickListener(onClickListener);
    }
    /**
     * GONE, not INVISIBLE, so a hidden button takes no space in the layout.
     */
    public void setLargeButtonVisibily(boolean visibily) {
        if (visibily) {
            button_large.setVisibility(View.VISIBLE);
        } else {
            button_large.setVisibility(View.GONE);
        }
    }
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; ids that are not listed fall to the default
            // branch and are ignored.
            switch (v.getId()) {
            case R.id.button_select_photo: {
                if (callback != null) {
                    callback.onSelectButtonClick();
                }
                break;
            }
            case R.id.button_take_photo: {
                if (callback != null) {
                    callback.onTakeButtonClick();
                }
                break;
            }
            case R.id.button_large: {
                if (callback != null) {
                    callback.onLargePhotoButtonClick();
                }
                break;
            }
            case R.id.button_cancel: {
                if (callback != null) {
                    callback.onCancelButtonClick();
                }
                break;
            }
            default: {
                break;
            }
            }
        }
    };

}
