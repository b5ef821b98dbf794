/*
 * Builds and shows the app's dialogs through the DialogQueue that the hosting Activity provides
 * through IDialogQueueHolder. When the Activity does not implement that interface, every show
 * method does nothing. Each method creates a view, either inflated, a custom dialog view or one
 * built by DialogViewHelper. It wraps the view in a DialogConfig tagged with one of the
 * DIALOG_TYPE ids and hands it to the queue. Button handlers first remove the dialog from the
 * queue by that same id, then pass the click on to the caller's callback, which may be null. Every
 * config turns requeueing off and asks for a full window.
 */
package com.lanvato.underwear.ui.app.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvato.core.ui.dialog.DialogQueue;
import com.lanvato.core.ui.dialog.IDialogQueueHolder;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.ui.app.view.custom.AddPhotoDialogView;
import com.lanvato.underwear.ui.app.view.custom.ChangeLoverBackgroundDialogView;
import com.lanvato.underwear.ui.app.view.custom.DefaultDialogView;
import com.lanvato.underwear.ui.app.view.custom.LargePictureView;
import com.renritor.platform.base.config.PlatformConfig;

public class AppDialogManager {
	/**
	 * Dialog ids: a config is queued under one of these, and removeDialog must get the same id to
	 * close it. The two large-image methods share id 1, and the default and app-update dialogs
	 * share id 4.
	 */
	public static final int DIALOG_TYPE_LARGE_IMAGE = 1;
	public static final int DIALOG_TYPE_ADD_PHOTO = 2;
	public static final int DIALOG_TYPE_MASSAGE_INVITE = 3;
	public static final int DIALOG_TYPE_DEFAULT_VIEW = 4;
	public static final int DIALOG_TYPE_BLE_PROGRESS = 5;
	public static final int DIALOG_TYPE_SETTING_LOCATION = 6;
	public static final int DIALOG_TYPE_CUSTOM_MASSAGE = 7;
	public static final int DIALOG_TYPE_CHAT_LONG_CLICK = 8;
	public static final int DIALOG_TYPE_CUSTOM_RECORD_DONE = 9;
	public static final int DIALOG_TYPE_EXIT_MASSAGE = 10;
	public static final int DIALOG_TYPE_CHANGE_LOVER_BACKGROUND = 11;

	/**
	 * Created lazily by getInstance. The class keeps no other state, so each call works only on
	 * the Activity passed in.
	 */
	private static AppDialogManager instance;

	public AppDialogManager() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards; the
	 * public constructor still lets callers make separate instances.
	 */
	public static AppDialogManager getInstance() {
		if (instance == null) {
			instance = new AppDialogManager();
		}

		return instance;
	}

