package com.lanvato.underwear.logic.blueTooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanvato.core.message.IMessageSend;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.renritor.platform.utils.Logger;

import java.util.List;

/**
 * <p>类名:使用BluetoothAdapter类扫描BLE设备<br>
 */

@SuppressLint("NewApi")
public class BluetoothHelper {

    private final static String TAG = BluetoothHelper.class.getSimpleName();
    //安卓手机自带的蓝牙类
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;

    private IMessageSend send;
    //蓝牙监听
    private IBluetoothListener bluetoothListener;

    private Context context;

    /**
     * No adapter is fetched here. isSupportedBLE or initBluetooth must run first, or scanLeDevice,
     * isEnabledBle and writeCharacteristic hit a null adapter.
     */
    public BluetoothHelper(Context con,final IMessageSend sends) {
        context = con;
        send = sends;
    }

    public void setBluetoothListener(IBluetoothListener listener) {
        this.bluetoothListener = listener;
    }

    /**
     * 初始化蓝牙控制，成功打开则于返回true
     *
     * @return
     */
    public boolean initBluetooth() {
        //不支持BLE，则跳出
        if (!isSupportedBLE()) {
            // Returning false here leaves the adapter unset, and isSupportedBLE has already shown
            // its toast.
            return false;
        }

        //try to open bluetooth
        if (!isEnabledBle()) {
            // enable() only requests the radio and returns before it is on, so true does not mean
            // Bluetooth is ready yet.
            bluetoothAdapter.enable();
        }
        return true;
    }

    public boolean isEnabledBle() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Besides checking, this sets bluetoothAdapter and caches the manager. Each failure shows a
     * toast.
     */
    public boolean isSupportedBLE() {
        //不支持BLE，则跳出
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.showToast("该设备不支持蓝牙功能");
            Logger.i(TAG, "BLE is not supported.");
            return false;
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                ToastUtils.showToast("Unable to initialize BluetoothManager");
                Logger.i(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            ToastUtils.showToast("不支持蓝牙功能");
            return false;
        }
        return true;
    }

    public BluetoothAdapter getAdapter() {
        return bluetoothAdapter;
    }

    private static final long SCAN_PERIOD = 10000;

    /**
     * 搜索所有蓝牙设备，将事件回调到监听器
     *
     * @param enable 是否开启搜索
     */
    public void scanLeDevice(final boolean enable) {
        // The scan runs until this is called with false. The same callback object must be passed
        // both times, or stopLeScan does not match the running scan.
        if (enable) {
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Called for every advertisement received, so the same device can arrive many times.
            if (bluetoothListener != null) {
                bluetoothListener.onGetBluttoothDevice(device, rssi, scanRecord);
            }
        }
    };


    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                Logger.i(TAG, "设备已连接，开始搜索服务");

                // Discovery results come later in onServicesDiscovered. If the request is refused,
                // connect() uses the stored address and so reuses the current GATT object.
                boolean discoverResult = mBluetoothGatt.discoverServices();
                if (!discoverResult) {
                    Logger.i(TAG, "搜索服务失败，开始重连设备");
                    connect(mBluetoothDeviceAddress);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The GATT object is not closed here. Because it was opened with autoConnect, the
                // system may bring the link back on its own.
                if (bluetoothListener != null) {
                    bluetoothListener.onDisconnect(gatt);
                }
                Logger.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The listener hears only of successful discovery; a failure is just logged.
            if (status == BluetoothGatt.GATT_SUCCESS && bluetoothListener != null) {
                bluetoothListener.onServiceDiscover(gatt);
            } else {
                Logger.i(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (bluetoothListener != null) {
                bluetoothListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications from the device reach the listener through onCharacteristicWrite.
            // Write completions are not passed on.
            if (bluetoothListener != null) {
                bluetoothListener.onCharacteristicWrite(gatt, characteristic);
            }
        }
    };

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        // A null address or a missing adapter fails at once, without touching the stored
        // connection.
        if (bluetoothAdapter == null || address == null) {
            Logger.i(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            // Same address with a live GATT object: reconnect it instead of opening a second one.
            Logger.i(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.i(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // Release any GATT object still held for a previous device before opening a new one.
        close();
        // autoConnect is set to true.
        mBluetoothGatt = device.connectGatt(context, true, mGattCallback);
        Logger.i(TAG, "Trying to create a new connection.");
        // Stored after connectGatt so a failed discovery can reconnect to this same device.
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt.connect();
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.i(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Cleared first so a later connect() to this address opens a new GATT instead of reusing
        // the closed one.
        mBluetoothDeviceAddress = null;
        mBluetoothGatt.disconnect();
        close();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            // Setting the field to null makes later calls fall into their null checks and return.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (bluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.i(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // This only turns on local delivery. The device's notification descriptor is not written
        // here.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }


    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.i(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // There is no null check, so a connection must exist or this throws NullPointerException.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null when not connected. The list stays empty until service discovery has finished.
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }
}
