/*
 * Listens for Bluetooth device-found broadcasts through its base class's local registration. At
 * construction it also adds its own Handler to the shared MessageCenter, so messages from that
 * center reach handleStateMessage. start and stop come from the base class.
 */
package com.lanvato.underwear.ui.service.broadcast;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanvato.core.message.MessageCenter;

public class BluetoothBroadcastReceiver extends SelfRegisterBroadcastReceiver {

    private Handler      handler;

    private IntentFilter filter;

    public BluetoothBroadcastReceiver(Context context) {
        super(context);
        // getHandler creates the Handler here if it does not exist yet, so the Handler is bound to
        // the looper of the thread running the constructor.
        MessageCenter.getInstance().addHandler(getHandler());
    }

    @Override
    public IntentFilter getIntentFilter() {
        // The filter is built once and cached, so every start registers the same filter with only
        // ACTION_FOUND.
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
        }
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!TextUtils.isEmpty(action)){
            if(action.equals(BluetoothDevice.ACTION_FOUND)){
                // For ACTION_FOUND, the found device comes from the EXTRA_DEVICE parcelable extra.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                
            }else if(action.equals("")){
                
            }
        }
    }

    /**
     * Creates the Handler only on the first call; later calls return the same instance, so
     * MessageCenter and this receiver share one Handler.
     */
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    handleStateMessage(msg);
                }

            };
        }
        return handler;
    }

    private void handleStateMessage(Message message) {
    }
}
