/*
 * Shows the robot's saved maps as swipeable pages with a row of dot indicators, and lets the user
 * open the history screen, delete a map, or select a map and open the clean plan screen.
 * onCreateView binds the views, copies the map list and current map id from ActivityMain, and
 * builds the pager. It then moves to the current map's page and sends native request 3005, whose
 * reply supplies cleantask entries that attach task ids to the maps. Binary data forwarded with a
 * taskid is decoded into a bitmap, stored in ImageCache and signalled to the handler. The one
 * mapList instance is handed to the adapter and refilled in place whenever the fragment is shown
 * again, so the pager and this fragment read the same maps.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.CleanPlanInfo.MapInfo;
import com.dorrorix.v2.bean.CleanPlanInfo.RoomCleanPlan;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.MapPagerAdapter;
import com.quadanex.cleanrobot.bean.HistoryInfo;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.main.ActivityCleanPlan;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class MapManageFragment extends BaseFragment {
    
    private static final String TAG = "MapManageFragment";
    
    private ImageView mHistoryImage, mDeleteImage;
    
    ViewPager viewPager;
    
    private RelativeLayout mNoMapLayout, mMapLayout, mEditLayout, mEnableLayout;
    
    MapPagerAdapter adapter;
    
    private List<HistoryInfo> mHistoryList;
    
    List<MapInfo> mapList;
    
    /**
     * Head id of the map the activity reports as current; onClick compares it with the selected
     * page to decide whether a map switch must be requested before editing.
     */
    private int mCurrentMapId;
    
    /**
     * 当前选择的地图
     */
    int selectedIndex = 0;
    
    private TextView mMapNameText;

    private LinearLayout mPointLayout;
    
    /**
     * Created in initData and released in onDestroy; forwardCommandWithData stores decoded map
     * images in it keyed by record id and task id.
     */
    private ImageCache bitmapCache;

    /**
     * Set only by the edit click when it asks to switch maps; the first 4015 or 4016 binary
     * message after that clears it and consumes the payload, and those messages are ignored while
     * it is false.
     */
    private boolean isEnableMap = false;
    
    private void requestHistoryInfo() {
        RobotLog.info(TAG, "getHistoryInfo");
        // Request 3005 carries no payload; its reply is handled in onMessageReceived, which parses
        // the cleantask array and caches it under "historyMap".
        NativeCallDispatcher.getInstance().invokeNative(this.context, 3005, null);
    }
    
    /**
     * Returns 0 for a null or empty list or an index outside the list, so callers get 0 rather
     * than an exception when nothing is selectable.
     */
    private int getSelectedMapHeadId() {
        if (this.mapList != null && !this.mapList.isEmpty()) {
            if ((this.selectedIndex >= 0) && (this.selectedIndex < this.mapList.size())) {
                MapInfo mapInfo = (MapInfo) this.mapList.get(this.selectedIndex);
                return mapInfo.getMapHeadId();
            }
        }
        return 0;
    }
    
    /**
     * Same bounds rules as getSelectedMapHeadId, but returns an empty string when no map can be
     * read.
     */
    final String getSelectedMapName() {
        if (this.mapList != null && !this.mapList.isEmpty()) {
            if ((this.selectedIndex >= 0) && (this.selectedIndex < this.mapList.size())) {
                MapInfo mapInfo = (MapInfo) this.mapList.get(this.selectedIndex);
                return mapInfo.getMapName();
            }
        }
        return "";
    }
    
    /**
     * Needs bindViews to have run first, because it sets the pager adapter and fills the name
     * text; the activity's list is copied into a new list, so later changes to the activity's list
     * reach this fragment only through onHiddenChanged.
     */
    private void initData() {
        this.mapList = new ArrayList<>();

        List<MapInfo> tmpList = ((ActivityMain)this.activity).getMapList();
        if (tmpList != null) {
            this.mapList.addAll(tmpList);
        }

        this.mCurrentMapId = ((ActivityMain)this.activity).getCurrentMapId();

        RobotLog.info(TAG, "initData -> mCurrentMapId : " + this.mCurrentMapId + ", mMapList : " + this.mapList);
        this.mHistoryList = new ArrayList<>();
        this.bitmapCache = new ImageCache(this.context);

        this.adapter = new MapPagerAdapter(this.context, this.bitmapCache);

        this.adapter.setMaps(this.mapList);
        
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.addOnPageChangeListener(new MapManagePageChangeListener(this));
        
        // updateView runs before selectCurrentMapPage, so the name first shows the map at
        // selectedIndex and is then replaced by the current map's name if that map is found in the
        // list.
        updateView();
        selectCurrentMapPage();
    }
    
    private void setClickListeners() {
        this.mHistoryImage.setOnClickListener(this);
        this.mDeleteImage.setOnClickListener(this);
        this.mEditLayout.setOnClickListener(this);
        this.mEnableLayout.setOnClickListener(this);
    }
    
    private void showDeleteDialog() {
        // The id is read once, when the dialog opens, so swiping to another page while the dialog
        // is up does not change which map the confirm button acts on.
        final int mapHeadId = getSelectedMapHeadId();

        CommonDialog dialog = new CommonDialog(this.activity);
        dialog.build();
        dialog.setTitle(this.context.getString(R.string.note));
        dialog.setMessage(this.context.getString(R.string.home_delete_map));
        dialog.setPositiveButton(this.context.getString(R.string.ok), new MapManageSelectClickListener(this, mapHeadId));
        dialog.setNegativeButton(this.context.getString(R.string.cancel), null);
        dialog.show();
    }
    
    private void showHistoryFragment() {
        HistoryMapFragment fragment = new HistoryMapFragment();
        fragment.updateMapHeadIds(mapList);
        ((ActivityMain)this.activity).switchFragment(this, fragment);
    }
    
    /**
     * Scans every map without stopping at a match, so if two maps share the current id the later
     * one wins; if none matches, the page and the name text are left unchanged. An empty name
     * falls back to the default map name string.
     */
    private void selectCurrentMapPage() {
        if (this.mapList != null && this.mapList.size() > 0) {
            int tmpIndex = 0;
            for (int i = 0; i < this.mapList.size(); i++) {
                MapInfo mapInfo = (MapInfo) this.mapList.get(i);
                if (mapInfo.getMapHeadId() == this.mCurrentMapId) {
                    tmpIndex = i;
                    String mapName = mapInfo.getMapName();
                    if (TextUtils.isEmpty(mapName)) {
                        this.mMapNameText.setText(this.context.getString(R.string.home_map_name));
                    } else {
                        RobotLog.info(TAG, "onPageSelected -> mMapNameText : " + mapName);
                        this.mMapNameText.setText(mapName);
                    }
                    try {
                        // Errors from the pager are logged and swallowed so that one failed page
                        // change does not abort the refresh.
                        this.viewPager.setCurrentItem(tmpIndex);
                    } catch (Exception ex) {
                        RobotLog.logErrorWithException(TAG, "updateView Exception : ", ex);
                    }
                }
            }
        }
    }
    
    /**
     * Toggles between the empty-state layout and the map layout. In the map branch it reads
     * mapList at selectedIndex without a range check, then redraws the page dots.
     */
    final void updateView() {
        RobotLog.info(TAG, "updateView mMapList : " + this.mapList);
        if (this.mapList != null && !this.mapList.isEmpty()) {
            this.mNoMapLayout.setVisibility(View.GONE);
            this.mMapLayout.setVisibility(View.VISIBLE);

            if (this.mapList != null && this.mapList.size() > 0) {
                MapInfo mapInfo = (MapInfo) this.mapList.get(this.selectedIndex);
                String mapName = mapInfo.getMapName();
                if (TextUtils.isEmpty(mapName)) {
                    mMapNameText.setText(context.getString(R.string.home_map_name));
                } else {
                    mMapNameText.setText(mapName);
                }
            }

            updatePagePoints();
        } else {
            this.mNoMapLayout.setVisibility(View.VISIBLE);
            this.mMapLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Receives empty message 0 each time forwardCommandWithData saves a map image.
     */
    protected Handler handler = new MapManageNotifyHandler(this);
    
    @Override
    public void onDestroy() {
        this.bitmapCache.release();
        // Drops any still-queued image notifications so they do not run after the fragment is
        // destroyed.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Rebuilds the dots from scratch on each call; removing the old views first keeps the count
     * equal to the map count. For three maps with selectedIndex 1 it adds three dots and
     * highlights only the middle one. The params passed to addView replace the ones set on the
     * view itself.
     */
    public void updatePagePoints() {
        this.mPointLayout.removeAllViews();
        if (this.mapList == null) {
            return;
        }
        int listSize = this.mapList.size();
        for (int i = 0; i < listSize; i++) {
            ImageView imageView = new ImageView(this.activity);
            int pointSize = getResources().getDimensionPixelSize(R.dimen.device_list_point_size);
            int layoutMargin = getResources().getDimensionPixelSize(R.dimen.device_list_layout_margin);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(pointSize, pointSize));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointSize, pointSize));
            if (i == selectedIndex) {
                imageView.setBackgroundResource(R.drawable.shape_tip_selected);
            } else {
                imageView.setBackgroundResource(R.drawable.shape_tip_no_selected);
            }
            params.leftMargin = layoutMargin;
            params.rightMargin = layoutMargin;
            mPointLayout.addView(imageView, params);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_manage_add_image:
                showHistoryFragment();
                break;
            case R.id.map_manage_delete_image:
                showDeleteDialog();
                break;
            case R.id.map_manage_edit_layout:
                // Sent on every edit click, before either branch runs.
                NativeCaller.DeviceTargetModeRoomClean(0, 0, 0, new byte[0]);
                // Example: the current map is 5 and the selected page shows map 7, so the flag is
                // set, a loading dialog opens and map 7 is requested; the clean plan screen then
                // opens from the 4015 or 4016 reply. If the page already shows map 5, the screen
                // opens at once with type 1 and no plan.
                if (this.mCurrentMapId != getSelectedMapHeadId()) {
                    this.isEnableMap = true;
                    showLoadingWithDefaultTimeout();
                    NativeCaller.UserSelectMapPlan(getSelectedMapHeadId(), 0, 1);
                } else {
                    startCleanPlan(getSelectedMapName(), null, 1);
                }

                break;
            case R.id.map_manage_enable_layout:
                // Unlike the edit path, this does not set isEnableMap, so binary replies 4015 and
                // 4016 are not consumed here for this request.
                showLoadingWithDefaultTimeout();
                NativeCaller.UserSelectMapPlan(getSelectedMapHeadId(), 0, 1);
                break;
        }
    }
    
    private void bindViews(View contentView) {
        this.mNoMapLayout = (RelativeLayout) contentView.findViewById(R.id.map_manage_none_layout);
        this.mMapLayout = (RelativeLayout) contentView.findViewById(R.id.map_manage_layout);
        this.mHistoryImage = (ImageView) contentView.findViewById(R.id.map_manage_add_image);
        this.mDeleteImage = (ImageView) contentView.findViewById(R.id.map_manage_delete_image);
        this.viewPager = (ViewPager) contentView.findViewById(R.id.map_manage_view_pager);
        this.mEditLayout =  (RelativeLayout) contentView.findViewById(R.id.map_manage_edit_layout);
        this.mEnableLayout = (RelativeLayout) contentView.findViewById(R.id.map_manage_enable_layout);
        this.mMapNameText = (TextView) contentView.findViewById(R.id.map_manage_map_name_text);
        this.mPointLayout = (LinearLayout) contentView.findViewById(R.id.map_manage_point_layout);
    }

    /**
     * Static entry point that forwards to startCleanPlanActivity for package-level helper classes
     * holding a reference to the fragment.
     */
    static void openCleanPlan(MapManageFragment fragment, String name, RoomCleanPlan plan, int type, byte[] data) {
        fragment.startCleanPlanActivity(name, plan, type, data);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Registered before requestHistoryInfo sends request 3005, and before any view work, so
        // this fragment receives the bridge's message callbacks.
        BridgeService.setMessageCallbackInterface(this);
        View contentView = inflater.inflate(R.layout.fragment_map_manage, container, false);
        bindViews(contentView);
        initData();
        setClickListeners();
        requestHistoryInfo();
        return contentView;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Refills the list in place instead of replacing it, because the adapter and this
            // fragment share the same instance; setMaps plus notifyDataSetChanged then redraws the
            // pages. selectedIndex is not reset here.
            this.mapList.clear();
            List<MapInfo> tmpList = ((ActivityMain)this.activity).getMapList();
            if (tmpList != null) {
                this.mapList.addAll(tmpList);
            }
            this.mCurrentMapId = ((ActivityMain)this.activity).getCurrentMapId();

            RobotLog.info(TAG, "onHiddenChanged -> mCurrentMapId : " + this.mCurrentMapId + ", mMapList : " + this.mapList);
            this.adapter.setMaps(this.mapList);
            this.adapter.notifyDataSetChanged();
            updateView();
            selectCurrentMapPage();
            requestHistoryInfo();
        }
    }
    
    @Override
    public void forwardCommandWithData(int cmd, String dataInfo, byte[] data, int length) {
        // Expects dataInfo to be JSON with an info object containing taskid, and data to hold an
        // encoded image of the given length. Any missing field or parse failure is logged, and
        // then nothing is saved and the handler is not notified.
        super.forwardCommandWithData(cmd, dataInfo, data, length);

        try {
            Gson gson = new Gson();
            Response response = (Response) gson.fromJson(dataInfo, Response.class);
            JsonObject info = response.getInfo();
            long taskId = info.get("taskid").getAsLong();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
            RobotLog.info(TAG, "NetJsonBinaryMessage -> taskId : " + taskId + ", length : " + length);
            this.bitmapCache.saveImage(AppState.recordId, taskId, bitmap);
            this.handler.sendEmptyMessage(0);
        } catch (Exception ex) {
            RobotLog.logErrorWithException(TAG, "get Map Exception", ex);
        }
    }
    
    @Override
    public void onMessageReceived(int code, int tag, String dataInfo, byte[] data, int forwardCmd) {
        super.onMessageReceived(code, tag, dataInfo, data, forwardCmd);
        // Only successful responses are handled, so by the time the switch runs the result is
        // already 0, and the inner result checks in the 3506 and 3508 cases always pass.
        if (this.response != null && this.response.getResult() == 0) {
            switch (code) {
                case 3005:
                    try {
                        JsonObject info = this.response.getInfo();
                        parseInfo(info);
                        // The raw info JSON is cached under "historyMap" only after parseInfo
                        // returns without throwing.
                        ObjectCacheUtil.saveObject(info.toString(), this.context, "historyMap");
                        return;
                    } catch (Exception ex) {
                        RobotLog.logErrorWithException(TAG, "clean info Exception : ", ex);
                        return;
                    }
                case 3506:
                    // The loading dialog is dismissed before the UI task is posted.
                    dismissLoadingDialog();
                    if (this.response.getResult() == 0) {
                        this.activity.runOnUiThread(new MapManageSuccessTask(this));
                        return;
                    }
                    return;
                case 3508:
                    dismissLoadingDialog();
                    if (this.response.getResult() == 0) {
                        this.activity.runOnUiThread(new MapManageDeleteTask(this));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
    
    @Override
    public void sendCommandWithData(int cmd, String dataInfo, byte[] data, int length) {
        super.sendCommandWithData(cmd, dataInfo, data, length);
        RobotLog.warn(TAG, "NetBinaryMessage -> cmd : " + cmd + ", length : " + length);
        switch (cmd) {
            case 4015:
                // Without the flag, a 4015 or 4016 message is ignored, so only a switch started
                // from the edit click turns the payload into a screen update.
                if (this.isEnableMap) {
                    dismissLoadingDialog();
                    this.isEnableMap = false;
                    this.activity.runOnUiThread(new MapManageRefreshTask(this, data));
                    return;
                }
                return;
            case 4016:
                if (this.isEnableMap) {
                    dismissLoadingDialog();
                    this.isEnableMap = false;
                    this.activity.runOnUiThread(new MapManageReloadTask(this, data));
                    return;
                }
                return;
            default:
                return;
        }
    }
    
    /**
     * Keeps only cleantask entries with a nonzero map id. For each map it takes the task id of the
     * first entry whose map id equals the map's head id. Example: maps 5 and 7 with entries {map
     * 7, task 42} and {map 7, task 43} give map 7 task 42 and leave map 5 unchanged. If parsing
     * throws partway through, the entries read so far are still applied.
     */
    private void parseInfo(JsonObject info) {
        RobotLog.error(TAG, "parseInfo info : " + info);
        if (info == null) {
            RobotLog.error(TAG, "parseInfo info is null !");
        } else if (this.mapList != null && !this.mapList.isEmpty()) {
            List<HistoryInfo> cleanTaskList = new ArrayList<>();
            try {
                for (JsonElement element : info.getAsJsonArray("cleantask")) {
                    HistoryInfo historyInfo = (HistoryInfo) new Gson().fromJson(element.getAsJsonObject(), HistoryInfo.class);

                    if (historyInfo.getMapId() != 0) {
                        cleanTaskList.add(historyInfo);
                    }
                }
            } catch (Exception ex) {
                RobotLog.logErrorWithException(TAG, "query device clean info Exception : ", ex);
            }

            // No refresh is posted when no entry matched a nonzero map id.
            if (cleanTaskList.isEmpty()) {
                return;
            } else {

                for (MapInfo mapInfo : this.mapList) {
                    int mapId = mapInfo.getMapHeadId();
                    for (HistoryInfo historyInfo : cleanTaskList) {
                        if (mapId == historyInfo.getMapId()) {
                            mapInfo.setTaskId(historyInfo.getTaskId());
                            break;
                        }
                    }
                }
                // The maps were changed on the calling thread; only the view refresh is moved to
                // the UI thread.
                this.activity.runOnUiThread(new MapManageRefreshRunnable(this));
            }
        } else {
            RobotLog.error(TAG, "parseInfo info is null !");
        }
    }

    private void startCleanPlan(String name, RoomCleanPlan plan, int type) {
        startCleanPlanActivity(name, plan, type, null);
    }

    /**
     * A null plan sends plan_name "" and plan_id -1. A null data sends the activity's global cache
     * instead. The screen is started for result with request code 1, and the transition animation
     * is turned off.
     */
    void startCleanPlanActivity(String name, RoomCleanPlan plan, int type, byte[] data) {
        Intent intent = new Intent(this.context, ActivityCleanPlan.class);
        intent.putExtra("type", type);
        intent.putExtra("map_name", name);
        if (plan != null) {
            intent.putExtra("plan_name", plan.getPlanName());
            intent.putExtra("plan_id", plan.getRoomCleanPlanId());
        } else {
            intent.putExtra("plan_name", "");
            intent.putExtra("plan_id", -1);
        }
        if (data == null) {
            intent.putExtra("cache_global", ((ActivityMain)this.activity).getGlobalCache());
        } else {
            intent.putExtra("cache_global", data);
        }
        this.activity.startActivityForResult(intent, 1);
        this.activity.overridePendingTransition(0, 0);
    }
}
