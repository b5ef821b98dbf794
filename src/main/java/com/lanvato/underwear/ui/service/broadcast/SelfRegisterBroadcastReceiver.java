/*
 * Base class for receivers that register themselves with the app's LocalBroadcastManager using the
 * filter their subclass supplies. start registers the receiver and stop unregisters it, so start
 * must run before any intent can arrive. sendIntent broadcasts within the app through the same
 * manager.
 */
package com.lanvato.underwear.ui.service.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class SelfRegisterBroadcastReceiver extends BroadcastReceiver {

    private Context context;

    public Context getContext() {
        return context;
    }

    public SelfRegisterBroadcastReceiver(Context context) {
        this.context = context;
    }

    public void start() {
        // getIntentFilter is called on each start, so a subclass may build its filter lazily.
        IntentFilter filter = getIntentFilter();
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void stop() {
        // Any exception while unregistering is ignored, so stop can be called even when start was
        // not.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    public void sendIntent(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public abstract IntentFilter getIntentFilter();
}
