package com.quadanex.cleanrobot.ui.splash;

import com.dorrorix.util.RobotLog;

import io.reactivex.h_2;
import io.reactivex.i;

/**
 * Sleeps 500 ms, then calls checkLogin; the emitter e is never used.
 */
class SplashLoader implements i<String> {
    final ActivitySplash splash;

    SplashLoader(ActivitySplash activitySplash) {
        splash = activitySplash;
    }

    @Override
    public void a(h_2<String> e) {
        try {
            Thread.sleep(500);
        } catch (Exception exception) {
            RobotLog.info("ActivitySplash", "sleep Exception : " + exception);
        }

        splash.checkLogin();
    }
}
