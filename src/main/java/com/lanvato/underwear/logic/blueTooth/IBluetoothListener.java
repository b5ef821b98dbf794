/*
 * Receives the scan results and GATT events that BluetoothHelper forwards from its scan and GATT
 * callbacks.
 */
package com.lanvato.underwear.logic.blueTooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * <p>类名:蓝牙事件监听器<br>
 */

public interface IBluetoothListener {
    void onConnect(BluetoothGatt gatt);
    void onDisconnect(BluetoothGatt gatt);
    void onServiceDiscover(BluetoothGatt gatt);
    /**
     * BluetoothHelper calls this from onCharacteristicChanged, so it also reports notified value
     * changes, not only writes.
     */
    void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic);
    void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status);
    void onGetBluttoothDevice(BluetoothDevice device,int rssi,byte[] scanRecord);
}
