package com.quadanex.cleanrobot.ui.fragment;

import static com.quadanex.cleanrobot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.SimAccounts;
import com.quadanex.cleanrobot.nativecaller.SimRobot;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.ui.splash.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private ActivityMain main;
    private int robot;

    private void land() {
        AppTestSupport.startServers();
        String email = "home" + System.nanoTime() + "@example.com";
        int uid = SimAccounts.createAccount(email, "secret1");
        robot = SimAccounts.addDevice(uid, "SN" + System.nanoTime(), 4, "Robot");
        // firmware newer than any the stand-in publishes: no firmware dialog
        SimAccounts.setDeviceVersion(robot, "V9.9.9");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivityLogin login = AppTestSupport.follow(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("secret1");
        ((CheckBox) login.findViewById(R.id.cb_login_read_agreement)).setChecked(true);
        login.findViewById(R.id.login_login_btn).performClick();
        main = AppTestSupport.follow(ActivityMain.class);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheRobotsReport() {
        land();
        waitFor(() -> text(R.id.home_status_text).equals("Charging"));
        main.findViewById(R.id.home_clean_text).performClick();
        waitFor(() -> SimRobot.workMode(robot) == 1);
        waitFor(() -> text(R.id.home_status_text).equals("Working"));
        assertEquals("Stop", text(R.id.home_clean_text));
    }
}
