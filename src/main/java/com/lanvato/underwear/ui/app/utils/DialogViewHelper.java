package com.lanvato.underwear.ui.app.utils;

import android.app.Activity;

import com.lanvato.core.ui.dialog.DialogQueue;
import com.lanvato.underwear.ui.app.view.custom.DefaultDialogView;

/**
 * Builds dialog configs around the app's dialog views.
 */
public class DialogViewHelper {

	/**
	 * A DefaultDialogView (optional picture, message, two buttons) wrapped in a config with the
	 * given dialog id. imageResId 0 shows no picture.
	 */
	public static DialogQueue.DialogConfig creatDefaultDialogViewConfig(Activity activity, int dialogId,
	        int imageResId, String message, String leftText, String rightText,
	        DefaultDialogView.DefaultDialogCallback callback) {
		DefaultDialogView view = new DefaultDialogView(activity);
		view.setData(imageResId, message, leftText, rightText);
		view.setCallback(callback);
		return new DialogQueue.DialogConfig(dialogId, view);
	}
}
