/*
 * Runs a step-by-step editor for one robot map and its cleaning plans, driven by an integer mode
 * that setModeView stores and uses to reconfigure every panel. When type is 1 the map-naming steps
 * are used (modes 20 to 25, with 23 and 24 for joining and dividing rooms); when type is 2 the
 * plan steps are used (modes 26 to 29). onNextStep, onBackPressed and onClick move between modes.
 * The saving steps pack room and area bytes and send them through NativeCaller; replies arrive in
 * onMessageReceived, and map data arrives in parseBinaryMessage, which passes it on to the
 * RobotMapApi controller. The views must be assigned by initData before initIntentData and
 * initController run, and those two must run before any mode is shown.
 */
package com.quadanex.cleanrobot.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.robot.map.RobotMapApi;
import com.dorrorix.util.RandomIds;
import com.dorrorix.util.RobotLog;
import com.dorrorix.view.MapView;
import com.dorrorix.v2.bean.AreaByteInfo;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.dorrorix.v2.bean.MemoryMap;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.RoomNameAdapter;
import com.quadanex.cleanrobot.adapter.RoomSortAdapter;
import com.quadanex.cleanrobot.bean.RoomBean;
import com.quadanex.cleanrobot.dialog.CustomRoomDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ByteUtil;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.util.VersionUtil;
import com.mobeta.android.dslv.DragSortListView;

import io.reactivex.Observable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Screen that edits a map's rooms, names and restricted areas, or a cleaning plan built on that
 * map. It also acts as the controller's plan listener, so onMemoryMapsParsed and the other plan
 * callbacks near the end of the class are called with parsed map data.
 */
public class ActivityCleanPlan extends BaseActivity implements RobotMapApi.CleanPlanListener {
    /**
     * A value of -1 means the intent gave no plan. initIntentData replaces any value of 0 or below
     * with a random id and marks the plan as new. Id 1 is the whole-house plan, and saveCleanPlan
     * forces it when type is 1.
     */
    private int planId = -1;

    /**
     * Stays true until the first 4015 or 4016 binary message after start. That message closes the
     * loading dialog that onCreate started.
     */
    private boolean firstSave = true;

    /**
     * Set only by initIntentData. initController copies it into the controller's wallEditMode.
     */
    private boolean newPlan = false;

    private FrameLayout mapLayout;

    /**
     * Holds the off-screen MapViews that initMapImage adds, one for each parsed memory map.
     */
    private FrameLayout hideLayout;

    EditText nameEdit;

    private ImageView nameDeleteImage;

    TextView nextText;

    private TextView tipTitleText;

    TextView tipSummaryText;

    private TextView tipSecondText;

    private ImageView tipStepImage;

    private RelativeLayout wallLayout;

    private RelativeLayout mergeLayout;

    private RelativeLayout splitLayout;

    private RelativeLayout splitButtonLayout;

    private RelativeLayout mergeButtonLayout;

    private RelativeLayout cancelButtonLayout;

    private TextView editRoomText;

    private LinearLayout editRoomJoinLayout;

    private LinearLayout editRoomDivideLayout;

    PopupWindow roomPopupWindow;

    ImageView drawImage;

    private RelativeLayout nameEditLayout;

    private TextView titleName;

    private LinearLayout mainControlLayout;

    private LinearLayout mainScheduleLayout;

    private LinearLayout mainActivityLayout;

    private LinearLayout mainProfileLayout;

    private ImageView mainControlImage;

    private ImageView mainScheduleImage;

    private ImageView mainActivityImage;

    private ImageView mainProfileImage;

    private TextView mainControlText;

    private TextView mainScheduleText;

    private TextView mainActivityText;

    private TextView mainProfileText;

    private ImageView backImage;

    /**
     * Starts at -1 so that the first switchTab(0) call from onCreate is not skipped as a repeat.
     */
    private int currentTab = -1;

    RobotMapApi cleanPlanController;

    /**
     * 1 selects the map flow and 2 selects the plan flow; it comes from the intent extra "type"
     * and defaults to 1. Other values show no initial mode.
     */
    private int type;

    private String mapName;

    private String planName;

    /**
     * Map bytes handed over by the caller. initController queues them as message 4015 before the
     * fresh map request is sent.
     */
    private byte[] cacheGlobal;

    /**
     * Overlay bitmap sized to mapLayout by initDrawing, drawn on through canvas, wiped by
     * clearDrawing and recycled in onDestroy.
     */
    Bitmap mapBitmap;

    Canvas canvas;

    Paint paint;

    private DragSortListView roomSortList;

    RoomSortAdapter roomAdapter;

    /**
     * Set to true by mergeRoom once the selected rooms pass the adjacency checks, just before the
     * merge request is sent.
     */
    private boolean mergePending;

    /**
     * Id of the room most recently passed to setRoomSelect. saveSplitRoom sends it as the room to
     * divide. It starts at 10.
     */
    int selectedRoomId = 10;

    /**
     * Endpoints of the dividing line in map coordinates. cancelDivide zeroes all four, and
     * saveSplitRoom treats splitX1 and splitX2 both at zero as no line drawn.
     */
    float splitX1 = 0.0F;

    float splitY1 = 0.0F;

    float splitX2 = 0.0F;

    float splitY2 = 0.0F;

    float splitStartX;

    float splitStartY;

    float splitEndX;

    float splitEndY;

    /**
     * Cell coordinates where drawLinePoint found the wall at each end of the drawn line. They are
     * written only when that end is found.
     */
    int startX;

    int startY;

    int endX;

    int endY;

    /**
     * Groups of room ids whose selection state linkSelect copies to every member. resetRoomSelect
     * clears the list.
     */
    private List<HashSet<Byte>> linkedRoomSets;

    /**
     * Ids picked while the controller is in mode 23 or 24, in the order they were tapped. The list
     * can hold duplicates until mergeRoom removes them and sorts it.
     */
    private List<Byte> selectedRoomIds;

    InputMethodManager inputMethodManager;

    /**
     * Current step, written by setModeView. Only the refusal in mode 23 writes it without changing
     * the panels.
     */
    int mode;

    /**
     * Set when a merge or split request is sent. parseBinaryMessage clears both flags on the next
     * 4015 or 4016 message and closes the loading dialog.
     */
    boolean saveMergePending;

    boolean saveSplitPending;

    private DragSortListView.DropListener dropListener = new RoomSortListener(this);

    /**
     * Returns the divide step to its starting prompt. It clears any drawn line, deselects every
     * room, zeroes the endpoints, puts the controller back into state 24 and hides the overlay. It
     * is used on entering divide, by the cancel button, and by back while the drawing prompt is
     * shown.
     */
    final void cancelDivide() {
        if (canvas != null)
            clearDrawing();
        this.tipSummaryText.setText(getString(R.string.clean_plan_tip_split));
        resetRoomSelect();
        this.splitX1 = 0.0F;
        this.splitY1 = 0.0F;
        this.splitX2 = 0.0F;
        this.splitY2 = 0.0F;
        this.cleanPlanController.updateState(24, false);
        this.drawImage.setVisibility(View.GONE);
    }

    /**
     * Reads the edited name into planName when type is 2, or into mapName otherwise. It then
     * rejects an empty name, a name longer than 32 bytes, or a name already used by another plan
     * or another map, and shows a message for each rejection. It returns false when no plan info
     * exists yet. Any exception is logged and the name is treated as valid.
     */
    private boolean checkNameValid() {
        try {
            CleanPlanInfo cleanPlanInfo = this.cleanPlanController.getCleanPlanInfo();
            if (cleanPlanInfo == null)
                return false;
            int mapHeadId = cleanPlanInfo.getMapHeadId();
            if (this.type == 2) {
                this.planName = this.nameEdit.getText().toString();
                if (TextUtils.isEmpty(this.planName)) {
                    LoadingManager.getInstance().showLoading(this.context.getString(R.string.clean_plan_input_plan_name));
                    return false;
                }
                // The limit counts bytes in the platform default encoding, not characters. For
                // example, eleven characters that each take three bytes make 33 bytes and are
                // rejected, while 32 ASCII characters pass.
                if (this.planName.getBytes().length > 32) {
                    LoadingManager.getInstance().showLoading(this.context.getString(R.string.name_length_limit));
                    return false;
                }
                List<CleanPlanInfo.RoomCleanPlan> list = cleanPlanInfo.getRoomCleanPlanList();
                if (list != null)
                    for (CleanPlanInfo.RoomCleanPlan roomCleanPlan : list) {
                        // A plan with the same id as the one being edited is skipped, so saving a
                        // plan again under its own name is not reported as a duplicate.
                        if (this.planId != roomCleanPlan.getRoomCleanPlanId() && TextUtils.equals(this.planName, roomCleanPlan.getPlanName())) {
                            LoadingManager.getInstance().showLoading(this.context.getString(R.string.home_plan_name_exists));
                            return false;
                        }
                    }
            } else {
                this.mapName = this.nameEdit.getText().toString();
                if (TextUtils.isEmpty(this.mapName)) {
                    LoadingManager.getInstance().showLoading(this.context.getString(R.string.clean_plan_input_map_name));
                    return false;
                }
                if (this.mapName.getBytes().length > 32) {
                    LoadingManager.getInstance().showLoading(this.context.getString(R.string.name_length_limit));
                    return false;
                }
                List<CleanPlanInfo.MapInfo> list = cleanPlanInfo.getMapList();
                if (list != null)
                    for (CleanPlanInfo.MapInfo mapInfo : list) {
                        // Maps are compared by map head id, so the current map's own name never
                        // counts as a duplicate.
                        if (mapHeadId != mapInfo.getMapHeadId() && TextUtils.equals(this.mapName, mapInfo.getMapName())) {
                            LoadingManager.getInstance().showLoading(this.context.getString(R.string.home_map_name_exists));
                            return false;
                        }
                    }
            }
        } catch (Exception exception) {
            // Reached only on an exception. Execution then falls through to return true.
            Log.e("ActivityCleanPlan", "checkName: Exception---->>>>" + exception.getMessage());
        }
        return true;
    }

