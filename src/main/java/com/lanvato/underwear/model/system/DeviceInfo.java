package com.lanvato.underwear.model.system;

import android.provider.Settings;

import com.lanvato.underwear.App;

import java.io.Serializable;

/**
 * Facts about this device, given to the IM client for its handshake.
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = -3029517448719603852L;

    /**
     * The device's own id (Android id; the phone IMEI is not readable by apps); "" when unknown.
     */
    public String getIMEI() {
        String id = App.getInstance() == null ? null
                    : Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
