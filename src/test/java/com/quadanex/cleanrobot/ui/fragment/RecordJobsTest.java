/*
 * Drives the record tab of ActivityMain through its views after running cleans on the SimRobot
 * device whose id setUp reads from AppState.recordId. Each test first calls clean, which starts
 * auto-cleaning, advances the device clock and stops it. It then calls openRecords, which taps the
 * tab and waits until the list holds the expected number of rows. Row counts include date headers:
 * one day's cleans give a header at position 0 and then one row per clean, newest first. Dialog
 * helpers read and press the latest dialog Robolectric recorded, and each UI step is followed by
 * AppTestSupport.runFor so posted work and replies land before the next check.
 */
package com.quadanex.cleanrobot.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.SimRobot;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The record tab after the stand-in robot has cleaned: the list with its date headers, one record
 * with its map, deleting one (by swiping its row, or from its page) and deleting all.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    private Context app;
    private ActivityMain main;
    /**
     * Id of the SimRobot device the tests clean with and configure, read once per test from
     * AppState.recordId after landing on home.
     */
    private int device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = AppTestSupport.landOnHome();
        // the system reports the main screen on top (CommonDialog shows only over it)
        AppTestSupport.onTop(main.getClass());
        device = AppState.recordId;
        // Lets the home screen finish its start-up work before any test begins cleaning.
        AppTestSupport.runFor(300);
    }

    @Test
    public void listShowsEachCleanUnderItsDate() {
        clean(6);
        // Two rows: the date header and the single 6-minute clean.
        ListView list = openRecords(2);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), rowText(list, 0, R.id.record_item_title_text));
        // Row 0 is a header: its record body is hidden and only the date title, formatted like
        // today's date, shows.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.record_item_layout).getVisibility());
        // The minutes the device clock was advanced appear as the record's time.
        assertEquals("6", rowText(list, 1, R.id.record_item_time_text));
        assertTrue(Double.parseDouble(rowText(list, 1, R.id.record_item_area_text)) > 1);
    }

    @Test
    public void openRecordShowsItsMapThenDeleteItThere() {
        clean(4);
        ListView list = openRecords(2);
        // The area is read from the list row so the detail page can be checked against the same
        // figure.
        String area = rowText(list, 1, R.id.record_item_area_text);
        list.getChildAt(1).findViewById(R.id.record_item_layout).performClick();
        AppTestSupport.runFor(200);
        // The detail joins area and minutes, e.g. an area of 12.5 after a 4-minute clean reads
        // "12.5 m²  4 min"; an auto clean shows auto mode and normal power.
        assertEquals(area + " m²  4 min", text(R.id.record_detail_area_time_text));
        assertEquals(app.getString(R.string.home_mode_auto), text(R.id.record_detail_clean_mode_text));
        assertEquals(app.getString(R.string.home_mode_normal), text(R.id.record_detail_clean_power_text));
        ImageView map = main.findViewById(R.id.record_detail_map_image);
        // The map may be set after the page shows, so poll until a BitmapDrawable is present
        // instead of asserting at once.
        AppTestSupport.waitFor(() -> map.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) map.getDrawable()).getBitmap());

        click(R.id.record_detail_delete_text);
        assertEquals(app.getString(R.string.clean_record_sure_delete_clean_record), dialogText());
        dialogButton(R.id.dialog_positive_button);
        // Deleting the only record leaves none, so the empty layout showing is the sign the delete
        // finished.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.record_none_layout).isShown());
    }

    @Test
    public void deleteOneRecordBySwipingItsRow() {
        clean(5);
        clean(3);
        // Three rows: today's header and the two cleans.
        ListView list = openRecords(3);
        // newest first: the 3-minute clean
        View row = list.getChildAt(1);
        swipeLeft((ViewGroup) row);
        row.findViewById(R.id.tv_delete_record).performClick();
        AppTestSupport.runFor(100);
        assertEquals(app.getString(R.string.clean_record_sure_delete_clean_record), dialogText());
        dialogButton(R.id.dialog_positive_button);
        // Success means one header plus the 5-minute clean, now in row 1.
        AppTestSupport.waitFor(() -> list.getCount() == 2 && "5".equals(rowText(list, 1, R.id.record_item_time_text)));
    }

    @Test
    public void deleteAllRecords() {
        clean(5);
        clean(6);
        openRecords(3);
        click(R.id.record_clear_text);
        assertEquals(app.getString(R.string.clean_record_delete_all), dialogText());
        dialogButton(R.id.dialog_positive_button);
        AppTestSupport.waitFor(() -> main.findViewById(R.id.record_none_layout).isShown());
        // Once the list is empty, the clear-all action is hidden as well.
        assertEquals(View.GONE, main.findViewById(R.id.record_clear_text).getVisibility());
    }

    @Test
    public void cleanStoppedByLowBatteryShowsWhy() {
        // At a battery level of 17, the record's detail shows the low-power reason in the mode
        // field in place of a clean mode.
        SimRobot.setBattery(device, 17);
        clean(5);
        ListView list = openRecords(2);
        list.getChildAt(1).findViewById(R.id.record_item_layout).performClick();
        AppTestSupport.runFor(200);
        assertEquals(app.getString(R.string.clean_detail_low_power), text(R.id.record_detail_clean_mode_text));
    }

    // ---------------------------------------------------------------- steps

    /** The robot cleans the whole home for the given minutes and is stopped. */
    private void clean(int minutes) {
        // 1 starts auto-cleaning and 0 stops it; SimRobot.elapse in between advances the device by
        // minutes * 60, e.g. 4 minutes is 240.
        NativeCaller.DeviceAutoClean(device, 1);
        SimRobot.elapse(device, minutes * 60);
        NativeCaller.DeviceAutoClean(device, 0);
        // Gives the app time to receive the stop and store the new record before the tab is
        // opened.
        AppTestSupport.runFor(100);
    }

    /**
     * rows counts header rows as well as records; the wait also needs getChildCount to match, so
     * every row is laid out and getChildAt can reach it.
     */
    private ListView openRecords(int rows) {
        click(R.id.main_activity_layout);
        ListView list = main.findViewById(R.id.record_list_view);
        AppTestSupport.waitFor(() -> list.isShown() && list.getCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static String rowText(ListView list, int row, int id) {
        // row is a child position, so this only reads rows that are currently laid out on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        AppTestSupport.runFor(150);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString();
    }

    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppTestSupport.runFor(100);
    }

    private static void swipeLeft(ViewGroup row) {
        // Starts 10 px in from the row's bottom-right corner, moves left in ten 30 px steps 10 ms
        // apart, and lifts 300 px to the left at 110 ms.
        float y = row.getHeight() - 10;
        float x = row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 300, y, 0));
        // The row's first child having moved past the left edge shows the swipe opened the row,
        // exposing its delete action.
        assertTrue(row.getChildAt(0).getLeft() < 0);
    }
}
