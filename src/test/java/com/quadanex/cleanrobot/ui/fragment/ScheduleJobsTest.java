package com.quadanex.cleanrobot.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.SimAccounts;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.ui.splash.ActivitySplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    private static int sAccounts;

    @Before
    public void setUp() {
        AppTestSupport.startServers();
    }

    private ActivityMain login() {
        String email = "schedules" + (++sAccounts) + "." + System.nanoTime() + "@example.com";
        int uid = SimAccounts.createAccount(email, "secret1");
        SimAccounts.addDevice(uid, "5436" + System.nanoTime() % 10000, 4, "Robot");
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ActivityMain.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivityLogin login = AppTestSupport.follow(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("secret1");
        ((CheckBox) login.findViewById(R.id.cb_login_read_agreement)).setChecked(true);
        login.findViewById(R.id.login_login_btn).performClick();
        return AppTestSupport.follow(ActivityMain.class);
    }

    @Test
    public void addSchedule() {
        ActivityMain main = login();
        AppTestSupport.runFor(500);
        main.findViewById(R.id.main_schedule_layout).performClick();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.schedule_no_plans_layout) != null
                && main.findViewById(R.id.schedule_no_plans_layout).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.schedule_add_image).performClick();
        AppTestSupport.runFor(300);
        main.findViewById(R.id.schedule_add_save_text).performClick();
        ListView list = main.findViewById(R.id.schedule_plans_list_view);
        AppTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        System.out.println("ROW " + ((TextView) row.findViewById(R.id.plan_item_time_text)).getText()
                + " | " + ((TextView) row.findViewById(R.id.plan_clean_repeat_text)).getText()
                + " | " + ((TextView) row.findViewById(R.id.plan_clean_map_text)).getText()
                + " | " + ((TextView) row.findViewById(R.id.plan_clean_plan_text)).getText());
    }
}
