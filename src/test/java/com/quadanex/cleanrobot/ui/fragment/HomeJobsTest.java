/*
 * Tests the home tab of the main screen against a simulated robot. land() logs in through
 * AppTestSupport.landOnHome, keeps the current robot's record id and finds the HomeFragment. Each
 * step taps a control, picks a grid item or confirms a dialog, then idles the main looper. The
 * test waits until both SimRobot's state and the fragment's fields or texts reach the expected
 * values. Because both are checked, each test covers the command sent to the robot and the report
 * coming back.
 */
package com.quadanex.cleanrobot.ui.fragment;

import static com.quadanex.cleanrobot.AppTestSupport.toast;
import static com.quadanex.cleanrobot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.SimRobot;
import com.quadanex.cleanrobot.nativecaller.SimSettings;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.view.ControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private ActivityMain main;
    private HomeFragment home;
    /**
     * The record id that AppState holds once landing is done. Every SimRobot query and change in a
     * test goes through it.
     */
    private int robot;

    /** Logs in with a robot; the home tab shows once the robot has reported. */
    private void land() {
        land(true);
    }

    private void land(boolean robotOnline) {
        main = AppTestSupport.landOnHome(robotOnline);
        robot = AppState.recordId;
        // If more than one HomeFragment is attached, the last one listed is kept. If none is
        // attached, home keeps its previous value, which is null in a fresh test instance.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (HomeFragment) fragment;
            }
        }
    }

    private void landReported() {
        land();
        // Tests start only after the fragment's workStatus matches the robot's mode, so the app
        // already knows the robot's state when the steps begin.
        waitFor(() -> home.workStatus == SimRobot.workMode(robot));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling runs the tasks the click queued on the main looper, such as showing a dialog,
        // before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of the grid that the tapped home control opened. */
    private void choose(int control, int grid, int item) {
        click(control);
        GridView gridView = ShadowDialog.getLatestDialog().findViewById(grid);
        // The item is clicked with no view, and its position doubles as its id, so only the grid's
        // own item handler runs.
        gridView.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseMode(int item) {
        choose(R.id.home_clean_mode_image, R.id.dialog_clean_mode_grid_view, item);
    }

    private static String dialogMessage() {
        // The latest dialog is the one shown most recently, which may already have been dismissed.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString();
    }

    private static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void reportShowsStatusBatteryTimeAndArea() {
        land();
        // The first report shows the robot as Charging, and the battery row is visible from then
        // on.
        waitFor(() -> text(R.id.home_status_text).equals("Charging"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_battery_layout).getVisibility());
        click(R.id.home_clean_text);
        waitFor(() -> text(R.id.home_status_text).equals("Working"));
        SimRobot.setBattery(robot, 40);
        SimRobot.elapse(robot, 150);
        waitFor(() -> text(R.id.home_time_text).equals("2"));
        // batteryLevel holds a level, not the percent: after the robot reports 40 percent it reads
        // 2.
        assertEquals(2, home.batteryLevel);
        assertTrue(Double.parseDouble(text(R.id.home_area_text)) > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_clean_info_layout).getVisibility());
        // low battery: the robot heads home and the tip bar says so
        SimRobot.setBattery(robot, 16);
        // After the battery drops to 16 and time runs on, the robot heads back and the warning bar
        // with its tip appears.
        SimRobot.elapse(robot, 65);
        waitFor(() -> main.findViewById(R.id.home_rl_warn).getVisibility() == View.VISIBLE);
        assertEquals("Going back to the dock to recharge", text(R.id.home_tv_warn_tip));
    }

    @Test
    public void cleanButtonStartsPausesAndResumes() {
        landReported();
        click(R.id.home_clean_text);
        // Three taps toggle the robot: mode 1 with the button reading Stop, then mode 4 with
        // Clean, then mode 1 and Stop again.
        waitFor(() -> SimRobot.workMode(robot) == 1 && text(R.id.home_clean_text).equals("Stop"));
        click(R.id.home_clean_text);
        waitFor(() -> SimRobot.workMode(robot) == 4 && text(R.id.home_clean_text).equals("Clean"));
        click(R.id.home_clean_text);
        waitFor(() -> SimRobot.workMode(robot) == 1 && text(R.id.home_clean_text).equals("Stop"));
    }

    @Test
    public void spiralModeStartsAndStops() {
        landReported();
        chooseMode(2);
        // Grid item 2 selects Spiral and sets mode 23. The clean button then switches it to 20 and
        // back to 23.
        waitFor(() -> SimRobot.workMode(robot) == 23 && text(R.id.home_tv_title).equals("Spiral"));
        click(R.id.home_clean_text);
        waitFor(() -> SimRobot.workMode(robot) == 20 && text(R.id.home_clean_text).equals("Stop"));
        click(R.id.home_clean_text);
        waitFor(() -> SimRobot.workMode(robot) == 23 && text(R.id.home_clean_text).equals("Clean"));
    }

    @Test
    public void robotGoesToTheDockAndIsFound() {
        landReported();
        SimRobot.setBattery(robot, 50);
        click(R.id.home_clean_text);
        // The dock is asked for only while the robot is working, which gives the confirmation its
        // text for sending the robot back.
        waitFor(() -> home.workStatus == 1);
        click(R.id.home_charge_image);
        assertEquals("Send the robot back to the dock?", dialogMessage());
        dialogOk();
        waitFor(() -> SimRobot.workMode(robot) == 5 && home.workStatus == 5);
        // on its way the robot can be stopped, and sent again
        click(R.id.home_charge_image);
        assertEquals("Stop going back to the dock?", dialogMessage());
        dialogOk();
        // Confirming the stop on the way sets both the robot and the fragment to mode 0, and the
        // next tap sends the robot again.
        waitFor(() -> SimRobot.workMode(robot) == 0 && home.workStatus == 0);
        click(R.id.home_charge_image);
        dialogOk();
        waitFor(() -> SimRobot.workMode(robot) == 5 && home.workStatus == 5);
        SimRobot.elapse(robot, 30);
        // After 30 more time units the robot is on the dock and the status reads Charging. The
        // find button then sets the robot's located count to 1.
        waitFor(() -> text(R.id.home_status_text).equals("Charging") && SimRobot.onDock(robot));
        click(R.id.home_find_image);
        waitFor(() -> SimRobot.located(robot) == 1);
    }

    @Test
    public void suctionAndWaterAreSetWithTheirChecks() {
        landReported();
        choose(R.id.home_power_mode_image, R.id.dialog_power_mode_grid_view, 3);
        // Item 3 of the power grid sets the robot's suction to 3.
        waitFor(() -> SimRobot.suction(robot) == 3);
        // turbo and cleaning twice exclude each other
        chooseMode(3);
        assertEquals("Turbo suction and cleaning twice cannot be used together", dialogMessage());
        // With suction at 3, picking item 3 of the mode grid is refused with a message, and the
        // robot's repeat stays 0.
        assertEquals(0, SimRobot.repeat(robot));
        // no water tank and mop yet
        click(R.id.home_water_image);
        assertEquals("Please fit the water tank and the mop first", dialogMessage());
        SimRobot.fit(robot, 2, 1);
        // The fitting only reaches the app with a report, so the robot's time is advanced by one
        // unit before waiting for the mop type.
        SimRobot.elapse(robot, 1);
        waitFor(() -> home.getMopType() == 1);
        choose(R.id.home_water_image, R.id.dialog_power_mode_grid_view, 3);
        // Item 3 of the water grid sets the robot's water level to 13.
        waitFor(() -> SimRobot.waterLevel(robot) == 13);
    }

    @Test
    public void twiceIsConfirmedOutsideAutoMode() {
        landReported();
        chooseMode(1);
        // Item 1 selects Edge; here the fragment's status, not the robot's mode, is waited for.
        waitFor(() -> home.workStatus == 29 && text(R.id.home_tv_title).equals("Edge"));
        chooseMode(3);
        assertEquals("Each area will be cleaned twice. Continue?", dialogMessage());
        dialogOk();
        // After the confirmation the robot's repeat is 1 and the fourth mode entry (index 3) is
        // enabled in the fragment.
        waitFor(() -> SimRobot.repeat(robot) == 1 && home.cleanModes.get(3).isEnable());
    }

    @Test
    public void scrubbingWithoutTankShowsTheFault() {
        landReported();
        chooseMode(4);
        // Item 4 sets status 40. Starting it without a tank shows the fault in the warning bar and
        // leaves the robot at mode 40.
        waitFor(() -> home.workStatus == 40);
        click(R.id.home_clean_text);
        waitFor(() -> main.findViewById(R.id.home_rl_warn).getVisibility() == View.VISIBLE);
        assertEquals("The water tank is missing", text(R.id.home_tv_warn_tip));
        assertEquals(40, SimRobot.workMode(robot));
    }

    @Test
    public void areaCleaningNeedsTheMemoryMap() {
        landReported();
        // the robot's memory map is off too, so a late global info reply does not turn it on
        NativeCaller.DeviceParamsSetting(7, 0);
        // The local flag must agree with the robot's setting, so both are changed before each
        // attempt.
        RuntimeEnvironment.getApplication().getSharedPreferences("cleanRobot", Context.MODE_PRIVATE)
                .edit().putInt("historyMapEnable", 0).commit();
        chooseMode(5);
        assertEquals("Please turn on the memory map in the robot settings first", toast());
        NativeCaller.DeviceParamsSetting(7, 1);
        RuntimeEnvironment.getApplication().getSharedPreferences("cleanRobot", Context.MODE_PRIVATE)
                .edit().putInt("historyMapEnable", 1).commit();
        chooseMode(5);
        // Once the map is on, item 5 starts mode 35 and the area editor's layout is shown.
        waitFor(() -> SimRobot.workMode(robot) == 35 && home.workStatus == 35);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_add_area_layout).getVisibility());
    }

    @Test
    public void spotAndWallModesOpenTheirEditors() {
        landReported();
        chooseMode(7);
        // Item 7 selects Spot with mode 14. Starting it before a spot is set only shows a toast.
        waitFor(() -> SimRobot.workMode(robot) == 14 && text(R.id.home_tv_title).equals("Spot"));
        // no spot is set on the map yet
        click(R.id.home_clean_text);
        assertEquals("Tap the map to set the spot", toast());
        chooseMode(6);
        assertEquals("Virtual wall", text(R.id.home_tv_title));
        // Item 6 changes the title to Virtual wall and shows the editor layout; no robot mode is
        // checked for it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_add_area_layout).getVisibility());
    }

    @Test
    public void newMapSetsTheRobotExploring() {
        landReported();
        click(R.id.home_add_new_map_layout);
        assertEquals(main.getString(R.string.home_map_new), dialogMessage());
        dialogOk();
        // Confirming the new map sets mode 45 on the robot and in the fragment, and the title
        // shows the explore mode.
        waitFor(() -> SimRobot.workMode(robot) == 45 && home.workStatus == 45);
        assertEquals(main.getString(R.string.home_mode_explore), text(R.id.home_tv_title));
    }

    @Test
    public void firstCleanGuideStartsAnEcoClean() {
        landReported();
        // The first-clean guide is the fragment's tipDialog, already showing after landing. Its
        // start layout is on page index 2.
        Dialog guide = home.tipDialog;
        assertTrue(guide.isShowing());
        ((ViewPager) guide.findViewById(R.id.dialog_view_pager)).setCurrentItem(2);
        View start = guide.findViewById(R.id.dialog_clean_layout);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        waitFor(() -> SimRobot.workMode(robot) == 1 && SimRobot.suction(robot) == 1);
        // Starting from the guide stores firstClean as 1 in the "appConfigue" preferences.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("appConfigue", Context.MODE_PRIVATE)
                .getInt("firstClean", 0));
    }

    @Test
    public void offlineRobotIsNoticed() {
        land(false);
        // Thirty-one seconds of main-looper time pass without a report from the robot. After that
        // the status reads Offline and a dialog titled Robot offline shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Offline", text(R.id.home_status_text));
        assertEquals("Robot offline",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_title)).getText().toString());
    }

    @Test
    public void lostNetworkIsNoticed() {
        landReported();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so that the finally block can restore it and wait for
        // the warning bar to hide again, whatever the asserts did.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        try {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> main.findViewById(R.id.home_rl_warn).getVisibility() == View.VISIBLE);
            assertEquals("The network is not available, please check it", text(R.id.home_tv_warn_tip));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(connected);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> main.findViewById(R.id.home_rl_warn).getVisibility() == View.GONE);
        }
    }

    @Test
    public void robotClockTakesThePhonesZoneAndGlobalInfoIsPolled() {
        TimeZone phone = TimeZone.getDefault();
        try {
            // The default zone is JVM-wide, so it is restored in finally. GMT+05:00 reaches the
            // robot as 5 * 3600 = 18000 seconds.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
            landReported();
            waitFor(() -> SimSettings.timezone(robot) == 5 * 3600);
        } finally {
            TimeZone.setDefault(phone);
        }
        // another phone changes the volume; the 30 s poll brings it
        NativeCaller.DeviceParamsSetting(4, 3);
        // Thirty seconds of main-looper time let the poll run; the volume read from the robot is
        // then stored in the "cleanRobot" preferences.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("cleanRobot", Context.MODE_PRIVATE)
                .getInt("volume", 0) == 3);
    }

    @Test
    public void manualDriveMovesTheRobotAndClosesWhenItLeaves() {
        landReported();
        chooseMode(8);
        // Item 8 opens the manual drive page as a back-stack entry and sets the robot to mode 2.
        waitFor(() -> SimRobot.workMode(robot) == 2
                && main.getSupportFragmentManager().getBackStackEntryCount() == 1);
        waitFor(() -> main.findViewById(R.id.control_view) != null);
        assertEquals("Manual", text(R.id.title_name));
        ControlView pad = main.findViewById(R.id.control_view);
        pad.draw(new Canvas());
        long now = SystemClock.uptimeMillis();
        // The touch lands at the pad's horizontal centre, a third of its width above the vertical
        // centre. A down followed 100 ms later by an up makes the robot record move 5.
        pad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                pad.getWidth() / 2f, pad.getHeight() / 2f - pad.getWidth() / 3f, 0));
        pad.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP,
                pad.getWidth() / 2f, pad.getHeight() / 2f - pad.getWidth() / 3f, 0));
        waitFor(() -> SimRobot.manualMoves(robot) >= 1 && SimRobot.lastManual(robot) == 5);
        click(R.id.control_find_image);
        waitFor(() -> SimRobot.located(robot) == 1);
        // Back pops the manual page, which leaves an empty back stack and returns the robot to
        // mode 0.
        main.onBackPressed();
        waitFor(() -> SimRobot.workMode(robot) == 0
                && main.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }
}
