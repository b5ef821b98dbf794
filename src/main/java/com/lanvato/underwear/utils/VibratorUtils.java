/*
 * Holds one shared handle to the system vibrator service and plays fixed or caller-given vibration
 * patterns through it. Each call returns as soon as the pattern starts.
 */
package com.lanvato.underwear.utils;

import android.content.Context;
import android.os.Vibrator;

import com.lanvato.underwear.App;

public class VibratorUtils {

    private Vibrator vibrator;

    private static VibratorUtils instance;

    protected VibratorUtils(){
        if (vibrator == null)
            vibrator = (Vibrator)App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static VibratorUtils getInstance(){
        if (instance == null)
            instance = new VibratorUtils();
        return instance;
    }

    /**
     * The pattern waits 300 ms, vibrates for 100 ms, and plays once because the repeat index is
     * -1.
     */
    public void startVibrator2Message(){
        vibrator.vibrate(new long[] { 300, 100 }, -1);
    }

    /**
     * The pattern vibrates 300 ms with no pause, and the repeat index 0 loops it until
     * stopVibrator cancels it.
     */
    public void startVibrator2Massage(){
        vibrator.vibrate(new long[] { 0,300}, 0);
    }

    public void startVibrator(long[] pattern,int repeat){
        vibrator.vibrate(pattern,repeat);
    }

    public void stopVibrator(){
        vibrator.cancel();
    }
}
