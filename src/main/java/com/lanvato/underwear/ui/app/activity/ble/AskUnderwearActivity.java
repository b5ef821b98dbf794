/*
 * Asks the user whether they have the device. Choosing "none" opens `AppMainActivity` as the root;
 * choosing "have" shows a progress dialog and starts a BLE scan. The scan is driven by two
 * runnables: one restarts scanning, and the other stops it after `SCANLE_BLUETOOTH_DEVICE_TIMEOUT`
 * and cancels both. State messages carry the rest: a found device cancels both runnables and sends
 * a bind request built from the device name, and a bind-completed message removes dialog 5 and
 * opens the main activity as root.
 */
package com.lanvato.underwear.ui.app.activity.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.logic.blueTooth.BlueToothLogic;
import com.lanvato.underwear.model.bluetooth.Status;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.ui.app.UIConstant;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.renritor.platform.utils.Logger;

public class AskUnderwearActivity extends BoogieBaseActivity {

    private LogicManager logicManager = App.getInstance().getLogicManager();
    /**
     * Set at construction from the app singleton; it is the same logic object that the
     * found-device case reaches through `logicManager`.
     */
    private BlueToothLogic bluetoothLogic = logicManager.getBluetoothLogic();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();

    }

    private void initUI() {
        setContentFrameView(R.layout.activity_ask_underwear);
        setTitleName(R.string.ask_hava_underwear);
        findViewById(R.id.button_hava).setOnClickListener(onClickListener);
        findViewById(R.id.button_none).setOnClickListener(onClickListener);


    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_none://不需要
                    App.getInstance().getUiMananger().startRootActivity(AskUnderwearActivity.this, AppMainActivity.class, null);
                    break;
                case R.id.button_hava://有内衣：搜索并绑定BLE设备
                    // The progress dialog is shown before initBLE; if Bluetooth fails to
                    // initialise, initBLE closes it again.
                    App.getInstance().getDialogManager().showBleProgressDialog(AskUnderwearActivity.this, getString(R.string.searching));
                    initBLE();
                    break;
            }
        }
    };


    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
            case 32769: //搜索到设备：绑定
                // Both runnables are cancelled so the pending timeout cannot later call
                // `scanLeDevice(false)` while binding is under way.
                removeRunnable(scanleRunnable);
                removeRunnable(scanleTimeOutRunnable);

                // `message.obj` must hold a `BluetoothDevice` for this message, or the cast
                // throws.
                BluetoothDevice newDevice = (BluetoothDevice) message.obj;
                Underwear under = new Underwear();
                under.setName(newDevice.getName());
                // The underwear type is derived only from the device name, through
                // `DataFactoryUtil.getBLEType`.
                under.setType(Underwear.UnderwearType.parseFrom(DataFactoryUtil.getBLEType(newDevice.getName())));
                logicManager.getBluetoothLogic().bindBleRequest(under);

                break;
            case 32783: //绑定成功
                getDialogQueue().removeDialog(5);
                App.getInstance().getUiMananger().startRootActivity(this, AppMainActivity.class, null);
                break;
        }

    }


    private void initBLE() {
        if (bluetoothLogic.initBluetooth()) {
            Logger.i(TAG, "初始化蓝牙成功，开始搜索远程设备...");
            // A scan already running is stopped first, so `scanleRunnable` begins a fresh one.
            if (bluetoothLogic.getBleScanLeStatus() == Status.BLEStatus.SEARCHING) {
                bluetoothLogic.scanLeDevice(false);
            }

            postRunnable(scanleRunnable);
            // The scan starts with no delay, while the timeout is posted to run 15*1000 later.
            postRunnable(scanleTimeOutRunnable,
                    UIConstant.SCANLE_BLUETOOTH_DEVICE_TIMEOUT);
        } else {
            // On init failure nothing is posted, and dialog 5 is taken off the dialog queue.
            getDialogQueue().removeDialog(5);
        }

    }

    private Runnable scanleRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG, "搜索设备开始...");
            // Same stop-before-start guard as in `initBLE`, because this runnable may run while a
            // scan is still active.
            if (bluetoothLogic.getBleScanLeStatus() == Status.BLEStatus.SEARCHING)
                bluetoothLogic.scanLeDevice(false);
            bluetoothLogic.scanLeDevice(true);
        }
    };
    private Runnable scanleTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG, "搜索设备超时...");
            bluetoothLogic.scanLeDevice(false);

            removeRunnable(scanleRunnable);
            // The timeout also removes itself, which clears any copy of it still queued.
            removeRunnable(scanleTimeOutRunnable);
        }
    };


}
