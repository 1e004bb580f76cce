/*
 * Drives the schedule tab of ActivityMain and checks both what the screens show and what reached
 * the robot. Some tests seed the robot first through robotSchedule, which sends the same 26-byte
 * record the app sends through NativeCaller; others create schedules in the editor. What the app
 * sent is read from the JSON it caches under "planFile", whose taskList holds each task with
 * fields such as weekday, cleanmode, windpower, orderid, day_time, repeat and enable. Weekdays
 * form a bit mask with Sunday as bit 0, so Monday is 0x02 and Monday to Friday is 0x3e. Input is
 * given by dispatching MotionEvents to wheels and rows and by tapping views in the latest dialog.
 */
package com.quadanex.cleanrobot.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.view.loopview.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * The schedule tab: the list, adding and editing a schedule (wheels, days, option picker), turning
 * one off, deleting one by swiping its row, and the editor's checks. The stand-in robot keeps the
 * schedules; what the app sent is read back from the reply it caches ("planFile").
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    private Context app;
    private ActivityMain main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = AppTestSupport.landOnHome();
        // the system reports the main screen on top (CommonDialog shows only over it)
        AppTestSupport.onTop(main.getClass());
        AppTestSupport.runFor(300);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void addScheduleWithTimeDaysAndSuction() {
        // A count of 0 means the empty-plans layout is expected rather than a list.
        ListView list = openSchedules(0);
        // The time is taken just before and just after opening the editor because a minute may
        // pass in between; the saved time is accepted if it matches either.
        Calendar before = Calendar.getInstance();
        click(R.id.schedule_add_image);
        Calendar after = Calendar.getInstance();
        // two hours and five minutes on
        turn(main.findViewById(R.id.loopView1), 2);
        turn(main.findViewById(R.id.loopView2), 5);

        click(R.id.schedule_add_weeks_layout);
        ListView days = main.findViewById(R.id.schedule_select_list_view);
        // Converts Calendar's Sunday=1..Saturday=7 to the list's Monday=0..Sunday=6, e.g. Sunday
        // gives (1 + 5) % 7 = 6 and Monday gives 7 % 7 = 0.
        int today = (before.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int day = 0; day < 7; day++) {
            // Monday and Wednesday; today's day starts checked
            if ((day == 0 || day == 2) != (day == today)) {
                // A day is tapped only when wanting it differs from it being pre-checked: a wanted
                // day that is not today gets checked, and today, if unwanted, gets unchecked; if
                // today is Monday, its row is left alone.
                days.performItemClick(days.getChildAt(day), day, day);
            }
        }
        click(R.id.schedule_select_save_text);
        // The summary puts a space before each day name.
        assertEquals(" Mon Wed", text(R.id.schedule_add_weeks_text));

        click(R.id.schedule_add_power_layout);
        // Option 3 of the suction picker is turbo, saved as windpower 3.
        pick(3);
        assertEquals(app.getString(R.string.home_mode_turbo), text(R.id.schedule_add_power_text));
        click(R.id.schedule_add_save_text);

        AppTestSupport.waitFor(() -> list.isShown() && list.getCount() == 1);
        View row = list.getChildAt(0);
        String time = ((TextView) row.findViewById(R.id.plan_item_time_text)).getText().toString();
        // The actual text is the failure message, so a mismatch shows what the row read.
        assertTrue(time, time.equals(later(before)) || time.equals(later(after)));
        assertEquals("Repeat: Mon Wed", ((TextView) row.findViewById(R.id.plan_clean_repeat_text)).getText());
        assertTrue(((Switch) row.findViewById(R.id.plan_item_switch)).isChecked());
        JsonObject saved = savedTask(0);
        // Monday is bit 1 and Wednesday bit 3; cleanmode 1 comes from leaving the mode untouched.
        assertEquals(0x02 | 0x08, saved.get("weekday").getAsInt());
        assertEquals(3, saved.get("windpower").getAsInt());
        assertEquals(1, saved.get("cleanmode").getAsInt());
    }

    @Test
    public void editScheduleKeepsItsOrderAndReadsBack() {
        // Order 1234 at 8:30 (510 minutes), Monday to Friday, mode 3, power 2, water 12, enabled
        // and repeating; mode 3 and power 2 read back as edge and normal.
        robotSchedule(1234, 8 * 60 + 30, 0x3e, 3, 2, 12, 1, 1);
        ListView list = openSchedules(1);
        list.getChildAt(0).findViewById(R.id.plan_item_layout).performClick();
        AppTestSupport.runFor(200);
        assertEquals(app.getString(R.string.home_mode_edge), text(R.id.schedule_add_mode_text));
        assertEquals(app.getString(R.string.home_mode_normal), text(R.id.schedule_add_power_text));
        assertEquals(" Mon Tue Wed Thu Fri", text(R.id.schedule_add_weeks_text));

        click(R.id.schedule_add_map_layout);
        ListView maps = main.findViewById(R.id.schedule_select_list_view);
        // Selects the first listed map; the plan text then reads whole-home cleaning.
        maps.performItemClick(maps.getChildAt(0), 0, 0);
        click(R.id.schedule_select_save_text);
        assertEquals("Map 1", text(R.id.schedule_add_map_text));
        assertEquals(app.getString(R.string.home_whole_cleaning), text(R.id.schedule_add_plan_text));
        click(R.id.schedule_add_mode_layout);
        // Picker option 1 is saved as cleanmode 4; waiting on that value shows the edited task has
        // been sent and cached.
        pick(1);
        click(R.id.schedule_add_save_text);
        AppTestSupport.waitFor(() -> list.isShown() && savedTask(0).get("cleanmode").getAsInt() == 4);
        // The edit stores the chosen map's id as given in the cached mapinfo, and keeps the
        // robot's order id and time.
        assertEquals(savedMap(), savedTask(0).get("mapid").getAsInt());
        assertEquals(1, list.getCount());
        assertEquals(1234, savedTask(0).get("orderid").getAsInt());
        assertEquals(8 * 60 + 30, savedTask(0).get("day_time").getAsInt());
        assertEquals("8:30", ((TextView) list.getChildAt(0).findViewById(R.id.plan_item_time_text)).getText());
    }

    @Test
    public void editedOneTimeScheduleStaysOneTime() {
        // A one-time (repeat 0) schedule for Sunday at 7:00 with order id 78.
        robotSchedule(78, 7 * 60, 0x01, 1, 2, 10, 1, 0);
        ListView list = openSchedules(1);
        list.getChildAt(0).findViewById(R.id.plan_item_layout).performClick();
        AppTestSupport.runFor(200);
        click(R.id.schedule_add_mode_layout);
        pick(2);
        click(R.id.schedule_add_save_text);
        // Picker option 2 is saved as cleanmode 3; after the edit repeat must still be 0 and the
        // row must show none.
        AppTestSupport.waitFor(() -> list.isShown() && savedTask(0).get("cleanmode").getAsInt() == 3);
        assertEquals(0, savedTask(0).get("repeat").getAsInt());
        assertEquals("Repeat: " + app.getString(R.string.none),
                ((TextView) list.getChildAt(0).findViewById(R.id.plan_clean_repeat_text)).getText());
    }

    @Test
    public void turnOffOneTimeScheduleSendsItsNextDay() {
        // a one-time schedule (repeat 0) at 23:59: it runs today unless that minute has come
        robotSchedule(77, 23 * 60 + 59, 0x01, 1, 2, 10, 1, 0);
        ListView list = openSchedules(1);
        Calendar now = Calendar.getInstance();
        list.getChildAt(0).findViewById(R.id.plan_item_switch_layout).performClick();
        AppTestSupport.waitFor(() -> savedTask(0).get("enable").getAsInt() == 0);
        // Calendar days run Sunday=1..Saturday=7, so subtracting one gives the bit index with
        // Sunday as 0; at or after 23:59 the next day is used, e.g. Saturday at 23:59 gives (6 +
        // 1) % 7 = 0, Sunday.
        int day = now.get(Calendar.DAY_OF_WEEK) - 1;
        if (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) >= 23 * 60 + 59) {
            day = (day + 1) % 7;
        }
        assertEquals(1 << day, savedTask(0).get("weekday").getAsInt());
        AppTestSupport.waitFor(() -> !((Switch) list.getChildAt(0).findViewById(R.id.plan_item_switch)).isChecked());
    }

    @Test
    public void deleteScheduleBySwipingItsRow() {
        // Order 501 at 9:00 on all seven days (0x7f), enabled and repeating.
        robotSchedule(501, 9 * 60, 0x7f, 1, 2, 10, 1, 1);
        ListView list = openSchedules(1);
        View row = list.getChildAt(0);
        swipeLeft((ViewGroup) row);
        assertTrue(((ViewGroup) row).getChildAt(0).getLeft() < 0);
        row.findViewById(R.id.tv_delete).performClick();
        AppTestSupport.runFor(100);
        assertEquals(app.getString(R.string.schedule_delete_plan), dialogText(R.id.dialog_text_message));
        dialogButton(R.id.dialog_positive_button);
        AppTestSupport.waitFor(() -> main.findViewById(R.id.schedule_no_plans_layout).isShown());
        // After the last delete the cached reply may lack a taskList; savedTasks counts that as 0.
        assertEquals(0, savedTasks());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void editorRefusesTwiceWithAutoAndWaterWithoutTank() {
        openSchedules(0);
        click(R.id.schedule_add_image);
        Switch twice = main.findViewById(R.id.schedule_add_twice_switch);
        // A new schedule starts with a mode that rejects cleaning twice, so the switch stays off
        // and a not-compatible dialog explains.
        click(R.id.schedule_add_twice_layout);
        assertFalse(twice.isChecked());
        assertEquals(app.getString(R.string.home_mode_not_compatible), dialogText(R.id.dialog_text_message));
        dialogButton(R.id.dialog_positive_button);

        // the robot reports a dust box without a water tank
        click(R.id.schedule_add_water_layout);
        assertEquals(app.getString(R.string.home_install_water_tank_mop), dialogText(R.id.dialog_text_message));
        dialogButton(R.id.dialog_positive_button);
        assertEquals(app.getString(R.string.home_mode_off), text(R.id.schedule_add_water_text));

        // with edge cleaning, twice is allowed
        click(R.id.schedule_add_mode_layout);
        pick(2);
        click(R.id.schedule_add_twice_layout);
        assertTrue(twice.isChecked());
        // turbo suction turns twice off
        click(R.id.schedule_add_power_layout);
        pick(3);
        assertFalse(twice.isChecked());
    }

    // ---------------------------------------------------------------- steps

    private ListView openSchedules(int count) {
        // A count of 0 waits for the empty-plans layout; any other count waits until the adapter
        // and the laid-out children both match, so getChildAt reaches every row.
        click(R.id.main_schedule_layout);
        ListView list = main.findViewById(R.id.schedule_plans_list_view);
        AppTestSupport.waitFor(() -> count == 0
                ? main.findViewById(R.id.schedule_no_plans_layout).isShown()
                : list.isShown() && list.getCount() == count && list.getChildCount() == count);
        return list;
    }

    /** The robot already holds this schedule (the 26-byte record the app sends). */
    private static void robotSchedule(int orderId, int minute, int weekdays, int mode, int power,
                                      int water, int enable, int repeat) {
        // Five little-endian ints (0, 1, order id, minute of day, weekday mask) then six bytes
        // (mode, power, water, 0, enable, repeat): 5 * 4 + 6 = 26 bytes.
        ByteBuffer record = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
        record.putInt(0).putInt(1).putInt(orderId).putInt(minute).putInt(weekdays);
        record.put((byte) mode).put((byte) power).put((byte) water).put((byte) 0)
                .put((byte) enable).put((byte) repeat);
        NativeCaller.DeviceMapIDAddOrderCleanTask(record.array());
    }

    private JsonObject cachedPlans() {
        // the app writes the cache from another thread; while it writes, the file reads as nothing
        Object[] cached = new Object[1];
        AppTestSupport.waitFor(() -> (cached[0] = ObjectCacheUtil.loadObject(app, "planFile")) != null);
        // The cache holds the reply as a JSON string.
        return JsonParser.parseString((String) cached[0]).getAsJsonObject();
    }

    private JsonObject savedTask(int index) {
        return cachedPlans().getAsJsonArray("taskList").get(index).getAsJsonObject();
    }

    private int savedMap() {
        // Id of the first map in the cached mapinfo list.
        return cachedPlans().getAsJsonArray("mapinfo").get(0).getAsJsonObject().get("mapid").getAsInt();
    }

    private int savedTasks() {
        // A cache without taskList means no tasks, giving 0 instead of reading a missing array.
        return cachedPlans().has("taskList") ? cachedPlans().getAsJsonArray("taskList").size() : 0;
    }

    private static String later(Calendar at) {
        // Hour and minute wrap separately, with no carry from minutes into hours: 23:58 gives (23
        // + 2) % 24 = 1 and (58 + 5) % 60 = 3, so "1:03"; the hour has no leading zero.
        int hour = (at.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        return hour + ":" + String.format("%02d", (at.get(Calendar.MINUTE) + 5) % 60);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        AppTestSupport.runFor(150);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppTestSupport.runFor(100);
    }

    /** In the option picker that is open, taps the option and OK. */
    private static void pick(int option) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's layout is the first child of the content frame; inside it, child 1 is the
        // option list and child 0 is the OK control, tapped after the option.
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView options = (ListView) content.getChildAt(1);
        options.performItemClick(options.getChildAt(option), option, option);
        content.getChildAt(0).performClick();
        AppTestSupport.runFor(100);
    }

    /** Drags the wheel up by the given number of rows. */
    private static void turn(LoopView wheel, int rows) {
        // Takes one row as a fifth of the wheel height and drags up from the centre by that many
        // row heights, with a halfway move at 50 ms, e.g. on a 500 px wheel two rows is 200 px.
        float row = wheel.getHeight() / 5f;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - row * rows / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - row * rows, 0));
    }

    private static void swipeLeft(ViewGroup row) {
        // From the row's vertical middle, 10 px inside its right edge, it moves left in ten 30 px
        // steps and lifts 300 px to the left.
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 300, y, 0));
    }
}
