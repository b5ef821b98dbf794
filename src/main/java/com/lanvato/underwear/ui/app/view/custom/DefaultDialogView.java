/*
 * Shows a general-purpose message dialog with text, an optional image and up to two buttons.
 * setData decides what is visible purely from which arguments are empty, and keeps the two
 * separator lines consistent with the buttons that end up shown. Clicks on either button go
 * through one shared listener to DefaultDialogCallback, and they are dropped while no callback is
 * set. setData can be called again at any time, because it resets the visibility of every piece it
 * touches.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvato.underwear.R;

@SuppressLint("NewApi")
public class DefaultDialogView extends LinearLayout {
    private TextView text_content;
    private ImageView image_content;
    /**
     * Left and right buttons are kept as fields because setData changes their text and visibility
     * after inflation.
     */
    private Button button_left;
    private Button button_right;
    /**
     * Separator drawn only when both buttons are present; see setData.
     */
    private ImageView image_line;
    private ImageView image_horizontal_line;
    public DefaultDialogView(Context context) {
        this(context, null);
    }
    public DefaultDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }
    public DefaultDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    /**
     * Optional; a null callback makes both buttons do nothing.
     */
    private DefaultDialogCallback callback;
    public interface DefaultDialogCallback {
        public void onLeftButtonClick();

        public void onRightButtonClick();
    }

    public void setCallback(DefaultDialogCallback callback) {
        this.callback = callback;
    }
    private void initUI(Context context) {
        inflate(context, R.layout.view_default_dialog, this);
        text_content = (TextView) findViewById(R.id.text_content);
        image_content = (ImageView) findViewById(R.id.image_content);
        image_line = (ImageView) findViewById(R.id.image_line);
        image_horizontal_line = (ImageView) findViewById(R.id.image_horizontal_line);
        button_left = (Button) findViewById(R.id.button_left);
        button_left.setOnClickListener(onClickListener);
        button_right = (Button) findViewById(R.id.button_right);
        button_right.setOnClickListener(onClickListener);
    }
    /**
     * Example: leftText "OK" with rightText empty shows the horizontal line, hides the vertical
     * line and the right button, and shows the left button labelled "OK"; with both empty, the
     * buttons and both lines are all hidden.
     */
    public void setData(int imageId, String content, String leftText, String rightText) {
        // The horizontal line is shown whenever at least one button will be shown.
        if (TextUtils.isEmpty(leftText) && TextUtils.isEmpty(rightText)) {
            image_horizontal_line.setVisibility(View.GONE);
        } else {
            image_horizontal_line.setVisibility(View.VISIBLE);
        }
        // The vertical line sits between two buttons, so it is hidden if either one is missing.
        if (TextUtils.isEmpty(leftText) || TextUtils.isEmpty(rightText)) {
            image_line.setVisibility(View.GONE);
        } else {
            image_line.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(leftText)) {
            button_left.setVisibility(View.GONE);
        } else {
            button_left.setVisibility(View.VISIBLE);
            button_left.setText(leftText);
        }
        if (TextUtils.isEmpty(rightText)) {
            button_right.setVisibility(View.GONE);
        } else {
            button_right.setVisibility(View.VISIBLE);
            button_right.setText(rightText);
        }
        // 0 is treated as no image, so the image view is removed from the layout instead of being
        // set.
        if (imageId == 0) {
            image_content.setVisibility(View.GONE);
        } else {
            image_content.setVisibility(View.VISIBLE);
            image_content.setImageResource(imageId);
        }
        // The content text is always applied, even when both buttons and the image are hidden.
        text_content.setText(content);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; any id other than the two buttons is ignored.
            switch (v.getId()) {
            case R.id.button_left: {
                if (callback != null) {
                    callback.onLeftButtonClick();
                }
                break;
            }
            case R.id.button_right: {
                if (callback != null) {
                    callback.onRightButtonClick();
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
