package com.quadanex.cleanrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanex.cleanrobot.nativecaller.SimAccounts;
import com.quadanex.cleanrobot.nativecaller.SimRobot;
import com.quadanex.cleanrobot.standin.HttpStandIn;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.ui.splash.ActivitySplash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: the stand-in HTTP server, waiting for the stand-in's replies while the
 * main looper runs, and following the screens the app starts.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the local HTTP stand-in and points the app's URL settings at it. */
    public static void startServers() {
        try {
            HttpStandIn.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (replies come from another thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, letting the app go on by itself. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system reports this screen on top of the task (the app's non-cancelable dialogs check it). */
    public static void onTop(Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Waits for the app to start another screen and returns that intent. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the app to start this screen (or intent action), skipping others it started. */
    public static Intent started(String screenOrAction) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && (screenOrAction.equals(next.getAction())
                    || next.getComponent() != null && screenOrAction.equals(next.getComponent().getClassName()))) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Clicks this button of the latest dialog and lets the app go on briefly. */
    public static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        runFor(50);
    }

    /** The view with this id on the main screen's page the user sees (hidden pages hold the same ids). */
    public static <T extends View> T shownView(ActivityMain main, int id) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden() && fragment.getView() != null && fragment.getView().findViewById(id) != null) {
                return fragment.getView().findViewById(id);
            }
        }
        return main.findViewById(id);
    }

    /** The main screen's page of this type that is shown, or null. */
    public static <T extends Fragment> T shownPage(ActivityMain main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && !fragment.isHidden()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Waits for the app to start the given screen, creates and resumes it as the system would. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextStarted();
        assertNotNull(intent.getComponent());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** An account the cloud knows (registered earlier) with the password "secret1"; returns its e-mail. */
    public static String freshAccount() {
        String email = "user" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        SimAccounts.createAccount(email, "secret1");
        return email;
    }

    /** Starts the app with no stored user and follows it to the login screen. */
    public static ActivityLogin openLogin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit().clear().commit();
        Robolectric.buildActivity(ActivitySplash.class).setup();
        return follow(ActivityLogin.class);
    }

    /** From the start: types the account and password, accepts the agreement and taps log in. */
    public static ActivityLogin logIn(String email, String password) {
        ActivityLogin login = openLogin();
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_login_read_agreement)).setChecked(true);
        login.findViewById(R.id.login_login_btn).performClick();
        return login;
    }

    /**
     * A fresh account with one robot (its firmware newer than any the stand-in publishes, so no
     * firmware dialog comes up) logs in from the start and lands on ActivityMain's home tab;
     * AppState.recordId is then the robot's device id.
     */
    public static ActivityMain landOnHome() {
        return landOnHome(true);
    }

    /** As landOnHome(), with the robot connected or not. */
    public static ActivityMain landOnHome(boolean robotOnline) {
        String email = freshAccount();
        int devid = SimAccounts.addDevice(SimAccounts.uidOf(email), "SN" + System.nanoTime(), 4, "Robot");
        SimAccounts.setDeviceVersion(devid, "V9.9.9");
        SimRobot.setOnline(devid, robotOnline);
        logIn(email, "secret1");
        ActivityMain main = follow(ActivityMain.class);
        waitFor(() -> AppState.recordId == devid);
        return main;
    }
}
