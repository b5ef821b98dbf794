/*
 * Shows toasts on the main thread. Calls from other threads are posted to a main-looper Handler
 * and re-run there. Text toasts reuse one static Toast, changing its text, duration and gravity,
 * so a new message replaces the one showing. View toasts each get a fresh Toast. creatToastManager
 * must run before getInstance returns anything other than null.
 */
package com.lanvato.underwear.ui.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lanvato.underwear.App;

public class AppToastManager {
	private static final int DEFAULT_DURATION = 2 * 1000;
	private static final int DEFAULT_GRAVITY = Gravity.CENTER;
	public static AppToastManager instance = null;
	private Context context;
	/**
	 * Static, so one Toast is shared by every text call for the life of the process.
	 */
	private static Toast toast = null;
	private final int DEFAULT_VIEW_SIZE;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AppToastManager(Context context) {
		this.context = context;
		// Computed as 60% of App.screen_width, e.g. 1080 gives 648.
		DEFAULT_VIEW_SIZE = (int) (App.screen_width * 0.6f);
	}

	public static void creatToastManager(Context context) {
		if (instance == null) {
			// Only the first call creates the instance; the context given in later calls is
			// ignored.
			instance = new AppToastManager(context);
		}
	}

	public static AppToastManager getInstance() {
		return instance;
	}

	// 默认时长为2秒
	public void showToast(int id) {
		showToast(id, DEFAULT_GRAVITY, DEFAULT_DURATION);
	}

	public void showToast(String text) {
		showToast(text, DEFAULT_GRAVITY, DEFAULT_DURATION);
	}

	public void showToast(int id, int gravity) {
		showToast(id, gravity, DEFAULT_DURATION);
	}

	public void showToast(String text, int gravity) {
		showToast(text, gravity, DEFAULT_DURATION);
	}

	public void showToast(final int id, final int gravity, final int duration) {
		if (isOnMainThread()) {
			if (toast != null) {
				toast.setText(id);
				toast.setDuration(duration);
			} else {
				toast = Toast.makeText(context, id, duration);
			}
			toast.setGravity(gravity, 0, 0);
			toast.show();
		} else {
			// Re-invoking on the main looper makes the thread check pass the second time.
			handler.post(new Runnable() {

				@Override
				public void run() {
					showToast(id, gravity, duration);
				}
			});
		}
	}

	public void showToast(final String text, final int gravity, final int duration) {
		if (isOnMainThread()) {
			if (toast != null) {
				toast.setText(text);
				toast.setDuration(duration);
			} else {
				toast = Toast.makeText(context, text, duration);
			}
			toast.setGravity(gravity, 0, 0);
			toast.show();
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					showToast(text, gravity, duration);
				}
			});
		}
	}

	public void showToastWithView(View v) {
		showToastWithView(v, DEFAULT_GRAVITY, DEFAULT_DURATION);
	}

	public void showToastWithView(View v, int duration) {
		showToastWithView(v, DEFAULT_GRAVITY, duration);
	}

	public void showToastWithView(View v, int gravity, int duration) {
		// A local Toast, separate from the shared one, so view toasts do not replace text toasts.
		Toast toast = new Toast(context);
		toast.setView(v);
		toast.setDuration(duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	private boolean isOnMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

}
