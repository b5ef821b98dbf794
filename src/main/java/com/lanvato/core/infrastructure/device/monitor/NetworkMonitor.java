/*
 * Watches connectivity broadcasts and tells a listener when the network is lost or its type
 * changes. startMonitor creates an inner receiver whose constructor registers it for
 * CONNECTIVITY_ACTION. Each broadcast then goes to handleConnectivityAction, which compares the
 * freshly queried active network with the one remembered from the previous broadcast. stopMonitor
 * unregisters the receiver and forgets the remembered network. The listener may be set before or
 * after starting, since it is read on every broadcast.
 */
package com.lanvato.core.infrastructure.device.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
    private Context context;
    private ConnectivityManager connectivityManager;
    private OnNetworkEventListener listener;
    /**
     * Active network seen at the last broadcast; null before the first one, after a loss and after
     * stopMonitor.
     */
    private NetworkInfo networkInfo;
    private InternalBroadcastReceiver broadcastReceiver = null;
    
    public interface OnNetworkEventListener
    {
        public void onNetworkIsUnavailable(NetworkMonitor monitor);
        public void onNetworkChanged(NetworkMonitor monitor);
    }
    
    public NetworkMonitor(Context context)
    {
        this.context = context;
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
	
    private synchronized void handleConnectivityAction(Intent intent)
    {
        final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, 
                                                              Boolean.FALSE);
        if (noConnectivity)
        {
            networkInfo = null;
            if (listener != null)
                listener.onNetworkIsUnavailable(this);
        }
        else
        {
            NetworkInfo glob = networkInfo;
            networkInfo = connectivityManager.getActiveNetworkInfo();
            // A change is reported when either side is null or the types differ: wifi to mobile
            // fires, wifi to wifi does not, and the first connected broadcast after start or a
            // loss always fires.
            boolean triggerChanged = networkInfo == null || glob == null;
            if (!triggerChanged)
                triggerChanged = networkInfo.getType() != glob.getType();
            if (triggerChanged && listener != null)
                listener.onNetworkChanged(this);
        }
    }
    
    public void startMonitor() {
        // Constructing the receiver registers it, so a second start while running registers
        // nothing new.
        if (broadcastReceiver == null)
            broadcastReceiver = new InternalBroadcastReceiver();
        if (connectivityManager == null)
        	connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setListener(OnNetworkEventListener listener)
    {
        this.listener = listener;
    }
    
    public void stopMonitor() {
        networkInfo = null;
        if (broadcastReceiver != null)
        {
            // Any unregister error is swallowed so the receiver field is still cleared.
            try { this.context.unregisterReceiver(broadcastReceiver); } catch(java.lang.Exception ex) { }
            broadcastReceiver = null;
        }
    }
    
    private class InternalBroadcastReceiver extends BroadcastReceiver
    {
        public InternalBroadcastReceiver()
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                handleConnectivityAction(intent);
        }
    };
}
