package com.quadanex.cleanrobot.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.SimAccounts;
import com.quadanex.cleanrobot.standin.OtaCheckHandler;
import com.quadanex.cleanrobot.util.AppState;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tests' application (robolectric.properties names it): the stand-in HTTP servers run before
 * the app starts, so the URL settings that AppConstants reads once point at them.
 */
public class TestRobotApplication extends RobotApplication {

    @Override
    public void onCreate() {
        AppTestSupport.startServers();
        // each test starts the app's process anew: no robots and no current device yet
        BridgeService.sDevices.clear();
        AppState.resetState();
        // what the last test published to the stand-ins is taken back; the cloud's announcement of
        // that goes out on the last run's connection and is lost with it
        SimAccounts.publishAppVersion(null, false);
        OtaCheckHandler.publish("V1.0.0");
        NativeCaller.connectionLost();
        super.onCreate();
    }

    /**
     * Robolectric ends each test with onTerminate: the screens still open close as the system
     * closes them (paused, stopped, destroyed), so the polls and timers they started stop with
     * them and cannot ask the stand-in for anything during the next test, and the stand-in's
     * replies still on their way are lost with the connection.
     */
    @Override
    public void onTerminate() {
        for (Stage stage : Stage.values()) {
            if (stage == Stage.DESTROYED) {
                continue;
            }
            for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                // the controller the test built the screen with; close() takes it to destroyed
                ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(screen), "controller");
                if (controller != null) {
                    controller.close();
                }
            }
        }
        BridgeService.setMessageCallbackInterface(null);
        NativeCaller.connectionLost();
        super.onTerminate();
    }
}
