/*
 * Shows the robot's scheduled cleaning tasks and keeps them in step with the device through
 * NativeCaller commands and their replies. At creation the list is first filled from a cached JSON
 * copy. It is then refreshed by requesting the task list and all global maps, whose replies arrive
 * in onMessageReceived (JSON results) and sendCommandWithData (binary map data). Add, toggle and
 * delete actions send a command and show a loading dialog; each successful add or delete reply
 * triggers a new list request, and that reply closes the dialog, re-parses the list and rewrites
 * the cache. Parsed global maps are rendered off the UI thread into hidden MapViews and cached as
 * well.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorrorix.robot.map.RobotMapApi;
import com.dorrorix.util.RobotLog;
import com.dorrorix.view.MapView;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.dorrorix.v2.bean.MemoryMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.PlanAdapter;
import com.quadanex.cleanrobot.bean.MapInfo;
import com.quadanex.cleanrobot.bean.PlanTimeInfo;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.ByteUtil;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.view.ImageLoadController;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ScheduleFragment extends BaseFragment implements PlanAdapter.PlanActionListener, RobotMapApi.CleanPlanListener {

    private static final String TAG = "ScheduleFragment";
    private static final String PLAN_LIST_CACHE_KEY = "planFile";

    private ImageView addImage;
    RelativeLayout noPlansLayout;
    ListView planListView;
    PlanAdapter planAdapter;
    /**
     * Handed to PlanAdapter in initData; parsePlanData clears and refills this same instance
     * instead of assigning a new list.
     */
    ArrayList<PlanTimeInfo> planList;
    /**
     * Filled by parseMapData from the "mapinfo" array and passed on to ScheduleAddFragment when a
     * plan is added or opened.
     */
    ArrayList<MapInfo> mapInfoList;

    private FrameLayout hideLayout;
    private RobotMapApi mapDataManager;
    /**
     * Set by onDeleteClick, then read by deleteSelectedPlan to pick the order id and later by
     * deletePlan to remove the entry, so it must still point at the same plan when the delete
     * reply arrives.
     */
    private int selectedPosition = 0;

    ArrayList<MemoryMap> memoryMapList;

    private void requestPlans() {
        Log.i(TAG, "getPlans: -------->>>>>>");
        // The reply comes back as main type 3511 in onMessageReceived.
        NativeCaller.DeviceMapIDGetOrderCleanTask();
    }

    private void initData() {
        try {
            mapInfoList = new ArrayList<>();
            planList = new ArrayList<>();
            planAdapter = new PlanAdapter(activity, planList);
            planAdapter.setListener(this);
            planListView.setAdapter(planAdapter);
            // Cached copy lets the list show before the device answers; if nothing is cached, Gson
            // returns null for a null string and parsePlanData clears the list.
            String value = (String) ObjectCacheUtil.loadObject(context, PLAN_LIST_CACHE_KEY);
            parsePlanData(new Gson().fromJson(value, JsonObject.class));
            if (planList != null) {
                RobotLog.info(TAG, "mPlanList : " + planList.size());
            }
            // Created after the cache is parsed but before onCreateView sends any command, so
            // binary replies routed in sendCommandWithData find it set.
            mapDataManager = new RobotMapApi();
            mapDataManager.setPlanListener(this);
            refreshAdapter();
            planListView.setOnScrollListener(new ScheduleScrollListener(ScheduleFragment.this));
        } catch (Exception e) {
            Log.e(TAG, "initData: Exception----->>>>" + e.getMessage());
        }
    }

    private void refreshAdapter() {
        activity.runOnUiThread(new ScheduleMapLoadTask(this));
    }

    private void deletePlan() {
        RobotLog.info(TAG, "onItemDelete position = " + selectedPosition);
        // Local removal only happens after the device confirms the delete (type 3513).
        planList.remove(selectedPosition);
        // Cached in the reply's JSON form, the form initData reads at start-up.
        JsonObject cache = new JsonObject();
        cache.add("mapinfo", new Gson().toJsonTree(mapInfoList));
        cache.add("taskList", new Gson().toJsonTree(planList));
        ObjectCacheUtil.saveObject(cache.toString(), context, PLAN_LIST_CACHE_KEY);
        notifyPlanChanged();
    }

    private void bindListeners() {
        addImage.setOnClickListener(this);
    }

    private void showDeleteDialog() {
        CommonDialog builder = new CommonDialog(activity);
        builder.build();
        builder.setTitle(context.getString(R.string.note));
        builder.setCancelable(false);
        builder.setMessage(context.getString(R.string.schedule_delete_plan));
        builder.setPositiveButton(context.getString(R.string.ok), new ScheduleRefreshClickListener(this));
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.show();
    }

    private void notifyPlanChanged() {
        activity.runOnUiThread(new ScheduleUpdateListTask(this));
    }

    /**
     * Sends the delete for the plan at selectedPosition; planList is left unchanged here and is
     * only updated when the 3513 reply reaches deletePlan.
     */
    public void deleteSelectedPlan() {
        showLoadingWithDefaultTimeout();
        NativeCaller.DeviceMapIDDeleteOrderCleanTask(planList.get(selectedPosition).getOrderId());
        ImageLoadController.getInstance().clear();
        ImageLoadController.getInstance().release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.schedule_add_image:
                ScheduleAddFragment scheduleAddFragment = new ScheduleAddFragment();
                scheduleAddFragment.setPlanTimeInfo(null, mapInfoList);
                ((ActivityMain) activity).switchFragment(this, scheduleAddFragment);
                break;
            default:
                break;
        }
    }

    private void bindViews(View view) {
        addImage = (ImageView) view.findViewById(R.id.schedule_add_image);
        noPlansLayout = (RelativeLayout) view.findViewById(R.id.schedule_no_plans_layout);
        planListView = (ListView) view.findViewById(R.id.schedule_plans_list_view);
        hideLayout = (FrameLayout) view.findViewById(R.id.schedule_hide_framelayout);
    }

    @Override
    public void onDeleteClick(int position) {
        RobotLog.info(TAG, "onItemLongClick position : " + position);
        selectedPosition = position;
        showDeleteDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registered before any command is sent so that the replies to the requests below reach
        // this fragment.
        BridgeService.setMessageCallbackInterface(this);
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        bindViews(view);
        this.initData();
        this.bindListeners();
        // Stays open until the 3511 list reply dismisses it, or until the default timeout.
        showLoadingWithDefaultTimeout();
        requestPlans();
        NativeCaller.DeviceGetAllGlobalMap();
        return view;
    }

    private void savePlanTime(PlanTimeInfo planInfo) {
        Log.e(TAG, "savePlanTime : " + planInfo);
        if (planInfo == null) {
            return;
        }
        // Every field is copied from the plan; only weeks may be replaced below.
        int mapId = planInfo.getMapId();
        int planId = planInfo.getPlanId();
        int orderId = planInfo.getOrderId();
        int time = planInfo.getDayTime();
        int weeks = planInfo.getWeekday();
        int cleanMode = planInfo.getCleanMode();
        int windPower = planInfo.getWindPower();
        int waterLevel = planInfo.getWaterLevel();
        int twice = planInfo.getTwiceClean();
        int enable = planInfo.getEnable();
        int repeat = planInfo.getRepeat();

        // No repeat days: run once on the next day the given time comes round
        if (weeks == 0 || repeat == 0) {
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so day is 0 to 6. Example: Wednesday at 10:00
            // gives day 3 and currentMinute 600; with time 540 the slot has already passed, so day
            // becomes 4 and weeks becomes 0x10.
            int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            int currentMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            if (currentMinute >= time) day++;
            // Wraps day 6 plus one back to 0.
            day %= 7;
            weeks = (0x01 << day);
        }
        // 26-byte task record: five ints followed by six single-byte values
        byte[] infoBytes = new byte[26];
        System.arraycopy(ByteUtil.toBytes(mapId), 0, infoBytes, 0, 4);
        System.arraycopy(ByteUtil.toBytes(planId), 0, infoBytes, 4, 4);
        System.arraycopy(ByteUtil.toBytes(orderId), 0, infoBytes, 8, 4);
        System.arraycopy(ByteUtil.toBytes(time), 0, infoBytes, 12, 4);
        System.arraycopy(ByteUtil.toBytes(weeks), 0, infoBytes, 16, 4);
        // Each cast keeps only the low 8 bits of the value.
        infoBytes[20] = ((byte) cleanMode);
        infoBytes[21] = ((byte) windPower);
        infoBytes[22] = ((byte) waterLevel);
        infoBytes[23] = ((byte) twice);
        infoBytes[24] = ((byte) enable);
        infoBytes[25] = ((byte) repeat);

        RobotLog.info(TAG, "savePlanTime -> mapId : " + mapId + ", planId : " + planId + ", orderId : " + orderId + ", time : " + time + ", weeks : " + weeks + ", cleanMode : " + cleanMode + ", windPower : " + windPower + ", waterLevel : " + waterLevel + ", twice : " + twice + ", enable : " + enable + ", repeat : " + repeat);
        // Success comes back as type 3512, which re-requests the list instead of closing this
        // dialog.
        showLoadingWithDefaultTimeout();
        NativeCaller.DeviceMapIDAddOrderCleanTask(infoBytes);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showLoadingWithDefaultTimeout();
            requestPlans();
            NativeCaller.DeviceGetAllGlobalMap();
            refreshAdapter();
        } else {
            dismissLoadingDialog();
            ImageLoadController.getInstance().release();
            ImageLoadController.getInstance().clear();
        }
    }

    @Override
    public void onSwitchToggled(PlanTimeInfo planInfo) {
        savePlanTime(planInfo);
    }

    @Override
    public void onItemClick(int position) {
        ScheduleAddFragment scheduleAddFragment = new ScheduleAddFragment();
        scheduleAddFragment.setPlanTimeInfo(planList.get(position), mapInfoList);
        ((ActivityMain) activity).switchFragment(this, scheduleAddFragment);
    }

    @Override
    public void onMessageReceived(int mainType, int subType, String jsonData, byte[] data, int dataLength) {
        super.onMessageReceived(mainType, subType, jsonData, data, dataLength);
        RobotLog.info(TAG, "NetJsonMessage cmd " + mainType + ", data : " + jsonData);
        // Without a parsed response nothing below can tell success from failure, so the message is
        // dropped.
        if (response == null) return;
        RobotLog.info(TAG, "NetJsonMessage mResponse : " + response);
        switch (mainType) {
            // plan added
            case 3512:
                // Result 0 means success. On success the loading dialog stays open until the
                // follow-up 3511 reply arrives.
                if (response.getResult() == 0) {
                    requestPlans();
                } else {
                    dismissLoadingDialog();
                }
                break;
            // plan deleted
            case 3513:
                // deletePlan runs before the new request so the list and cache drop the entry at
                // once, even if the list reply is slow or fails.
                if (response.getResult() == 0) {
                    deletePlan();
                    requestPlans();
                } else {
                    dismissLoadingDialog();
                }
                break;
            // plan list
            case 3511:
                // Closed whatever the result, because this reply ends every add, delete or refresh
                // sequence.
                dismissLoadingDialog();
                if (response.getResult() == 0) {
                    JsonObject info = response.getInfo();
                    RobotLog.info(TAG, "NetJsonMessage info : " + info);
                    parsePlanData(info);
                    // Stored in the same JSON form that initData later reads back through
                    // parsePlanData.
                    ObjectCacheUtil.saveObject(info.toString(), context, PLAN_LIST_CACHE_KEY);
                }
                break;
        }
    }

    @Override
    public void sendCommandWithData(int mainType, String jsonData, byte[] data, int dataLength) {
        super.sendCommandWithData(mainType, jsonData, data, dataLength);
        RobotLog.error(TAG, "NetBinaryMessage -> cmd : " + mainType + " , data: " + jsonData + " , length : " + dataLength);
        switch (mainType) {
            // all global maps
            case 4022:
                // Null until initData has run; map bytes arriving earlier are ignored.
                if (mapDataManager != null) {
                    mapDataManager.parseAllGlobalInfo(data);
                }
                break;
            default:
                if (mapDataManager != null) {
                    mapDataManager.dispatchMessage(mainType, data, null);
                }
                break;
        }
    }

    @Override
    public void onRoomCleanPlan(int floorId, List<CleanPlanInfo.RoomCleanPlan> roomCleanPlans) {

    }

    @Override
    public void onMemoryMapsParsed(ArrayList<MemoryMap> mapList) {
        if (mapList != null) {
            Log.e(TAG, " ScheduleFragment  onMemoryMapList: " + mapList.size() + " , " + mapList);
            for (int index = 0; index < mapList.size(); index++) {
                MemoryMap memoryMap = mapList.get(index);
                CleanPlanInfo info = memoryMap.getCleanPlanInfo();
                if (info != null) {
                    List<CleanPlanInfo.MapInfo> mapInfos = info.getMapList();
                    if (mapInfos != null) {
                        for (int i = 0; i < mapInfos.size(); i++) {
                            CleanPlanInfo.MapInfo mapInfo = mapInfos.get(i);
                            // Only the first entry whose head id equals the map's id supplies the
                            // name; maps with no match keep their existing name.
                            if (mapInfo.getMapHeadId() == memoryMap.getmMapId()) {
                                memoryMap.setMapName(mapInfo.getMapName());
                                break;
                            }
                        }
                    }
                }
                // Called for every map; addMapImage itself skips maps without head info.
                addMapImage(hideLayout, memoryMap);
            }
            // The whole list is cached under "memoryMap" after all names have been set.
            ObjectCacheUtil.saveObject(mapList, activity, "memoryMap");
        }
    }

    @Override
    public void onMapInfoList(List<CleanPlanInfo.MapInfo> mapInfos) {

    }

    @Override
    public void onRoomsReady() {

    }

    private void addMapImage(FrameLayout hideLayout, MemoryMap memoryMap) {
        // Maps without head info get no MapView at all.
        if (memoryMap.getMapHeadInfo() == null) {
            return;
        }
        MapView mapView = new MapView(context);
        // View creation happens here, but adding the view is posted to the UI thread because this
        // callback may run off it.
        activity.runOnUiThread(new ScheduleAddMapViewTask(this, hideLayout, mapView));
        Log.i(TAG, "initMapImage: addView" + memoryMap.getMapHeadInfo());
        // The map is rendered on an io-scheduler thread and the result is delivered on the main
        // thread, where the view may be touched.
        Observable.create(new ScheduleInitMapTask(this, mapView, memoryMap)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ScheduleBitmapSubscriber(this, mapView, memoryMap));
    }

    public class PlanTimeComparator implements Comparator<PlanTimeInfo> {
        @Override
        public int compare(PlanTimeInfo arg0, PlanTimeInfo arg1) {
            // Sorts ascending by day time; for example plans at 540 and 480 end up ordered 480,
            // 540.
            return arg0.getDayTime() - arg1.getDayTime();
        }
    }

    private void parsePlanData(JsonObject jsonObject) {
        ArrayList<PlanTimeInfo> planTimeInfoList = new ArrayList<>();
        try {
            // A null object (no cache or unparsable text) empties the list.
            if (jsonObject == null) {
                RobotLog.info(TAG, "parseTaskData : isJsonNull" + jsonObject);
                planList.clear();
                notifyPlanChanged();
                return;
            }
            RobotLog.info(TAG, "parseTaskData : " + jsonObject);
            // Maps are parsed before the task list is checked, so mapInfoList is refreshed even
            // when there are no tasks.
            JsonElement jsonElement = jsonObject.get("mapinfo");
            if (jsonElement != null) {
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                if (jsonArray != null) {
                    parseMapData(jsonArray);
                }
            }
            if (jsonObject.get("taskList") == null) {
                RobotLog.info(TAG, "parseTaskData : taskList  null  " + jsonObject);
                planList.clear();
                notifyPlanChanged();
                return;
            }
            JsonArray info = jsonObject.get("taskList").getAsJsonArray();
            if (info == null) return;
            if (info.size() <= 0) {
                planList.clear();
                notifyPlanChanged();
                return;
            }
            Iterator<JsonElement> iterator = info.iterator();
            while (iterator.hasNext()) {
                JsonElement item = iterator.next();
                JsonObject obj = item.getAsJsonObject();
                PlanTimeInfo planTimeInfo = new Gson().fromJson(obj, PlanTimeInfo.class);
                planTimeInfoList.add(planTimeInfo);
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "parseData Exception", e);
        }
        Collections.sort(planTimeInfoList, new PlanTimeComparator());
        // Clear and addAll keep the adapter's list instance.
        planList.clear();
        planList.addAll(planTimeInfoList);
        notifyPlanChanged();
    }

    private void parseMapData(JsonArray array) {
        // Replaced entirely on each reply, not merged.
        mapInfoList.clear();
        Iterator<JsonElement> iterator = array.iterator();
        while (iterator.hasNext()) {
            JsonElement item = iterator.next();
            JsonObject obj = item.getAsJsonObject();
            MapInfo mapInfo = new Gson().fromJson(obj, MapInfo.class);
            mapInfoList.add(mapInfo);
        }
        RobotLog.info(TAG, "parseMapData -> mapInfoList: " + mapInfoList);
    }
}