    final void clearDrawing() {
        if (this.canvas != null) {
            // CLEAR mode sets every pixel to fully transparent, whatever colour is passed. Setting
            // the bitmap on the image again makes it show the wiped overlay.
            this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            this.drawImage.setImageBitmap(this.mapBitmap);
        }
    }

    /**
     * Asks the controller how many areas match the arguments (true, 1) and shows the wall-limit
     * message when there are ten or more. A count below ten changes nothing here.
     */
    private void addWall() {
        RobotLog.info("ActivityCleanPlan", "clickAddWallButton");
        int count = this.cleanPlanController.checkAreaCountWithMode(true, 1);
        if (count >= 10) {
            LoadingManager.getInstance().showLoading(this.context.getString(R.string.home_wall_num_limited));
        }
    }

    /**
     * Moves forward from the current mode. Names are checked in modes 20 and 26, rooms are checked
     * in 27, merge or split runs in 23 and 24, and the plan is saved in 25 and 29. Mode 22 has no
     * case, so Next does nothing there.
     */
    private void onNextStep() {
        switch (this.mode) {
            case 20:
                if (checkNameValid()) {
                    setModeView(21);
                }
                // In mode 20 the keyboard is hidden even when the name check fails. In mode 26 it
                // is hidden only after the check passes.
                this.inputMethodManager.hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
                return;
            case 21:
                setModeView(25);
                return;
            case 26:
                if (checkNameValid()) {
                    setModeView(27);
                    this.inputMethodManager.hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
                }
                return;
            case 27:
                if (checkRoomSelected())
                    setModeView(28);
                return;
            case 28:
                setModeView(29);
                return;
            case 29:
                // The last plan step saves first and then marks the step image as the fifth item.
                // The image changes even if saveCleanPlan returned early because of a validation
                // message.
                saveCleanPlan();
                this.tipStepImage.setImageResource(R.drawable.progressbar4_items5);
                return;
            case 23:
                mergeRoom();
                return;
            case 24:
                saveSplitRoom();
                return;
            case 25:
                saveCleanPlan();
                return;
        }
    }

    /**
     * Number of rooms in the controller's plan info, or 0 when no info exists. Mode 23 uses it to
     * require at least two rooms before joining.
     */
    private int getRoomListSize() {
        CleanPlanInfo cleanPlanInfo = this.cleanPlanController.getCleanPlanInfo();
        if (cleanPlanInfo == null)
            return 0;
        List<CleanPlanInfo.CleanRoom> list = cleanPlanInfo.getCleanRoomList();
        Log.e("ActivityCleanPlan", "getRoomListSize: " + list.size());
        if (list == null)
            return 0;
        return list.size();
    }

    /**
     * Builds the list for the sorting step from the rooms currently marked for cleaning (state
     * above 0), in the order of the room list. Rooms with state 0 are left out, so the adapter
     * holds only the selected rooms.
     */
    private List<RoomBean> getRoomBeans() {
        ArrayList<RoomBean> roomBeans = new ArrayList<>();
        CleanPlanInfo cleanPlanInfo = this.cleanPlanController.getCleanPlanInfo();
        if (cleanPlanInfo == null)
            return roomBeans;
        List<CleanPlanInfo.CleanRoom> list = cleanPlanInfo.getCleanRoomList();
        for (int i = 0; i < list.size(); i++) {
            CleanPlanInfo.CleanRoom cleanRoom = list.get(i);
            byte cleanState = cleanRoom.getCleanState();
            if (cleanState > 0) {
                RoomBean roomBean = new RoomBean(cleanRoom.getRoomId(), cleanState, cleanRoom.getCleanName());
                roomBeans.add(roomBean);
            }
        }
        return roomBeans;
    }

    /**
     * Reads the launch extras into fields and creates the selection lists. The lists must exist
     * before any room selection or reset runs. Without an intent the screen finishes at once.
     */
    private void initIntentData() {
        this.linkedRoomSets = new ArrayList<>();
        this.selectedRoomIds = new ArrayList<>();
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        this.type = intent.getIntExtra("type", 1);
        this.mapName = intent.getStringExtra("map_name");
        this.planName = intent.getStringExtra("plan_name");
        this.planId = intent.getIntExtra("plan_id", -1);
        this.cacheGlobal = intent.getByteArrayExtra("cache_global");
        this.newPlan = false;
        // Plan id 1 always shows the whole-cleaning name, whatever plan_name the caller passed.
        if (this.planId == 1)
            this.planName = this.context.getString(R.string.home_whole_cleaning);
        Log.e("ActivityCleanPlan", "initData: ---->>" + this.planId);
        // A missing or non-positive id means a new plan. For example, an intent without plan_id
        // gives -1, which is replaced by RandomIds.nextRandomId(), and newPlan becomes true.
        if (this.planId <= 0) {
            this.planId = RandomIds.nextRandomId();
            this.newPlan = true;
        }
        initViewDelayed();
        // The map name is loaded into the edit box here. setModeView also loads it again for mode
        // 20.
        this.nameEdit.setText(this.mapName);
        if (this.mapName != null && !TextUtils.isEmpty(this.mapName))
            this.nameEdit.setSelection(this.mapName.length());
    }

