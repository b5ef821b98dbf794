/*
 * A process-wide singleton that starts AppService only when ServiceUtils reports that it is not
 * running, and stops it only when it is running.
 */
package com.lanvato.underwear.ui.service;

import android.content.Context;
import android.content.Intent;

import com.lanvato.core.infrastructure.utils.ServiceUtils;

/**
 * 服务管理类
 * 
 */
public class ServiceManager {

    public static final String TAG = ServiceManager.class.getSimpleName();

    private Context            context;

    private static ServiceManager instance;

    /**
     * Only the context from the first call is kept; the context passed on any later call is
     * ignored.
     */
    public static ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context);
        }
        return instance;
    }

    public ServiceManager(Context context) {
        this.context = context;
    }

    public void startService() {
        if (!ServiceUtils.isServiceRunning(context, AppService.class)) {
            context.startService(new Intent(context, AppService.class));
        }
    }

    public void stopService() {
        if (ServiceUtils.isServiceRunning(context, AppService.class)) {
            ServiceUtils.stopService(context, AppService.class);
        }
    }
}
