/*
 * Counts how many activities are currently started, using the counter kept on RobotApplication,
 * and reports foreground and background changes to the native layer. When the count first rises to
 * one, it sends the current Wi-Fi connection state, SSID and IP address through
 * NativeCaller.SetNetStatus. When a stop brings the count to zero or below, it sends a zero state
 * with empty strings. Only onActivityStarted and onActivityStopped do any work.
 */
package com.quadanex.cleanrobot.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.util.WifiConnector;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;

class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks {
    final RobotApplication app;

    AppLifecycleObserver(RobotApplication application) {
        this.app = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        app.startedActivityCount++;
        // Only the change from 0 to 1 reports. For example, activity A starts (count 1, reports),
        // then B starts (count 2, returns here).
        if (app.startedActivityCount > 1) {
            return;
        }
        RobotLog.warn(RobotApplication.TAG, "App is foreground !");
        // The IP address comes from netConfig as an int and is turned into text by
        // WifiConnector.intToIpAddress before it is passed to native code.
        NativeCaller.SetNetStatus(app.netConfig.getConnectionState(),
                app.netConfig.getCurrentSsid(),
                WifiConnector.intToIpAddress(app.netConfig.getIpAddress()));
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        app.startedActivityCount--;
        // Continuing the example: A stops (count 1, nothing happens), then B stops (count 0,
        // background is reported). The <= test still reports if the count has gone below zero.
        if (app.startedActivityCount <= 0) {
            RobotLog.warn(RobotApplication.TAG, "App is background !");
            NativeCaller.SetNetStatus(0, "", "");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
