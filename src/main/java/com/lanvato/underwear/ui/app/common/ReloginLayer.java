/*
 * Shows a ReloginView inside a full-screen dialog using the R.style.AppDialog theme. The view and
 * the dialog are built lazily on the first show and then reused. Each call to show(cancelable)
 * decides whether the back key and a tap on the view can dismiss the dialog. hide dismisses the
 * dialog if it has been built.
 */
package com.lanvato.underwear.ui.app.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.view.custom.ReloginView;

/**
 * 重登录视图层，以对话框形式全屏显示
 **/
@SuppressLint("NewApi")
public class ReloginLayer {
    private Dialog dialogRelogin;
    private ReloginView viewRelogin;

    private int theme;
    private Context context;
    /**
     * Tapping the view dismisses the dialog, but this listener is attached only when show is
     * called with cancelable set to true.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogRelogin.dismiss();
        }
    };


    public ReloginLayer(Context context) {
        this.context = context;
        theme = R.style.AppDialog;
    }

    private void initUI() {
        viewRelogin = new ReloginView(context);

        dialogRelogin = new Dialog(context, theme);
        dialogRelogin.setContentView(viewRelogin);

        Window dialogWindow = dialogRelogin.getWindow();
        // The window fills the screen in both directions and has no window animation, so the view
        // covers the whole display.
        dialogWindow.setWindowAnimations(0);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialogRelogin.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        dialogRelogin.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });


    }

    public void show() {
        show(false);
    }

    /**
     * Cancelability is applied again on every call, so a later call can switch an already showing
     * dialog between cancelable and not cancelable.
     */
    public void show(boolean cancelable) {
        if (dialogRelogin == null) {
            initUI();
        }

        dialogRelogin.setCancelable(cancelable);
        if (cancelable) {
            viewRelogin.setOnClickListener(onClickListener);
        } else {
            viewRelogin.setOnClickListener(null);
        }

        // The isShowing check means a repeated call only updates cancelability and does not show
        // the dialog a second time.
        if (!dialogRelogin.isShowing()) {
            dialogRelogin.show();
        }
    }

    /**
     * Before the first show the dialog is still null, so this call does nothing.
     */
    public void hide() {
    	if (null != dialogRelogin) {
    		dialogRelogin.dismiss();
    	}
    }
}
