/*
 * Lists the user's saved devices as bound rows and devices found by a Bluetooth LE scan as unbound
 * rows, and lets each row be bound or unbound. onCreate builds the title bar, then either shows
 * saved devices or starts a scan when there are none; scan results and bind or unbind results
 * arrive in handleStateMessage. viewCacheMap, keyed by device name, is shared by every path: it
 * stops duplicate rows and lets a result find the row to update. A row's button stores its device
 * in currentActionUnder before the request is sent, and the result handler reads that field to
 * update the user's device list, the row and the saved list.
 */
package com.lanvato.underwear.ui.app.activity.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.logic.blueTooth.BlueToothLogic;
import com.lanvato.underwear.model.bluetooth.Status.BLEStatus;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.model.user.UserProfileManager;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.utils.UiUtils;
import com.renritor.platform.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 绑定内衣
 * 
 */
public class BindUnderwearActivity extends BoogieBaseActivity {

	/**
	 * Both are read once, when the activity is built; me is the shared user whose device list the
	 * bind and unbind results change.
	 */
	private LogicManager logicManager = App.getInstance().getLogicManager();
	private User me = App.getInstance().getLogicManager().getUserLogic().getMe();

	private BlueToothLogic bluetoothLogic;
	private LinearLayout view_content;
	/**
	 * Keyed by device name, so two devices reporting the same name share one row and the second is
	 * never shown.
	 */
	private HashMap<String, View> viewCacheMap = new HashMap<String, View>();

	/** 当前正在操作（绑定或解绑）的设备 */
	private Underwear currentActionUnder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initUI must run first because initData adds rows to view_content, which initUI looks up.
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	private void initUI() {
		setContentFrameView(R.layout.activity_bind_underwear);

		setTitleName(R.string.bind_underwear);
		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onTitleButtonClick);

		setRightButtonVisibility(true);
		setRightButtonImage(0);
		setRightButtonText("搜索");
		setOnRightTitleDoneButtonClickListener(onTitleButtonClick);