	public void showDefaultDialogView(Activity activity, String message, String leftButtonText, String rightButtonText,
			final DefaultDialogView.DefaultDialogCallback callback) {
		// Only an Activity implementing IDialogQueueHolder owns a queue; for any other Activity
		// the request is dropped without an error.
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();

			// Wraps the caller's callback so the queue entry is removed before the caller reacts;
			// with a null callback the buttons still close the dialog.
			DefaultDialogView.DefaultDialogCallback listenr = new DefaultDialogView.DefaultDialogCallback() {

				@Override
				public void onRightButtonClick() {
					dq.removeDialog(DIALOG_TYPE_DEFAULT_VIEW);
					if (callback != null) {
						callback.onRightButtonClick();
					}
				}

				@Override
				public void onLeftButtonClick() {
					dq.removeDialog(DIALOG_TYPE_DEFAULT_VIEW);
					if (callback != null) {
						callback.onLeftButtonClick();
					}
				}
			};
			// Passes 0 in the slot where showCustomMassageDialog passes a drawable resource id;
			// DialogViewHelper builds the view and its config.
			DialogQueue.DialogConfig config = DialogViewHelper.creatDefaultDialogViewConfig(activity, DIALOG_TYPE_DEFAULT_VIEW, 0, message,
					leftButtonText, rightButtonText, listenr);
			config.setRequeue(false);
			config.setFullWindow(true);
			// View taps are set not to cancel, unlike the image, add-photo and background dialogs,
			// which pass true here.
			config.setCancelableOnViewClick(false);
			dq.showDialog(config);
		}
	}

	public void showBleProgressDialog(Activity activity, String message) {
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();
			View view = View.inflate(activity, R.layout.view_link_dialog, null);

			// An empty or null message leaves the layout's own text in place.
			if (!TextUtils.isEmpty(message)) {
				TextView text_tip = (TextView) view.findViewById(R.id.text_tip);
				text_tip.setText(message);
			}
			final ImageView image_progress = (ImageView) view.findViewById(R.id.image_progress);
			// The linear interpolator makes the loaded rotation run at a constant rate.
			Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_progress_rotate);
			LinearInterpolator lin = new LinearInterpolator();
			anim.setInterpolator(lin);
			image_progress.setAnimation(anim);

			DialogQueue.DialogConfig config = new DialogQueue.DialogConfig(DIALOG_TYPE_BLE_PROGRESS, view);
			// This dialog has no buttons; clearing the animation on dismiss stops the ImageView
			// from rotating after the dialog closes.
			config.setOnDismissListener(new DialogQueue.OnDialogDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog, int dialogId) {
					image_progress.clearAnimation();
				}
			});
			config.setRequeue(false);
			config.setFullWindow(true);
			config.setCancelableOnViewClick(false);
			dq.showDialog(config);
		}
	}

	/**
	 * Same flow as showDefaultDialogView, but queued under DIALOG_TYPE_SETTING_LOCATION, so its
	 * buttons remove id 6 rather than id 4.
	 */
	public void showSettingLocationDialogView(Activity activity, String message, String leftButtonText, String rightButtonText,
			final DefaultDialogView.DefaultDialogCallback callback) {
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();

			DefaultDialogView.DefaultDialogCallback listenr = new DefaultDialogView.DefaultDialogCallback() {

				@Override
				public void onRightButtonClick() {
					dq.removeDialog(DIALOG_TYPE_SETTING_LOCATION);
					if (callback != null) {
						callback.onRightButtonClick();
					}
				}

				@Override
				public void onLeftButtonClick() {
					dq.removeDialog(DIALOG_TYPE_SETTING_LOCATION);
					if (callback != null) {
						callback.onLeftButtonClick();
					}
				}
			};
			DialogQueue.DialogConfig config = DialogViewHelper.creatDefaultDialogViewConfig(activity, DIALOG_TYPE_SETTING_LOCATION, 0, message,
					leftButtonText, rightButtonText, listenr);
			config.setRequeue(false);
			config.setFullWindow(true);
			config.setCancelableOnViewClick(false);
			dq.showDialog(config);
		}
	}

	/**
	 * Shows the image at filepath through LargePictureView.showImage; showAvatarLargeImage differs
	 * only in calling loadImage. Both are queued under id 1 and set to cancel on a view click.
	 */
	public void showChatLargeImage(Activity activity, String filepath) {
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();
			LargePictureView view = new LargePictureView(activity);
			view.showImage(filepath);
			DialogQueue.DialogConfig config = new DialogQueue.DialogConfig(DIALOG_TYPE_LARGE_IMAGE, view);
			config.setRequeue(false);
			config.setFullWindow(true);
			config.setCancelableOnViewClick(true);
			dq.showDialog(config);
		}
	}

	public void showAvatarLargeImage(Activity activity, String filepath) {
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();
			LargePictureView view = new LargePictureView(activity);
			view.loadImage(filepath);
			DialogQueue.DialogConfig config = new DialogQueue.DialogConfig(DIALOG_TYPE_LARGE_IMAGE, view);
			config.setRequeue(false);
			config.setFullWindow(true);
			config.setCancelableOnViewClick(true);
			dq.showDialog(config);
		}
	}

	/**
	 * The visibily flag goes straight to setLargeButtonVisibily. Each of the four buttons removes
	 * the dialog by DIALOG_TYPE_ADD_PHOTO before passing the click to the caller.
	 */
	public void showAddPhotoDialog(Activity activity, boolean visibily, final AddPhotoDialogView.AddPhotoDialogCallback callback) {
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();
			AddPhotoDialogView view = new AddPhotoDialogView(activity);
			view.setLargeButtonVisibily(visibily);
			view.setCallback(new AddPhotoDialogView.AddPhotoDialogCallback() {

				@Override
				public void onTakeButtonClick() {
					dq.removeDialog(DIALOG_TYPE_ADD_PHOTO);
					if (callback != null) {
						callback.onTakeButtonClick();
					}
				}

				@Override
				public void onSelectButtonClick() {
					dq.removeDialog(DIALOG_TYPE_ADD_PHOTO);
					if (callback != null) {
						callback.onSelectButtonClick();
					}
				}

				@Override
				public void onCancelButtonClick() {
					dq.removeDialog(DIALOG_TYPE_ADD_PHOTO);
					if (callback != null) {
						callback.onCancelButtonClick();
					}
				}

				@Override
				public void onLargePhotoButtonClick() {
					dq.removeDialog(DIALOG_TYPE_ADD_PHOTO);
					if (callback != null) {
						callback.onLargePhotoButtonClick();
					}
				}
			});
			DialogQueue.DialogConfig config = new DialogQueue.DialogConfig(DIALOG_TYPE_ADD_PHOTO, view);
			config.setRequeue(false);
			config.setFullWindow(true);
			config.setCancelableOnViewClick(true);
			dq.showDialog(config);
		}
	}

	/**
	 * Same pattern as showAddPhotoDialog, under id 11, with a default-background choice in place
	 * of the large-photo one.
	 */
	public void showChangeLoverBackgroundDialog(Activity activity,
			final ChangeLoverBackgroundDialogView.ChangeLoverBackgroundDialogCallback callback) {
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();
			ChangeLoverBackgroundDialogView view = new ChangeLoverBackgroundDialogView(activity);

			view.setCallback(new ChangeLoverBackgroundDialogView.ChangeLoverBackgroundDialogCallback() {

				@Override
				public void onTakeButtonClick() {
					dq.removeDialog(DIALOG_TYPE_CHANGE_LOVER_BACKGROUND);
					if (callback != null) {
						callback.onTakeButtonClick();
					}
				}

				@Override
				public void onSelectButtonClick() {
					dq.removeDialog(DIALOG_TYPE_CHANGE_LOVER_BACKGROUND);
					if (callback != null) {
						callback.onSelectButtonClick();
					}
				}

				@Override
				public void onDefaultButtonClick() {
					dq.removeDialog(DIALOG_TYPE_CHANGE_LOVER_BACKGROUND);
					if (callback != null) {
						callback.onDefaultButtonClick();
					}
				}

				@Override
				public void onCancelButtonClick() {
					dq.removeDialog(DIALOG_TYPE_CHANGE_LOVER_BACKGROUND);
					if (callback != null) {
						callback.onCancelButtonClick();
					}
				}
			});

			DialogQueue.DialogConfig config = new DialogQueue.DialogConfig(DIALOG_TYPE_CHANGE_LOVER_BACKGROUND, view);
			config.setRequeue(false);
			config.setFullWindow(true);
			config.setCancelableOnViewClick(true);
			dq.showDialog(config);
		}
	}

	/**
	 * Uses the custom_tutorial drawable and fixed string resources instead of text supplied by the
	 * caller.
	 */
	public void showCustomMassageDialog(Activity activity, final DefaultDialogView.DefaultDialogCallback callback) {
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();

			DefaultDialogView.DefaultDialogCallback listenr = new DefaultDialogView.DefaultDialogCallback() {

				@Override
				public void onRightButtonClick() {
					dq.removeDialog(DIALOG_TYPE_CUSTOM_MASSAGE);
					if (callback != null) {
						callback.onRightButtonClick();
					}
				}

				@Override
				public void onLeftButtonClick() {
					dq.removeDialog(DIALOG_TYPE_CUSTOM_MASSAGE);
					if (callback != null) {
						callback.onLeftButtonClick();
					}
					// Only the left button stores the custom_massage_tip flag, and it does so
					// after the caller's callback has run, so a callback that reads the flag still
					// gets its earlier value.
					PlatformConfig.setValue("custom_massage_tip", true);
				}
			};

			DialogQueue.DialogConfig config = DialogViewHelper.creatDefaultDialogViewConfig(activity, DIALOG_TYPE_CUSTOM_MASSAGE,
					R.drawable.custom_tutorial, activity.getString(R.string.custon_massage_tip), activity.getString(R.string.nerver_tip),
					activity.getString(R.string.knows), listenr);
			config.setRequeue(false);
			config.setFullWindow(true);
			config.setCancelableOnViewClick(false);
			dq.showDialog(config);
		}
	}

	/**
	 * The message and labels come from string resources: left is the cancel text and right the
	 * confirm text, in the order showDefaultDialogView uses.
	 */
	public void showExitMassageDialog(Activity activity, final DefaultDialogView.DefaultDialogCallback callback) {
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();

			DefaultDialogView.DefaultDialogCallback listenr = new DefaultDialogView.DefaultDialogCallback() {

				@Override
				public void onRightButtonClick() {
					dq.removeDialog(DIALOG_TYPE_EXIT_MASSAGE);
					if (callback != null) {
						callback.onRightButtonClick();
					}
				}

				@Override
				public void onLeftButtonClick() {
					dq.removeDialog(DIALOG_TYPE_EXIT_MASSAGE);
					if (callback != null) {
						callback.onLeftButtonClick();
					}
				}
			};

			DialogQueue.DialogConfig config = DialogViewHelper.creatDefaultDialogViewConfig(activity, DIALOG_TYPE_EXIT_MASSAGE, 0,
					activity.getString(R.string.exit_massage_tip), activity.getString(R.string.cancel), activity.getString(R.string.confirm),
					listenr);
			config.setRequeue(false);
			config.setFullWindow(true);
			config.setCancelableOnViewClick(false);
			dq.showDialog(config);
		}
	}

	public void showCustomRecordDialog(Activity activity, final DefaultDialogView.DefaultDialogCallback callback) {
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();

			DefaultDialogView.DefaultDialogCallback listenr = new DefaultDialogView.DefaultDialogCallback() {

				@Override
				public void onRightButtonClick() {
					dq.removeDialog(DIALOG_TYPE_CUSTOM_RECORD_DONE);
					if (callback != null) {
						callback.onRightButtonClick();
					}
				}

				@Override
				public void onLeftButtonClick() {
					dq.removeDialog(DIALOG_TYPE_CUSTOM_RECORD_DONE);
					if (callback != null) {
						callback.onLeftButtonClick();
					}
				}
			};

			DialogQueue.DialogConfig config = DialogViewHelper.creatDefaultDialogViewConfig(activity, DIALOG_TYPE_CUSTOM_RECORD_DONE, 0,
					activity.getString(R.string.custom_record_tip), activity.getString(R.string.cancel), activity.getString(R.string.save),
					listenr);
			// The only config here that also calls setCancelable(false), on top of refusing view
			// clicks.
			config.setCancelable(false);
			config.setRequeue(false);
			config.setFullWindow(true);
			config.setCancelableOnViewClick(false);
			dq.showDialog(config);
		}
	}

	/**
	 * The captured message is handed back on delete, so the caller learns which entry the dialog
	 * was opened for without keeping its own reference.
	 */
	public void showActionChatMessageDialog(Activity activity, final ChatMessage message, final chatLongClickCallback callback) {
		if (activity instanceof IDialogQueueHolder) {
			final DialogQueue dq = ((IDialogQueueHolder) activity).getDialogQueue();
			View view = View.inflate(activity, R.layout.view_chatmessage_dialog, null);
			view.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dq.removeDialog(DIALOG_TYPE_CHAT_LONG_CLICK);
					if (callback != null) {
						callback.onDeleteButtonClick(message);
					}
				}
			});

			view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dq.removeDialog(DIALOG_TYPE_CHAT_LONG_CLICK);
					if (callback != null) {
						callback.onCancelButtonClick();
					}
				}
			});

			DialogQueue.DialogConfig config = new DialogQueue.DialogConfig(DIALOG_TYPE_CHAT_LONG_CLICK, view);
			config.setRequeue(false);
			config.setFullWindow(true);
			config.setCancelableOnViewClick(false);
			dq.showDialog(config);
		}
	}

	/**
	 * Delegates to showDefaultDialogView, so it shares id 4 with default dialogs.
	 */
	public void showUpdateNewAppDialog(Activity activity, String message, String leftButtonText, String rightButtonText,
			final DefaultDialogView.DefaultDialogCallback callback) {
		showDefaultDialogView(activity, message, leftButtonText, rightButtonText, callback);
	}

	/**
	 * Callback for the chat-message action dialog; only the delete action receives the message.
	 */
	public interface chatLongClickCallback {
		public void onCancelButtonClick();

		public void onDeleteButtonClick(ChatMessage message);
	}
}
