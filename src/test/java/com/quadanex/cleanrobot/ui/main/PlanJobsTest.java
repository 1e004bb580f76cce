package com.quadanex.cleanrobot.ui.main;

import static com.quadanex.cleanrobot.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorix.robot.map.RobotMapApi;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.nativecaller.SimPlans;
import com.quadanex.cleanrobot.ui.fragment.HistoryMapFragment;
import com.quadanex.cleanrobot.ui.fragment.HomeFragment;
import com.quadanex.cleanrobot.ui.fragment.MapManageFragment;
import com.quadanex.cleanrobot.ui.fragment.MapPlanSelectFragment;
import com.quadanex.cleanrobot.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Maps and room plans, from the home tab on the stand-in robot's map: saving an explored map and
 * editing its rooms, a room plan, choosing and deleting maps, restoring a past map.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

    private Context app;
    private int devid;
    private ActivityMain main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------- steps

    private static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            AppTestSupport.runFor(20);
        }
    }

    /**
     * Creates the next screen of that class the app starts (other screens it starts are passed by);
     * it covers the main screen, which the system pauses.
     */
    private <T extends Activity> T follow(Class<T> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()), 20000);
        mainScreen().pause();
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** The main screen as the system drives it: the controller that the app's start built it with. */
    private ActivityController<?> mainScreen() {
        return ReflectionHelpers.getField(shadowOf(main), "controller");
    }

    /** The plan screen closes: the system hands its result to the main screen and resumes it. */
    private void back(ActivityCleanPlan plan) {
        waitFor(plan::isFinishing, 10000);
        shadowOf(main).callOnActivityResult(1, shadowOf(plan).getResultCode(), null);
        mainScreen().resume();
    }

    /** A new account with one robot logs in; the home tab shows the robot's map. */
    private void home() {
        main = AppTestSupport.landOnHome();
        devid = AppState.recordId;
        waitFor(() -> text(main, R.id.home_map_name_text).length() > 0, 20000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The robot's current map as it sends it, read by the app's own decoder. */
    private CleanPlanInfo robotPlanInfo() {
        RobotMapApi api = new RobotMapApi();
        api.setControlVersion(0);
        api.parseGlobalInfo(SimPlans.currentMap(devid));
        return api.getCleanPlanInfo();
    }

    private static List<String> roomNames(CleanPlanInfo info) {
        List<String> names = new ArrayList<>();
        for (CleanPlanInfo.CleanRoom room : info.getCleanRoomList()) {
            names.add(room.getCleanName());
        }
        return names;
    }

    /** The topmost dialog shown with this view. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null && dialog.findViewById(id).isShown()) {
                return dialog;
            }
        }
        return null;
    }

    /** The names a map or plan list shows. */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_select_name_text))
                    .getText().toString());
        }
        return names;
    }

    private static void next(ActivityCleanPlan plan) {
        plan.findViewById(R.id.clean_plan_next_text).performClick();
        AppTestSupport.runFor(50);
    }

    /** The plan screen once the robot's map has arrived and the loading is gone. */
    private static ActivityCleanPlan loaded(ActivityCleanPlan plan) {
        waitFor(() -> plan.cleanPlanController.getCleanPlanInfo() != null, 10000);
        AppTestSupport.runFor(2500);
        return plan;
    }

    /** Taps the home view until the screen it opens is shown (the home screen needs its map first). */
    private static <T extends Fragment> T open(ActivityMain main, View tap, Class<T> type) {
        Object[] found = new Object[1];
        long[] lastTap = {0};
        waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null && !fragment.isRemoving()) {
                    found[0] = fragment;
                }
            }
            if (found[0] == null && tap != null && System.currentTimeMillis() - lastTap[0] > 1000) {
                lastTap[0] = System.currentTimeMillis();
                tap.performClick();
            }
            return found[0] != null;
        }, 20000);
        return type.cast(found[0]);
    }

    /** The robot offers a map it explored; the user saves it under a name. */
    private ActivityCleanPlan saveExploredMap(String name) {
        SimPlans.offerExploredMap(devid);
        waitFor(() -> dialogWith(R.id.dialog_edit_text) != null, 5000);
        Dialog dialog = dialogWith(R.id.dialog_edit_text);
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText(name);
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        return loaded(follow(ActivityCleanPlan.class));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void anExploredMapIsSavedNamedAndItsRoomsJoined() {
        home();
        ActivityCleanPlan plan = saveExploredMap("Upstairs");
        assertEquals(20, plan.mode);

        plan.nameEdit.setText("");
        next(plan);
        assertEquals(app.getString(R.string.clean_plan_input_map_name), toast());
        plan.nameEdit.setText("Map 1");
        next(plan);
        assertEquals(app.getString(R.string.home_map_name_exists), toast());
        // 11 characters of 3 bytes each are 33 bytes, one more than the robot takes
        plan.nameEdit.setText("\u4e0a\u4e0a\u4e0a\u4e0a\u4e0a\u4e0a\u4e0a\u4e0a\u4e0a\u4e0a\u4e0a");
        next(plan);
        assertEquals(app.getString(R.string.name_length_limit), toast());
        plan.nameEdit.setText("Upstairs");
        next(plan);
        assertEquals(21, plan.mode);

        plan.findViewById(R.id.clean_plan_tv_edit_room).performClick();
        plan.findViewById(R.id.clean_plan_ll_edit_room_join).performClick();
        assertEquals(23, plan.mode);
        // the living room (10) and the bedroom (12) share no wall
        new RoomSelectionListener(plan).onRoomSelected((byte) 10, true);
        new RoomSelectionListener(plan).onRoomSelected((byte) 12, true);
        next(plan);
        assertEquals(app.getString(R.string.clean_plan_merge_error), toast());
        new RoomSelectionListener(plan).onRoomSelected((byte) 10, false);
        new RoomSelectionListener(plan).onRoomSelected((byte) 11, true);
        next(plan);
        waitFor(() -> plan.mode == 22 && plan.cleanPlanController.getCleanPlanInfo().getCleanRoomList().size() == 2, 10000);
        assertEquals(app.getString(R.string.clean_plan_finish), plan.nextText.getText().toString());

        // name the kitchen through the room's label, then save
        next(plan);
        assertEquals(25, plan.mode);
        new RoomSelectionListener(plan).onRoomEdgeSelected(new int[]{20, 20}, (byte) 11, 0);
        ListView names = plan.roomPopupWindow.getContentView().findViewById(R.id.clean_plan_room_list);
        names.performItemClick(null, 3, 3);
        next(plan);
        back(plan);

        CleanPlanInfo saved = robotPlanInfo();
        assertEquals(List.of("Living room", "Bathroom"), roomNames(saved));
        assertEquals("Upstairs", saved.getMapList().get(1).getMapName());
    }

    @Test
    public void aRoomIsDividedAlongTheDrawnLine() {
        home();
        ActivityCleanPlan plan = saveExploredMap("Ground floor");
        next(plan);
        plan.findViewById(R.id.clean_plan_tv_edit_room).performClick();
        plan.findViewById(R.id.clean_plan_ll_edit_room_divide).performClick();
        assertEquals(24, plan.mode);
        next(plan);
        assertEquals(app.getString(R.string.clean_plan_tip_divide_infomation), toast());

        // the line the finger drew across the living room, as grid cells: column 50, rows 30 to 100
        com.dorrorix.v2.bean.MapHeadInfo head = plan.cleanPlanController.getMapHeadInfo();
        plan.selectedRoomId = 10;
        assertTrue(plan.findRoomByPoint(head.getMap(), head.getSizeX(), head.getSizeY(), 10, 50, 30, 50, 100));
        assertEquals(50, plan.startX);
        assertEquals(50, plan.endX);
        plan.splitX1 = plan.startX * head.getResolution() + head.getMinX();
        plan.splitY1 = plan.startY * head.getResolution() + head.getMinY();
        plan.splitX2 = plan.endX * head.getResolution() + head.getMinX();
        plan.splitY2 = plan.endY * head.getResolution() + head.getMinY();
        next(plan);
        waitFor(() -> plan.mode == 22 && plan.cleanPlanController.getCleanPlanInfo().getCleanRoomList().size() == 4, 10000);
        assertEquals(4, robotPlanInfo().getCleanRoomList().size());
    }

    @Test
    public void aRoomPlanIsAddedNamedOrderedAndSaved() {
        home();
        MapPlanSelectFragment plans = open(main, main.findViewById(R.id.home_plan_name_layout), MapPlanSelectFragment.class);
        ListView list = plans.getView().findViewById(R.id.map_plan_select_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        // the list polls the robot for the map's plans
        AppTestSupport.runFor(1500);

        plans.getView().findViewById(R.id.map_plan_add_image).performClick();
        waitFor(() -> dialogWith(R.id.dialog_positive_button) != null, 5000);
        dialogWith(R.id.dialog_positive_button).findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2, 10000);

        list.getAdapter().getView(1, null, list).findViewById(R.id.item_select_edit).performClick();
        ActivityCleanPlan plan = loaded(follow(ActivityCleanPlan.class));
        assertEquals(26, plan.mode);
        plan.nameEdit.setText("Evening");
        next(plan);
        assertEquals(27, plan.mode);
        for (byte room = 10; room <= 12; room++) {
            new RoomSelectionListener(plan).onRoomSelected(room, false);
        }
        next(plan);
        assertEquals(app.getString(R.string.clean_plan_one_area), toast());
        new RoomSelectionListener(plan).onRoomSelected((byte) 10, true);
        new RoomSelectionListener(plan).onRoomSelected((byte) 11, false);
        new RoomSelectionListener(plan).onRoomSelected((byte) 12, true);
        next(plan);
        assertEquals(28, plan.mode);
        // the bedroom is dragged to the top
        new RoomSortListener(plan).drop(1, 0);
        next(plan);
        assertEquals(29, plan.mode);
        // one restricted area is added before saving
        plan.findViewById(R.id.clean_plan_wall_layout).performClick();
        next(plan);
        back(plan);

        CleanPlanInfo.RoomCleanPlan saved = robotPlanInfo().getRoomCleanPlanList().get(1);
        assertEquals("Evening", saved.getPlanName());
        assertEquals(12, saved.getCleanRoomList().get(0).getRoomId());
        assertEquals(10, saved.getCleanRoomList().get(1).getRoomId());
        assertEquals(2, saved.getCleanRoomList().size());
        assertEquals(1, saved.getWallListInfo().getAreaCount());
        assertEquals(2, robotPlanInfo().getCurrentCleanPlanId());

        // the list shows the saved plan again; a plan added there keeps it
        waitFor(() -> rows(list).equals(List.of(app.getString(R.string.home_whole_cleaning), "Evening")), 5000);
        plans.getView().findViewById(R.id.map_plan_add_image).performClick();
        dialogWith(R.id.dialog_positive_button).findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3, 10000);
        assertEquals("Evening", robotPlanInfo().getRoomCleanPlanList().get(1).getPlanName());

        // back on the plan list, whole cleaning is chosen again
        list.performItemClick(null, 0, 0);
        waitFor(() -> robotPlanInfo().getCurrentCleanPlanId() == 1, 5000);

        // then the new plan is deleted
        AppTestSupport.runFor(500);
        MapPlanSelectFragment again = open(main, main.findViewById(R.id.home_plan_name_layout), MapPlanSelectFragment.class);
        ListView rows = again.getView().findViewById(R.id.map_plan_select_list_view);
        waitFor(() -> rows.getAdapter().getCount() == 3, 10000);
        AppTestSupport.runFor(1500);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_select_delete).performClick();
        dialogWith(R.id.dialog_positive_button).findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> robotPlanInfo().getRoomCleanPlanList().size() == 2, 10000);
    }

    @Test
    public void anotherMapIsChosenAndOneIsDeleted() {
        home();
        int first = robotPlanInfo().getMapHeadId();
        ActivityCleanPlan plan = saveExploredMap("Cellar");
        int second = robotPlanInfo().getMapHeadId();
        plan.onBackPressed();
        back(plan);

        MapPlanSelectFragment maps = open(main, main.findViewById(R.id.home_map_name_layout), MapPlanSelectFragment.class);
        ListView list = maps.getView().findViewById(R.id.map_plan_select_list_view);
        // the list opens with the maps the home tab knew and shows the robot's own list once it answers
        waitFor(() -> list.getAdapter().getCount() == 2, 10000);
        list.performItemClick(null, 0, 0);
        waitFor(() -> robotPlanInfo().getMapHeadId() == first, 5000);

        AppTestSupport.runFor(500);
        MapPlanSelectFragment again = open(main, main.findViewById(R.id.home_map_name_layout), MapPlanSelectFragment.class);
        ListView rows = again.getView().findViewById(R.id.map_plan_select_list_view);
        waitFor(() -> rows.getAdapter().getCount() == 2, 10000);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_select_delete).performClick();
        dialogWith(R.id.dialog_positive_button).findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 1, 10000);
        assertEquals(1, robotPlanInfo().getMapList().size());
        assertEquals(first, robotPlanInfo().getMapList().get(0).getMapHeadId());
        assertFalse(first == second);
    }

    @Test
    public void savedMapsShowTheirNamesOnHomeAndInTheMapList() {
        home();
        for (String name : List.of("Attic", "Basement")) {
            ActivityCleanPlan plan = saveExploredMap(name);
            next(plan);
            next(plan);
            next(plan);
            back(plan);
            waitFor(() -> text(main, R.id.home_map_name_text).equals(name), 10000);
        }
        MapPlanSelectFragment maps = open(main, main.findViewById(R.id.home_map_name_layout), MapPlanSelectFragment.class);
        ListView list = maps.getView().findViewById(R.id.map_plan_select_list_view);
        waitFor(() -> rows(list).equals(List.of("Map 1", "Attic", "Basement")), 10000);
    }

    /**
     * A phone takes a while to redraw a list after a tap, and the list has closed by the time the
     * robot confirms the choice (3508): the app goes on on the home tab.
     */
    @Test
    public void aMapAndAPlanChosenFromTheirListsLeaveTheHomeTabShown() {
        home();
        waitFor(() -> text(main, R.id.home_map_name_text).equals("Map 1"), 10000);
        for (int row : new int[]{R.id.home_map_name_layout, R.id.home_plan_name_layout}) {
            MapPlanSelectFragment select = open(main, main.findViewById(row), MapPlanSelectFragment.class);
            ListView list = select.getView().findViewById(R.id.map_plan_select_list_view);
            waitFor(() -> list.getAdapter().getCount() == 1, 10000);
            // the plan list polls the robot for the map's plans
            AppTestSupport.runFor(1500);
            list.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            });
            list.performItemClick(null, 0, 0);
            AppTestSupport.runFor(3500);
            assertFalse(select.isAdded());
            assertNotNull(AppTestSupport.shownPage(main, HomeFragment.class));
        }
    }

    @Test
    public void aDeletedMapIsRestoredFromItsCleaningRecord() {
        home();
        int cleaned = robotPlanInfo().getMapHeadId();
        // the robot cleaned on its map before, then that map was replaced and deleted
        NativeCaller.DeviceAutoClean(devid, 1);
        NativeCaller.DeviceAutoClean(devid, 0);
        int other = SimPlans.saveAnotherMap(devid, "New home");
        NativeCaller.UserSelectMapPlan(other, 0, 1);
        NativeCaller.DeviceDeleteMap(cleaned);
        AppTestSupport.runFor(1500);

        // nothing in the app opens the map manager: it is shown the way the app shows its screens
        HomeFragment homeFragment = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            }
        }
        main.switchFragment(homeFragment, new MapManageFragment());
        MapManageFragment manager = open(main, null, MapManageFragment.class);
        assertEquals(1, ((ViewPager) manager.getView().findViewById(R.id.map_manage_view_pager)).getAdapter().getCount());
        manager.getView().findViewById(R.id.map_manage_add_image).performClick();
        HistoryMapFragment history = open(main, manager.getView().findViewById(R.id.map_manage_add_image),
                HistoryMapFragment.class);
        ListView list = history.getView().findViewById(R.id.history_map_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1, 10000);
        list.performItemClick(null, 0, 0);

        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
        assertEquals(ActivityCleanPlan.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(next[0].getByteArrayExtra("cache_global"));
        assertEquals(cleaned, robotPlanInfo().getMapHeadId());
    }
}
