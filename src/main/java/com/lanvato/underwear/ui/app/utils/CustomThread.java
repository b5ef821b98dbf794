/*
 * Thread whose startup method installs a WeUncaughtExceptionHandler built from the context, then
 * starts the thread.
 */
package com.lanvato.underwear.ui.app.utils;

import android.content.Context;

public class CustomThread extends Thread {

    public void startup(Context ctx) {
        this.setUncaughtExceptionHandler(new WeUncaughtExceptionHandler(ctx));
        this.start();
    }

}
