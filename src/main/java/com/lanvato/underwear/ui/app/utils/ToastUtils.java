package com.lanvato.underwear.ui.app.utils;

/**
 * Short toasts from any thread, through the app's shared AppToastManager.
 */
public class ToastUtils {
	public static void showToast(int resId) {
		if (AppToastManager.getInstance() != null) {
			AppToastManager.getInstance().showToast(resId);
		}
	}

	public static void showToast(String text) {
		if (AppToastManager.getInstance() != null) {
			AppToastManager.getInstance().showToast(text);
		}
	}
}
