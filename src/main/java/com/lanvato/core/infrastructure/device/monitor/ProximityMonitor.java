/*
 * Listens to the default proximity sensor and passes readings to a callback through two throttles.
 * A reading is stored only if more than the cycle has passed since the last stored one. The
 * callback fires only if more than the event cycle has also passed since the last callback and the
 * value moved by more than the accuracy. start registers the sensor listener at the configured
 * rate and stop unregisters it; neither touches the sensor when the device has none.
 */
package com.lanvato.core.infrastructure.device.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

@SuppressWarnings("deprecation")
public class ProximityMonitor
{
    public final static String TAG = ProximityMonitor.class.getSimpleName();
    
    private int rate = SensorManager.SENSOR_DELAY_NORMAL;
    private int interval = 100;
    private int eventInterval = 100;
    private float accuracy = 0;
    private ProximityCallback callback = null;
    private long lastUpdate = -1;
    private long lastEvent = -1;
    /**
     * -999 marks that no reading has been stored yet; getLastKnownValue returns the text "null"
     * then.
     */
    private float value = -999;
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    
    private final SensorEventListener sensorListener = new SensorEventListener()
    {
        public void onSensorChanged(SensorEvent event)
        {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY)
            {
                long curTime = System.currentTimeMillis();
                // With a 100 ms cycle, readings at 0, 50 and 150 ms store the first and third; the
                // 50 ms one is dropped without changing the stored value.
                if (lastUpdate == -1 || curTime - lastUpdate > interval)
                {
                    lastUpdate = curTime;
                    float glob = value;
                    value = event.values[0];
                    
                    // glob holds the previous stored value, so with accuracy 0 a repeated reading
                    // such as 5.0 after 5.0 fires nothing, while 5.0 after 0.0 does.
                    if ((lastEvent == -1 || curTime - lastEvent > eventInterval) && Math.abs(value - glob) > accuracy)
                    {
                        lastEvent = curTime;
                        if (callback != null)
                        {
                            callback.onProximityEvent(value);
                        }
                    }
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
            
        }
    };
    
    public interface ProximityCallback
    {
        void onProximityEvent(float proximity);
    }
    
    public ProximityMonitor(Context context)
    {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }
    
    public String getLastKnownValue()
    {
        return value == -999 ? "null" : String.valueOf(value);
    }
    
    public void setRate(int rate)
    {
        this.rate = rate;
    }
    
    public int getRate()
    {
        return rate;
    }
    
    public void setCycle(int milliseconds)
    {
        this.interval = milliseconds;
    }
    
    public int getCycle()
    {
        return interval;
    }
    
    public void setEventCycle(int milliseconds)
    {
        eventInterval = milliseconds;
    }
    
    public int getEventCycle()
    {
        return eventInterval;
    }
    
    public void setAccuracy(float value)
    {
        // Stored as an absolute value so the comparison in the listener never uses a negative
        // threshold.
        accuracy = Math.abs(value);
    }
    
    public float getAccuracy()
    {
        return accuracy;
    }
    
    public boolean isReady()
    {
        return proximitySensor != null;
    }
    
    public void start(ProximityCallback callback)
    {
        if (isReady())
        {
            this.callback = callback;
            sensorManager.registerListener(sensorListener, proximitySensor, rate);
        }
    }
    
    public void stop()
    {
        callback = null;
        if (isReady())
        {
            sensorManager.unregisterListener(sensorListener);
        }
    }
}
