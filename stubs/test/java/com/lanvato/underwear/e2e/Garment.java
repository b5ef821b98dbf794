package com.lanvato.underwear.e2e;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanvato.underwear.utils.StringUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test stand-in for a garment on Robolectric's Bluetooth shadows: it answers the app's scans with its name, offers
 * service fff0 with fff1/fff2/fff4 on connection, and records each write the app makes as "fff1:HEX" (a partner's
 * touches are written from the XMPP thread).
 */
public final class Garment {
	public final BluetoothDevice device;
	public final List<String> writes = new CopyOnWriteArrayList<String>();
	private final BluetoothAdapter adapter;

	private static UUID uuid(String shortId) {
		return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
	}

	public Garment(String address, String name) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		final BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (String id : new String[] { "fff1", "fff2", "fff4" }) {
			service.addCharacteristic(new BluetoothGattCharacteristic(uuid(id),
			                          BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		}
		// Without a service to discover the app reconnects at once, over and over.
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			shadowOf(gatt).addDiscoverableService(service);
			final BluetoothGattCallback appCallback = shadowOf(gatt).getGattCallback();
			shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
					appCallback.onConnectionStateChange(g, status, state);
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt g, int status) {
					appCallback.onServicesDiscovered(g, status);
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
					writes.add(ch.getUuid().toString().substring(4, 8) + ":" + StringUtil.Bytes2HexString(ch.getValue()));
				}
			});
		});
	}

	/** Advertises to each scan the app runs; false when none runs. */
	public boolean advertise() {
		List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks());
		for (BluetoothAdapter.LeScanCallback scan : scans) {
			scan.onLeScan(device, -50, new byte[0]);
		}
		return !scans.isEmpty();
	}
}
