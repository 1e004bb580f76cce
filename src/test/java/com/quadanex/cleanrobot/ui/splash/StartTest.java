/*
 * Checks a first launch: with the user_info preferences cleared, the splash activity starts the
 * login screen, whose login button is visible.
 */
package com.quadanex.cleanrobot.ui.splash;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallGoesFromSplashToLogin() {
        // commit writes synchronously, so the splash reads the cleared preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit().clear().commit();
        Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivityLogin login = AppTestSupport.follow(ActivityLogin.class);
        // 0 is View.VISIBLE.
        assertEquals(0, login.findViewById(com.quadanex.cleanrobot.R.id.login_login_btn).getVisibility());
    }
}
