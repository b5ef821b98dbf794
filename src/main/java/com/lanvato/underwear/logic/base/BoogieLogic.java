/*
 * Extends BaseLogic with sending an Intent as a local broadcast, which reaches only receivers
 * registered with LocalBroadcastManager in this app process.
 */
package com.lanvato.underwear.logic.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BoogieLogic extends BaseLogic {

    private Context mcontext;

    public BoogieLogic(Context context) {
        super(context);
        this.mcontext = context;
    }

    public void sendIntent(Intent intent) {
        //发送广播
        LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
    }

}
