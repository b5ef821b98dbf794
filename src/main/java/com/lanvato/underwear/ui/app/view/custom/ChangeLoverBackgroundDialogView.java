/*
 * Shows a panel for changing the background, with take-photo, select-photo, default and cancel
 * buttons. A single shared listener maps each button's id to one method of
 * ChangeLoverBackgroundDialogCallback. The callback is optional: until setCallback provides one,
 * every click is ignored. The panel holds no other state, so it can be reused by simply replacing
 * the callback.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvato.underwear.R;

@SuppressLint("NewApi")
public class ChangeLoverBackgroundDialogView extends LinearLayout {
    /**
     * Chains to the two-argument constructor so the layout is inflated only once.
     */
    public ChangeLoverBackgroundDialogView(Context context) {
        this(context, null);
    }
    public ChangeLoverBackgroundDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }
    public ChangeLoverBackgroundDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI(context);
    }

    /**
     * Null until setCallback; each branch of the listener checks it before calling.
     */
    private ChangeLoverBackgroundDialogCallback callback;
    public interface ChangeLoverBackgroundDialogCallback {
        public void onTakeButtonClick();

        public void onSelectButtonClick();

        public void onCancelButtonClick();

        public void onDefaultButtonClick();
    }

    public void setCallback(ChangeLoverBackgroundDialogCallback callback) {
        this.callback = callback;
    }
    private void initUI(Context context) {
        // Inflates into this view itself, so the button ids can be looked up directly afterwards.
        inflate(context, R.layout.view_change_lover_background_dialog, this);
        // The listener field is set by this point, because field initializers run after super(...)
        // and before initUI.
        findViewById(R.id.button_take_photo).setOnClickListener(onClickListener);
        findViewById(R.id.button_select_photo).setOnClickListener(onClickListener);
        findViewById(R.id.button_default).setOnClickListener(onClickListener);
        findViewById(R.id.button_cancel).setOnClickListener(onClickListener);
    }
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Matches the clicked id to one callback method; any other id falls through to the
            // default branch and does nothing.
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
            case R.id.button_cancel: {
                if (callback != null) {
                    callback.onCancelButtonClick();
                }
                break;
            }
            case R.id.button_default: {
                if (callback != null) {
                    callback.onDefaultButtonClick();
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
