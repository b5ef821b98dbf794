package com.lanvato.underwear.ui.app.utils;

import android.app.Activity;
import android.media.MediaPlayer;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.account.IMConnectionStatus;
import com.lanvato.underwear.ui.app.common.IReloginLayerHolder;
import com.lanvato.underwear.utils.VibratorUtils;

/**
 * App-wide UI checks and effects: network and login state, the relogin layer, the message alert.
 */
public class UiUtils {
	/**
	 * True while the IM connection is up.
	 */
	public static boolean isLogined() {
		return App.getInstance().getLogicManager().getAccountLogic().getConnectionStatus() == IMConnectionStatus.Connected;
	}

	public static boolean isNetAviable() {
		return isNetAviable(false);
	}

	/**
	 * True when a network is connected; otherwise false, with a toast when showTip is set.
	 */
	public static boolean isNetAviable(boolean showTip) {
		boolean available = NetworkUtils.checkNetwork(App.getInstance());
		if (!available && showTip) {
			ToastUtils.showToast(R.string.tip_net_check_notify);
		}
		return available;
	}

	public static boolean checkNetwork(boolean showTip) {
		return isNetAviable(showTip);
	}

	/**
	 * Shows the relogin layer on the top screen, if that screen holds one and allows it.
	 */
	public static void showRelogining() {
		Activity top = App.getInstance().getUiMananger().getTopActivity();
		if (top instanceof IReloginLayerHolder && ((IReloginLayerHolder) top).isReloginShowAllowed()) {
			((IReloginLayerHolder) top).showRelogin();
		}
	}

	public static void hideRelogining() {
		Activity top = App.getInstance().getUiMananger().getTopActivity();
		if (top instanceof IReloginLayerHolder) {
			((IReloginLayerHolder) top).hideRelogin();
		}
	}

	/**
	 * Plays the given raw sound once and gives a short vibration.
	 */
	public static void soundAndVibrator(int rawRes) {
		MediaPlayer player = MediaPlayer.create(App.getInstance(), rawRes);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
		VibratorUtils.getInstance().startVibrator2Message();
	}
}
