package com.quadanex.cleanrobot.application;

import com.quadanex.cleanrobot.AppTestSupport;

/**
 * The tests' application (robolectric.properties names it): the stand-in HTTP servers run before
 * the app starts, so the URL settings that AppConstants reads once point at them.
 */
public class TestRobotApplication extends RobotApplication {

    @Override
    public void onCreate() {
        AppTestSupport.startServers();
        super.onCreate();
    }
}
