/*
 * Drives the home tab of a logged-in app against the simulated robot and map, and checks both what
 * the map view draws and what the simulators receive. Each test starts from logIn, which waits
 * until the map view is ready and a clean plan exists, then fixes the renderer's screen size so
 * that coordinate conversions give stable results. The helper steps click a view and then let the
 * looper run, pick a clean mode from the mode dialog, wait for the area editor, and turn map
 * points in metres into screen touches. The tests compare editor data, renderer state and the
 * SimMap and SimRobot records, using gl to convert metres into renderer units.
 */
package com.quadanex.cleanrobot.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;

import com.dorrorix.animation.GlobalView;
import com.dorrorix.render2.GlobalRenderer;
import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.SimMap;
import com.quadanex.cleanrobot.nativecaller.SimRobot;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The home map: the live map, re-centring, and area, wall and spot editing on it. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapJobsTest {

    /**
     * The fragment under test, found in the activity's content container once login has finished.
     */
    private HomeFragment home;
    /**
     * The logged-in robot's record id, which is the key for every SimRobot and SimMap query.
     */
    private int device;

    /** A new account with one robot logs in; the home tab shows the robot's map. */
    @Before
    public void logIn() {
        ActivityMain main = AppTestSupport.landOnHome();
        device = AppState.recordId;
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_content);
        // Waiting here makes sure getCleanPlanInfo and getMapHeadInfo are non-null, which the
        // tests and gl depend on.
        AppTestSupport.waitFor(() -> home.mapController.isMapViewReady()
                && home.mapController.getCleanPlanInfo() != null);
        // the GL surface's size, which the device gives the renderer
        GlobalRenderer.screenWidth = 1080;
        GlobalRenderer.screenHeight = 1600;
        // maxScreenSize matches the longer of the two sides, 1600.
        GlobalRenderer.maxScreenSize = 1600;
    }

    // ---------------------------------------------------------------- steps

    private GlobalView view() {
        return home.mapController.getMapView();
    }

    /**
     * Reads GlobalView's private renderer field by reflection, so renaming that field makes
     * getDeclaredField throw NoSuchFieldException in every test that calls this.
     */
    private GlobalRenderer renderer() throws Exception {
        Field field = GlobalView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        return (GlobalRenderer) field.get(view());
    }

    /** Metres to the renderer's GL units. */
    private float gl(float metres) {
        // Multiplies metres by the ratio of screenResolution to the map head's resolution. For
        // example, if that ratio is 20, then 1.5 m becomes 30 units.
        return metres * GlobalView.screenResolution / home.mapController.getMapHeadInfo().getResolution();
    }

    private void click(int id) {
        home.getView().findViewById(id).performClick();
        // Runs the looper for 100 ms so that work posted by the click handler is done before the
        // next assertion.
        AppTestSupport.runFor(100);
    }

    private void chooseMode(int position) {
        click(R.id.home_clean_mode_image);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clean_mode_grid_view);
        // Position is the index in the grid. The tests use 5 for area cleaning, 6 for walls, 7 for
        // spot cleaning and 0 to leave the editor.
        grid.performItemClick(null, position, position);
        AppTestSupport.runFor(100);
    }

    private void waitForEditor() {
        View editor = home.getView().findViewById(R.id.home_add_area_layout);
        // The add-area layout becoming visible is the sign that the editor has opened.
        AppTestSupport.waitFor(() -> editor.getVisibility() == View.VISIBLE);
    }

    private boolean toastShown(int text) {
        return ShadowToast.showedCustomToast(home.getString(text), R.id.toast_text);
    }

    /** A finger on the map at these map coordinates (metres). */
    private void touch(int action, long downTime, long time, float x, float y) {
        // Converts the point from metres into the screen position that MotionEvent expects, so
        // callers work only in map coordinates.
        float[] screen = home.mapController.convertPointToWorld(x, y);
        MotionEvent event = MotionEvent.obtain(downTime, time, action, screen[0], screen[1], 0);
        view().onTouchEvent(event);
        event.recycle();
    }

    private static float[] points(float[] area) {
        // In an area array, index 2 holds the point count and the coordinates start at index 3,
        // two floats for each point. A count of 4 gives 8 floats, copied from area[3] through
        // area[10].
        float[] points = new float[(int) area[2] * 2];
        System.arraycopy(area, 3, points, 0, points.length);
        return points;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void liveMapFollowsTheCleaningRobotAndRecentres() throws Exception {
        assertEquals(3, home.mapController.getCleanPlanInfo().getCleanRoomList().size());
        // The pose captured while docked, used below to tell a drawn pose that has moved from one
        // still at the dock.
        float[] dock = renderer().getTargetPose();

        click(R.id.home_clean_text);
        AppTestSupport.waitFor(() -> SimRobot.workMode(device) == 1);
        AppTestSupport.waitFor(() -> {
            float[] at = SimMap.position(device);
            try {
                float[] drawn = renderer().getRobotPose();
                // Passes once the drawn pose matches the simulator's position in GL units and its
                // y value has left the dock's y value.
                return Math.abs(drawn[0] - gl(at[0])) < 1e-5 && Math.abs(drawn[1] - gl(at[1])) < 1e-5
                        && drawn[1] != dock[1];
            } catch (Exception e) {
                // Wraps the reflection exception in an unchecked error so that a failure inside
                // the wait condition stops the test.
                throw new AssertionError(e);
            }
        });
        assertEquals(gl(-3.9f), dock[0], 1e-5);

        click(R.id.home_find_image);
        assertEquals(1, SimRobot.located(device));
        // Runs the pan animation by hand: start time 0, then a transformation sampled at 1000 ms,
        // so its final translation is applied without waiting on the clock.
        Animation pan = view().getAnimation();
        pan.setStartTime(0);
        pan.getTransformation(1000, new Transformation());
        float[] box = renderer().getRobotMapData();
        float zoom = renderer().getScale();
        // After the pan, the translation negated, multiplied by screenResolution and divided by
        // the scale gives the robot box's x value, which means the view is centred on the robot.
        assertEquals(box[0], -renderer().getTranslateX() * GlobalView.screenResolution / zoom, 1e-4);
        assertEquals(box[1], -renderer().getTranslateY() * GlobalView.screenResolution / zoom, 1e-4);
    }

    @Test
    public void areaCleanSavesTheDrawnAreaThenCleansIt() {
        chooseMode(5);
        waitForEditor();
        click(R.id.home_add_area_layout);
        // One click on the add button creates one area. queryAreaState(false) counts areas, while
        // the wall test reads walls through SimMap.saved(device, true).
        assertEquals(1, home.mapController.queryAreaState(false));
        float[] drawn = points(home.mapController.getAreaData().get(0));

        click(R.id.home_clean_text);
        AppTestSupport.waitFor(() -> SimRobot.workMode(device) == 30);
        List<float[]> saved = SimMap.saved(device, false);
        assertEquals(1, saved.size());
        // The area sent to the robot must equal the drawn corners to within 1e-4 m.
        assertArrayEquals(drawn, saved.get(0), 1e-4f);
    }

    @Test
    public void wallOverTheRobotIsMovedOffItAndSavedOnLeaving() {
        chooseMode(6);
        waitForEditor();
        click(R.id.home_add_area_layout);
        // A wall holds four corners. The middle of corners 0 and 2, at (wall[0]+wall[4])/2 and
        // (wall[1]+wall[5])/2, is its centre.
        float[] wall = points(home.mapController.getAreaData().get(0));
        float[] robot = SimMap.position(device);
        // drag the wall's middle onto the robot
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, down, (wall[0] + wall[4]) / 2, (wall[1] + wall[5]) / 2);
        touch(MotionEvent.ACTION_MOVE, down, down + 400, robot[0], robot[1]);
        touch(MotionEvent.ACTION_UP, down, down + 500, robot[0], robot[1]);
        AppTestSupport.runFor(100);
        // The toast reports that the wall covered the robot; the code then moves the wall off it.
        assertTrue(toastShown(R.string.home_wall_cover_point));

        chooseMode(0);
        // Leaving the editor by switching to mode 0 is what saves the wall.
        AppTestSupport.waitFor(() -> SimMap.saved(device, true).size() == 1);
        float[] saved = SimMap.saved(device, true).get(0);
        // Indices 0 and 4 bound the x values and 1 and 5 the y values (with y[1] the larger). The
        // robot must not fall inside that box.
        assertFalse(robot[0] >= saved[0] && robot[0] <= saved[4] && robot[1] <= saved[1] && robot[1] >= saved[5]);
    }

    @Test
    public void spotCleanGoesToTheTappedPoint() {
        chooseMode(7);
        // Spot mode puts the robot into work mode 14 and the map into edit mode before a tap is
        // accepted.
        AppTestSupport.waitFor(() -> SimRobot.workMode(device) == 14 && home.mapController.isEdit());
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, down, 2f, 1.5f);
        touch(MotionEvent.ACTION_UP, down, down + 100, 2f, 1.5f);
        click(R.id.home_clean_text);

        // Either work mode 6 or 7 counts as the spot job having started.
        AppTestSupport.waitFor(() -> SimRobot.workMode(device) == 6 || SimRobot.workMode(device) == 7);
        assertArrayEquals(new float[]{2f, 1.5f}, SimMap.spot(device), 1e-3f);
        AppTestSupport.waitFor(() -> {
            float[] at = SimMap.position(device);
            // The robot only has to come within 0.8 m of the spot on each axis.
            return Math.abs(at[0] - 2f) <= 0.8f && Math.abs(at[1] - 1.5f) <= 0.8f;
        });
    }

    @Test
    public void areaEditorChecksMemoryMapEmptyAndCount() {
        Context app = RuntimeEnvironment.getApplication();
        // the robot's memory map is off too, so a late global info reply does not turn it on
        NativeCaller.DeviceParamsSetting(7, 0);
        // commit writes synchronously, so the area mode's check reads the new value.
        app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).edit().putInt("historyMapEnable", 0).commit();
        chooseMode(5);
        assertTrue(toastShown(R.string.home_enable_memory_map_tip));

        NativeCaller.DeviceParamsSetting(7, 1);
        app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).edit().putInt("historyMapEnable", 1).commit();
        chooseMode(5);
        waitForEditor();
        click(R.id.home_clean_text);
        assertTrue(toastShown(R.string.home_area_at_least));
        // Pressing clean with no areas shows the tip and leaves the robot in work mode 35.
        assertEquals(35, SimRobot.workMode(device));

        // Ten areas are accepted silently. The eleventh shows the limit toast, and the count stays
        // at 10.
        for (int i = 0; i < 10; i++) {
            click(R.id.home_add_area_layout);
        }
        assertFalse(toastShown(R.string.home_area_num_limited));
        click(R.id.home_add_area_layout);
        assertTrue(toastShown(R.string.home_area_num_limited));
        assertEquals(10, home.mapController.queryAreaState(false));
    }
}