		view_content = (LinearLayout) findViewById(R.id.view_content);
	}

	private void initData() {
		bluetoothLogic = logicManager.getBluetoothLogic();
		// A user with saved devices sees only those rows; no scan starts until the right title
		// button is tapped.
		if (me.isNoneDev()) {
			App.getInstance().getDialogManager().showBleProgressDialog(this, getString(R.string.searching));
			initBLE();
		} else {
			Iterator<Underwear> iterator = me.getDevList().iterator();
			while (iterator.hasNext()) {
				Underwear under = iterator.next();
				View item = creatItemView(under, true);
				view_content.addView(item);
				viewCacheMap.put(under.getName(), item);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a scan still running so it does not go on after the screen is gone.
		if (bluetoothLogic.getBleScanLeStatus() == BLEStatus.SEARCHING) {
			bluetoothLogic.scanLeDevice(false);
		}
	}

	private void initBLE() {
		// When initBluetooth returns false, no scan is posted and the searching dialog is closed.
		if (bluetoothLogic.initBluetooth()) {
			Logger.i(TAG, "初始化蓝牙成功，开始搜索远程设备...");
			// The scan starts later through the base class's postRunnable, not inside this call.
			postRunnable(scanleRunnable);
		} else {
			getDialogQueue().removeDialog(5);
		}
	}

	/** 搜索设备 */
	private Runnable scanleRunnable = new Runnable() {
		@Override
		public void run() {
			// Any scan already running is stopped first, so a repeated search restarts the scan.
			if (bluetoothLogic.getBleScanLeStatus() == BLEStatus.SEARCHING) {
				bluetoothLogic.scanLeDevice(false);
			}
			Logger.i(TAG, "搜索设备开始...");
			bluetoothLogic.scanLeDevice(true);
		}
	};

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case 32769:
			BluetoothDevice device = (BluetoothDevice) message.obj;
			// A message with no device is ignored; the first real result removes dialog 5, the
			// searching dialog's queue entry.
			if (device != null) {
				Logger.i(TAG, String.format("搜索到设备(%s)", device.getName()));
				getDialogQueue().removeDialog(5);

				Underwear under = new Underwear();
				under.setName(device.getName());
				// The row's image depends on this type, which comes from the advertised name
				// alone.
				Underwear.UnderwearType type = Underwear.UnderwearType.parseFrom(DataFactoryUtil.getBLEType(device.getName()));
				under.setType(type);

				Iterator<Map.Entry<String, View>> iterator = viewCacheMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, View> item = iterator.next();
					// Returning here skips every name already shown, bound or not; for example, a
					// saved device "A" found again by the scan gets no second, unbound row.
					if (item.getKey().equals(device.getName())) {
						return;
					}
				}

				View view = creatItemView(under, false);
				view_content.addView(view);
				viewCacheMap.put(under.getName(), view);
			}
			break;
		case 32783:
			getDialogQueue().removeDialog(5);
			Bundle bundle = (Bundle) message.obj;
			boolean success = bundle.getBoolean("success");
			// On success the device joins the user's list, its row flips to bound, message 32791
			// carries the device, and the list is saved; on failure currentActionUnder is left
			// set.
			if (success) {
				ToastUtils.showToast("绑定成功");
				me.addDevList(currentActionUnder);
				refreshUnderwear(currentActionUnder, true);
				bluetoothLogic.getBleBindStatus(null);
				sendMessage(32791, currentActionUnder);
				UserProfileManager.saveDevlist(me.getDevList());
			} else {
				bundle.getInt("errCode");
				ToastUtils.showToast("该设备已被绑定，请重新选择");
			}
			break;
		case 32785:
			getDialogQueue().removeDialog(5);
			boolean unBindSuccess = (Boolean) message.obj;
			// Besides removing the device and its row, an open connection is closed so the unbound
			// device stays disconnected.
			if (unBindSuccess) {
				ToastUtils.showToast(R.string.unbing_underwear_success);
				me.removeDev(currentActionUnder);
				refreshUnderwear(currentActionUnder, false);
				bluetoothLogic.getBleBindStatus(null);
				if (bluetoothLogic.getBleConnectStatus() == BLEStatus.CONNED) {
					bluetoothLogic.disConectBLE();
				}
				sendMessage(32791, currentActionUnder);
				UserProfileManager.saveDevlist(me.getDevList());
			} else {
				ToastUtils.showToast(R.string.unbing_underwear_error);
			}
			break;
		}
	}

	/** 刷新内衣绑定显示状态 */
	private void refreshUnderwear(Underwear under, boolean success) {
		// If no row has this name, nothing changes and currentActionUnder is not cleared.
		View view = viewCacheMap.get(under.getName());
		if (view != null) {
			if (success) {
				ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.tag_bind_holder);
				viewHolder.image_underwear.setImageDrawable(null);
				// A type outside these three cases leaves the image empty, since it was cleared
				// just above.
				switch (under.getType()) {
				case MALE_PANT:
					viewHolder.image_underwear.setImageResource(R.drawable.bind_m);
					break;
				case FEMALE_BRA:
					viewHolder.image_underwear.setImageResource(R.drawable.bind_f_bar);
					break;
				case FEMALE_PANT:
					viewHolder.image_underwear.setImageResource(R.drawable.bind_f_underwear);
					break;
				}
				viewHolder.button_bind.setText(getString(R.string.unbind_underwear));
				// Flipping the flag makes the next click on this row send an unbind request.
				viewHolder.isBind = true;
			} else {
				// Unbinding drops the row entirely; the device shows again only if a later scan
				// finds it.
				viewCacheMap.remove(under.getName());
				view_content.removeView(view);
				view_content.invalidate();
			}
			currentActionUnder = null;
		}
	}

	/** 创建内衣设备显示 */
	private View creatItemView(Underwear under, boolean isbind) {
		// Builds one row; the same holder is tagged on both the button and the root view, so the
		// click listener and refreshUnderwear can each reach it.
		View view = View.inflate(this, R.layout.view_bind_underwear_item, null);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.isBind = isbind;
		viewHolder.under = under;
		viewHolder.image_underwear = (ImageView) view.findViewById(R.id.image_underwear);
		viewHolder.button_bind = (Button) view.findViewById(R.id.button_bind);

		viewHolder.image_underwear.setImageDrawable(null);
		// Unbound rows use the "_n" image of each type, bound rows the plain one.
		switch (under.getType()) {
		case MALE_PANT:
			if (isbind) {
				viewHolder.image_underwear.setImageResource(R.drawable.bind_m);
			} else {
				viewHolder.image_underwear.setImageResource(R.drawable.bind_m_n);
			}
			break;
		case FEMALE_BRA:
			if (isbind) {
				viewHolder.image_underwear.setImageResource(R.drawable.bind_f_bar);
			} else {
				viewHolder.image_underwear.setImageResource(R.drawable.bind_f_bar_n);
			}
			break;
		case FEMALE_PANT:
			if (isbind) {
				viewHolder.image_underwear.setImageResource(R.drawable.bind_f_underwear);
			} else {
				viewHolder.image_underwear.setImageResource(R.drawable.bind_f_underwear_n);
			}
			break;
		}

		if (isbind) {
			viewHolder.button_bind.setText(getString(R.string.unbind_underwear));
		} else {
			viewHolder.button_bind.setText(getString(R.string.bind_underwear));
		}

		viewHolder.button_bind.setOnClickListener(onButtonClickListener);
		viewHolder.button_bind.setTag(R.id.tag_bind_holder, viewHolder);
		view.setTag(R.id.tag_bind_holder, viewHolder);
		return view;
	}

	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.tag_bind_holder);
			// When checkNetwork returns false, no request is sent and no dialog is shown.
			if (UiUtils.checkNetwork(true)) {
				Underwear under = viewHolder.under;
				// Only one device is tracked at a time; a second click before the first result
				// replaces it, and that result is then applied to the second device.
				currentActionUnder = under;
				if (viewHolder.isBind) {
					bluetoothLogic.unBindBleRequest(under);
					App.getInstance().getDialogManager()
							.showBleProgressDialog(BindUnderwearActivity.this, getString(R.string.unbinding_dev));
				} else {
					bluetoothLogic.bindBleRequest(under);
					App.getInstance().getDialogManager()
							.showBleProgressDialog(BindUnderwearActivity.this, getString(R.string.binding_dev));
				}
			}
		}
	};

	private View.OnClickListener onTitleButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.button_title_right:
				// A search rebuilds the list from the saved devices and clears the cache, so
				// unbound devices found earlier can be added again when the new scan reports them.
				App.getInstance().getDialogManager()
						.showBleProgressDialog(BindUnderwearActivity.this, getString(R.string.searching));

				view_content.removeAllViews();
				viewCacheMap.clear();

				if (!me.isNoneDev()) {
					Iterator<Underwear> iterator = me.getDevList().iterator();
					while (iterator.hasNext()) {
						Underwear under = iterator.next();
						View item = creatItemView(under, true);
						view_content.addView(item);
						viewCacheMap.put(under.getName(), item);
					}
				}
				initBLE();

				break;
			}
		}
	};

	/**
	 * Holds a row's views, its device and whether it is currently shown as bound.
	 */
	private class ViewHolder {
		public ImageView image_underwear;
		public Button button_bind;
		public Underwear under;
		public boolean isBind = false;
	}

}
