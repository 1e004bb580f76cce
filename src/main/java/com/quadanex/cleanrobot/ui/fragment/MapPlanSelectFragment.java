/*
 * Shows a pickable list of saved robot maps (mode 11) or room cleaning plans (mode 12), chosen by
 * setFragmentMode before the view is created. onCreateView fills the rows from data given by the
 * setters and registers the fragment as the RobotMapApi plan listener. Later, native requests are
 * made on resume, on unhide and from a 5 s timer, and binary messages passed to
 * sendCommandWithData go to RobotMapApi, whose callbacks rebuild the rows. Selecting, adding and
 * deleting go through dialogs that call NativeCaller; in a cleaning work mode, selecting first
 * pauses the robot and edits and deletes are ignored.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorix.robot.map.RobotMapApi;
import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.dorrorix.v2.bean.MemoryMap;
import com.dorrorix.view.MapView;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.SelectMapAdapter;
import com.quadanex.cleanrobot.bean.SelectInfo;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.main.ActivityCleanPlan;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.util.VersionUtil;
import com.quadanex.cleanrobot.view.SideslipListView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapPlanSelectFragment extends BaseFragment implements RobotMapApi.CleanPlanListener {

    private ImageView backButton;
    ImageView addImage;
    SelectMapAdapter adapter;
    SideslipListView planListView;
    /**
     * Rows shown by the adapter; refreshList and the listener callbacks clear and refill this same
     * list, and click positions index into it.
     */
    List<SelectInfo> selectList;
    List<CleanPlanInfo.MapInfo> mapInfos;
    /**
     * Set by setPlanData before the view exists and replaced by onRoomCleanPlan when new plan data
     * is parsed.
     */
    List<CleanPlanInfo.RoomCleanPlan> roomPlans;
    /**
     * 11 lists maps and 12 lists plans; any other value leaves the rows empty.
     */
    int type;
    /**
     * Stays -1 until setFragmentMode or a successful 3500 reply sets it; -1 is not a cleaning
     * mode, so actions run without the pause prompt.
     */
    private int workMode = -1;
    int extraFlag;
    String mapName;
    /**
     * Map head id shown as checked in map mode; while it is 0, no map rows are added at all.
     */
    int selectedId;
    ArrayList<MemoryMap> memoryMaps;
    private TextView titleText;
    /**
     * Plan id shown as checked when refreshList builds the plan rows.
     */
    private int selectedPlanId;
    /**
     * Each refreshList replaces this with a new instance and registers the fragment on it.
     */
    RobotMapApi mapHelper;
    /**
     * Layout that addMapImage adds one MapView into for each parsed memory map that has head info.
     */
    private FrameLayout hideLayout;
    /**
     * Both polling tasks are scheduled on this one timer, so cancelling it in stopPolling ends
     * both.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private ImageCache progressHelper;

    /**
     * Nothing happens while no row list exists; otherwise adding is refused with a message once 10
     * rows exist. For example, 9 plans opens the set-up dialog, 10 shows the limit text.
     */
    private void tryAddPlan() {
        if (selectList == null) {
            return;
        }
        if (selectList == null || selectList.size() < 10) {
            showSetUpPlanDialog();
        } else {
            LoadingManager.getInstance().showLoading(
                    context.getString(R.string.clean_plan_size_limit));
        }
    }

    /**
     * Rebuilds the adapter and rows from the data given by the setters; the views from bindViews
     * must already be bound, as the list view, add icon and title are used here.
     */
    private void refreshList() {
        adapter = new SelectMapAdapter(context);
        planListView.setAdapter(adapter);
        if (selectList == null){
            selectList = new ArrayList<>();
        }
        selectList.clear();
        // Registering the fragment as plan listener is what routes parsed map and plan data to the
        // callbacks further down.
        mapHelper = new RobotMapApi();
        mapHelper.setPlanListener(this);
        // The result of comparing AppState.errorMessage with AppConstants.protocolVersion is
        // handed to RobotMapApi as its control version.
        int cv = VersionUtil.compareVersions(AppState.errorMessage, AppConstants.protocolVersion);
        mapHelper.setControlVersion(cv);
        if (type == 11) {
            // Starts the loading cycle on the UI thread; the rows below still come from the
            // mapInfos given by setMapInfos.
            refreshMapList();
            addImage.setVisibility(View.GONE);
            titleText.setText(context.getString(R.string.home_map_selection));
            if (mapInfos != null) {
                for (int i = 0; i < mapInfos.size(); i++) {
                    CleanPlanInfo.MapInfo mapInfo = mapInfos.get(i);
                    SelectInfo selectInfo = new SelectInfo();
                    selectInfo.setName(mapInfo.getMapName());
                    selectInfo.setId(mapInfo.getMapHeadId());
                    if (selectedId == mapInfo.getMapHeadId()) {
                        selectInfo.setChecked(true);
                    }
                    // Rows are added only when some map is selected; with selectedId 0 the list
                    // stays empty even if mapInfos has entries.
                    if (selectedId != 0) {
                        selectList.add(selectInfo);
                    }
                }
            }
        } else if (type == 12) {
            addImage.setVisibility(View.VISIBLE);
            titleText.setText(context.getString(R.string.home_plan));
            // Without plans the method returns here, so the new adapter gets neither rows nor a
            // mode.
            if (roomPlans == null) {
                return;
            }
            Log.i("Robot/MapPlanSelectFrag", "initData: " + roomPlans);
            for (int i = 0; i < roomPlans.size(); i++) {
                CleanPlanInfo.RoomCleanPlan roomCleanPlan = roomPlans.get(i);
                SelectInfo selectInfo = new SelectInfo();
                selectInfo.setId(roomCleanPlan.getRoomCleanPlanId());
                if (selectedPlanId == roomCleanPlan.getRoomCleanPlanId()) {
                    selectInfo.setChecked(true);
                }
                // Plan id 1 is shown under the localized whole-cleaning name instead of its own
                // name; a list with ids 1 and 4 shows the whole-cleaning text, then plan 4's name.
                if (roomCleanPlan.getRoomCleanPlanId() == 1) {
                    selectInfo.setName(context.getString(R.string.home_whole_cleaning));
                } else {
                    selectInfo.setName(roomCleanPlan.getPlanName());
                }
                selectList.add(selectInfo);
            }
        }

        adapter.setSelectItems(selectList);
        adapter.setMode(type);
        adapter.notifyDataSetChanged();
    }

    /**
     * Posted to the UI thread so callers on other threads can use it. Handler message 1 is queued
     * for 20 s later, and message 0 is sent at once.
     */
    private void refreshMapList() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                handler.sendEmptyMessageDelayed(1, 20 * 1000);
                // Removing pending message 0 before sending it keeps only one queued, even when
                // this runs several times in a row.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 0);
            }
        });

    }

    /**
     * True only for work modes 1, 7, 25, 30 and 36; the -1 default and every other mode count as
     * not cleaning.
     */
    final boolean isCleaningMode() {
        return workMode == 1 || workMode == 25 ||
                workMode == 36 || workMode == 30 ||
                workMode == 7;
    }

    /**
     * Has to run after refreshList, because the select-action listener is set on the adapter
     * created there.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        addImage.setOnClickListener(this);
        planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // While cleaning, the choice goes through a confirm dialog that pauses the robot
                // first; otherwise it is sent at once and the fragment closes.
                if (isCleaningMode()) {
                    if (type == 11) {
                        showSwitchMapConfirm(view.getId(), position, false);
                    } else if (type == 12) {
                        showSetUpPlanConfirm(view.getId(), position, false);
                    }
                } else {
                    if (type == 11) {
                        // A direct map choice passes 0 as the last UserSelectMapPlan argument and
                        // a direct plan choice passes 1; both confirm dialogs pass 1.
                        selectMapItem(position, 0);
                        getFragmentManager().popBackStack();
                    } else if (type == 12) {
                        selectPlanItem(position, 1);
                        getFragmentManager().popBackStack();
                    }
                }
            }
        });

        // Swipe actions are silently ignored while cleaning; no message is shown.
        adapter.setOnSelectActionListener(new SelectMapAdapter.OnSelectActionListener() {
            @Override
            public void onDeleteMap(int mapId) {
                if (!isCleaningMode()) {
                    showDeleteMapDialog(mapId);
                }
            }

            @Override
            public void onEdit(int position) {
                if (!isCleaningMode()) {
                    // Edit is only acted on in plan mode; in map mode the callback does nothing.
                    if (type == 12) {
                        openCleanPlanActivity(mapName, roomPlans.get(position),
                                AppConstants.TYPE_PLAN_EDIT, null);
                    }
                }
            }

            @Override
            public void onDeletePlan(int planId) {
                if (!isCleaningMode()) {
                    showDeletePlanDialog(planId);
                }
            }
        });
    }

    /**
     * Starts ActivityCleanPlan for a result with request code 1 and no transition animation. With
     * no plan, plan_name is empty and plan_id is -1; cache_global is added only when bytes are
     * given, so the activity must treat it as optional.
     */
    void openCleanPlanActivity(String mapName, CleanPlanInfo.RoomCleanPlan roomCleanPlan,
                                       int mode, byte[] cacheGlobal) {

        Intent intent = new Intent(context, ActivityCleanPlan.class);
        intent.putExtra("type", mode);
        intent.putExtra("map_name", mapName);
        if (roomCleanPlan != null) {
            intent.putExtra("plan_name", roomCleanPlan.getPlanName());
            intent.putExtra("plan_id", roomCleanPlan.getRoomCleanPlanId());
        } else {
            intent.putExtra("plan_name", "");
            intent.putExtra("plan_id", -1);
        }
        if (cacheGlobal != null) {
            intent.putExtra("cache_global", cacheGlobal);
        }
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 对话框询问是否设置计划；正在清扫时另提示需先暂停。
     */
    private void showSetUpPlanDialog() {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.clean_plan_set_up_plan));
        final String text;
        // Both branches use the same tip with the map name; while cleaning, the stop tip is
        // appended after a space.
        if (isCleaningMode()) {
            text = context.getString(R.string.clean_plan_set_up_plan_tip, mapName);
            dialog.setMessage((CharSequence) (text + " " + getString(R.string.clean_plan_set_up_plan_and_stop_tip)));
        } else {
            text = context.getString(R.string.clean_plan_set_up_plan_tip, mapName);
            dialog.setMessage((CharSequence) text);
        }
        dialog.setPositiveButton(context.getString(R.string.accept), new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // Nothing is sent while RobotMapApi holds no plan info yet.
                CleanPlanInfo cleanPlanInfo = mapHelper.getCleanPlanInfo();
                if (cleanPlanInfo == null) {
                    return;
                }
                // The tip text stays up as the loading message; a 3508 reply with result 0 later
                // shows the success text and closes the fragment.
                LoadingManager.getInstance().showLoading(text);
                // Encoding and the native call run on an io thread so the main thread is not held;
                // a null encoding is only logged and nothing is sent.
                Observable.<Object>create(emitter -> {
                    byte[] array = cleanPlanInfo.encodeToBytes();
                    if (array == null) {
                        Log.i("Robot/MapPlanSelectFrag", " encoder plan failed. null");
                    } else {
                        NativeCaller.UserSetRoomCleanPlan(array, array.length);
                    }
                    emitter.onComplete();
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(o -> {
                });
            }
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Map mode asks the device for all global maps and restarts loading; plan mode starts polling
     * with 0x800 instead. onHiddenChanged repeats the same when the fragment is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("Robot/MapPlanSelectFrag", "  map: onResume---->> ");
        if (type == 11) {
            Log.i("Robot/MapPlanSelectFrag", "  map: onResume---->> TYPE_MAP  mShowMap  ");
            NativeCaller.DeviceGetAllGlobalMap();
            refreshMapList();
        } else {
            startPolling(0x800);
        }
    }

    /**
     * Timer.cancel drops both scheduled tasks; clearing the fields lets startPolling build a new
     * timer. Does nothing when no timer exists.
     */
    public void stopPolling() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                getFragmentManager().popBackStack();
                break;

            case R.id.map_plan_add_image:
                tryAddPlan();
                break;
        }
    }

    /**
     * 弹出删除对话框，以询问用户是否需要删除地图
     *
     * @param mapId 需要删除的地图id
     */
    void showDeleteMapDialog(final int mapId) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage((CharSequence) context.getString(R.string.home_delete_map));
        dialog.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // The map is deleted both by the device call and by the user call with 0 as second
                // argument, then the full map list is requested again on an io thread.
                NativeCaller.DeviceDeleteMap(mapId);
                NativeCaller.UserDeleteMap(mapId, 0);
                Observable.<Object>create(emitter -> {
                    NativeCaller.DeviceGetAllGlobalMap();
                    emitter.onComplete();
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(o -> {
                    showLoadingDialog();
                    handler.sendEmptyMessageDelayed(1, 20 * 1000);
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 5 * 1000);
                });
            }
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * 弹出删除对话框，以询问用户是否需要删除计划
     *
     * @param planId 需要删除的计划id
     */
    void showDeletePlanDialog(final int planId) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage((CharSequence) context.getString(R.string.home_delete_plan));
        dialog.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanPlanInfo cleanPlanInfo = mapHelper.getCleanPlanInfo();
                // Plan 1, the whole-cleaning entry, is never deleted, and nothing is sent while no
                // plan info is held.
                if (cleanPlanInfo == null || planId == 1) {
                    return;
                }
                // After the delete, maps are requested again and polling restarts so new plan data
                // can arrive; message 1 is queued for 20 s as in refreshMapList.
                NativeCaller.UserDeleteRoomCleanPlan(planId, 0);
                NativeCaller.DeviceGetAllGlobalMap();
                startPolling(0x800);
                showLoadingDialog();
                handler.sendEmptyMessageDelayed(1, 20 * 1000);
            }
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Every call starts over: stopPolling cancels the old timer and clears both fields, so a new
     * timer and task are always created.
     */
    public void startPolling(int polling) {
        try {
            stopPolling();
            if (refreshTimer == null) {
                refreshTimer = new Timer();
            }
            if (refreshTask == null) {
                refreshTask = new TimerTask() {
                    @Override
                    public void run() {
                        NativeCaller.DeviceGetCleanStateFlag();
                        NativeCaller.DeviceGetAllGlobalMap();
                    }
                };
                // The first run is immediate, then every 5 s the clean-state flag, all global
                // maps and the current map's sections in polling are requested.
                refreshTimer.schedule(refreshTask, 0, 5 * 1000);
                refreshTimer.schedule(new GlobalMapRequestTask2(this, polling), 0, 5 * 1000);
            }
        } catch (IllegalStateException e) {
            RobotLog.logException("Robot/MapPlanSelectFrag", e);
        } catch (Exception e) {
            RobotLog.logException("Robot/MapPlanSelectFrag", e);
        }
    }

    /**
     * A position at or past the row count is logged and ignored.
     */
    final void selectMapItem(int position, int fromSlideFlag) {
        if (selectList == null || position >= selectList.size()) {
            RobotLog.error("Robot/MapPlanSelectFrag", "onItemClick SelectMap Error ! position : " + position);
            return;
        }
        // All checks are cleared first so only the chosen map ends up checked.
        for (int i = 0; i < selectList.size(); i++) {
            selectList.get(i).setChecked(false);
        }
        SelectInfo info = selectList.get(position);
        // Keeping the new id lets later rebuilds in onMapInfoList check this map.
        selectedId = info.getId();
        NativeCaller.UserSelectMapPlan(selectedId, 0, fromSlideFlag);
        if (mapHelper != null) {
            mapHelper.stop();
        }
        info.setChecked(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the current map head id from RobotMapApi together with the chosen row's plan id.
     */
    final void selectPlanItem(int position, int fromSlideFlag) {
        if (selectList == null || position >= selectList.size()) {
            RobotLog.error("Robot/MapPlanSelectFrag", "onItemClick SelectMap Error ! position : " + position);
            return;
        }
        SelectInfo info = selectList.get(position);
        NativeCaller.UserSelectMapPlan(mapHelper.getMapHeadId(), info.getId(), fromSlideFlag);
        if (mapHelper != null) {
            mapHelper.stop();
        }
        info.setChecked(true);
        adapter.notifyDataSetChanged();
    }

    private void bindViews(View root) {
        backButton = root.findViewById(R.id.title_back);
        addImage = root.findViewById(R.id.map_plan_add_image);
        titleText = root.findViewById(R.id.title_name);
        planListView = root.findViewById(R.id.map_plan_select_list_view);
        hideLayout = root.findViewById(R.id.hide_framelayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_map_plan_select, container, false);
        // Order matters: refreshList uses the views bound here, and bindListeners needs the
        // adapter that refreshList creates.
        bindViews(root);
        refreshList();
        bindListeners();
        progressHelper = new ImageCache(activity);
        // Map mode starts with the loading dialog; onMemoryMapsParsed dismisses it once maps are
        // parsed.
        if (type == 11) {
            showLoadingDialog();
        }
        return root;
    }

    /**
     * Must be called before the view is created, since refreshList reads the mode and the click
     * handlers read workMode.
     */
    public void setFragmentMode(int mode, int workMode) {
        type = mode;
        this.workMode = workMode;
    }

    /**
     * Read by refreshList in map mode; a selectedId of 0 yields no rows.
     */
    public void setMapInfos(int selectedId, List<CleanPlanInfo.MapInfo> mapInfos) {
        this.selectedId = selectedId;
        this.mapInfos = mapInfos;
    }

    /**
     * resId is not read; with fromPlan true only the pause is sent and no map is selected.
     */
    void showSwitchMapConfirm(final int resId, final int position, final boolean fromPlan) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage((CharSequence) context.getString(R.string.clean_plan_set_up_plan_and_stop_tip));
        dialog.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleaning is paused before the map is switched; MSG_STOP_CLEAN is then re-queued
                // 10 s ahead, removing any earlier one so only one is pending.
                NativeCaller.ClnPause();
                if (!fromPlan) {
                    selectMapItem(position, 1);
                }
                handler.removeMessages(AppConstants.MSG_STOP_CLEAN);
                handler.sendEmptyMessageDelayed(AppConstants.MSG_STOP_CLEAN, 10 * 1000);
                showLoadingDialog();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Same flow as showSwitchMapConfirm, but the pause goes through ClnAppointPause and a plan row
     * is selected.
     */
    void showSetUpPlanConfirm(final int resId, final int position, final boolean fromPlan) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage((CharSequence) context.getString(R.string.clean_plan_set_up_plan_and_stop_tip));
        dialog.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeCaller.ClnAppointPause();
                if (!fromPlan) {
                    selectPlanItem(position, 1);
                }
                handler.removeMessages(AppConstants.MSG_STOP_CLEAN);
                handler.sendEmptyMessageDelayed(AppConstants.MSG_STOP_CLEAN, 10 * 1000);
                showLoadingDialog();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only on becoming visible, with the same refresh as onResume.
        if (!hidden) {
            Log.i("Robot/MapPlanSelectFrag", "onHiddenChanged map: ---->> mShowMap : ");
            if (type == 11) {
                NativeCaller.DeviceGetAllGlobalMap();
                refreshMapList();
            } else {
                startPolling(0x800);
            }
        }
    }

    @Override
    public void onMessageReceived(int cmd, int dataLength, String dataHex, byte[] data, int length) {
        super.onMessageReceived(cmd, dataLength, dataHex, data, length);
        switch (cmd) {
            case 3500:
                if (response.getResult() == 0) {
                    // A successful 3500 reply updates workMode, so later clicks know whether the
                    // robot is cleaning.
                    int mode = response.getInfo().get("workMode").getAsInt();
                    this.workMode = mode;
                }
                break;
            case 3508:
                if (response.getResult() == 0) {
                    // On success the message stays for 3 s before the fragment is popped, and both steps run
                    // on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingManager.getInstance().showLoading(
                                    context.getString(R.string.set_up_plan_successful));
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getFragmentManager().popBackStack();
                                        }
                                    });
                                }
                            }, 3 * 1000);
                        }
                    });
                }
                break;
            case 3523:
                // A failed 3523 reply leads to a new request for all global maps.
                if (response.getResult() != 0) {
                    NativeCaller.DeviceGetAllGlobalMap();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void sendCommandWithData(int msgType, String dataHex, byte[] data, int length) {
        super.sendCommandWithData(msgType, dataHex, data, length);
        RobotLog.warn("Robot/MapPlanSelectFrag", "NetBinaryMessage -> cmd : " + msgType + " , data: " + dataHex + " , length : " + length);
        stopPolling();
        if (msgType == 4022) {
            mapHelper.parseAllGlobalInfo(data);
        } else {
            mapHelper.dispatchMessage(msgType, data, null);
        }
    }

    @Override
    public void onRoomsReady() {
    }

    @Override
    public void onMapInfoList(final List<CleanPlanInfo.MapInfo> mapInfoList) {
        if (type != 11) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectList == null){
                    selectList = new ArrayList<>();
                }
                selectList.clear();
                for (int i = 0; i < mapInfoList.size(); i++) {
                    CleanPlanInfo.MapInfo mapInfo = mapInfoList.get(i);
                    SelectInfo selectInfo = new SelectInfo();
                    selectInfo.setName(mapInfo.getMapName());
                    selectInfo.setId(mapInfo.getMapHeadId());
                    if (selectedId == mapInfo.getMapHeadId()) {
                        selectInfo.setChecked(true);
                    }
                    if (selectedId != 0) {
                        selectList.add(selectInfo);
                    }
                }
                adapter.setSelectItems(selectList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRoomCleanPlan(final int id, final List<CleanPlanInfo.RoomCleanPlan> cleanPlans) {
        if (type != 12) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cleanPlans == null){
                    return;
                }
                // Edit opens the plan at the row's position, so the plans follow the rows.
                roomPlans = cleanPlans;
                if (selectList == null){
                    selectList = new ArrayList<>();
                }
                selectList.clear();
                for (int i = 0; i < cleanPlans.size(); i++) {
                    CleanPlanInfo.RoomCleanPlan plan = cleanPlans.get(i);
                    SelectInfo selectInfo = new SelectInfo();
                    selectInfo.setId(plan.getRoomCleanPlanId());
                    if (id == plan.getRoomCleanPlanId()) {
                        selectInfo.setChecked(true);
                    }
                    // Same whole-cleaning id 1 as in refreshList, so the naming matches on both
                    // paths.
                    if (plan.getRoomCleanPlanId() == 0x01) {
                        selectInfo.setName(context.getString(R.string.home_whole_cleaning));
                    } else {
                        selectInfo.setName(plan.getPlanName());
                    }
                    selectList.add(selectInfo);
                }
                adapter.setSelectItems(selectList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onMemoryMapsParsed(ArrayList<MemoryMap> maps) {
        if (maps != null) {
            Log.e("Robot/MapPlanSelectFrag", "onMemoryMapList: " + maps.size() + " , " + maps);
            MemoryMap map;
            CleanPlanInfo cleanPlanInfo;
            List<CleanPlanInfo.MapInfo> mapList;
            for (int i = 0; i < maps.size(); i++) {
                map = maps.get(i);
                cleanPlanInfo = map.getCleanPlanInfo();
                if (cleanPlanInfo != null) {
                    mapList = cleanPlanInfo.getMapList();
                    if (mapList != null) {
                        for (int j = 0; j < mapList.size(); j++) {
                            if (map != null) {
                                if (mapList.get(j).getMapHeadId() == map.getmMapId()) {
                                    map.setMapName(mapList.get(j).getMapName());
                                    break;
                                }
                            }
                        }
                    }
                }
                addMapImage(hideLayout, map);
            }
            ObjectCacheUtil.saveObject(maps, activity, "memoryMap");
            handler.removeMessages(0);
            dismissLoadingDialog();
        }
    }

    @SuppressLint("CheckResult")
    private void addMapImage(FrameLayout layout, MemoryMap map) {
        if (map.getMapHeadInfo() == null) {
            return;
        }
        MapView mapView = new MapView(context);
        activity.runOnUiThread(new MapPlanAddViewRunnable(this, layout, mapView));

        Log.i("Robot/MapPlanSelectFrag", "initMapImage: addView" + map.getMapHeadInfo());
        // the map preview is prepared off the main thread, and its bitmap is cached when drawn
        Observable.create(new MapImageInitEmitter(this, mapView, map))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MapPlanSubscriber(this, mapView, map));
    }

    /**
     * Read by refreshList in plan mode; planId picks the checked row and mapName feeds the set-up
     * tip and the edit intent.
     */
    public void setPlanData(String mapName, int planId, List<CleanPlanInfo.RoomCleanPlan> roomPlans) {
        this.mapName = mapName;
        this.selectedPlanId = planId;
        this.roomPlans = roomPlans;
    }
}
