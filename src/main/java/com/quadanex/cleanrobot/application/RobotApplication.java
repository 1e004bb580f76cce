/*
 * The process-wide application object. onCreate stores itself and the application context in
 * static fields, builds the WifiConnector that the lifecycle observer reads, starts crash
 * reporting, registers the observer and then obtains the BridgeService instance. It also holds the
 * started-activity counter that the observer updates, and a network-ready flag that is set from
 * outside.
 */
package com.quadanex.cleanrobot.application;

import android.app.Application;
import android.content.Context;

import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.util.WifiConnector;
import com.tencent.bugly.crashreport.CrashReport;

public class RobotApplication extends Application {
    static final String TAG = RobotApplication.class.getSimpleName();
    private static RobotApplication instance;
    private static Context appContext;
    private boolean netReady;
    public boolean initialized = false;
    WifiConnector netConfig;
    /**
     * AppLifecycleObserver increments this as activities start and decrements it as they stop.
     */
    int startedActivityCount = 0;

    /**
     * This is created when the fields are initialised, but it only receives callbacks once
     * onCreate registers it.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new AppLifecycleObserver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // This must exist before the observer is registered, because the first activity start
        // reads connection state from it.
        netConfig = new WifiConnector(appContext);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        BridgeService.getInstance(appContext);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Returns the object that onCreate stored, so callers that run after onCreate get the running
     * application.
     */
    public static RobotApplication getInstance() {
        if (instance == null) {
            instance = new RobotApplication();
        }
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isNetReady() {
        return netReady;
    }

    public void setNetReady(boolean netReady) {
        this.netReady = netReady;
    }


}
