/*
 * Holds the splash screen for half a second, then runs its login check. An interrupted sleep is
 * only logged, and the emitter is never used, so the stream never emits or completes.
 */
package com.quadanex.cleanrobot.ui.splash;

import com.dorrorix.util.RobotLog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class SplashLoader implements ObservableOnSubscribe<String> {
    final ActivitySplash splash;

    SplashLoader(ActivitySplash activitySplash) {
        splash = activitySplash;
    }

    @Override
    public void subscribe(ObservableEmitter<String> e) {
        try {
            Thread.sleep(500);
        } catch (Exception exception) {
            RobotLog.info("ActivitySplash", "sleep Exception : " + exception);
        }

        splash.checkLogin();
    }
}