    /**
     * Creates the map controller inside mapLayout, registers this activity and a
     * RoomSelectionListener for its callbacks, and passes the plan id, the wall-edit flag and a
     * version comparison result. It then starts a one-off subscription that runs
     * DelayedEmptySubscriber on an io thread and delivers its output to PreviewClearConsumer on
     * the main thread.
     */
    private void initController() {
        this.cleanPlanController = new RobotMapApi();
        this.cleanPlanController.attachToLayout(this.context, this.mapLayout);
        this.cleanPlanController.setRoomListener(new RoomSelectionListener(this));
        this.cleanPlanController.setPlanListener(this);
        this.cleanPlanController.setCurrentCleanPlanId(this.planId);
        if (this.newPlan) {
            this.cleanPlanController.wallEditMode = true;
        } else {
            this.cleanPlanController.wallEditMode = false;
        }
        // Compares AppState.errorMessage with AppConstants.protocolVersion and hands the integer
        // result to the controller.
        int version = VersionUtil.compareVersions(AppState.errorMessage, AppConstants.protocolVersion);
        this.cleanPlanController.setControlVersion(version);
        // The caller's copy of the map shows at once; the map requested in onCreate follows.
        if (this.cacheGlobal != null)
            this.cleanPlanController.queueMapData(4015, this.cacheGlobal);
        Observable.create(new DelayedEmptySubscriber(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new PreviewClearConsumer(this));
    }

    /**
     * Returns true only if at least one room has a clean state above 0. Otherwise it shows the
     * one-area message, and mode 27 stays put.
     */
    private boolean checkRoomSelected() {
        CleanPlanInfo cleanPlanInfo = this.cleanPlanController.getCleanPlanInfo();
        if (cleanPlanInfo == null)
            return false;
        List<CleanPlanInfo.CleanRoom> list = cleanPlanInfo.getCleanRoomList();
        int selectedCount = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCleanState() > 0)
                selectedCount++;
        }
        if (selectedCount == 0) {
            LoadingManager.getInstance().showLoading(this.context.getString(R.string.clean_plan_one_area));
            return false;
        }
        return true;
    }

    /**
     * Checks that the tapped rooms can be joined and, if so, sends the merge request. First it
     * removes duplicates and sorts the ids. It needs at least two rooms on the map and two
     * selected. Each selected room must list another selected room among its neighbours. Any
     * neighbour that two selected rooms share must itself be selected. With three or more
     * selected, at least one shared neighbour must exist. Any exception, such as a room missing
     * from the link map, is logged and nothing is sent.
     */
    private void mergeRoom() {
        try {
            CleanPlanInfo cleanPlanInfo = this.cleanPlanController.getCleanPlanInfo();
            if (cleanPlanInfo == null)
                return;
            List<CleanPlanInfo.CleanRoom> roomList = cleanPlanInfo.getCleanRoomList();
            Log.i("ActivityCleanPlan", "mergeRoom: list size = " + roomList.size() + " , " + roomList);
            Log.i("ActivityCleanPlan", "mergeRoom: mRoomSelectList size = " + this.selectedRoomIds.size() + " , " + this.selectedRoomIds);
            if (roomList != null && this.selectedRoomIds != null) {
                if (this.selectedRoomIds.size() > 0) {
                    Log.i("ActivityCleanPlan", "mergeRoom: mRoomSelectList: " + this.selectedRoomIds);
                    HashSet<Byte> roomSet = new HashSet<>();
                    // Passing the ids through a HashSet removes repeated taps. Sorting then gives
                    // ascending signed byte order. For example, taps 12, 10, 12 become 10, 12.
                    for (Byte roomId : this.selectedRoomIds)
                        roomSet.add(roomId);
                    Log.i("ActivityCleanPlan", "mergeRoom: roomSet: " + roomSet);
                    this.selectedRoomIds.clear();
                    for (Byte roomId : roomSet)
                        this.selectedRoomIds.add(roomId);
                    Collections.sort(this.selectedRoomIds);
                    Log.e("ActivityCleanPlan", "mergeRoom:  delete repeat mRoomSelectList: " + this.selectedRoomIds);
                }
                if (roomList.size() >= 2 && this.selectedRoomIds.size() >= 2) {
                    List<Byte> repeatList = new ArrayList<>();
                    List<Byte> tempList = new ArrayList<>();
                    Map<Byte, List<Byte>> map = this.cleanPlanController.getRoomLinkMap();
                    Log.e("ActivityCleanPlan", "mergeRoom: RoomLinkMap size = " + map.size() + " , " + map);
                    // every selected room must border at least one other selected room
                    boolean linked = false;
                    // Worked case: the link map is 10->[11], 11->[10,12], 12->[11] and 10, 11, 12
                    // are selected. The neighbours gathered are 11, 10, 12, 11, so 11 is recorded
                    // as repeated. Every room finds another selected room among its neighbours, so
                    // linked stays true.
                    for (Byte roomId : this.selectedRoomIds) {
                        List<Byte> linkedRooms = map.get(roomId);
                        for (Byte linkedRoom : linkedRooms) {
                            // repeatList records each neighbour id that was already gathered from
                            // an earlier selected room, meaning a room that borders two or more of
                            // the selected rooms.
                            if (tempList.contains(linkedRoom))
                                repeatList.add(linkedRoom);
                            tempList.add(linkedRoom);
                        }
                        RobotLog.info("ActivityCleanPlan", "mergeRoom room1 :  " + roomId + " ,, " + linkedRooms);
                        // linked ends up true only if some other selected id appears in this
                        // room's neighbour list. A miss sets it to false but lets the search go on
                        // through the later ids.
                        for (Byte otherId : this.selectedRoomIds) {
                            if (roomId == otherId)
                                continue;
                            RobotLog.info("ActivityCleanPlan", "mergeRoom room2 : " + otherId);
                            if (linkedRooms.contains(otherId)) {
                                linked = true;
                                break;
                            }
                            linked = false;
                        }
                        // The first selected room with no selected neighbour ends the scan, and
                        // that failure decides the result.
                        if (!linked)
                            break;
                    }
                    Collections.sort(tempList);
                    Log.e("ActivityCleanPlan", "mergeRoom: temList size = " + tempList.size() + " , " + tempList);
                    Log.e("ActivityCleanPlan", "mergeRoom: repeat size = " + repeatList.size() + " , " + repeatList);
                    if (linked) {
                        // Worked case: 10 and 12 are selected and both border 11. Then 11 is
                        // repeated but not selected, so the join is refused even if 10 and 12 also
                        // touch each other.
                        if (repeatList.size() > 0)
                            for (Byte roomId : repeatList) {
                                if (!this.selectedRoomIds.contains(roomId)) {
                                    linked = false;
                                    break;
                                }
                            }
                        // With three or more rooms, at least one room must be bordered by two of
                        // the selected rooms; otherwise the selection counts as not connected.
                        if (this.selectedRoomIds.size() > 2 && repeatList.size() == 0)
                            linked = false;
                    }
                    if (!linked) {
                        LoadingManager.getInstance().showLoading(getString(R.string.clean_plan_merge_error));
                        return;
                    }
                    RobotLog.info("ActivityCleanPlan", "mergeRoom mRoomList : " + this.linkedRoomSets.size() + ", " + this.linkedRoomSets);
                    this.mergePending = true;
                    saveMergeRoom();
                } else {
                    LoadingManager.getInstance().showLoading(getString(R.string.clean_plan_merge_single));
                }
            }
            return;
        } catch (Exception exception) {
            Log.e("ActivityCleanPlan", "mergeRoom: Exception---->>>>" + exception.getMessage());
        }
    }

    /**
     * Sets all four bottom tabs to grey icons and grey text, so that switchTab can then highlight
     * just one.
     */
    private void resetTabIcons() {
        this.mainControlImage.setImageResource(R.drawable.ic_control_grey);
        this.mainScheduleImage.setImageResource(R.drawable.ic_schedule_grey);
        this.mainActivityImage.setImageResource(R.drawable.ic_activity_grey);
        this.mainProfileImage.setImageResource(R.drawable.ic_profile_grey);
        int color = getResources().getColor(R.color.text_gray);
        this.mainControlText.setTextColor(color);
        this.mainScheduleText.setTextColor(color);
        this.mainActivityText.setTextColor(color);
        this.mainProfileText.setTextColor(color);
    }

    /**
     * Clears every selection. It calls the controller's resumeMap, empties both selection lists
     * and sets every room's clean state to 0. Exceptions are only logged, so a failure partway
     * through can leave some rooms still marked.
     */
    private void resetRoomSelect() {
        try {
            this.cleanPlanController.resumeMap();
            this.selectedRoomIds.clear();
            this.linkedRoomSets.clear();
            CleanPlanInfo cleanPlanInfo = this.cleanPlanController.getCleanPlanInfo();
            if (cleanPlanInfo == null)
                return;
            List<CleanPlanInfo.CleanRoom> list = cleanPlanInfo.getCleanRoomList();
            if (list == null || list.isEmpty())
                return;
            for (CleanPlanInfo.CleanRoom cleanRoom : list)
                cleanRoom.setCleanState((byte) 0);
        } catch (Exception exception) {
            Log.e("ActivityCleanPlan", "resetRoomSelect: --->>>Exception " + exception);
        }
    }

    /**
     * Validates the name again, packs one 35-byte record per room and the area geometry, and sends
     * them with UserSetPlanParams. Any validation failure shows a message and sends nothing. When
     * type is 1 every room is selected and the plan becomes plan 1, the whole-cleaning plan.
     */
    private void saveCleanPlan() {
        if (this.type == 2) {
            this.planName = this.nameEdit.getText().toString();
            if (TextUtils.isEmpty(this.planName)) {
                LoadingManager.getInstance().showLoading(this.context.getString(R.string.clean_plan_input_plan_name));
                return;
            }
            if (this.planName.getBytes().length > 32) {
                LoadingManager.getInstance().showLoading(this.context.getString(R.string.name_length_limit));
                return;
            }
        } else {
            this.mapName = this.nameEdit.getText().toString();
            if (TextUtils.isEmpty(this.mapName)) {
                LoadingManager.getInstance().showLoading(this.context.getString(R.string.clean_plan_input_map_name));
                return;
            }
            if (this.mapName.getBytes().length > 32) {
                LoadingManager.getInstance().showLoading(this.context.getString(R.string.name_length_limit));
                return;
            }
        }
        this.inputMethodManager.hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
        CleanPlanInfo cleanPlanInfo = this.cleanPlanController.getCleanPlanInfo();
        if (cleanPlanInfo == null)
            return;
        int mapHeadId = cleanPlanInfo.getMapHeadId();
        int cleanRoomNumber = cleanPlanInfo.getCleanRoomNumber();
        List<CleanPlanInfo.CleanRoom> roomList = cleanPlanInfo.getCleanRoomList();
        // Duplicate names are checked here as well, because the Finish button can reach mode 25
        // without passing through checkNameValid.
        if (this.type == 2) {
            List<CleanPlanInfo.RoomCleanPlan> planList = cleanPlanInfo.getRoomCleanPlanList();
            if (planList != null)
                for (CleanPlanInfo.RoomCleanPlan roomCleanPlan : planList) {
                    if (this.planId != roomCleanPlan.getRoomCleanPlanId() && TextUtils.equals(this.planName, roomCleanPlan.getPlanName())) {
                        LoadingManager.getInstance().showLoading(this.context.getString(R.string.home_plan_name_exists));
                        return;
                    }
                }
        } else {
            List<CleanPlanInfo.MapInfo> mapInfoList = cleanPlanInfo.getMapList();
            if (mapInfoList != null)
                for (CleanPlanInfo.MapInfo mapInfo : mapInfoList) {
                    if (mapHeadId != mapInfo.getMapHeadId() && TextUtils.equals(this.mapName, mapInfo.getMapName())) {
                        LoadingManager.getInstance().showLoading(this.context.getString(R.string.home_map_name_exists));
                        return;
                    }
                }
        }
        // The map flow always saves as plan 1 with every room selected. That also means the
        // selected-count check further down passes whenever there is at least one room.
        if (this.type == 1) {
            this.planId = 1;
            this.planName = this.context.getString(R.string.home_whole_cleaning);
            for (int i = 0; i < roomList.size(); i++)
                roomList.get(i).setCleanState((byte) 1);
        }
        // 35 bytes per room: id, name length, name bytes, clean state at offset 34
        byte[] roomData = new byte[roomList.size() * 35];
        // Room id goes at offset 0, name byte length at 1, name bytes from offset 2, and clean
        // state at offset 34. That leaves at most 32 name bytes per record.
        int selectedCount = 0;
        if (this.type == 2) {
            // In the plan flow, records follow the adapter's dragged order. This needs mode 28 to
            // have built roomAdapter. The adapter holds only selected rooms, so the records after
            // them stay zero. For example, with 4 rooms and 2 selected, the array is 140 bytes and
            // bytes 70 to 139 are left at 0.
            List<RoomBean> roomBeans = this.roomAdapter.getRooms();
            for (int i = 0; i < roomBeans.size(); i++) {
                RoomBean roomBean = roomBeans.get(i);
                byte roomId = roomBean.getRoomId();
                String roomName = roomBean.getRoomName();
                byte cleanState = roomBean.getCleanState();
                byte[] nameBytes = roomName.getBytes();
                // Worked offset: the third room (i = 2) starts at byte 70, its name length goes at
                // 71, its name from 72, and its state at 104.
                int roomOffset = i * 35;
                roomData[roomOffset] = roomId;
                roomData[roomOffset + 1] = (byte) nameBytes.length;
                System.arraycopy(nameBytes, 0, roomData, roomOffset + 2, nameBytes.length);
                roomData[roomOffset + 34] = cleanState;
                if (cleanState > 0)
                    selectedCount++;
            }
            Log.i("ActivityCleanPlan", "saveCleanPlan: roomData " + Arrays.toString(roomData));
        } else {
            for (int i = 0; i < roomList.size(); i++) {
                CleanPlanInfo.CleanRoom cleanRoom = roomList.get(i);
                byte roomId = cleanRoom.getRoomId();
                String cleanName = cleanRoom.getCleanName();
                byte cleanState = cleanRoom.getCleanState();
                byte[] nameBytes = cleanName.getBytes();
                int roomOffset = i * 35;
                roomData[roomOffset] = roomId;
                roomData[roomOffset + 1] = (byte) nameBytes.length;
                System.arraycopy(nameBytes, 0, roomData, roomOffset + 2, nameBytes.length);
                roomData[roomOffset + 34] = cleanState;
                if (cleanState > 0)
                    selectedCount++;
            }
        }
        // Sending a plan with no room selected is refused. Because the rooms were counted while
        // they were packed, the message appears only after the packing work is done.
        if (selectedCount == 0) {
            LoadingManager.getInstance().showLoading(this.context.getString(R.string.clean_plan_one_area));
            return;
        }
        List<AreaByteInfo> areaList = this.cleanPlanController.getAreaByteInfo();
        int areaCount = areaList.size();
        RobotLog.error("ActivityCleanPlan", "saveCleanPlan wallInfoList : " + areaList);
        // 92 bytes per area: id, type, count, then the point coordinates
        byte[] areaData = new byte[areaCount * 92];
        // The write offset runs on from one area to the next instead of restarting at i * 92. The
        // records line up with the 92-byte spacing only if each area's id, type, count and points
        // encode to exactly 92 bytes.
        int areaOffset = 0;
        for (int i = 0; i < areaCount; i++) {
            AreaByteInfo areaByteInfo = areaList.get(i);
            byte[] bytes = ByteUtil.toBytes(areaByteInfo.getId());
            System.arraycopy(bytes, 0, areaData, areaOffset, bytes.length);
            areaOffset += bytes.length;
            bytes = ByteUtil.toBytes(areaByteInfo.getType());
            System.arraycopy(bytes, 0, areaData, areaOffset, bytes.length);
            areaOffset += bytes.length;
            bytes = ByteUtil.toBytes(areaByteInfo.getCount());
            System.arraycopy(bytes, 0, areaData, areaOffset, bytes.length);
            areaOffset += bytes.length;
            float[] points = areaByteInfo.getPoint();
            for (int j = 0; j < points.length; j++) {
                bytes = ByteUtil.toBytes(points[j]);
                System.arraycopy(bytes, 0, areaData, areaOffset, bytes.length);
                areaOffset += bytes.length;
            }
        }
        // The loading timer starts just before the request. The reply handled in onMessageReceived
        // under 3505 closes the dialog and finishes the screen when it reports success.
        startLoadingTimer();
        NativeCaller.UserSetPlanParams(mapHeadId, this.planId, this.planName, this.mapName, cleanRoomNumber, roomData, areaCount, areaData);
    }

    /**
     * Sends the sorted, de-duplicated selection as a join request. The payload is [1, count,
     * ids...]; for example, rooms 10, 11, 12 give [1, 3, 10, 11, 12], five bytes. The count is
     * stored in one byte.
     */
    private void saveMergeRoom() {
        RobotLog.info("ActivityCleanPlan", "saveMergeRoom");
        try {
            // Set before sending, so the next 4015 or 4016 map message closes the loading dialog
            // that showLoadingDelayed opens below.
            this.saveMergePending = true;
            int mapHeadId = this.cleanPlanController.getMapHeadId();
            int size = this.selectedRoomIds.size();
            byte[] roomData = new byte[size + 2];
            roomData[0] = 1;
            roomData[1] = (byte) size;
            for (int i = 0; i < size; i++)
                roomData[i + 2] = this.selectedRoomIds.get(i).byteValue();
            RobotLog.info("ActivityCleanPlan", "saveMergeRoom roomData : " + Arrays.toString(roomData));
            showLoadingDelayed(20000);
            NativeCaller.DeviceArrageRoom(mapHeadId, 0, roomData.length, roomData);
        } catch (Exception exception) {
            Log.e("ActivityCleanPlan", "saveMergeRoom: Exception: --->>" + exception.getMessage());
        }
    }

    /**
     * Sends a request to divide selectedRoomId along the drawn line. The pending flag is set on
     * every call, even when the no-line message returns early.
     */
    private void saveSplitRoom() {
        RobotLog.info("ActivityCleanPlan", "saveSplitRoom");
        this.saveSplitPending = true;
        if (this.splitX1 == 0.0F && this.splitX2 == 0.0F) {
            LoadingManager.getInstance().showLoading(getString(R.string.clean_plan_tip_divide_infomation));
            return;
        }
        int mapHeadId = this.cleanPlanController.getMapHeadId();
        // 19 bytes are three header bytes plus four 4-byte floats. ByteBuffer writes them
        // big-endian by default. The buffer is used only for the log line, because DeviceSplitRoom
        // receives the four floats and the length 19 directly.
        ByteBuffer byteBuffer = ByteBuffer.allocate(19);
        byteBuffer.put((byte) 1);
        byteBuffer.put((byte) 1);
        byteBuffer.put((byte) 2);
        byteBuffer.putFloat(this.splitX1);
        byteBuffer.putFloat(this.splitY1);
        byteBuffer.putFloat(this.splitX2);
        byteBuffer.putFloat(this.splitY2);
        // flip sets the limit to 19 and the position to 0, so toBytes copies the whole payload.
        byteBuffer.flip();
        byte[] roomData = toBytes(byteBuffer);
        RobotLog.info("ActivityCleanPlan", "saveSplitRoom roomData : " + Arrays.toString(roomData));
        RobotLog.info("ActivityCleanPlan", "saveSplitRoom roomData : room_id: " + this.selectedRoomId);
        showLoadingDelayed(20000);
        NativeCaller.DeviceSplitRoom(mapHeadId, 1, this.selectedRoomId, 19, this.splitX1, this.splitY1, this.splitX2, this.splitY2);
    }

    /**
     * Posts ShowKeyboardTask on the decor view with a 500 ms delay. The delay gives the window
     * time to exist before the task runs.
     */
    private void initViewDelayed() {
        getWindow().getDecorView().postDelayed(new ShowKeyboardTask(this), 500L);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(17432576, 17432577);
    }

    /**
     * Steps backward through the modes. Modes 20 and 26 leave the screen with result 0. Mode 23
     * clears the selection before going back to 22. Mode 24 first cancels a line in progress, and
     * only a second back press returns to 22. Any mode without a case, for example a type that set
     * no mode, also leaves with result 0.
     */
    @Override
    public void onBackPressed() {
        switch (this.mode) {
            case 20:
            case 26:
                setResult(0);
                super.onBackPressed();
                return;
            case 21:
                setModeView(20);
                return;
            case 22:
                setModeView(21);
                return;
            case 23:
                resetRoomSelect();
                setModeView(22);
                return;
            case 24:
                // The prompt text is used as the sign that a line is being drawn. Any other prompt
                // in mode 24 means back leaves the divide step.
                if (TextUtils.equals(this.tipSummaryText.getText().toString(), this.context.getString(R.string.clean_plan_tip_divide_draw_line)))
                    cancelDivide();
                else
                    setModeView(22);
                return;
            case 25:
                setModeView(21);
                return;
            case 27:
                setModeView(26);
                return;
            case 28:
                setModeView(27);
                return;
            case 29:
                setModeView(28);
                return;
        }
        setResult(0);
        this.inputMethodManager.hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    protected void initViews() {
        this.mainControlLayout.setOnClickListener(this);
        this.mainScheduleLayout.setOnClickListener(this);
        this.mainActivityLayout.setOnClickListener(this);
        this.mainProfileLayout.setOnClickListener(this);
        this.backImage.setOnClickListener(this);
        this.nameDeleteImage.setOnClickListener(this);
        this.nextText.setOnClickListener(this);
        this.wallLayout.setOnClickListener(this);
        this.mergeLayout.setOnClickListener(this);
        this.splitLayout.setOnClickListener(this);
        this.mergeButtonLayout.setOnClickListener(this);
        this.splitButtonLayout.setOnClickListener(this);
        this.cancelButtonLayout.setOnClickListener(this);
        this.cancelButtonLayout.setOnClickListener(this);
        this.editRoomText.setOnClickListener(this);
        this.editRoomJoinLayout.setOnClickListener(this);
        this.editRoomDivideLayout.setOnClickListener(this);
    }

    /**
     * Routes taps by view id. Tabs 1 to 3 leave the screen through switchTab. Join and divide
     * reset the current state before changing mode. The divide item breaks out of the switch and
     * reaches the setModeView(24) call after it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
            case R.id.main_control_layout:
                switchTab(0);
                return;
            case R.id.main_schedule_layout:
                switchTab(1);
                return;
            case R.id.main_activity_layout:
                switchTab(2);
                return;
            case R.id.main_profile_layout:
                switchTab(3);
                return;
            case R.id.title_back:
                onBackPressed();
                return;
            case R.id.clean_plan_name_delete_image:
                this.nameEdit.setText("");
                return;
            case R.id.clean_plan_wall_layout:
                addWall();
                return;
            case R.id.clean_plan_merge_layout:
                resetRoomSelect();
                setModeView(23);
                return;
            case R.id.clean_plan_split_layout:
                cancelDivide();
                setModeView(24);
                return;
            case R.id.clean_plan_split_button_layout:
                saveSplitRoom();
                return;
            case R.id.clean_plan_merge_button_layout:
                mergeRoom();
                return;
            case R.id.clean_plan_cancel_button_layout:
                cancelDivide();
                return;
            case R.id.clean_plan_next_text:
                // When the button reads Finish, it jumps straight to the room-naming step (mode
                // 25) without the checks in onNextStep.
                if (TextUtils.equals(this.nextText.getText().toString(), getString(R.string.clean_plan_finish))) {
                    setModeView(25);
                    return;
                }
                onNextStep();
                return;
            case R.id.clean_plan_tv_edit_room:
                setModeView(22);
                return;
            case R.id.clean_plan_ll_edit_room_join:
                setModeView(23);
                return;
            case R.id.clean_plan_ll_edit_room_divide:
                break;
        }
        setModeView(24);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_clean_plan);
        this.mainControlLayout = findViewById(R.id.main_control_layout);
        this.mainScheduleLayout = findViewById(R.id.main_schedule_layout);
        this.mainActivityLayout = findViewById(R.id.main_activity_layout);
        this.mainProfileLayout = findViewById(R.id.main_profile_layout);
        this.nameEditLayout = findViewById(R.id.clean_plan_name_edit_layout);
        this.titleName = findViewById(R.id.title_name);
        this.mainControlImage = findViewById(R.id.main_control_image);
        this.mainScheduleImage = findViewById(R.id.main_schedule_image);
        this.mainActivityImage = findViewById(R.id.main_activity_image);
        this.mainProfileImage = findViewById(R.id.main_profile_image);
        this.mainControlText = findViewById(R.id.main_control_text);
        this.mainScheduleText = findViewById(R.id.main_schedule_text);
        this.mainActivityText = findViewById(R.id.main_activity_text);
        this.mainProfileText = findViewById(R.id.main_profile_text);
        this.backImage = findViewById(R.id.title_back);
        this.drawImage = findViewById(R.id.clean_plan_draw_image);
        this.mapLayout = findViewById(R.id.clean_plan_map);
        this.nameEdit = findViewById(R.id.clean_plan_name_edit);
        this.nameDeleteImage = findViewById(R.id.clean_plan_name_delete_image);
        this.nextText = findViewById(R.id.clean_plan_next_text);
        this.tipTitleText = findViewById(R.id.clean_plan_tip_title_text);
        this.tipSummaryText = findViewById(R.id.clean_plan_tip_summery_text);
        this.tipSecondText = findViewById(R.id.clean_plan_tip_second_text);
        this.tipStepImage = findViewById(R.id.clean_plan_tip_step_image);
        this.wallLayout = findViewById(R.id.clean_plan_wall_layout);
        this.mergeLayout = findViewById(R.id.clean_plan_merge_layout);
        this.splitLayout = findViewById(R.id.clean_plan_split_layout);
        this.splitButtonLayout = findViewById(R.id.clean_plan_split_button_layout);
        this.mergeButtonLayout = findViewById(R.id.clean_plan_merge_button_layout);
        this.cancelButtonLayout = findViewById(R.id.clean_plan_cancel_button_layout);
        this.editRoomText = findViewById(R.id.clean_plan_tv_edit_room);
        this.editRoomJoinLayout = findViewById(R.id.clean_plan_ll_edit_room_join);
        this.editRoomDivideLayout = findViewById(R.id.clean_plan_ll_edit_room_divide);
        this.hideLayout = findViewById(R.id.hide_layout);
        this.roomSortList = findViewById(R.id.clean_plan_room_rort);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLoadingTimer();
        initIntentData();
        initController();
        switchTab(0);
        // Requests the global map from the device. The reply comes back through parseBinaryMessage
        // and is passed on to the controller.
        NativeCaller.DeviceMapIDGetGlobalMapData(30971);
        switch (this.type) {
            case 1:
                setModeView(20);
                return;
            case 2:
                setModeView(26);
                dismissLoadingDialog();
                return;
        }
    }

    @Override
    public void onDestroy() {
        this.mapLayout.removeAllViews();
        this.cleanPlanController.onDestroy();
        if (this.mapBitmap != null && !this.mapBitmap.isRecycled()) {
            this.mapBitmap.recycle();
            this.mapBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Hides the keyboard whenever the screen stops, so it does not stay open over the next
        // screen.
        this.inputMethodManager.hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
        super.onStop();
    }

    /**
     * Creates the overlay used to draw a dividing line: a white paint 6 px wide, and an ARGB_8888
     * bitmap the size of mapLayout at 4 bytes per pixel (1080 x 1200 takes about 5.2 MB).
     * mapLayout must already be laid out, because Bitmap.createBitmap throws for a width or height
     * of zero. Touches on the overlay go to SplitTouchListener.
     */
    final void initDrawing(int drawMode) {
        this.paint = new Paint();
        this.paint.setStrokeWidth(6.0F);
        this.paint.setColor(-1);
        this.mapBitmap = Bitmap.createBitmap(this.mapLayout.getWidth(), this.mapLayout.getHeight(), Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.mapBitmap);
        this.canvas.drawColor(getResources().getColor(R.color.theme_transparent));
        this.drawImage.setVisibility(View.VISIBLE);
        this.drawImage.setOnTouchListener(new SplitTouchListener(this));
    }

    /**
     * Stores the mode, tells the controller the new state, and shows or hides each panel for that
     * step. Mode 23 is refused when the map has fewer than two rooms: the mode falls back to 21
     * and the views stay as they were. Mode 29 is the only one that passes true to updateState.
     */
    final void setModeView(int mode) {
        RobotLog.info("ActivityCleanPlan", "setModeView: mode=" + mode + " ,mType= " + this.type);
        this.mode = mode;
        switch (mode) {
            case 20:
                this.cleanPlanController.updateState(20, false);
                this.titleName.setText(this.context.getString(R.string.clean_plan_new_map));
                this.nameEditLayout.setVisibility(View.VISIBLE);
                this.nameDeleteImage.setVisibility(View.GONE);
                this.drawImage.setVisibility(View.GONE);
                this.splitLayout.setVisibility(View.GONE);
                this.mergeLayout.setVisibility(View.GONE);
                this.wallLayout.setVisibility(View.GONE);
                this.mergeButtonLayout.setVisibility(View.GONE);
                this.splitButtonLayout.setVisibility(View.GONE);
                this.cancelButtonLayout.setVisibility(View.GONE);
                this.editRoomText.setVisibility(View.GONE);
                this.editRoomJoinLayout.setVisibility(View.GONE);
                this.editRoomDivideLayout.setVisibility(View.GONE);
                this.backImage.setImageResource(R.drawable.ic_close_blue);
                this.nextText.setText(this.context.getString(R.string.next));
                this.tipTitleText.setText(this.context.getString(R.string.clean_plan_name_new_map));
                this.tipSummaryText.setText(this.context.getString(R.string.clean_plan_map_name_tip1));
                this.tipSecondText.setText(this.context.getString(R.string.clean_plan_map_name_tip2));
                this.tipStepImage.setImageResource(R.drawable.create_map_step_1);
                this.nameEdit.setText(this.mapName);
                this.nameEdit.setHint(this.context.getString(R.string.clean_plan_map_name));
                if (this.mapName != null && !TextUtils.isEmpty(this.mapName))
                    this.nameEdit.setSelection(this.mapName.length());
                this.nameEdit.setEnabled(true);
                return;
            case 21:
                this.cleanPlanController.updateState(21, false);
                this.titleName.setText(this.mapName);
                this.nameEditLayout.setVisibility(View.GONE);
                this.nameDeleteImage.setVisibility(View.GONE);
                this.drawImage.setVisibility(View.GONE);
                this.splitLayout.setVisibility(View.GONE);
                this.mergeLayout.setVisibility(View.GONE);
                this.wallLayout.setVisibility(View.GONE);
                this.mergeButtonLayout.setVisibility(View.GONE);
                this.splitButtonLayout.setVisibility(View.GONE);
                this.cancelButtonLayout.setVisibility(View.GONE);
                this.editRoomText.setVisibility(View.VISIBLE);
                this.editRoomJoinLayout.setVisibility(View.GONE);
                this.editRoomDivideLayout.setVisibility(View.GONE);
                this.backImage.setImageResource(R.drawable.ic_back_blue);
                this.nextText.setText(this.context.getString(R.string.next));
                this.tipTitleText.setText(this.context.getString(R.string.clean_plan_edit_rooms_tip_2, new Object[]{this.mapName}));
                this.tipSummaryText.setText(this.context.getString(R.string.clean_plan_edit_rooms_tip_2_summery));
                this.tipSecondText.setText("");
                this.tipStepImage.setImageResource(R.drawable.create_map_step_2);
                this.tipStepImage.setVisibility(View.VISIBLE);
                return;
            case 22:
                this.cleanPlanController.updateState(22, false);
                this.titleName.setText(this.context.getString(R.string.edit));
                this.nameEditLayout.setVisibility(View.GONE);
                this.nameDeleteImage.setVisibility(View.GONE);
                this.drawImage.setVisibility(View.GONE);
                this.splitLayout.setVisibility(View.GONE);
                this.mergeLayout.setVisibility(View.GONE);
                this.wallLayout.setVisibility(View.GONE);
                this.mergeButtonLayout.setVisibility(View.GONE);
                this.splitButtonLayout.setVisibility(View.GONE);
                this.cancelButtonLayout.setVisibility(View.GONE);
                this.editRoomText.setVisibility(View.GONE);
                this.editRoomJoinLayout.setVisibility(View.VISIBLE);
                this.editRoomDivideLayout.setVisibility(View.VISIBLE);
                this.backImage.setImageResource(R.drawable.ic_back_blue);
                this.nextText.setText("");
                this.tipTitleText.setText("");
                this.tipSummaryText.setText(this.context.getString(R.string.clean_plan_edit_rooms_tip_join_or_divide));
                this.tipSecondText.setText("");
                this.tipStepImage.setVisibility(View.GONE);
                return;
            case 23:
                // The refusal leaves the previous panels on screen. Only the mode field changes,
                // so Back and Next then act as they do in mode 21.
                if (getRoomListSize() < 2) {
                    LoadingManager.getInstance().showLoading(getString(R.string.clean_plan_merge_just_one_room));
                    this.mode = 21;
                    return;
                }
                this.cleanPlanController.updateState(23, false);
                this.titleName.setText(this.context.getString(R.string.clean_plan_edit_rooms_join));
                this.nameEditLayout.setVisibility(View.GONE);
                this.nameDeleteImage.setVisibility(View.GONE);
                this.drawImage.setVisibility(View.GONE);
                this.splitLayout.setVisibility(View.GONE);
                this.mergeLayout.setVisibility(View.GONE);
                this.wallLayout.setVisibility(View.GONE);
                this.mergeButtonLayout.setVisibility(View.GONE);
                this.splitButtonLayout.setVisibility(View.GONE);
                this.cancelButtonLayout.setVisibility(View.GONE);
                this.editRoomText.setVisibility(View.GONE);
                this.editRoomJoinLayout.setVisibility(View.GONE);
                this.editRoomDivideLayout.setVisibility(View.GONE);
                this.backImage.setImageResource(R.drawable.ic_back_blue);
                this.nextText.setText("");
                this.tipTitleText.setText("");
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.home_merge);
                buildImageSpan(this.context.getString(R.string.clean_plan_tip_merge), drawable);
                this.tipSummaryText.setText(this.context.getString(R.string.clean_plan_join_room_tip));
                this.tipSecondText.setText("");
                this.tipStepImage.setImageResource(R.drawable.create_map_step_2);
                this.tipStepImage.setVisibility(View.VISIBLE);
                return;
            case 24:
                this.cleanPlanController.updateState(24, false);
                this.titleName.setText(this.context.getString(R.string.clean_plan_edit_rooms_divide));
                this.nameEditLayout.setVisibility(View.GONE);
                this.nameDeleteImage.setVisibility(View.GONE);
                this.drawImage.setVisibility(View.GONE);
                this.splitLayout.setVisibility(View.GONE);
                this.mergeLayout.setVisibility(View.GONE);
                this.wallLayout.setVisibility(View.GONE);
                this.mergeButtonLayout.setVisibility(View.GONE);
                this.splitButtonLayout.setVisibility(View.GONE);
                this.cancelButtonLayout.setVisibility(View.GONE);
                this.editRoomText.setVisibility(View.GONE);
                this.editRoomJoinLayout.setVisibility(View.GONE);
                this.editRoomDivideLayout.setVisibility(View.GONE);
                this.backImage.setImageResource(R.drawable.ic_back_blue);
                this.nextText.setText("");
                this.tipTitleText.setText("");
                this.tipSummaryText.setText(this.context.getString(R.string.clean_plan_tip_divide));
                this.tipSecondText.setText("");
                this.tipStepImage.setImageResource(R.drawable.create_map_step_2);
                this.tipStepImage.setVisibility(View.VISIBLE);
                return;
            case 25:
                this.cleanPlanController.updateState(25, false);
                this.titleName.setText(this.mapName);
                this.nameEditLayout.setVisibility(View.GONE);
                this.nameDeleteImage.setVisibility(View.GONE);
                this.drawImage.setVisibility(View.GONE);
                this.splitLayout.setVisibility(View.GONE);
                this.mergeLayout.setVisibility(View.GONE);
                this.wallLayout.setVisibility(View.GONE);
                this.mergeButtonLayout.setVisibility(View.GONE);
                this.splitButtonLayout.setVisibility(View.GONE);
                this.cancelButtonLayout.setVisibility(View.GONE);
                this.editRoomText.setVisibility(View.GONE);
                this.editRoomJoinLayout.setVisibility(View.GONE);
                this.editRoomDivideLayout.setVisibility(View.GONE);
                this.backImage.setImageResource(R.drawable.ic_back_blue);
                this.nextText.setText(this.context.getString(R.string.save));
                this.tipTitleText.setText(this.context.getString(R.string.clean_plan_name_rooms));
                this.tipSummaryText.setText(this.context.getString(R.string.clean_plan_name_rooms_tip));
                this.tipSecondText.setText("");
                this.tipStepImage.setImageResource(R.drawable.create_map_step_3);
                return;
            case 26:
                this.cleanPlanController.updateState(26, false);
                this.titleName.setText(this.context.getString(R.string.clean_plan_new_plan));
                this.nameEditLayout.setVisibility(View.VISIBLE);
                this.nameDeleteImage.setVisibility(View.GONE);
                this.drawImage.setVisibility(View.GONE);
                this.splitLayout.setVisibility(View.GONE);
                this.mergeLayout.setVisibility(View.GONE);
                this.wallLayout.setVisibility(View.GONE);
                this.mergeButtonLayout.setVisibility(View.GONE);
                this.splitButtonLayout.setVisibility(View.GONE);
                this.cancelButtonLayout.setVisibility(View.GONE);
                this.backImage.setImageResource(R.drawable.ic_close_blue);
                this.nextText.setText(this.context.getString(R.string.next));
                this.tipTitleText.setText(this.context.getString(R.string.clean_plan_name_new_plan));
                this.tipSummaryText.setText(this.context.getString(R.string.clean_plan_name_new_plan_tip1, new Object[]{this.mapName}));
                this.tipSecondText.setText(this.context.getString(R.string.clean_plan_name_new_plan_tip2));
                this.tipStepImage.setImageResource(R.drawable.progressbar4_items1);
                this.nameEdit.setText(this.planName);
                this.nameEdit.setHint(this.context.getString(R.string.clean_plan_plan_name));
                if (this.planName != null && !TextUtils.isEmpty(this.planName))
                    this.nameEdit.setSelection(this.planName.length());
                this.nameEdit.setEnabled(true);
                return;
            case 27:
                this.cleanPlanController.updateState(27, false);
                // Entering room selection also calls the controller's applyCleanPlan. Mode 27 is
                // reached both forward from 26 and backward from 28.
                this.cleanPlanController.applyCleanPlan();
                this.titleName.setText(this.planName);
                this.nameEditLayout.setVisibility(View.GONE);
                this.nameDeleteImage.setVisibility(View.GONE);
                this.drawImage.setVisibility(View.GONE);
                this.splitLayout.setVisibility(View.GONE);
                this.mergeLayout.setVisibility(View.GONE);
                this.wallLayout.setVisibility(View.GONE);
                this.mergeButtonLayout.setVisibility(View.GONE);
                this.splitButtonLayout.setVisibility(View.GONE);
                this.cancelButtonLayout.setVisibility(View.GONE);
                this.backImage.setImageResource(R.drawable.ic_back_blue);
                this.nextText.setText(this.context.getString(R.string.next));
                this.tipTitleText.setText(this.context.getString(R.string.clean_plan_select_rooms));
                this.tipSummaryText.setText(this.context.getString(R.string.clean_plan_select_rooms_tip1, new Object[]{this.planName}));
                this.tipSecondText.setText("");
                this.tipStepImage.setImageResource(R.drawable.progressbar4_items2);
                this.roomSortList.setVisibility(View.GONE);
                this.mapLayout.setVisibility(View.VISIBLE);
                return;
            case 28:
                // The sorting step swaps the map for a drag-sort list and does not call
                // updateState. A new adapter is built on every entry, so coming back here from
                // mode 29 restarts the order from the room list.
                this.roomSortList.setVisibility(View.VISIBLE);
                this.mapLayout.setVisibility(View.GONE);
                this.roomAdapter = new RoomSortAdapter(this.context, getRoomBeans());
                this.roomSortList.setAdapter(this.roomAdapter);
                this.roomSortList.setDropListener(this.dropListener);
                this.roomSortList.setDragEnabled(true);
                this.backImage.setImageResource(R.drawable.ic_back_blue);
                this.nextText.setText(this.context.getString(R.string.next));
                this.tipStepImage.setImageResource(R.drawable.progressbar4_items3);
                this.tipTitleText.setText(this.context.getString(R.string.clen_plan_rort_room));
                this.tipSummaryText.setText(this.context.getString(R.string.clen_plan_rort_room_tip));
                return;
            case 29:
                // Restricted-area editing is the only step that shows the wall button and passes
                // true to the controller.
                this.cleanPlanController.updateState(29, true);
                this.titleName.setText(this.planName);
                this.nameEditLayout.setVisibility(View.GONE);
                this.nameDeleteImage.setVisibility(View.GONE);
                this.drawImage.setVisibility(View.GONE);
                this.splitLayout.setVisibility(View.GONE);
                this.mergeLayout.setVisibility(View.GONE);
                this.wallLayout.setVisibility(View.VISIBLE);
                this.mergeButtonLayout.setVisibility(View.GONE);
                this.splitButtonLayout.setVisibility(View.GONE);
                this.cancelButtonLayout.setVisibility(View.GONE);
                this.backImage.setImageResource(R.drawable.ic_back_blue);
                this.nextText.setText(this.context.getString(R.string.save));
                this.tipTitleText.setText(this.context.getString(R.string.clean_plan_add_restricted_areas));
                this.tipSummaryText.setText(this.context.getString(R.string.clean_plan_add_restricted_areas_tip));
                this.tipSecondText.setText("");
                this.tipStepImage.setImageResource(R.drawable.progressbar4_items4);
                this.roomSortList.setVisibility(View.GONE);
                this.mapLayout.setVisibility(View.VISIBLE);
                return;
        }
    }

    /**
     * Highlights the chosen bottom tab. Tab 0 stays on this screen. Tabs 1 to 3 set the tab index
     * as the result and finish, so the caller can open that tab. A repeat tap on the current tab
     * does nothing.
     */
    public void switchTab(int tab) {
        if (this.currentTab == tab)
            return;
        resetTabIcons();
        int color = getResources().getColor(R.color.text_blue);
        switch (tab) {
            case 0:
                this.mainControlImage.setImageResource(R.drawable.ic_control_blue);
                this.mainControlText.setTextColor(color);
                break;
            case 1:
                this.mainScheduleImage.setImageResource(R.drawable.ic_schedule_blue);
                this.mainScheduleText.setTextColor(color);
                setResult(1);
                finish();
                break;
            case 2:
                this.mainActivityImage.setImageResource(R.drawable.ic_activity_blue);
                this.mainActivityText.setTextColor(color);
                setResult(2);
                finish();
                break;
            case 3:
                this.mainProfileImage.setImageResource(R.drawable.ic_profile_blue);
                this.mainProfileText.setTextColor(color);
                setResult(3);
                finish();
                break;
            default:
                break;
        }
        this.currentTab = tab;
    }

    /**
     * Finds where a drawn line crosses a room and how far it reaches. findMiddleValue first finds
     * a cell of roomValue near the line's middle, then drawLinePoint walks out from that cell to
     * walls in both directions. It returns true only when both wall points were found and stored
     * in startX, startY, endX and endY.
     */
    final boolean findRoomByPoint(byte[] mapData, int width, int height, int roomValue, int x1, int y1, int x2, int y2) {
        int[] middlePoint = findMiddleValue(mapData, width, height, x1, y1, x2, y2, roomValue);
        if (middlePoint != null) {
            RobotLog.info("ActivityCleanPlan", "find the room");
            return drawLinePoint(mapData, width, height, x1, y1, x2, y2, roomValue, middlePoint);
        }
        RobotLog.info("ActivityCleanPlan", "error, can not find the room");
        return false;
    }

    @Override
    public void onMessageReceived(int cmd, int code, String message, byte[] data, int length) {
        // Checks two command replies and reads their result code from mResponse after the base
        // class has handled the message. Result tasks are posted to the UI thread because this
        // callback may not run on it.
        super.onMessageReceived(cmd, code, message, data, length);
        switch (cmd) {
            case 3518:
                // A successful 3518 reply leaves the loading dialog open; it is closed later, when
                // the follow-up map data arrives in parseBinaryMessage.
                if (this.mResponse.getResult() == 0) {
                    runOnUiThread(new MergeSaveTask(this));
                    return;
                }
                if (this.mResponse.getResult() == 111101) {
                    dismissLoadingDialog();
                    runOnUiThread(new SplitFailedTask(this));
                    return;
                }
                dismissLoadingDialog();
                runOnUiThread(new SetFailedTask(this));
                return;
            case 3505:
                break;
            default:
                return;
        }
        // Reply 3505 always closes the loading dialog. Only a result of 0 finishes the screen with
        // a tip; any other result leaves the user on the current step.
        dismissLoadingDialog();
        if (this.mResponse.getResult() == 0)
            runOnUiThread(new FinishWithTipTask(this));
    }

    @Override
    public void onRoomsReady() {
    }

    @Override
    public void parseBinaryMessage(int cmd, String message, byte[] data, int length) {
        // Every binary message is queued to the controller. A 4015 or 4016 message closes the
        // loading dialog only at first start or after a merge or split request, and it clears all
        // three flags so that later map updates leave the dialog alone.
        super.parseBinaryMessage(cmd, message, data, length);
        RobotLog.warn("ActivityCleanPlan", "NetBinaryMessage -> cmd : " + cmd + ", length : " + length);
        this.cleanPlanController.queueMapData(cmd, data);
        if ((cmd == 4015 || cmd == 4016) &&
                (this.firstSave || this.saveMergePending || this.saveSplitPending)) {
            this.saveMergePending = false;
            this.saveSplitPending = false;
            this.firstSave = false;
            // The two-second sleep blocks whatever thread delivers this message, and it runs
            // before the pending handler message 0 is removed and the dialog is dismissed.
            sleepMillis(2000L);
            this.handler.removeMessages(0);
            dismissLoadingDialog();
        }
    }

    // Walks from the middle point along the drawn line in both directions until a wall (0 or 1) is reached
    private boolean drawLinePoint(byte[] mapData, int width, int height, int x1, int y1, int x2, int y2, int roomValue, int[] middlePoint) {
        // Keeps going only through cells of roomValue. A cell of 60 or above is read 50 lower, so
        // 62 counts as 12. Meeting a different room (10 or above) stops that direction without
        // success. Reaching a map edge, or row or column 0, also stops it without success.
        RobotLog.info("ActivityCleanPlan", "findLinePoint: ");
        int x = middlePoint[0];
        int y = middlePoint[1];
        double slope;
        // A vertical line would divide by zero, so the slope is set to Integer.MAX_VALUE, which
        // sends it down the steep branch.
        if (x2 == x1) {
            slope = 2.147483647E9D;
        } else {
            slope = (y2 - y1) * 1.0D / (x2 - x1);
        }
        boolean startFound = false;
        boolean endFound = false;
        // Shallow lines step one column at a time and add the slope to a rounded row. For example,
        // with slope 0.25 from (20, 22), the forward walk checks rows 22, 22, 23, 23 at columns 20
        // to 23.
        if (Math.abs(slope) <= 1.0D) {
            double startRow = y;
            double endRow = startRow;
            int currentX = x;
            while (currentX < width) {
                int row = (int) Math.round(endRow);
                // Row 0 counts as out of bounds, so the top row is never examined.
                if (row >= height || row <= 0) {
                    RobotLog.info("ActivityCleanPlan", "error, beyond");
                    break;
                }
                int value = mapData[row * width + currentX];
                if (value >= 60)
                    value -= 50;
                if (value != roomValue && value >= 10)
                    break;
                if (value == 0 || value == 1) {
                    RobotLog.info("ActivityCleanPlan", "find the target end point");
                    this.endX = currentX;
                    this.endY = row;
                    RobotLog.info("ActivityCleanPlan", "find target_end_point_x :   " + this.endX + "   target_end_point_y :  " + this.endY);
                    endFound = true;
                    break;
                }
                endRow += slope;
                currentX++;
            }
            // The backward walk reuses x from middlePoint and subtracts the slope each step, so
            // the start point lies on the same line extended the other way.
            while (x >= 0) {
                int row = (int) Math.round(startRow);
                if (row >= height || row <= 0) {
                    RobotLog.info("ActivityCleanPlan", "error, beyond");
                    break;
                }
                int value = mapData[row * width + x];
                if (value >= 60)
                    value -= 50;
                if (value != roomValue && value >= 10)
                    break;
                if (value == 0 || value == 1) {
                    RobotLog.info("ActivityCleanPlan", "find the target start point");
                    this.startX = x;
                    this.startY = row;
                    RobotLog.info("ActivityCleanPlan", "find target_start_point_x :   " + this.startX + "   target_start_point_y :  " + this.startY);
                    startFound = true;
                    break;
                }
                startRow -= slope;
                x--;
            }
        } else if (Math.abs(slope) > 1.0D) {
            // Steep lines step one row at a time and move the column by dx/dy. That keeps each
            // step under one cell sideways. For example, a line from (10, 10) to (12, 30) moves
            // 0.1 column per row.
            double inverseSlope = (x2 - x1) * 1.0D / (y2 - y1);
            double startColumn = x;
            double endColumn = startColumn;
            int currentY = y;
            while (currentY < height) {
                int column = (int) Math.round(endColumn);
                if (column >= width || column <= 0) {
                    RobotLog.info("ActivityCleanPlan", "error, beyond");
                    break;
                }
                int value = mapData[currentY * width + column];
                if (value >= 60)
                    value -= 50;
                if (value != roomValue && value >= 10)
                    break;
                if (value == 0 || value == 1) {
                    RobotLog.info("ActivityCleanPlan", "find the target end point");
                    this.endX = column;
                    this.endY = currentY;
                    RobotLog.info("ActivityCleanPlan", "find target_end_point_x :   " + this.endX + "   target_end_point_y :  " + this.endY);
                    endFound = true;
                    break;
                }
                endColumn += inverseSlope;
                currentY++;
            }
            while (y >= 0) {
                int column = (int) Math.round(startColumn);
                if (column >= width || column <= 0) {
                    RobotLog.info("ActivityCleanPlan", "error, beyond");
                    break;
                }
                int value = mapData[y * width + column];
                if (value >= 60)
                    value -= 50;
                if (value != roomValue && value >= 10)
                    break;
                if (value == 0 || value == 1) {
                    RobotLog.info("ActivityCleanPlan", "find the target start point");
                    this.startX = column;
                    this.startY = y;
                    RobotLog.info("ActivityCleanPlan", "find target_start_point_x :   " + this.startX + "   target_start_point_y :  " + this.startY);
                    startFound = true;
                    break;
                }
                startColumn -= inverseSlope;
                y--;
            }
        }
        return startFound && endFound;
    }

    // Searches from the middle of the drawn line in both directions for a cell of the given room
    private int[] findMiddleValue(byte[] mapData, int width, int height, int x1, int y1, int x2, int y2, int roomValue) {
        // Integer division takes the midpoint. For example, endpoints (10, 20) and (31, 25) give a
        // middle of (20, 22), and index 22 * width + 20 is the middle cell.
        int middleX = (x1 + x2) / 2;
        int middleY = (y1 + y2) / 2;
        int[] point = new int[2];
        int middleIndex = middleY * width + middleX;
        RobotLog.info("ActivityCleanPlan", " 2222 the middle value -->>middle_x:" + middleX + " ,middle_y: " + middleY + " , " + middleIndex + ", Matrix is " + (int) mapData[middleIndex] + " ,room_value :" + roomValue);
        double slope;
        if (x2 == x1) {
            slope = 2.147483647E9D;
        } else {
            slope = (y2 - y1) * 1.0D / (x2 - x1);
        }
        if (Math.abs(slope) <= 1.0D) {
            double backwardRow = middleY;
            double forwardRow = backwardRow;
            // The forward search stops at the larger endpoint coordinate, so only cells on the
            // drawn segment itself are tried. Going out of bounds here only ends this direction,
            // and the backward search still runs.
            for (int x = middleX; x < Math.max(x1, x2); x++) {
                int row = (int) Math.round(forwardRow);
                if (row >= height || row <= 0) {
                    RobotLog.info("ActivityCleanPlan", "error, beyond");
                    break;
                }
                int value = mapData[row * width + x];
                if (value >= 60)
                    value -= 50;
                if (value == roomValue) {
                    RobotLog.info("ActivityCleanPlan", "find the middle value");
                    point[0] = x;
                    point[1] = row;
                    return point;
                }
                forwardRow += slope;
            }
            // The backward search starts again from the middle and runs to the smaller endpoint
            // coordinate. Here going out of bounds gives null at once, since no direction is left
            // to try.
            for (int x = middleX; x >= Math.min(x1, x2); x--) {
                int row = (int) Math.round(backwardRow);
                if (row >= height || row <= 0) {
                    RobotLog.info("ActivityCleanPlan", "error, beyond");
                    return null;
                }
                int value = mapData[row * width + x];
                if (value >= 60)
                    value -= 50;
                if (value == roomValue) {
                    RobotLog.info("ActivityCleanPlan", "find the middle value");
                    point[0] = x;
                    point[1] = row;
                    return point;
                }
                backwardRow -= slope;
            }
            return null;
        }
        if (Math.abs(slope) > 1.0D) {
            double inverseSlope = (x2 - x1) * 1.0D / (y2 - y1);
            double backwardColumn = middleX;
            double forwardColumn = backwardColumn;
            // The steep case searches rows instead of columns, with the same bounds on the segment
            // and the same rule of reading 60 and above as 50 lower.
            for (int y = middleY; y < Math.max(y1, y2); y++) {
                int column = (int) Math.round(forwardColumn);
                if (column >= width || column <= 0) {
                    RobotLog.info("ActivityCleanPlan", "error, beyond");
                    break;
                }
                int value = mapData[y * width + column];
                if (value >= 60)
                    value -= 50;
                if (value == roomValue) {
                    RobotLog.info("ActivityCleanPlan", "find the middle value");
                    point[0] = column;
                    point[1] = y;
                    return point;
                }
                forwardColumn += inverseSlope;
            }
            for (int y = middleY; y >= Math.min(y1, y2); y--) {
                int column = (int) Math.round(backwardColumn);
                if (column >= width || column <= 0) {
                    RobotLog.info("ActivityCleanPlan", "error, beyond");
                    return null;
                }
                int value = mapData[y * width + column];
                if (value >= 60)
                    value -= 50;
                if (value == roomValue) {
                    RobotLog.info("ActivityCleanPlan", "find the middle value");
                    point[0] = column;
                    point[1] = y;
                    return point;
                }
                backwardColumn -= inverseSlope;
            }
            return null;
        }
        return null;
    }

    /**
     * Shows a popup list of the preset room names next to a room on the map, with an extra
     * custom-name entry that goes to ConfirmClickListener. The position is the map layout's screen
     * position plus the rect offset, placed with no gravity.
     */
    void showRoomPopupWindow(int[] rect, byte roomId, int location) {
        RobotLog.info("ActivityCleanPlan", "showRoomPopupWindow rect : " + Arrays.toString(rect));
        String[] roomNames = this.context.getResources().getStringArray(R.array.room_name);
        ArrayList<String> nameList = new ArrayList<>();
        for (String name : roomNames)
            nameList.add(name);
        RoomNameAdapter roomNameAdapter = new RoomNameAdapter(this, nameList);
        View view = View.inflate(this, R.layout.layout_room_list, null);
        TextView textView = view.findViewById(R.id.clean_plan_custom_text);
        ListView listView = view.findViewById(R.id.clean_plan_room_list);
        listView.setAdapter(roomNameAdapter);
        textView.setOnClickListener(new ConfirmClickListener(this, roomId));
        listView.setOnItemClickListener(new ListItemClickListener(this, nameList, roomId));
        // The -2 sizes are WRAP_CONTENT, so the popup takes its size from the list. Outside
        // touches dismiss it.
        this.roomPopupWindow = new PopupWindow(view, -2, -2, false);
        this.roomPopupWindow.setFocusable(true);
        this.roomPopupWindow.setOutsideTouchable(true);
        this.roomPopupWindow.setTouchable(true);
        int[] layoutLocation = new int[2];
        this.mapLayout.getLocationOnScreen(layoutLocation);
        // For location 1 the popup is raised by five list rows so that it opens above the room.
        // With 48 px rows it moves up 240 px. The caller's rect array is changed as well.
        if (location == 1) {
            rect[1] -= getResources().getDimensionPixelSize(R.dimen.room_item_height) * 5;
        }
        this.roomPopupWindow.showAtLocation(this.cleanPlanController.getMapView(), 0, layoutLocation[0] + rect[0], layoutLocation[1] + rect[1]);
    }

    /**
     * Opens the custom-name dialog for one room. NameInputConfirmListener receives the dialog and
     * the room id when the user confirms.
     */
    void showRoomDialog(byte roomId) {
        CustomRoomDialog customRoomDialog = new CustomRoomDialog(this);
        customRoomDialog.build();
        customRoomDialog.setPositiveClickListener(new NameInputConfirmListener(this, customRoomDialog, roomId));
        customRoomDialog.show();
    }

    /**
     * Sets the name on every room whose id matches. If no room matches, or no plan info exists
     * yet, nothing changes.
     */
    void renameRoom(String name, byte roomId) {
        CleanPlanInfo cleanPlanInfo = this.cleanPlanController.getCleanPlanInfo();
        if (cleanPlanInfo == null)
            return;
        List<CleanPlanInfo.CleanRoom> list = cleanPlanInfo.getCleanRoomList();
        if (list != null && !list.isEmpty())
            for (CleanPlanInfo.CleanRoom cleanRoom : list) {
                if (cleanRoom.getRoomId() == roomId)
                    cleanRoom.setCleanName(name);
            }
    }

    /**
     * Marks one room as selected (state 1) or not (state 0) in the controller's plan info.
     * selectedRoomId is updated even when no info exists. Only while the controller is in mode 23
     * or 24 is the tap also recorded in selectedRoomIds and copied to linked rooms.
     */
    void setRoomSelect(byte roomId, boolean select) {
        this.selectedRoomId = roomId;
        RobotLog.info("ActivityCleanPlan", "setRoomSelect roomId : " + roomId + ", select : " + select);
        CleanPlanInfo cleanPlanInfo = this.cleanPlanController.getCleanPlanInfo();
        if (cleanPlanInfo == null)
            return;
        List<CleanPlanInfo.CleanRoom> list = cleanPlanInfo.getCleanRoomList();
        if (list == null || list.isEmpty())
            return;
        for (CleanPlanInfo.CleanRoom cleanRoom : list) {
            if (cleanRoom.getRoomId() == roomId) {
                byte cleanState;
                if (select) {
                    cleanState = 1;
                } else {
                    cleanState = 0;
                }
                cleanRoom.setCleanState(cleanState);
                if (this.cleanPlanController.getCleanMode() == 23 || this.cleanPlanController.getCleanMode() == 24) {
                    if (select) {
                        // A second select of the same room adds it again, and mergeRoom later
                        // removes the duplicate.
                        this.selectedRoomIds.add(Byte.valueOf(roomId));
                    } else {
                        // indexOf returns an int, so remove(int) takes out the first occurrence by
                        // position rather than looking for a Byte object. If the room is absent
                        // (index -1), nothing is removed.
                        int index = this.selectedRoomIds.indexOf(Byte.valueOf(roomId));
                        if (index >= 0 && index < this.selectedRoomIds.size())
                            this.selectedRoomIds.remove(this.selectedRoomIds.indexOf(Byte.valueOf(roomId)));
                    }
                    if (this.linkedRoomSets.size() > 0)
                        linkSelect(cleanState, roomId, list);
                }
            }
        }
        RobotLog.info("ActivityCleanPlan", "setRoomSelect mRoomSelectList : " + this.selectedRoomIds);
    }

    /**
     * Copies the given clean state to every room in each linked group that contains roomId, so one
     * tap selects or clears the whole group. A room that belongs to several groups spreads the
     * state to all of them.
     */
    private void linkSelect(byte cleanState, byte roomId, List<CleanPlanInfo.CleanRoom> roomList) {
        for (HashSet<Byte> roomSet : this.linkedRoomSets) {
            if (roomSet.contains(Byte.valueOf(roomId))) {
                RobotLog.info("ActivityCleanPlan", "linkSelect -> " + roomSet);
                for (Byte linkedId : roomSet) {
                    for (CleanPlanInfo.CleanRoom cleanRoom : roomList) {
                        if (cleanRoom.getRoomId() == linkedId.byteValue())
                            cleanRoom.setCleanState(cleanState);
                    }
                }
            }
        }
    }

    /**
     * Copies the bytes between position and limit into a new array and advances the position to
     * the limit. A read-only buffer gives null instead.
     */
    public static byte[] toBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.limit() - buffer.position()];
        if (buffer.isReadOnly())
            return null;
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Blocks the calling thread for the given time. If interrupted, it prints the stack trace and
     * returns early.
     */
    void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }

    /**
     * Adds a trailing space as the slot for the icon and covers that one character with an
     * ImageSpan. Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE. The bounds run from -size/2 to size/2, which
     * centres the icon vertically around the text line.
     */
    SpannableString buildImageSpan(String text, Drawable drawable) {
        SpannableString spannableString = new SpannableString(text + " ");
        int size = this.context.getResources().getDimensionPixelSize(R.dimen.home_clean_tip_image_size);
        drawable.setBounds(0, -size / 2, size, size / 2);
        spannableString.setSpan(new ImageSpan(drawable), text.length(), text.length() + 1, 17);
        return spannableString;
    }

    /**
     * For each parsed map, copies its name from the matching entry in its own plan info by map id,
     * then renders it in the hidden layout. When all maps are done it caches the list under
     * "memoryMap", removes handler message 0 and closes the loading dialog. A null list returns
     * before any of that, so the dialog stays open.
     */
    @Override
    public void onMemoryMapsParsed(ArrayList<MemoryMap> memoryMaps) {
        if (memoryMaps == null)
            return;
        Log.e("ActivityCleanPlan", "onMemoryMapList: " + memoryMaps.size() + " , " + memoryMaps);
        for (int i = 0; i < memoryMaps.size(); i++) {
            MemoryMap memoryMap = memoryMaps.get(i);
            CleanPlanInfo cleanPlanInfo = memoryMap.getCleanPlanInfo();
            if (cleanPlanInfo != null) {
                List<CleanPlanInfo.MapInfo> list = cleanPlanInfo.getMapList();
                if (list != null) {
                    for (int j = 0; j < list.size(); j++) {
                        // The first entry with a matching map id supplies the name. Maps without a
                        // match keep whatever name they had.
                        if (memoryMap != null && list.get(j).getMapHeadId() == memoryMap.getmMapId()) {
                            memoryMap.setMapName(list.get(j).getMapName());
                            break;
                        }
                    }
                }
            }
            initMapImage(this.hideLayout, memoryMap);
        }
        ObjectCacheUtil.saveObject(memoryMaps, this, "memoryMap");
        this.handler.removeMessages(0);
        dismissLoadingDialog();
    }

    /**
     * Maps without head info are skipped. For the rest, a new MapView is added to the hidden
     * layout on the UI thread, MapImageSubscriber runs on an io thread, and its output goes to
     * BitmapReadyConsumer on the main thread.
     */
    private void initMapImage(FrameLayout layout, MemoryMap memoryMap) {
        if (memoryMap.getMapHeadInfo() == null)
            return;
        MapView mapView = new MapView(this.context);
        runOnUiThread(new AddViewTask(this, layout, mapView));
        Log.i("ActivityCleanPlan", "initMapImage: addView" + memoryMap.getMapHeadInfo());
        Observable.create(new MapImageSubscriber(this, mapView, memoryMap))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BitmapReadyConsumer(this, mapView, memoryMap));
    }

    @Override
    public void onMapInfoList(List<CleanPlanInfo.MapInfo> mapInfoList) {
    }

    @Override
    public void onRoomCleanPlan(int code, List<CleanPlanInfo.RoomCleanPlan> planList) {
    }
}
