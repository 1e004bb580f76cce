/*
 * Drives the robot's home screen: the live map, the battery, status and warning banners, and the
 * clean, charge, mode, power and water controls. Each tap becomes a native command sent through
 * NativeCallDispatcher or NativeCaller, keyed by the mode in currentMode and the device state in
 * workStatus. Replies come back in two ways: JSON responses through onMessageReceived, which reads
 * the inherited response field, and binary map data through sendCommandWithData, which feeds
 * mapController. View changes are posted to the UI thread with runOnUiThread, and uiHandler holds
 * delayed messages (0 is the 10-second loading guard). onCreateView has to build the views, mode
 * lists, map controller and dialogs before any status can arrive. A Timer re-sends a chosen
 * command every five seconds until stopPolling runs.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.robot.map.RobotMapApi;
import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.dorrorix.v2.bean.MemoryMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.CleanModeAdapter;
import com.quadanex.cleanrobot.adapter.CleanPlanAdapter;
import com.quadanex.cleanrobot.adapter.CleanTipPagerAdapter;
import com.quadanex.cleanrobot.adapter.MapListAdapter;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.bean.HistoryInfo;
import com.quadanex.cleanrobot.bean.ModeInfo;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.dialog.AlexaPopDialog;
import com.quadanex.cleanrobot.dialog.CleanTipDialog;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.main.ActivityCleanPlan;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.util.SpUtil;
import com.quadanex.cleanrobot.util.VersionUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Listens for network changes (onNetStatusChanged) and for RobotMapApi map events and plan
 * callbacks. The map-list, room and plan callbacks hand their data to runnables on the UI thread
 * instead of touching views directly.
 */
public class HomeFragment extends BaseFragment implements NetChangeBroadcast.NetStatusListener, RobotMapApi.MapEventListener, RobotMapApi.CleanPlanListener {
    private static final String TAG = "HomeFragment";

    private final int MODE_NONE = -1;
    private final int MODE_AUTO = 0;
    private final int MODE_EDGE = 1;
    private final int MODE_SPIRAL = 2;
    private final int MODE_SCRUBBING = 4;
    private final int MODE_AREA = 5;
    private final int MODE_WALL = 6;
    private final int MODE_SPOT = 7;
    private final int MODE_NINE = 9;
    private final int MODE_TEN = 10;
    private final int MODE_ELEVEN = 11;
    private final int MODE_TWELVE = 12;
    private final int STATUS_IDLE = 13;
    private final int MODE_FOURTEEN = 14;

    private final int MODE_TWENTY = 20;
    private final int MODE_TWENTY_ONE = 21;
    private final int MODE_TWENTY_TWO = 22;
    private final int MODE_TWENTY_THREE = 23;
    private final int MODE_TWENTY_FIVE = 25;
    private final int MODE_TWENTY_SIX = 26;
    private final int MODE_TWENTY_SEVEN = 27;
    private final int MODE_TWENTY_EIGHT = 28;
    private final int MODE_TWENTY_NINE = 29;
    private final int MODE_THIRTY = 30;
    private final int MODE_THIRTY_ONE = 31;
    private final int MODE_THIRTY_TWO = 32;
    private final int MODE_THIRTY_THREE = 33;
    private final int MODE_THIRTY_FIVE = 35;
    private final int MODE_THIRTY_SIX = 36;
    private final int MODE_THIRTY_SEVEN = 37;
    private final int MODE_THIRTY_EIGHT = 38;
    private final int MODE_THIRTY_NINE = 39;
    private final int MODE_FORTY = 40;
    private final int MODE_FORTY_FIVE = 45;
    private final int MODE_FORTY_SIX = 46;
    private final int MODE_FORTY_SEVEN = 47;
    private final int MODE_FORTY_EIGHT = 48;
    private final int MODE_FORTY_NINE = 49;

    private final int PREF_ZERO = 0;
    private final int PREF_ONE = 1;
    private final int PREF_TWO = 2;
    private final int PREF_THREE = 3;
    private final int PREF_FOUR = 4;
    private final int PREF_FIVE = 5;
    private final int PREF_SIX = 6;
    private final int PREF_SEVEN = 7;

    private final int LEVEL_ZERO = 0;
    private final int LEVEL_ONE = 1;
    private final int LEVEL_TWO = 2;

    private final int TYPE_ZERO = 0;
    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;

    private final int WATER_ONE = 1;
    private final int WATER_TWO = 2;
    private final int WATER_THREE = 3;
    private final int WATER_FOUR = 4;
    private final int WATER_FIVE = 5;
    private final int WATER_SIX = 6;
    private final int WATER_SEVEN = 7;
    private final int WATER_EIGHT = 8;

    private ImageView logoImage;
    private TextView titleText;
    private FrameLayout mapContainer;
    private ImageView findImage;
    RelativeLayout batteryLayout;
    private TextView batteryText;
    private ImageView batteryImage;
    TextView timeText;
    TextView areaText;
    private LinearLayout cleanInfoLayout;
    private TextView cleanButton;
    private TextView chargeText;
    private TextView powerModeText;
    private TextView waterText;
    private TextView cleanModeText;
    private ImageView chargeImage;
    private ImageView powerModeImage;
    private ImageView waterImage;
    private ImageView cleanModeImage;
    private TextView statusText;
    private SwitchCompat planSwitch;
    RelativeLayout warnLayout;
    TextView warnText;
    /**
     * Checked together with mapController.isEdit() in onCleanClick. When it is set in area mode
     * (5) or wall mode (6), the clean button saves the edited shapes instead of starting, and the
     * flag is then cleared.
     */
    boolean pendingStop;
    RelativeLayout addAreaLayout;
    private RelativeLayout addNewMapLayout;
    private ImageView addAreaImage;
    /**
     * 地图和计划名
     */
    private LinearLayout mapNameLayout;
    private LinearLayout planNameLayout;
    private TextView mapTitleText;
    private TextView planTitleText;
    TextView mapNameText;
    TextView planNameText;
    /**
     * 清扫模式的dialog
     */
    private CleanModeAdapter cleanModeAdapter;
    private CleanModeAdapter powerModeAdapter;
    private CleanModeAdapter waterModeAdapter;
    /**
     * Read when reply 3520 arrives. If set, it is cleared, waitingMapLoad is raised, polling
     * restarts with 31995's sibling command 30971, the current task is stopped and all global maps
     * are requested again.
     */
    boolean pendingDeviceSwitch;
    /**
     * 地图列表dialog
     */
    MapListAdapter mapListAdapter;
    ListView mapListView;
    /**
     * 清扫计划列表dialog
     */
    CleanPlanAdapter planListAdapter;
    ListView planListView;

    /**
     * Created lazily on the first showModeDialog and reused after that. dismissCleanModeDialog
     * checks for null and for a finishing activity before dismissing it.
     */
    private Dialog cleanModeDialog;
    Dialog powerModeDialog;
    Dialog waterModeDialog;
    Dialog planListDialog;
    Dialog newMapDialog;
    Dialog mapListDialog;

    /**
     * Shared by showSaveMapDialog and showSaveMapDialogWithType. Whichever runs while it is not
     * showing replaces it with a newly built dialog.
     */
    CommonDialog saveMapDialog;
    Dialog pendingDialog;
    Dialog tipDialog;
    CommonDialog noticeDialog;
    /**
     * 计时器
     */
    private Timer pollTimer;
    private TimerTask pollTask;
    /**
     * Cancelled and cleared by cancelTimeoutTimer when a success reply to 3010, 3011, 3013 or 3041
     * arrives.
     */
    private Timer timeoutTimer;
    private TimerTask timeoutTask;

    /**
     * Set when status 40 arrives. The next status 36 shows the water-tank filling tip once and
     * clears the flag, so the tip does not repeat on every 36 push.
     */
    private boolean modeTipShown = false;
    /**
     * 网络断开Receiver
     */
    private NetChangeBroadcast netReceiver;
    private int firstMapTip;
    /**
     * Created once in startBatteryAnimation and repeated without end. onDestroy cancels it.
     */
    ValueAnimator batteryAnimator;
    /**
     * Copied into the matching Device in BridgeService.sDevices when the fragment is hidden, so
     * that list keeps the last value shown here.
     */
    int powerValue;
    /**
     * The value -1 matches no status checked here. Until a real status arrives, isCleaning,
     * isStandbyStatus and isInCleanTask are false and isBusyMode is true. Several methods set it
     * back to -1 right after sending a command.
     */
    int workStatus = -1; //机器人的工作状态
    /**
     * Compared with 1 in onWallCleanClick and updateWorkStatus, where 1 makes idle statuses show
     * the charging text. syncDeviceStatus reads a local variable of the same name and passes it to
     * pushStatusUi; it does not assign this field.
     */
    int chargeStatus = -1;
    /**
     * Values follow the cleanModes index: 0 auto, 1 edge, 2 spiral, 4 scrubbing, 5 area, 6 virtual
     * wall, 7 spot. 88 is used for explore, which has no list entry, so setCleanModeIndex(88)
     * highlights nothing. startClean, pauseClean and stopClean pick their command from this value.
     */
    int currentMode = 0; //默认为自动清扫
    /**
     * Saved whenever wall mode (6) is entered. saveAreaMap and doParseAreaData restore it when
     * they start a clean from wall mode, so the clean runs in the earlier mode and not as a wall
     * command.
     */
    private int previousMode = 0;
    /**
     * Mop type from the last status push. It is one of the three values that decide whether water
     * controls are offered.
     */
    private int mopType;
    /**
     * 清扫模式的集合类
     */
    List<ModeInfo> cleanModes;
    /**
     * Four power entries, indexed 0 to 3 as off, eco, normal and turbo. refreshPowerMode enables
     * exactly the one whose index equals the device's cleanPreference.
     */
    private List<ModeInfo> powerModes;
    /**
     * Four water entries, indexed 0 to 3 as off, low, medium and high. refreshPowerMode maps a
     * water level to index level - 10.
     */
    private List<ModeInfo> waterModes;
    /**
     * Sets the pulse speed in startBatteryAnimation: the lower the level, the longer each cycle.
     */
    int batteryLevel;

    /**
     * Time of the latest 4015 binary map message.
     */
    long lastNotifyTime = 0L;
    /**
     * Stays null until initMapView. The public getters check for null, but most other methods
     * assume onCreateView has already created it.
     */
    RobotMapApi mapController = null;
    /**
     * Map list used by parseRecordInfo to attach task ids. parseRecordInfo does nothing while this
     * list is null or empty.
     */
    List<CleanPlanInfo.MapInfo> mapInfoList;
    /**
     * Set from each status push. Only the value 1 lets area cleaning, spot cleaning and idle wall
     * editing go ahead; any other value shows the memory-map saving tip.
     */
    int areaCleanFlag = -1;
    /**
     * Reset to -1 on destroy and on device switch. Codes 2108 and 2110 make isInCleanTask false,
     * and 2101, 2103, 2105 and 2106 suppress the charge dialog.
     */
    private int lastErrorCode = -1;
    /**
     * Guards against registering or unregistering netReceiver twice.
     */
    private boolean receiverRegistered = false;
    private long deviceTime;
    /**
     * Device offset in seconds from UTC, compared with the phone's offset in syncTimeZone.
     */
    private int deviceTimezone;//时区
    /**
     * Dust-box type from the status push. A value of 0 or 1 turns off the water dialog, the water
     * icon and the plan switch, and so does a mopType of 0.
     */
    private int mDustBoxType;
    /**
     * Set to 1 before a power-preference request (setCleanPreference) and to 2 before a
     * repeat-clean request (setRepeatClean). The same value goes as the first parameter of command
     * 3044.
     */
    private int cleanPreferenceType;
    /**
     * Defaults of 2 and 12. refreshPowerMode overwrites both from each status push; a water level
     * of 12 maps to index 2, the same default entry initWaterModes enables.
     */
    private int powerPreference = 2;
    private int waterPreference = 12;
    /**
     * Clean plan id from the area or wall reply. setPlanSwitch checks the switch only when this is
     * 1, and startAreaClean resets it to 0.
     */
    private int planId = 0;
    private int planSelectState;
    /**
     * Device id this fragment last showed. onResume and onHiddenChanged compare it with
     * AppState.recordId to detect a device switch and reset the map.
     */
    private int selectedDeviceId = -1;
    /**
     * Makes showOfflineDialog show its dialog at most once while the flag stays true.
     */
    boolean offlineDialogShown = false;
    /**
     * Last value passed to setRobotStatus. refreshPowerMode calls setRobotStatus again with it so
     * the power and water icons follow the newly enabled entries.
     */
    private int mStatus;
    /**
     * Delayed messages used here: 0 is the 10-second loading guard, removed by
     * dismissLoadingDialog and by replies 3505, 3506 and 3508. Messages 2 and 3 are queued 30
     * seconds after view creation, and 3 is dropped once a status reply or a select-device success
     * arrives. Message 4 is sent at once on resume or show, and 1 is dropped on each 4015 map
     * message.
     */
    Handler uiHandler = new HomeMessageHandler(this);
    /**
     * Raised before switching to another map or after a device switch. The next 4016 binary
     * message dismisses the loading dialog, clears the flag and runs RoomPlanTask with that data.
     */
    boolean waitingMapLoad;
    String pendingMapName;
    /**
     * Recorded by saveAreaMap. When doParseAreaData sees it set after the save reply, it starts
     * cleaning; it is not cleared there.
     */
    boolean autoSaveArea;
    /**
     * Time of the last status reply, resume or show.
     */
    long lastSyncTime = 0L;
    /**
     * Map name used in the set-up-plan dialog text. onMapItemClick sets it in edit mode.
     */
    String currentMapName;

    public HomeFragment() {
    }

    /**
     * Index 3 of cleanModes is the repeat ("twice") toggle, not a mode. If repeat is on, it is
     * turned off. If it is off, it is offered only when turbo (power index 3) is not selected and
     * the mode is not auto. With turbo selected or in auto mode, the incompatible notice is shown
     * instead. setCleanPreference refuses turbo while repeat is on, which is the other side of the
     * same rule.
     */
    private void toggleRepeatClean() {
        if (cleanModes.get(3).isEnable()) {
            dismissCleanModeDialog();
            setRepeatClean(false);
            return;
        }
        if (!powerModes.get(3).isEnable() && currentMode != 0) {
            showTwiceCleanDialog();
            return;
        }
        dismissCleanModeDialog();
        showModeNotCompatible();
    }

    /**
     * 时区设置，以手机为主
     */
    private void syncTimeZone() {
        // Offset in seconds, including daylight saving: a phone at UTC+8 gives 28800. If it
        // differs from deviceTimezone, the phone's current epoch seconds and offset are pushed to
        // the device.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        Log.i(TAG, "syncTimeZone: --->>>> mobile timezone: " + offset + " ,Device mTimezone: " + deviceTimezone);
        if (deviceTimezone == offset) {
            return;
        }
        NativeCaller.UserSetDeviceTime((int) (System.currentTimeMillis() / 1000L), offset, true);
    }

    /**
     * Checks run in order: idle statuses are handled by handleIdleWallClick; a charging robot only
     * gets a tip; a map view that is not ready gets the no-map tip. Cleaning statuses (the same
     * set as isCleaning) are paused with pauseFakeClean before switching to wall mode. Paused
     * statuses (4, 27, 37, 31, 9) switch straight away and show the add button. Any other status
     * gets a tip and nothing changes.
     */
    private void onWallCleanClick() {
        RobotLog.info(TAG, "clickWallCleanButton -> mCurrentMode : " + currentMode + ", mCurrentWorkStatus : " + workStatus);
        if (handleIdleWallClick()) {
            return;
        }
        if (chargeStatus == 1) {
            LoadingManager.getInstance().showLoading(context.getString(R.string.home_wall_auto_clean_tip));
            return;
        }
        if (mapController != null && !mapController.isMapViewReady()) {
            LoadingManager.getInstance().showLoading(context.getString(R.string.home_no_map));
            return;
        }
        if (workStatus == 0) {
            LoadingManager.getInstance().showLoading(context.getString(R.string.home_wall_auto_clean_tip));
        } else if (workStatus == 1
                || workStatus == 25
                || workStatus == 36
                || workStatus == 30
                || workStatus == 7) {
            // pauseFakeClean chooses its command from currentMode, so it must run before
            // currentMode becomes 6. Afterwards the four map listeners are rebound for wall
            // editing.
            pauseFakeClean(activity);
            previousMode = currentMode;
            currentMode = 6;
            mapController.updateState(currentMode, false);
            bindMapStateCallback();
            bindMapRefreshCallback();
            bindMapDeviceCallback();
            bindMapUpdateCallback();
        } else if (workStatus == 4
                || workStatus == 27
                || workStatus == 37
                || workStatus == 31
                || workStatus == 9) {
            previousMode = currentMode;
            currentMode = 6;
            setCleanModeIndex(6);
            showAddAreaLayout();
            bindMapStateCallback();
            bindMapRefreshCallback();
            bindMapDeviceCallback();
            bindMapUpdateCallback();
        } else {
            LoadingManager.getInstance().showLoading(context.getString(R.string.home_wall_not_other_mode));
        }
    }

    /**
     * 取消网络监听Receiver
     */
    private void unregisterNetReceiver() {
        // The flag is cleared before unregistering. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered; that exception is logged
        // and swallowed.
        if (receiverRegistered) {
            receiverRegistered = false;
            if (netReceiver != null) {
                netReceiver.setNetStatusListener(null);
                try {
                    activity.unregisterReceiver(netReceiver);
                } catch (IllegalArgumentException e) {
                    RobotLog.logErrorWithException(TAG, "unregisterReceiver Exception", e);
                }
            }
        }
    }

    final void dismissCleanModeDialog() {
        if (cleanModeDialog != null && !activity.isFinishing()) {
            cleanModeDialog.dismiss();
        }
    }

    final void checkCacheDevice() {
        // When the cached device id differs from the current one, the "cleanRobot" prefs and the
        // plan, global-map and memory-map cache files are wiped and the new id is stored. For the
        // same device, the cached global map bytes are fed to mapController under command 4015,
        // the same command sendCommandWithData uses for live map data. This needs mapController to
        // exist.
        int cacheDevId = SpUtil.getInt2(context, "appConfigue", "cacheDevId", -1);
        RobotLog.info(TAG, "AppCache.did : " + AppState.recordId + ", cacheDid : " + cacheDevId);
        if (AppState.recordId != cacheDevId) {
            SpUtil.clearPrefs(context, "cleanRobot");
            ObjectCacheUtil.deleteCacheFile(context, "planFile");
            ObjectCacheUtil.deleteCacheFile(context, "globalMap");
            ObjectCacheUtil.deleteCacheFile(context, "memoryMap");
            SpUtil.putInt(context, "cleanRobot", "newVersion", 0);
            SpUtil.putInt(context, "appConfigue", "cacheDevId", AppState.recordId);
        } else {
            byte[] cacheGlobal = (byte[]) ObjectCacheUtil.loadObject(context, "globalMap");
            if (cacheGlobal != null && cacheGlobal.length > 0) {
                RobotLog.info(TAG, "updateGlobalMap cacheGlobal : " + cacheGlobal.length);
                mapController.wallEditMode = false;
                mapController.queueMapData(4015, cacheGlobal);
            }
        }
    }

    final void refreshUiData() {
        // Both this and refreshMapOnUi post HomeDismissDialogTask. refreshMapUi and
        // refreshMapListOnUi both post HomeDialogDismisser.
        activity.runOnUiThread(new HomeDismissDialogTask(this));
    }

    final void refreshMapUi() {
        activity.runOnUiThread(new HomeDialogDismisser(this));
    }

    private void refreshMapListOnUi() {
        activity.runOnUiThread(new HomeDialogDismisser(this));
    }

    final void hideAddAreaAndSync() {
        // Differs from hideAddAreaLayout only in the second updateState argument (false here, true
        // there). Both then post the type-9 warning with code 0.
        addAreaLayout.setVisibility(View.GONE);
        mapController.updateState(currentMode, false);
        showFaultOnUi(9, 0);
    }

    private void initCleanModes() {
        // Builds nine entries from three parallel arrays that must stay the same length and order,
        // because the index is the mode number used by setCleanModeIndex and currentMode. Index 3
        // is the repeat toggle and index 8 is manual. Repeat is restored from the "repeatClean"
        // pref, and auto (index 0) is enabled by default.
        cleanModes = new ArrayList<>();
        cleanModes.clear();
        int[] disableIds = {
                R.drawable.ic_auto_grey,
                R.drawable.ic_edges_grey,
                R.drawable.ic_spiral_grey,
                R.drawable.ic_twice_grey,
                R.drawable.ic_scrubbing_grey,
                R.drawable.ic_areaclean_grey,
                R.drawable.ic_wall_grey,
                R.drawable.ic_spot_grey,
                R.drawable.ic_manual_grey};

        int[] enableIds = {
                R.drawable.ic_auto_blue,
                R.drawable.ic_edges_blue,
                R.drawable.ic_spiral_blue,
                R.drawable.ic_twice_blue,
                R.drawable.ic_scrubbing_blue,
                R.drawable.ic_areaclean_blue,
                R.drawable.ic_wall_blue,
                R.drawable.ic_spot_blue,
                R.drawable.ic_manual_blue};

        int[] textStrings = {
                R.string.home_mode_auto,
                R.string.home_mode_edge,
                R.string.home_mode_spiral,
                R.string.home_mode_twice,
                R.string.home_mode_scrubbing,
                R.string.home_mode_area,
                R.string.home_mode_virtual_wall,
                R.string.home_mode_spot,
                R.string.home_mode_manual};

        for (int i = 0; i < disableIds.length; i++) {
            ModeInfo info = new ModeInfo();
            info.setDisableImageResId(disableIds[i]);
            info.setEnableImageResId(enableIds[i]);
            info.setTextResId(textStrings[i]);
            info.setEnable(false);
            cleanModes.add(info);
        }
        int repeatClean = SpUtil.getInt2(context, "cleanRobot", "repeatClean", 0);
        if (repeatClean > 0) {
            cleanModes.get(3).setEnable(true);
        }
        Log.e(TAG, "initCleanMode: ----------- CLEAN_MODE_AUTO: " + currentMode);
        cleanModes.get(0).setEnable(true);
        cleanModeAdapter = new CleanModeAdapter(activity, cleanModes);
    }

    private void initPlanListDialog() {
        // Uses the same layout as the map list. The edit, add-new and done views are passed to
        // every listener so they can switch each other's visibility when edit mode starts or ends.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_clean_list_layout, null);
        planListView = view.findViewById(R.id.dialog_clean_list);
        TextView titleText = view.findViewById(R.id.dialog_clean_list_title_text);
        LinearLayout cleanLayout = view.findViewById(R.id.dialog_clean_layout);
        TextView editText = view.findViewById(R.id.home_clean_edit_text);
        TextView addNewText = view.findViewById(R.id.home_clean_add_new_text);
        TextView doneText = view.findViewById(R.id.home_clean_done_text);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cleanLayout.setLayoutParams(params);
        titleText.setText(context.getString(R.string.home_plan_selection));
        planListAdapter = new CleanPlanAdapter(activity);
        planListAdapter.setDeleteCallback(new HomeStatusListener(this, editText, addNewText, doneText));
        planListView.setAdapter(planListAdapter);
        editText.setOnClickListener(new EditModeClickListener(this, editText, addNewText, doneText));
        addNewText.setOnClickListener(new AddPlanClickListener(this, editText, addNewText, doneText));
        doneText.setOnClickListener(new CancelPlanClickListener(this, editText, addNewText, doneText));
        planListView.setOnItemClickListener(new HomeMapItemClickListener2(this, editText, addNewText, doneText));
        planListDialog = new Dialog(activity, R.style.AlertDialogStyle);
        planListDialog.setContentView(view);
        planListDialog.setCanceledOnTouchOutside(true);
        planListDialog.setCancelable(true);
        planListDialog.setOnCancelListener(new HomeDialogCancelListener(this, editText, addNewText, doneText));
    }

    /**
     * The protocol version stored in AppState.errorMessage is compared with
     * AppConstants.protocolVersion, and the result is passed to setControlVersion. The refresh
     * observable emits on an io thread and is consumed on the main thread by MapRefreshConsumer.
     */
    private void initMapView() {
        //0 not tip, 1 tip
        firstMapTip = SpUtil.getInt2(context, "appConfigue", "firstMapTip", 0);
        mapController = new RobotMapApi();
        mapController.attachToLayout(context, mapContainer);
        mapController.setMapEventListener(this);
        mapController.setPlanListener(this);
        mapController.setMapDataParseListener(new HomeFragmentListener(this));
        mapController.setRoomListener(new HomeMapCallback(this));
        //根据协议版本号判断标点显示逻辑
        int compareResult = VersionUtil.compareVersions(AppState.errorMessage, AppConstants.protocolVersion);
        mapController.setControlVersion(compareResult);
        //地图刷新
        Observable.create(new HomeDelayedEmitter(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapRefreshConsumer(this));
    }

    private void initMapListDialog() {
        // Same construction as initPlanListDialog but with map adapters and listeners. Its width
        // comes from the same dimension, so both lists line up.
        mapListAdapter = new MapListAdapter(activity);

        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_clean_list_layout, null);
        mapListView = view.findViewById(R.id.dialog_clean_list);
        TextView titleText = view.findViewById(R.id.dialog_clean_list_title_text);
        LinearLayout cleanLayout = view.findViewById(R.id.dialog_clean_layout);
        TextView editText = view.findViewById(R.id.home_clean_edit_text);
        TextView addNewText = view.findViewById(R.id.home_clean_add_new_text);
        TextView doneText = view.findViewById(R.id.home_clean_done_text);
        titleText.setText(context.getString(R.string.home_map_selection));
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cleanLayout.setLayoutParams(params);
        mapListView.setAdapter(mapListAdapter);
        mapListAdapter.setOnMapActionListener(new HomeMapListListener(this, editText, addNewText, doneText));
        editText.setOnClickListener(new HomeEditModeClickListener(this, editText, addNewText, doneText));
        addNewText.setOnClickListener(new HomeMapLimitClickListener(this, editText, addNewText, doneText));
        doneText.setOnClickListener(new HomeEditCancelClickListener(this, editText, addNewText, doneText));
        mapListView.setOnItemClickListener(new HomeItemClickListener2(this, editText, addNewText, doneText));
        mapListDialog = new Dialog(activity, R.style.AlertDialogStyle);
        mapListDialog.setContentView(view);
        mapListDialog.setCanceledOnTouchOutside(true);
        mapListDialog.setCancelable(true);
        mapListDialog.setOnCancelListener(new HomeDialogCancelListener2(this, editText, addNewText, doneText));
    }

    private void initNewMapDialog() {
        // Reuses the list layout but shows only the add row: the title and the list are hidden.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_clean_list_layout, null);
        LinearLayout cleanLayout = view.findViewById(R.id.dialog_clean_layout);
        TextView titleText = view.findViewById(R.id.dialog_clean_list_title_text);
        RelativeLayout addLayout = view.findViewById(R.id.dialog_clean_new_layout);
        LinearLayout listLayout = view.findViewById(R.id.dialog_clean_list_layout);
        titleText.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cleanLayout.setLayoutParams(params);
        addLayout.setOnClickListener(new HomeAddMapClickListener(this));
        newMapDialog = new Dialog(activity, R.style.AlertDialogStyle);
        newMapDialog.setContentView(view);
        newMapDialog.setCanceledOnTouchOutside(true);
        newMapDialog.setCancelable(true);
    }

    private void initPowerModes() {
        // Entries are indexed by the device's cleanPreference value (0 to 3). Normal (index 2) is
        // selected until the first status push.
        powerModes = new ArrayList<>();
        int[] disableIds = {
                R.drawable.ic_poweroff_grey,
                R.drawable.ic_eco_grey,
                R.drawable.ic_normal_grey,
                R.drawable.ic_turbo_grey};
        int[] enableIds = {
                R.drawable.ic_poweroff_blue,
                R.drawable.ic_eco_blue,
                R.drawable.ic_normal_blue,
                R.drawable.ic_turbo_blue};
        int[] textStrings = {
                R.string.home_mode_off,
                R.string.home_mode_eco,
                R.string.home_mode_normal,
                R.string.home_mode_turbo};
        for (int i = 0; i < disableIds.length; i++) {
            ModeInfo info = new ModeInfo();
            info.setDisableImageResId(disableIds[i]);
            info.setEnableImageResId(enableIds[i]);
            info.setTextResId(textStrings[i]);
            info.setEnable(false);
            powerModes.add(info);
        }
        powerModes.get(2).setEnable(true);
        powerModeAdapter = new CleanModeAdapter(activity, powerModes);
    }

    private void initWaterModes() {
        // Entries are indexed by water level minus 10 in refreshPowerMode, so level 12 selects
        // index 2, the medium entry enabled here by default.
        waterModes = new ArrayList<>();
        int[] disableIds = {
                R.drawable.ic_dropoff_grey,
                R.drawable.ic_drop_1_grey,
                R.drawable.ic_drop_2_grey,
                R.drawable.ic_drop_3_grey};
        int[] enableIds = {
                R.drawable.ic_dropoff_blue,
                R.drawable.ic_drop_1_blue,
                R.drawable.ic_drop_2_blue,
                R.drawable.ic_drop_3_blue};
        int[] textStrings = {
                R.string.home_mode_off,
                R.string.home_mode_water_low,
                R.string.home_mode_water_medium,
                R.string.home_mode_water_high};
        for (int i = 0; i < disableIds.length; i++) {
            ModeInfo info = new ModeInfo();
            info.setDisableImageResId(disableIds[i]);
            info.setEnableImageResId(enableIds[i]);
            info.setTextResId(textStrings[i]);
            info.setEnable(false);
            waterModes.add(info);
        }
        waterModes.get(2).setEnable(true);
        waterModeAdapter = new CleanModeAdapter(activity, waterModes);
    }

    final void showAddAreaLayout() {
        // Only modes 5 and 6 change the add icon, the title and the warning code (2 for area, 3
        // for wall). For other modes the layout is just shown and the map is told the mode with
        // editing turned on.
        addAreaLayout.setVisibility(View.VISIBLE);
        mapController.updateState(currentMode, true);
        if (currentMode == 5) {
            addAreaImage.setImageResource(R.drawable.ic_areaclean_add);
            setModeTitle(context.getString(R.string.home_mode_area));
            setCleanModeIndex(5);
            showFaultOnUi(9, 2);
        } else if (currentMode == 6) {
            addAreaImage.setImageResource(R.drawable.ic_wall_add);
            setModeTitle(context.getString(R.string.home_mode_virtual_wall));
            setCleanModeIndex(6);
            showFaultOnUi(9, 3);
        }
    }

    final void hideAddAreaLayout() {
        addAreaLayout.setVisibility(View.GONE);
        mapController.updateState(currentMode, true);
        showFaultOnUi(9, 0);
    }

    final boolean isCleaning() {
        // The same five statuses that onWallCleanClick pauses and onCleanClick answers with
        // pauseClean.
        return workStatus == 1 || workStatus == 25 || workStatus == 36 || workStatus == 30 || workStatus == 7;
    }

    /**
     * 空闲状态下进入虚拟墙编辑，已处理返回true
     */
    private boolean handleIdleWallClick() {
        // Claims only statuses 0, 14, 35, 29 and 40, and returns true once it has taken the click.
        // The history-map pref and areaCleanFlag == 1 are required first. Status 14 enters wall
        // editing directly. Status 35 first saves the pending area shapes with saveAreaMap(false).
        // Statuses 0, 29 and 40 fall through to the loading path below.
        if (workStatus != 0 && workStatus != 14 && workStatus != 35 && workStatus != 29 && workStatus != 40) {
            return false;
        }
        RobotLog.info(TAG, "into Idle Wall !");
        if (SpUtil.getInt2(context, "cleanRobot", "historyMapEnable", 1) == 0) {
            LoadingManager.getInstance().showLoading(context.getString(R.string.home_enable_memory_map_tip));
            return true;
        }
        if (areaCleanFlag != 1) {
            showMemoryMapSavingTip();
            return true;
        }
        int status = workStatus;
        if (status != 0) {
            if (status == 14) {
                previousMode = currentMode;
                currentMode = 6;
                bindMapStateCallback();
                bindMapRefreshCallback();
                bindMapDeviceCallback();
                bindMapUpdateCallback();
                setModeTitle(context.getString(R.string.home_mode_virtual_wall));
                setCleanModeIndex(6);
                showAddAreaLayout();
                return true;
            }
            if (status != 29) {
                if (status == 35) {
                    saveAreaMap(false);
                    previousMode = currentMode;
                    currentMode = 6;
                    bindMapStateCallback();
                    bindMapRefreshCallback();
                    bindMapDeviceCallback();
                    bindMapUpdateCallback();
                    setModeTitle(context.getString(R.string.home_mode_virtual_wall));
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                    return true;
                }
                if (status != 40) {
                    return true;
                }
            }
        }
        // The robot is asked to change state, so a loading dialog with a 10-second guard is shown
        // and polling switches to 31995. workStatus is set to -1 so no stale status is read before
        // the next push.
        showLoadingDialog();
        uiHandler.sendEmptyMessageDelayed(0, 10000L);
        startPolling(31995);
        previousMode = currentMode;
        currentMode = 6;
        mapController.updateState(currentMode, false);
        workStatus = -1;
        bindMapStateCallback();
        bindMapRefreshCallback();
        bindMapDeviceCallback();
        bindMapUpdateCallback();
        setModeTitle(context.getString(R.string.home_mode_virtual_wall));
        setCleanModeIndex(6);
        showAddAreaLayout();
        return true;
    }

    final boolean isInCleanTask() {
        // Codes 2108 and 2110 override the status. Status 20 counts here but not in isCleaning,
        // while 30 counts in isCleaning but not here.
        if (lastErrorCode != 2110 && lastErrorCode != 2108) {
            return workStatus == 1 || workStatus == 7 || workStatus == 25 || workStatus == 20 || workStatus == 36;
        }
        return false;
    }

    final boolean isStandbyStatus() {
        // Idle (0) and the paused statuses 4, 27 and 37. It does not include 9, 31 or 46, which
        // isBusyMode treats as not busy.
        return workStatus == 0 || workStatus == 4 || workStatus == 27 || workStatus == 37;
    }

    private boolean isBusyMode() {
        // True for every status outside the listed idle and paused ones, including -1 before any
        // push. In that case startCleanPlan sends a stop before opening the plan editor.
        return workStatus != 0 && workStatus != 14 && workStatus != 35 && workStatus != 4
                && workStatus != 9 && workStatus != 27 && workStatus != 31 && workStatus != 37
                && workStatus != 46;
    }

    /**
     * 注册网络监听Receiver
     */
    private void registerNetReceiver() {
        // The netReceiver object is reused across registrations. Only its listener is set again,
        // to this fragment.
        if (!receiverRegistered) {
            receiverRegistered = true;
            if (netReceiver == null) {
                netReceiver = new NetChangeBroadcast();
            }
            netReceiver.setNetStatusListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            activity.registerReceiver(netReceiver, filter);
        }
    }

    private void resetCleanMode() {
        // Restores the logo in place of the mode title, hides the add button and puts the map back
        // in auto mode before refreshing it.
        RobotLog.info(TAG, "resetCleanMode");
        logoImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        titleText.setText(context.getString(R.string.home_mode_auto));
        addAreaLayout.setVisibility(View.GONE);
        currentMode = 0;
        mapController.updateState(currentMode, false);
        refreshMapState();
    }

    private void findRobot() {
        // Command 3040 is sent with the current device id as its only parameter.
        ArrayList<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("" + AppState.recordId);
        NativeCallDispatcher.getInstance().invokeNative(activity, 3040, params);
    }

    void hideNewMapLayout() {
        addNewMapLayout.setVisibility(View.GONE);
    }

    private void hideNewMapButton() {
        addNewMapLayout.setVisibility(View.GONE);
    }

    private void refreshAreaOnUi() {
        // Posts HomeAreaInfoResultRunnable before the area or wall reply is parsed.
        activity.runOnUiThread(new HomeAreaInfoResultRunnable(this));
    }

    private void disableCleanButtons() {
        // findImage and the map and plan rows become unclickable as well, so nothing can be sent
        // until enableCleanButtons runs.
        chargeImage.setClickable(false);
        cleanButton.setEnabled(false);
        cleanButton.setClickable(false);
        mapNameLayout.setClickable(false);
        planNameLayout.setClickable(false);
        powerModeImage.setClickable(false);
        waterImage.setClickable(false);
        cleanModeImage.setClickable(false);
        findImage.setClickable(false);
    }

    final void enableCleanButtons() {
        // setCleanButtonState(false) enables the clean button and shows the start label, so the
        // button always comes back in its start state.
        setCleanButtonState(false);
        mapNameLayout.setClickable(true);
        planNameLayout.setClickable(true);
        chargeImage.setClickable(true);
        powerModeImage.setClickable(true);
        cleanModeImage.setClickable(true);
        waterImage.setClickable(true);
        findImage.setClickable(true);
    }

    private void bindMapDeviceCallback() {
        // The four bind methods each attach a new listener to mapController. Every entry into wall
        // mode calls all four together.
        mapController.setChargeBaseDetectListener(new HomeChargeBaseCallback(this));
    }

    private void bindMapStateCallback() {
        mapController.setDeleteVWallRectListener(new HomeCallbacks(this));
    }

    private void bindMapRefreshCallback() {
        mapController.setRobotPoseDetectListener(new HomeMapCallback2(this));
    }

    private void bindMapUpdateCallback() {
        mapController.setSpotDetectListener(new HomeCoverSpotListener(this));
    }

    /**
     * 设备时间和时区
     */
    private void syncDeviceTime() {
        // The inherited response holds the reply to 3030. If the result is nonzero the time is
        // requested again, so each failed reply triggers one more request. A missing key throws,
        // and the error is only logged.
        if (response.getResult() != 0) {
            NativeCaller.UserGetDeviceTime();
            return;
        }
        try {
            deviceTime = response.getInfo().get("deviceTime").getAsLong();
            deviceTimezone = response.getInfo().get("deviceTimezone").getAsInt();
            syncTimeZone();
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "setTimeZone", e);
        }
    }

    /**
     * 弹出新建地图的弹窗
     */
    private void showNewMapDialog() {
        // The positive button runs ForceRebuildClickListener; cancel does nothing.
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(getString(R.string.home_map_new));
        dialog.setPositiveButton(context.getString(R.string.ok), new ForceRebuildClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    final void showSetUpPlanDialog() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.clean_plan_set_up_plan));
        // The stop warning is added only while isCleaning is true, because accepting stops the
        // current task.
        if (isCleaning()) {
            dialog.setMessage(context.getString(R.string.clean_plan_set_up_plan_tip, currentMapName)
                    + " " + getString(R.string.clean_plan_set_up_plan_and_stop_tip));
        } else {
            dialog.setMessage(context.getString(R.string.clean_plan_set_up_plan_tip, currentMapName));
        }
        dialog.setPositiveButton(context.getString(R.string.accept), new HomeNameClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    private void showChargeDialog() {
        int errorCode = lastErrorCode;
        // These four codes suppress the dialog completely. The listed statuses ask to cancel the
        // return to base and the others ask to go to base; the choice is passed to
        // HomeBooleanClickListener as isCharge.
        if (errorCode == 2103 || errorCode == 2105 || errorCode == 2101 || errorCode == 2106) {
            return;
        }
        String msg;
        boolean isCharge;
        if (workStatus != 5 && workStatus != 10 && workStatus != 11 && workStatus != 12
                && workStatus != 13 && workStatus != 21 && workStatus != 26 && workStatus != 32
                && workStatus != 38) {
            msg = context.getString(R.string.home_dialog_charge_ok);
            isCharge = true;
        } else {
            msg = context.getString(R.string.home_dialog_charge_cancel);
            isCharge = false;
        }
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(msg);
        dialog.setPositiveButton(context.getString(R.string.ok), new HomeBooleanClickListener(this, isCharge));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    final void showStopPlanDialog() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.clean_plan_set_up_plan_and_stop_tip));
        dialog.setPositiveButton(context.getString(R.string.ok), new HomeRefreshClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * 显示清扫模式的Dialog
     */
    private void showModeDialog() {
        // Built once and reused. notifyDataSetChanged runs on every show so entries enabled since
        // the last show are drawn correctly. -1 in setLayout makes the window fill the screen.
        if (cleanModeDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_clean_mode, null);
            GridView gridView = view.findViewById(R.id.dialog_clean_mode_grid_view);
            gridView.setAdapter(cleanModeAdapter);
            gridView.setOnItemClickListener(new HomeItemClickListener(this));
            cleanModeDialog = new TouchDismissDialog(this, activity, R.style.AlertDialogStyle);
            cleanModeDialog.setContentView(view);
            cleanModeDialog.setCanceledOnTouchOutside(true);
            cleanModeDialog.setCancelable(true);
            cleanModeDialog.getWindow().setLayout(-1, -1);
        }
        cleanModeAdapter.notifyDataSetChanged();
        cleanModeDialog.show();
    }

    /**
     * 清扫计划列表
     */
    private void showPlanSelectDialog() {
        // Nothing happens without plan info or with map id 0. A map with no rooms shows the saving
        // tip instead. Otherwise MapPlanSelectFragment is opened in mode 12 with the current map
        // name, the selected plan and the plan list.
        CleanPlanInfo info = mapController.getCleanPlanInfo();
        if (info == null) {
            return;
        }
        if (info.getCleanRoomNumber() == 0) {
            showMemoryMapSavingTip();
            return;
        }
        if (mapController.getMapHeadId() == 0) {
            return;
        }
        MapPlanSelectFragment fragment = new MapPlanSelectFragment();
        fragment.setFragmentMode(12, workStatus);
        fragment.setPlanData(currentMapName, planListAdapter.getSelectedPlanId(), planListAdapter.getPlans());
        ((ActivityMain) activity).switchFragment(this, fragment);
    }

    /**
     * 显示停止任务的提示
     */
    private void showStopTaskDialog() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.home_stop_task));
        // Used for statuses 11, 33 and 39, where the clean button asks before stopping.
        dialog.setPositiveButton(context.getString(R.string.ok), new HomeNavClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * 弹出配置水箱的提示
     */
    private void showWaterTankTip() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.home_install_water_tank_mop));
        dialog.setPositiveButton(context.getString(R.string.ok), null);
        dialog.show();
    }

    final void showMemoryMapSavingTip() {
        // The message puts the auto and eco icons inline through buildCleanTipText.
        CleanTipDialog dialog = new CleanTipDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.home_clean_map_saving));
        dialog.setMessage(buildCleanTipText(R.drawable.ic_auto_black, R.drawable.ic_eco_black));
        dialog.setPositiveButton(context.getString(R.string.ok), null);
        dialog.show();
    }

    /**
     * 地图选项的List
     */
    private void showMoreMapDialog() {
        // Opens MapPlanSelectFragment in mode 11 (map choice), passing the current map id and the
        // adapter's map list.
        List<CleanPlanInfo.MapInfo> mapList = mapListAdapter.getMapInfos();
        RobotLog.info(TAG, "showMoreMapDialog -> list : " + mapList);
        MapPlanSelectFragment fragment = new MapPlanSelectFragment();
        fragment.setFragmentMode(11, workStatus);
        fragment.setMapInfos(mapListAdapter.getCurrentMapId(), mapList);
        ((ActivityMain) activity).switchFragment(this, fragment);
    }

    private void cancelTimeoutTimer() {
        // Only the timer needs cancelling; the task reference is simply dropped.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (timeoutTask != null) {
            timeoutTask = null;
        }
    }

    /**
     * 弹出不兼容的提示
     */
    private void showModeNotCompatible() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.home_mode_not_compatible));
        dialog.setPositiveButton(context.getString(R.string.ok), null);
        dialog.show();
    }

    /**
     * 检测Alexa月度Dialog
     */
    private void checkAlexaMonthlyDialog() {
        // The stored month defaults to the current month. Once the user has chosen not to be
        // asked, the dialog stays hidden until the first day of a different month: with stored
        // month 3 on April 1, the flag is cleared, 4 is stored and the dialog shows. On April 2,
        // with the flag set again, it stays hidden.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int month = SpUtil.getInt2(context, "appConfigue", "alexaMonthlyFlag", currentMonth);
        boolean flagNotAsk = SpUtil.getBoolean2(context, "appConfigue", "alexaMonthlyFlagNotAsk", false);
        Log.i(TAG, "checkAlexaMonthlyPopDialog: " + day + ",flagNotAsk:  " + flagNotAsk + " ,currentMonth: " + currentMonth + " ,month: " + month);
        if (day == 1 && currentMonth != month && flagNotAsk) {
            SpUtil.putBoolean(context, "appConfigue", "alexaMonthlyFlagNotAsk", false);
            SpUtil.putInt(context, "appConfigue", "alexaMonthlyFlag", currentMonth);
            flagNotAsk = false;
        }
        if (flagNotAsk) {
            return;
        }
        AlexaPopDialog alexaDialog = new AlexaPopDialog(getActivity());
        alexaDialog.build();
        alexaDialog.setPositiveClickListener(new AlexaFlagClickListener(this, alexaDialog));
        if (!alexaDialog.isShowing()) {
            alexaDialog.show();
        }
    }

    private void showPowerModeDialog() {
        // Same lazy pattern as showModeDialog, with a four-column grid over the power entries.
        if (powerModeDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_power_mode, null);
            GridView gridView = view.findViewById(R.id.dialog_power_mode_grid_view);
            gridView.setNumColumns(4);
            gridView.setAdapter(powerModeAdapter);
            gridView.setOnItemClickListener(new HomeMapItemClickListener(this));
            powerModeDialog = new HomeTouchDialog(this, activity, R.style.AlertDialogStyle);
            powerModeDialog.setContentView(view);
            powerModeDialog.setCanceledOnTouchOutside(true);
            powerModeDialog.setCancelable(true);
            powerModeDialog.getWindow().setLayout(-1, -1);
        }
        powerModeAdapter.notifyDataSetChanged();
        powerModeDialog.show();
    }

    /**
     * 判断第一次清扫的引导页
     */
    private void checkFirstClean() {
        // The guide opens while the "firstClean" pref is still 0.
        int firstClean = SpUtil.getInt2(context, "appConfigue", "firstClean", 0);
        RobotLog.info(TAG, "checkFirstClean : " + firstClean);
        if (firstClean == 0) {
            showFirstCleanTip();
        }
    }

    private void showFirstCleanTip() {
        // Three pager pages, with dots redrawn by HomePagerListener. Outside touches do not close
        // the dialog but back does. Skip and the page layout each get their own listener that
        // holds tipDialog.
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_first_clean_tip, null, false);
        TextView skipView = view.findViewById(R.id.dialog_first_clean_skip);
        RelativeLayout layout = view.findViewById(R.id.dialog_clean_layout);
        LinearLayout dotLayout = view.findViewById(R.id.dialog_point_layout);
        ViewPager viewPager = view.findViewById(R.id.dialog_view_pager);
        viewPager.setAdapter(new CleanTipPagerAdapter(activity));
        showPageDots(dotLayout, 0);
        viewPager.addOnPageChangeListener(new HomePagerListener(this, dotLayout, layout));
        tipDialog = new Dialog(activity, R.style.AlertDialogStyle);
        tipDialog.setContentView(view);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setCancelable(true);
        tipDialog.getWindow().setLayout(-1, -1);
        tipDialog.show();
        skipView.setOnClickListener(new FirstCleanConfirmListener(this, tipDialog));
        layout.setOnClickListener(new AutoEcoCleanListener(this, tipDialog));
    }

    private void refreshMapState() {
        // Updates the map and then resumes it, in that order.
        mapController.updateMap();
        mapController.resumeMap();
    }

    private void showTwiceCleanDialog() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.home_dialog_clean_twice));
        dialog.setPositiveButton(context.getString(R.string.ok), new HomeCheckClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    private void clearModeSelection() {
        // The repeat entry is kept because it is an independent toggle, not a mode, and must
        // survive a mode change.
        for (ModeInfo info : cleanModes) {
            if (info.getTextResId() == R.string.home_mode_twice) {
                continue;
            }
            info.setEnable(false);
        }
    }

    private void showWaterDialog() {
        // Water is offered only when mDustBoxType is neither 0 nor 1 and mopType is not 0, the
        // same rule as setWaterModeIcon and setPlanSwitch. Otherwise the water-tank tip is shown.
        // The dialog reuses the power layout with the third spacer shown and the fourth hidden.
        if (mDustBoxType != 0 && mDustBoxType != 1 && mopType != 0) {
            if (waterModeDialog == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_power_mode, null);
                View vThree = view.findViewById(R.id.dialog_power_mode_three_view);
                View vFour = view.findViewById(R.id.dialog_power_mode_four_view);
                GridView gridView = view.findViewById(R.id.dialog_power_mode_grid_view);
                vThree.setVisibility(View.VISIBLE);
                vFour.setVisibility(View.GONE);
                gridView.setNumColumns(4);
                gridView.setAdapter(waterModeAdapter);
                gridView.setOnItemClickListener(new HomeMenuItemClickListener(this));
                waterModeDialog = new DismissOnTouchDialog(this, activity, R.style.AlertDialogStyle);
                waterModeDialog.setContentView(view);
                waterModeDialog.setCanceledOnTouchOutside(true);
                waterModeDialog.setCancelable(true);
                waterModeDialog.getWindow().setLayout(-1, -1);
            }
            waterModeAdapter.notifyDataSetChanged();
            waterModeDialog.show();
            return;
        }
        showWaterTankTip();
    }

    private void clickAddArea() {
        RobotLog.info(TAG, "clickAddAreaButton mCurrentMode : " + currentMode);
        // Event mode 1 is the value saveAreaMap logs as a drag; nothing is added during it.
        if (mapController.getEventMode() == 1) {
            return;
        }
        mapController.updateState(currentMode, true);
        int num;
        // Area mode counts with checkAreaCount(false) and wall mode with
        // checkAreaCountWithMode(true, 1). At 10 or more, the matching limit tip is shown.
        if (currentMode == 5) {
            num = mapController.checkAreaCount(false);
        } else {
            num = mapController.checkAreaCountWithMode(true, 1);
        }
        if (num >= 10) {
            if (currentMode == 5) {
                LoadingManager.getInstance().showLoading(context.getString(R.string.home_area_num_limited));
            } else {
                LoadingManager.getInstance().showLoading(context.getString(R.string.home_wall_num_limited));
            }
        }
    }

    final void startBatteryAnimation() {
        // Returns early while running, so a running pulse keeps its duration. Below level 5 each
        // cycle lasts (5 - level) × 500 ms: level 1 gives 2000 ms and level 4 gives 500 ms. At
        // level 5 or more the previous duration stays. Exceptions are logged and no pulse is
        // started.
        try {
            if (batteryAnimator != null && batteryAnimator.isRunning()) {
                return;
            }
            if (batteryAnimator == null) {
                batteryAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                batteryAnimator.addUpdateListener(new HomeFragmentAnimationListener(this));
                batteryAnimator.setInterpolator(new LinearInterpolator());
                // -1 is ValueAnimator.INFINITE, so the pulse runs until it is cancelled (see
                // onDestroy()).
                batteryAnimator.setRepeatCount(-1);
            }
            if (batteryLevel < 5) {
                batteryAnimator.setDuration((5 - batteryLevel) * 500);
            }
            batteryAnimator.start();
            RobotLog.info(TAG, "startBatteryAnimation");
        } catch (Exception e) {
            Log.e(TAG, "startBatteryAnimation: ---->>>" + e.getMessage());
        }
    }

    private void startAreaClean() {
        // The history-map pref and areaCleanFlag == 1 are required first. currentMode is set to 5
        // before the pause or stop, so that request goes out as the area command 3009 whatever the
        // robot was doing. Statuses 31 and 35 already allow area editing and only show the add
        // button.
        if (SpUtil.getInt2(context, "cleanRobot", "historyMapEnable", 1) == 0) {
            LoadingManager.getInstance().showLoading(context.getString(R.string.home_enable_memory_map_tip));
            return;
        }
        if (areaCleanFlag != 1) {
            showMemoryMapSavingTip();
            return;
        }
        planId = 0;
        currentMode = 5;
        if (workStatus == 30) {
            pauseFakeClean(context);
        } else {
            if (workStatus == 31 || workStatus == 35) {
                showAddAreaLayout();
                return;
            }
            stopClean(context);
        }
        // Clears the known status, shows loading with a 10-second guard and polls with 31227 until
        // a new status arrives.
        workStatus = -1;
        mapController.updateState(5, false);
        showLoadingDialog();
        uiHandler.sendEmptyMessageDelayed(0, 10000L);
        startPolling(31227);
    }

    final void showHistoryMap() {
        // Passes the adapter's map list so the history fragment can match maps by head id.
        HistoryMapFragment fragment = new HistoryMapFragment();
        fragment.updateMapHeadIds(mapListAdapter.getMapInfos());
        ((ActivityMain) activity).switchFragment(this, fragment);
    }

    private void onCleanClick() {
        // 区域/虚拟墙编辑中，先保存再清扫
        if (mapController.isEdit() || pendingStop) {
            // In area or wall mode with shapes being edited or a stop pending, the button saves
            // the shapes with auto-start. doParseAreaData then starts the clean when the save
            // reply arrives.
            if (currentMode == 5 || currentMode == 6) {
                saveAreaMap(true);
                pendingStop = false;
                return;
            }
        }
        // Modes outside 0, 1, 4, 5, 6 and 7 (spiral 2 and explore 88) decide by the button label
        // alone: start when it reads "clean", otherwise stop.
        if (currentMode != 0 && currentMode != 6 && currentMode != 7
                && currentMode != 4 && currentMode != 1 && currentMode != 5) {
            if (TextUtils.equals(cleanButton.getText().toString(), context.getString(R.string.home_clean))) {
                startClean(activity);
            } else {
                stopClean(activity);
            }
        } else {
            // By status: idle or paused starts; 6 stops; the cleaning statuses pause; 11, 33 and
            // 39 ask for confirmation first; anything else falls back to the label.
            if (workStatus == 0 || workStatus == 14 || workStatus == 35 || workStatus == 4
                    || workStatus == 9 || workStatus == 27 || workStatus == 31) {
                startClean(activity);
            } else if (workStatus == 6) {
                stopClean(activity);
            } else if (workStatus == 1 || workStatus == 7 || workStatus == 36
                    || workStatus == 30 || workStatus == 25) {
                pauseClean(activity);
            } else if (workStatus == 11 || workStatus == 33 || workStatus == 39) {
                showStopTaskDialog();
            } else {
                if (TextUtils.equals(cleanButton.getText().toString(),
                        context.getString(R.string.home_clean))) {
                    startClean(activity);
                } else {
                    stopClean(activity);
                }
            }
        }
    }

    private void showManualControl() {
        // The loading dialog is dismissed first so it does not cover the manual screen.
        dismissLoadingDialog();
        ManualControlFragment fragment = new ManualControlFragment();
        ((ActivityMain) activity).switchFragment(this, fragment);
    }

    private void startSpotClean() {
        // Same preconditions as area cleaning. Status 14 goes straight to spot mode without a
        // request. Otherwise a running task is stopped and the screen waits, polling with 31483,
        // for the device to report the new state.
        if (SpUtil.getInt2(context, "cleanRobot", "historyMapEnable", 1) == 0) {
            LoadingManager.getInstance().showLoading(context.getString(R.string.home_enable_memory_map_tip));
            return;
        }
        if (areaCleanFlag != 1) {
            showMemoryMapSavingTip();
            return;
        }
        if (workStatus == 14) {
            currentMode = 7;
            setCleanModeIndex(7);
            setCleanButtonState(false);
            setRobotStatus(1);
            setModeTitle(context.getString(R.string.home_mode_spot));
            hideAddAreaLayout();
            return;
        }
        if (workStatus != 0) {
            stopClean(context);
        }
        currentMode = 7;
        workStatus = -1;
        showLoadingDialog();
        uiHandler.sendEmptyMessageDelayed(0, 10000L);
        startPolling(31483);
        bindMapUpdateCallback();
    }

    private void syncDeviceStatus() {
        // Handles reply 3500; nonzero results are ignored. areaCleanFlag is assigned before the
        // other keys are read, so it keeps its new value even when a later key is missing and the
        // exception skips the UI update. Key names such as "battary" and "cleanPerference" must
        // match the device JSON exactly.
        if (response.getResult() != 0) {
            return;
        }
        if (uiHandler.hasMessages(3)) {
            uiHandler.removeMessages(3);
        }
        try {
            areaCleanFlag = response.getInfo().get("areaCleanFlag").getAsInt();
            int cleanTime = response.getInfo().get("cleanTime").getAsInt();
            int battery = response.getInfo().get("battary").getAsInt();
            int cleanSize = response.getInfo().get("cleanSize").getAsInt();
            int chargeStatus = response.getInfo().get("chargeStatus").getAsInt();
            int workMode = response.getInfo().get("workMode").getAsInt();
            int cleanPerference = response.getInfo().get("cleanPerference").getAsInt();
            int repeatClean = response.getInfo().get("repeatClean").getAsInt();
            response.getInfo().get("map_head_id").getAsInt();
            int errorType = response.getInfo().get("type").getAsInt();
            int errorCode = response.getInfo().get("faultCode").getAsInt();
            int waterLevel = response.getInfo().get("waterlevel").getAsInt();
            int dustBox = response.getInfo().get("dustBox_type").getAsInt();
            int mopTypeValue = response.getInfo().get("mop_type").getAsInt();
            lastSyncTime = System.currentTimeMillis();
            pushStatusUi(cleanTime, battery, cleanSize, chargeStatus, workMode, cleanPerference, repeatClean, waterLevel, dustBox, mopTypeValue);
            showFaultOnUi(errorType, errorCode);
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "syncDeviceStatus", e);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Message 0 is removed first so the pending 10-second guard does not fire after the dialog
        // has closed. The work is posted, so this can be called from any thread while activity is
        // set.
        RobotLog.info(TAG, "dismissLoadingDialog");
        try {
            uiHandler.removeMessages(0);
            if (activity != null) {
                activity.runOnUiThread(new DismissLoadingDialogTask(this));
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissLoadingDialog: Exception--->>>> " + e.getMessage());
        }
    }

    @Override
    public void showLoadingDialog() {
        // Posted to the UI thread, so callers on reply threads can use it.
        activity.runOnUiThread(new ShowLoadingDialogTask(this));
    }

    @Override
    protected void showLoadingWithDefaultTimeout() {
        // Queues the 10-second guard first, then shows the dialog.
        uiHandler.sendEmptyMessageDelayed(0, 10000L);
        showLoadingDialog();
    }

    /**
     * 停止轮询计时器
     */
    public void stopPolling() {
        // Calling this twice is harmless: both parts check for null.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask = null;
        }
    }

    protected void refreshMapOnUi() {
        activity.runOnUiThread(new HomeDismissDialogTask(this));
    }

    public byte[] getCacheGlobalMap() {
        // Returns null before initMapView has run.
        if (mapController == null) {
            return null;
        }
        return mapController.getGlobalInfoBytes();
    }

    public int getMapId() {
        if (mapController == null) {
            return 0;
        }
        return mapController.getMapHeadId();
    }

    public int getCurrentPlanId() {
        // Returns plan id 1 when the controller or its plan info is missing.
        if (mapController == null) {
            return 1;
        }
        CleanPlanInfo info = mapController.getCleanPlanInfo();
        if (info == null) {
            return 1;
        }
        return info.getCurrentCleanPlanId();
    }

    public int getDustBoxType() {
        return mDustBoxType;
    }

    public List<CleanPlanInfo.MapInfo> getMapInfoList() {
        return mapInfoList;
    }

    public int getMopType() {
        return mopType;
    }

    @Override
    public void onClick(View view) {
        // One handler for every control wired in bindClickListeners. The find button also
        // refreshes the map after sending the find command.
        switch (view.getId()) {
            case R.id.home_add_area_layout:
                clickAddArea();
                break;
            case R.id.home_add_new_map_layout:
                showNewMapDialog();
                break;
            case R.id.home_charge_image:
                showChargeDialog();
                break;
            case R.id.home_clean_mode_image:
                showModeDialog();
                break;
            case R.id.home_clean_text:
                onCleanClick();
                break;
            case R.id.home_find_image:
                findRobot();
                if (mapController != null) {
                    mapController.refresh();
                }
                break;
            case R.id.home_map_name_layout:
                showMoreMapDialog();
                break;
            case R.id.home_plan_name_layout:
                showPlanSelectDialog();
                break;
            case R.id.home_power_mode_image:
                showPowerModeDialog();
                break;
            case R.id.home_water_image:
                showWaterDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 所有按键的点击监听
     */
    protected void bindClickListeners() {
        // setOnClickListener makes a view clickable, so disableCleanButtons has to run after these
        // calls to leave the controls unclickable until the first status enables them.
        findImage.setOnClickListener(this);
        powerModeImage.setOnClickListener(this);
        waterImage.setOnClickListener(this);
        cleanModeImage.setOnClickListener(this);
        chargeImage.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        addAreaLayout.setOnClickListener(this);
        addNewMapLayout.setOnClickListener(this);
        mapNameLayout.setOnClickListener(this);
        planNameLayout.setOnClickListener(this);
        findImage.setClickable(false);
        disableCleanButtons();
        //开始检测网络的状态
        registerNetReceiver();
    }

    public void showOfflineDialog() {
        // The flag is set before the dialog is built, so repeated calls while offline show a
        // single dialog.
        if (offlineDialogShown) {
            return;
        }
        offlineDialogShown = true;
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.dialog_off_line));
        dialog.setMessage(getString(R.string.dialog_off_line_tip));
        dialog.setPositiveButton(context.getString(R.string.dialog_off_line_know), null);
        dialog.show();
    }

    /**
     * 状态提示，比如回基站，充电中等状态
     *
     * @param faultCode
     */
    final void showStatusTip(int faultCode) {
        // Uses the tip colour. Codes 2101, 2103, 2105 and 2106 hide the banner and set the
        // charging status (3) or charge-finished status (7); 2101 also turns the button into stop.
        // Codes 2100, 2102 and 2104 show text with the returning status (5). Codes 2107 to 2110
        // only change the text.
        warnLayout.setBackgroundColor(context.getResources().getColor(R.color.robot_tip));
        switch (faultCode) {
            case 2100:
                warnText.setText(context.getString(R.string.fault_broken_go_home));
                setRobotStatus(5);
                break;
            case 2101:
                warnText.setText("");
                warnLayout.setVisibility(View.GONE);
                setRobotStatus(3);
                setCleanButtonState(true);
                break;
            case 2102:
                warnText.setText(context.getString(R.string.home_clean_ok_go_home));
                setRobotStatus(5);
                break;
            case 2103:
                warnText.setText("");
                warnLayout.setVisibility(View.GONE);
                setRobotStatus(3);
                break;
            case 2104:
                warnText.setText(context.getString(R.string.home_status_recharge));
                setRobotStatus(5);
                break;
            case 2105:
                warnText.setText("");
                warnLayout.setVisibility(View.GONE);
                setRobotStatus(7);
                break;
            case 2106:
                warnText.setText("");
                warnLayout.setVisibility(View.GONE);
                setRobotStatus(3);
                break;
            case 2107:
                warnText.setText(context.getString(R.string.fault_global_appoint_clean));
                break;
            case 2108:
                warnText.setText(context.getString(R.string.fault_robot_relocalition_ing));
                break;
            case 2109:
                warnText.setText(context.getString(R.string.fault_robot_repeat_cleaning));
                break;
            case 2110:
                warnText.setText(context.getString(R.string.fault_robot_self_checking));
                break;
            default:
                break;
        }
    }

    final void showLowPowerTip(int errorCode) {
        // Switches the banner to the error colour. Only 2003 also sets text; other codes keep the
        // previous text.
        warnLayout.setBackgroundColor(context.getResources().getColor(R.color.robot_error));
        if (errorCode == 2003) {
            warnText.setText(context.getString(R.string.fault_low_power_plan_dis));
        }
    }






    final void setCleanPreference(int cleanPerference) {
        RobotLog.info(TAG, "setCleanPreference -> type : " + cleanPerference + ", mPowerPreference : " + powerPreference + ", mWaterPreference : " + waterPreference);
        // Turbo (3) is refused while repeat is on. Otherwise command 3044 is sent with type 1 and
        // the chosen value. onMessageReceived takes no action on the 3044 reply.
        if (cleanPerference == 3 && cleanModes.get(3).isEnable()) {
            showModeNotCompatible();
            return;
        }
        cleanPreferenceType = 1;
        ArrayList<String> cleanPerferenceParams = NativeCallDispatcher.getInstance().getParamsList();
        cleanPerferenceParams.add("" + cleanPreferenceType);
        cleanPerferenceParams.add("" + cleanPerference);
        NativeCallDispatcher.getInstance().invokeNative(activity, 3044, cleanPerferenceParams);
    }

    private void setPowerModeIcon(int state) {
        // Uses the first enabled entry: state 1 shows its blue icon, state 2 its grey icon, and
        // any other state leaves the icon as it is.
        for (ModeInfo info : powerModes) {
            if (!info.isEnable()) {
                continue;
            }
            if (state == 1) {
                powerModeImage.setImageResource(info.getEnableImageResId());
            } else if (state == 2) {
                powerModeImage.setImageResource(info.getDisableImageResId());
            }
            break;
        }
    }

    /**
     * 根据机器的状态进行相应的UI的变化
     *
     * @param status 机器的状态
     */
    final void setRobotStatus(int status) {
        // mStatus is stored first so refreshPowerMode can repeat this call. 0 and 6 both show
        // offline and hide the banner and battery, but 6 also resets workStatus. 3 and 4 are
        // identical, and so are 2 and 5. Only the working statuses (2 and 5) show the clean info
        // row and blue mode icons.
        mStatus = status;
        switch (status) {
            case 0:
                batteryLayout.setVisibility(View.INVISIBLE);
                statusText.setText(context.getString(R.string.home_status_offline));
                statusText.setTextColor(context.getResources().getColor(R.color.theme_black));
                setPanelEnabled(false);
                warnLayout.setVisibility(View.GONE);
                cleanInfoLayout.setVisibility(View.INVISIBLE);
                setChargeIcon(2);
                setCleanModeIcon(2);
                setPowerModeIcon(2);
                setWaterModeIcon(2);
                break;
            case 1:
                statusText.setText(context.getString(R.string.home_status_online));
                statusText.setTextColor(context.getResources().getColor(R.color.theme_black));
                setPanelEnabled(true);
                cleanInfoLayout.setVisibility(View.INVISIBLE);
                setCleanModeIcon(2);
                setPowerModeIcon(2);
                setWaterModeIcon(2);
                break;
            case 2:
                statusText.setText(context.getString(R.string.home_status_working));
                statusText.setTextColor(context.getResources().getColor(R.color.theme_black));
                setPanelEnabled(true);
                cleanInfoLayout.setVisibility(View.VISIBLE);
                setCleanModeIcon(1);
                setPowerModeIcon(1);
                setWaterModeIcon(1);
                break;
            case 3:
                statusText.setText(context.getString(R.string.home_status_charging));
                statusText.setTextColor(context.getResources().getColor(R.color.theme_black));
                setPanelEnabled(true);
                cleanInfoLayout.setVisibility(View.INVISIBLE);
                setCleanModeIcon(2);
                setPowerModeIcon(2);
                setWaterModeIcon(2);
                break;
            case 4:
                statusText.setText(context.getString(R.string.home_status_charging));
                statusText.setTextColor(context.getResources().getColor(R.color.theme_black));
                setPanelEnabled(true);
                cleanInfoLayout.setVisibility(View.INVISIBLE);
                setCleanModeIcon(2);
                setPowerModeIcon(2);
                setWaterModeIcon(2);
                break;
            case 5:
                statusText.setText(context.getString(R.string.home_status_working));
                statusText.setTextColor(context.getResources().getColor(R.color.theme_black));
                setPanelEnabled(true);
                cleanInfoLayout.setVisibility(View.VISIBLE);
                setCleanModeIcon(1);
                setPowerModeIcon(1);
                setWaterModeIcon(1);
                break;
            case 6:
                workStatus = -1;
                batteryLayout.setVisibility(View.INVISIBLE);
                statusText.setText(context.getString(R.string.home_status_offline));
                statusText.setTextColor(context.getResources().getColor(R.color.theme_black));
                setPanelEnabled(false);
                warnLayout.setVisibility(View.GONE);
                cleanInfoLayout.setVisibility(View.INVISIBLE);
                setChargeIcon(2);
                setCleanModeIcon(2);
                setPowerModeIcon(2);
                setWaterModeIcon(2);
                break;
            case 7:
                statusText.setText(context.getString(R.string.home_status_charge_finish));
                statusText.setTextColor(context.getResources().getColor(R.color.theme_black));
                setPanelEnabled(true);
                cleanInfoLayout.setVisibility(View.INVISIBLE);
                setCleanModeIcon(2);
                setPowerModeIcon(2);
                setWaterModeIcon(2);
                break;
            default:
                break;
        }
    }

    private void setWaterModeIcon(int state) {
        // Same first-enabled-entry rule as setPowerModeIcon. Without water capability the grey
        // icon is used even for state 1.
        for (ModeInfo info : waterModes) {
            if (!info.isEnable()) {
                continue;
            }
            if (state == 1) {
                if (mDustBoxType != 0 && mDustBoxType != 1 && mopType != 0) {
                    waterImage.setImageResource(info.getEnableImageResId());
                } else {
                    waterImage.setImageResource(info.getDisableImageResId());
                }
            } else if (state == 2) {
                waterImage.setImageResource(info.getDisableImageResId());
            }
            break;
        }
    }

    final void showDeleteMapDialog(int position) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.home_delete_map));
        // HomeMapPlanClickListener receives the list position to delete.
        dialog.setPositiveButton(context.getString(R.string.ok), new HomeMapPlanClickListener(this, position));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    final void showDeletePlanDialog(int position) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.home_delete_plan));
        // HomeMapSelectClickListener receives the list position to delete.
        dialog.setPositiveButton(context.getString(R.string.ok), new HomeMapSelectClickListener(this, position));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    final void showGiveBackFault(int gbFaultCode) {
        // Codes 100 to 200 inclusive share one message; other codes leave the banner unchanged.
        if (gbFaultCode >= 100 && gbFaultCode <= 200) {
            warnLayout.setBackgroundColor(context.getResources().getColor(R.color.robot_error));
            warnText.setText(context.getString(R.string.fault_give_back));
        }
    }

    /**
     * 显示故障信息
     *
     * @param faultCode
     */
    final void showFault(int faultCode) {
        // The error colour is set before the switch, so an unlisted code keeps the previous text
        // on a red banner. 513 and 514 share one message.
        warnLayout.setBackgroundColor(context.getResources().getColor(R.color.robot_error));
        switch (faultCode) {
            case 2003:
                warnText.setText(context.getString(R.string.fault_low_power_plan_dis));
                break;
            case 500: //雷达超时
                warnText.setText(context.getString(R.string.fault_lidar_time_out));
                break;
            case 501://轮子悬空
                warnText.setText(context.getString(R.string.fault_wheel_up));
                break;
            case 502://开机电量不足
                warnText.setText(context.getString(R.string.fault_low_start_battery));
                break;
            case 503:
                warnText.setText(context.getString(R.string.fault_dustbox_not_exist));
                break;
            case 504://地磁结构异常
                warnText.setText(context.getString(R.string.fault_geomagetism_struct));
                break;
            case 505:
                warnText.setText(context.getString(R.string.fault_start_dock_failed));
                break;
            case 506:
                warnText.setText(context.getString(R.string.fault_followe_ir_exception));
                break;
            case 507://地图重定位失败
                warnText.setText(context.getString(R.string.fault_relocalization_failed));
                break;
            case 508://开机上斜坡失败
                warnText.setText(context.getString(R.string.fault_slope_start_failed));
                break;
            case 509://悬崖红外结构异常
                warnText.setText(context.getString(R.string.fault_cliff_ir_struct));
                break;
            case 510://碰撞结构异常
                warnText.setText(context.getString(R.string.fault_bumper_struct));
                break;
            case 511://回基站失败
                warnText.setText(context.getString(R.string.fault_go_dock_failed));
                break;
            case 512:
                warnText.setText(context.getString(R.string.fault_put_machine_dock));
                break;
            case 513:
                warnText.setText(context.getString(R.string.fault_escape_failed));
                break;
            case 514:
                warnText.setText(context.getString(R.string.fault_escape_failed));
                break;
            case 515:
                warnText.setText(context.getString(R.string.fault_dock_clip_exception));
                break;
            case 516://电池温度异常
                warnText.setText(context.getString(R.string.fault_battery_tempature));
                break;
            case 517://系统升级中
                warnText.setText(context.getString(R.string.fault_system_upgrade));
                break;
            case 518://等待充电完成中
                warnText.setText(context.getString(R.string.fault_wait_charge_finish));
                break;
            case 519://滚刷卡死
                warnText.setText(context.getString(R.string.fault_roll_brush_stall));
                break;
            case 520://边刷卡死
                warnText.setText(context.getString(R.string.fault_side_brush_stall));
                break;
            case 521:
                warnText.setText(context.getString(R.string.fault_water_box_not_exist));
                break;
            case 522:
                warnText.setText(context.getString(R.string.fault_mopping_not_exist));
                break;
            case 523:
                warnText.setText(context.getString(R.string.fault_handppen_dust_box_full));
                break;
            case 525:
                warnText.setText(context.getString(R.string.fault_water_trunk_empty));
                break;
            case 526:
                warnText.setText(context.getString(R.string.fault_dishcloth_dirty));
                break;
            case 527:
                warnText.setText(context.getString(R.string.fault_dust_box_full));
                break;
            default:
                break;
        }
    }

    /**
     * 区域编辑和虚拟墙编辑提示
     *
     * @param type 提示的类型
     */
    final void showEditTip(int type) {
        // Type 1 reuses the offline text; types 2 and 3 explain area and wall editing.
        warnLayout.setBackgroundColor(context.getResources().getColor(R.color.robot_tip));
        switch (type) {
            case 1:
                warnText.setText(context.getString(R.string.home_status_offline));
                break;
            case 2:
                warnText.setText(context.getString(R.string.home_area_edit_tip));
                break;
            case 3:
                warnText.setText(context.getString(R.string.home_wall_edit_tip));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: network receiver, polling, loading dialog, every queued handler message,
        // the battery pulse, then the map and its views, with super last.
        unregisterNetReceiver();
        stopPolling();
        dismissLoadingDialog();
        uiHandler.removeCallbacksAndMessages(null);
        if (batteryAnimator != null) {
            batteryAnimator.cancel();
        }
        lastErrorCode = -1;
        if (mapController != null) {
            mapController.onDestroy();
        }
        if (mapContainer != null) {
            mapContainer.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Polling is stopped, the global map is saved on an io thread with no observer, and the
        // controller's global info is suppressed. The second stopPolling is a no-op.
        super.onPause();
        stopPolling();
        Observable.create(new GlobalMapSaver(this)).subscribeOn(Schedulers.io()).subscribe();
        if (mapController != null) {
            mapController.suppressGlobalInfo();
        }
        stopPolling();
    }

    @Override
    public void onResume() {
        // Reselects the device and requests all global maps; message 4 is queued at once unless it
        // is already pending. If the device changed while away, the map is reset and auto is
        // highlighted.
        super.onResume();
        RobotLog.info(TAG, "SelectedDeviceId AppCache.did : " + AppState.recordId);
        NativeCaller.SelectedDeviceId(AppState.recordId);
        NativeCaller.DeviceGetAllGlobalMap();
        lastSyncTime = System.currentTimeMillis();
        if (!uiHandler.hasMessages(4)) {
            uiHandler.sendEmptyMessageDelayed(4, 0L);
        }
        if (mapController != null) {
            mapController.release();
        }
        if (selectedDeviceId != AppState.recordId) {
            selectedDeviceId = AppState.recordId;
            RobotLog.info(TAG, "reselected DeviceId : " + selectedDeviceId);
            mapController.resetMap();
            setCleanModeIndex(0);
        }
    }

    @Override
    public void onStop() {
        // Only defers to the base class.
        super.onStop();
    }





    private void saveAreaMap(boolean auto) {
        // Each wallArray entry is laid out as [id, type, n, x1, y1, …, xn, yn]. autoSaveArea is
        // stored first so the reply handler knows whether to start cleaning. With auto set, a drag
        // in progress or an empty area set aborts the save.
        RobotLog.info(TAG, "saveAreaMap isAuto : " + auto);
        autoSaveArea = auto;
        if (mapController.getMapView() == null) {
            return;
        }
        if (auto && mapController.getEventMode() == 1) {
            RobotLog.info(TAG, "getEventMode is EVENT_DRAG");
            return;
        }
        if (auto && currentMode == 5 && mapController.queryAreaState(false) == 0) {
            LoadingManager.getInstance().showLoading(context.getString(R.string.home_area_at_least));
            return;
        }
        Vector<float[]> wallArray = mapController.getAreaData();
        if (wallArray == null) {
            return;
        }
        RobotLog.warn(TAG, "wallArray.size() : " + wallArray.size());
        if (wallArray.size() > 0) {
            int[] areaIds = new int[wallArray.size()];
            int[] virwallType = new int[wallArray.size()];
            int[] virwallPointCount = new int[wallArray.size()];
            // Total point count over all shapes. Two shapes of 4 and 2 points give 6 points and a
            // 12-float virwallData; the first 8 floats come from shape 0 and the next 4 from shape
            // 1.
            int virwallPointSum = 0;//所有虚拟墙点的和
            for (int j = 0; j < wallArray.size(); j++) {
                virwallPointSum += (int) wallArray.get(j)[2];
            }
            float[] virwallData = new float[virwallPointSum * 2];//虚拟墙 点的集合
            int dataCount = 0;
            for (int i = 0; i < wallArray.size(); i++) {
                areaIds[i] = (int) wallArray.get(i)[0];
                virwallType[i] = (int) wallArray.get(i)[1];
                virwallPointCount[i] = (int) wallArray.get(i)[2];
                for (int j = 0; j < virwallPointCount[i] * 2; j++) {
                    virwallData[dataCount] = wallArray.get(i)[j + 3];
                    dataCount++;
                }
            }
            RobotLog.info(TAG, "saveAreaMap -> Area type  =" + Arrays.toString(virwallType));
            RobotLog.info(TAG, "saveAreaMap -> Area data  =" + Arrays.toString(virwallData));
            showLoadingDialog();
            uiHandler.sendEmptyMessageDelayed(0, 10000L);
            // Area mode sends the plan switch state with the area list; wall mode sends 0 with the
            // wall list. The matching replies (3502 and 3501) are parsed by doParseAreaData.
            if (currentMode == 5) {
                int isUseScleaner = planSwitch.isChecked() ? 1 : 0;
                NativeCaller.DeviceSetMapIDAreaCleanInfo(mapController.getMapHeadId(), isUseScleaner, virwallType, areaIds,
                        virwallPointCount, virwallData, wallArray.size());
            } else {
                NativeCaller.DeviceSetMapIDVirwallListInfo(mapController.getMapHeadId(), 0, virwallType, areaIds,
                        virwallPointCount, virwallData, wallArray.size());
            }
        } else if (auto && currentMode == 5) {
            LoadingManager.getInstance().showLoading(context.getString(R.string.home_area_at_least));
        } else if (currentMode == 6 && mapController.queryAreaState(false) == 0 && auto) {
            currentMode = previousMode;
            startClean(activity);
        }
    }

    void setChargeButtonState(boolean charging) {
        // While charging the icon is blue and cannot be tapped, so no second charge request can be
        // sent.
        if (charging) {
            chargeImage.setClickable(false);
            chargeImage.setImageResource(R.drawable.ic_home_blue);
        } else {
            chargeImage.setClickable(true);
            chargeImage.setImageResource(R.drawable.ic_home_grey);
        }
    }

    void onCleanModeSelected(int mode) {
        // Nothing is sent without a network. Mode 3 keeps the dialog open until toggleRepeatClean
        // decides. Mode 8 stops, resets to auto and sends manual control 10. Choosing the current
        // mode does nothing, and leaving wall mode saves the wall shapes without auto-start.
        if (!NativeCaller.NetConnctStatus()) {
            dismissCleanModeDialog();
            LoadingManager.getInstance().showLoading(context.getString(R.string.fault_check_net_available));
            return;
        }
        if (mode == 3) {
            toggleRepeatClean();
            return;
        }
        dismissCleanModeDialog();
        if (mode == 8) {
            stopClean(context);
            resetCleanMode();
            setCleanModeIndex(0);
            showLoadingDialog();
            uiHandler.sendEmptyMessageDelayed(0, 10000L);
            NativeCaller.DeviceManualCtrl(AppState.recordId, 10);
            return;
        }
        if (currentMode == mode) {
            return;
        }
        if (currentMode == 6) {
            saveAreaMap(false);
        }
        switch (mode) {
            // currentMode is set to 0 before stopClean, so the stop goes out as the default
            // command 3010. Edge, spiral and scrubbing enter their idle mode with arguments 5, 4
            // and 7, and explore (88) uses 8.
            case 0:
                currentMode = 0;
                workStatus = -1;
                stopClean(activity);
                break;
            case 1:
                currentMode = 1;
                showLoadingWithDefaultTimeout();
                NativeCaller.DeviceGetIntoModeIdle(5);
                break;
            case 2:
                currentMode = 2;
                showLoadingWithDefaultTimeout();
                NativeCaller.DeviceGetIntoModeIdle(4);
                break;
            case 4:
                currentMode = 4;
                showLoadingWithDefaultTimeout();
                NativeCaller.DeviceGetIntoModeIdle(7);
                break;
            case 5:
                hideNewMapLayout();
                startAreaClean();
                break;
            case 6:
                hideNewMapLayout();
                onWallCleanClick();
                break;
            case 7:
                startSpotClean();
                break;
            case 88:
                showLoadingWithDefaultTimeout();
                NativeCaller.DeviceGetIntoModeIdle(8);
                break;
            default:
                break;
        }
    }

    void updateWorkStatus(int status) {
        // The plan switch is hidden on every status, and area statuses then adjust it through
        // setPlanSwitch.
        planSwitch.setVisibility(View.GONE);
        hideNewMapLayout();
        switch (status) {
            // Idle: keeps the wall editor if it is active, otherwise goes back to auto. Charging
            // then shows the charging text instead of online.
            case 0:
                setCleanButtonState(false);
                if (currentMode == 6) {
                    setModeTitle(context.getString(R.string.home_mode_virtual_wall));
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    resetCleanMode();
                    hideNewMapButton();
                    setCleanModeIndex(0);
                }
                // With chargeStatus == 1, an idle status shows the charging text instead of
                // "online". Cases 14, 22, 23, 29, 35, 40 and 49 follow the same rule.
                if (chargeStatus == 1) {
                    setRobotStatus(3);
                } else {
                    setRobotStatus(1);
                }
                break;
            // Auto running: the button becomes stop and edit controls hide. An active wall mode is
            // kept in currentMode but the highlight moves to auto.
            case 1:
                if (currentMode != 6) {
                    currentMode = 0;
                }
                setCleanModeIndex(0);
                setModeTitle(context.getString(R.string.home_mode_auto));
                setRobotStatus(2);
                setCleanButtonState(true);
                hideAddAreaAndSync();
                refreshMapState();
                break;
            // Manual control takes over the screen.
            case 2:
                showManualControl();
                break;
            case 4:
                setCleanButtonState(false);
                if (currentMode == 6) {
                    setModeTitle(context.getString(R.string.home_mode_virtual_wall));
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    currentMode = 0;
                    setModeTitle(context.getString(R.string.home_mode_auto));
                    setCleanModeIndex(0);
                    hideAddAreaAndSync();
                    hideNewMapButton();
                }
                setRobotStatus(1);
                refreshMapState();
                break;
            // Returning statuses lock the controls and show the returning-style status. 21, 26,
            // 32, 38 and 47 follow the same pattern for their modes.
            case 5:
            case 10:
                currentMode = 0;
                setCleanModeIndex(0);
                setModeTitle(context.getString(R.string.home_mode_auto));
                disableCleanButtons();
                setRobotStatus(5);
                mapController.updateState(currentMode, false);
                hideAddAreaAndSync();
                break;
            // Spot running; 6 is the status onCleanClick answers with a stop.
            case 6:
            case 7:
                if (currentMode != 6) {
                    currentMode = 7;
                }
                setCleanModeIndex(7);
                setCleanButtonState(true);
                setRobotStatus(2);
                setModeTitle(context.getString(R.string.home_mode_spot));
                hideAddAreaAndSync();
                break;
            // Spot paused, unless wall editing is active, in which case the wall editor stays.
            case 9:
                if (currentMode == 6) {
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                    break;
                }
                currentMode = 7;
                setCleanModeIndex(7);
                setCleanButtonState(false);
                setRobotStatus(1);
                setModeTitle(context.getString(R.string.home_mode_spot));
                hideAddAreaLayout();
                break;
            // Busy statuses (11, 33, 39, 48) lock the controls but show working; onCleanClick asks
            // before stopping 11, 33 and 39.
            case 11:
                currentMode = 0;
                setCleanModeIndex(currentMode);
                disableCleanButtons();
                setRobotStatus(2);
                setModeTitle(context.getString(R.string.home_mode_auto));
                mapController.updateState(currentMode, false);
                break;
            case 12:
            case 13:
                disableCleanButtons();
                setRobotStatus(5);
                mapController.updateState(currentMode, false);
                break;
            // Spot idle. setRobotStatus(1) may run inside the branch, but the charging check after
            // it decides the final text.
            case 14:
                if (currentMode == 6) {
                    setModeTitle(context.getString(R.string.home_mode_virtual_wall));
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    currentMode = 7;
                    setCleanModeIndex(7);
                    setCleanButtonState(false);
                    setRobotStatus(1);
                    setModeTitle(context.getString(R.string.home_mode_spot));
                    hideAddAreaLayout();
                }
                if (chargeStatus == 1) {
                    setRobotStatus(3);
                } else {
                    setRobotStatus(1);
                }
                break;
            // Spiral running; 21 is spiral returning and 23 is spiral idle.
            case 20:
                currentMode = 2;
                setCleanModeIndex(currentMode);
                setCleanButtonState(true);
                setRobotStatus(2);
                setModeTitle(context.getString(R.string.home_mode_spiral));
                hideAddAreaAndSync();
                refreshMapState();
                break;
            case 21:
                currentMode = 2;
                setCleanModeIndex(currentMode);
                disableCleanButtons();
                setRobotStatus(5);
                setModeTitle(context.getString(R.string.home_mode_spiral));
                hideAddAreaAndSync();
                refreshMapState();
                break;
            // Spot idle without hiding the add layout; the charging check picks the status text.
            case 22:
                currentMode = 7;
                setCleanModeIndex(7);
                setCleanButtonState(false);
                setModeTitle(context.getString(R.string.home_mode_spot));
                if (chargeStatus == 1) {
                    setRobotStatus(3);
                } else {
                    setRobotStatus(1);
                }
                break;
            case 23:
                currentMode = 2;
                setCleanModeIndex(2);
                setCleanButtonState(false);
                setModeTitle(context.getString(R.string.home_mode_spiral));
                hideAddAreaAndSync();
                refreshMapState();
                if (chargeStatus == 1) {
                    setRobotStatus(3);
                } else {
                    setRobotStatus(1);
                }
                break;
            // Edge running; 26, 27 and 29 are edge returning, paused and idle.
            case 25:
                if (currentMode != 6) {
                    currentMode = 1;
                }
                setCleanModeIndex(currentMode);
                setCleanButtonState(true);
                setRobotStatus(2);
                setModeTitle(context.getString(R.string.home_mode_edge));
                hideAddAreaAndSync();
                refreshMapState();
                break;
            case 26:
                currentMode = 1;
                setCleanModeIndex(currentMode);
                disableCleanButtons();
                setRobotStatus(5);
                setModeTitle(context.getString(R.string.home_mode_edge));
                hideAddAreaAndSync();
                refreshMapState();
                break;
            case 27:
                if (currentMode == 6) {
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    currentMode = 1;
                    setCleanModeIndex(currentMode);
                    setCleanButtonState(false);
                    setRobotStatus(1);
                    setModeTitle(context.getString(R.string.home_mode_edge));
                    hideAddAreaAndSync();
                    hideNewMapButton();
                }
                refreshMapState();
                break;
            case 29:
                if (currentMode == 6) {
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    currentMode = 1;
                    setCleanModeIndex(currentMode);
                    setCleanButtonState(false);
                    setRobotStatus(1);
                    setModeTitle(context.getString(R.string.home_mode_edge));
                    hideAddAreaAndSync();
                    hideNewMapButton();
                }
                refreshMapState();
                if (chargeStatus == 1) {
                    setRobotStatus(3);
                } else {
                    setRobotStatus(1);
                }
                break;
            // Area running: the plan switch is disabled and the map resumed. 31 is area paused, 32
            // and 33 area returning and busy, and 35 area idle, where the switch is enabled.
            case 30:
                if (currentMode != 6) {
                    currentMode = 5;
                }
                setCleanModeIndex(currentMode);
                setCleanButtonState(true);
                setRobotStatus(2);
                setModeTitle(context.getString(R.string.home_mode_area));
                hideAddAreaAndSync();
                setPlanSwitch(false);
                mapController.resumeMap();
                break;
            case 31:
                if (currentMode == 6) {
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    currentMode = 5;
                    setCleanModeIndex(currentMode);
                    setCleanButtonState(false);
                    setRobotStatus(1);
                    setModeTitle(context.getString(R.string.home_mode_area));
                    showAddAreaLayout();
                }
                setPlanSwitch(false);
                mapController.resumeMap();
                break;
            case 32:
                currentMode = 5;
                setCleanModeIndex(currentMode);
                disableCleanButtons();
                setRobotStatus(5);
                setModeTitle(context.getString(R.string.home_mode_area));
                hideAddAreaAndSync();
                mapController.resumeMap();
                break;
            case 33:
                currentMode = 5;
                setCleanModeIndex(currentMode);
                disableCleanButtons();
                setRobotStatus(2);
                setModeTitle(context.getString(R.string.home_mode_area));
                hideAddAreaAndSync();
                mapController.resumeMap();
                break;
            case 35:
                if (currentMode == 6) {
                    setModeTitle(context.getString(R.string.home_mode_virtual_wall));
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    currentMode = 5;
                    setCleanModeIndex(5);
                    setCleanButtonState(false);
                    setModeTitle(context.getString(R.string.home_mode_area));
                    showAddAreaLayout();
                    setPlanSwitch(true);
                    mapController.resumeMap();
                }
                if (chargeStatus == 1) {
                    setRobotStatus(3);
                } else {
                    setRobotStatus(1);
                }
                break;
            // Scrubbing running. The filling tip shows once after a status 40 has set
            // modeTipShown. 37 to 40 are the other scrubbing states.
            case 36:
                if (currentMode != 6) {
                    currentMode = 4;
                }
                if (modeTipShown) {
                    LoadingManager.getInstance().showLoading(getString(R.string.home_water_tank_filling_tip));
                    modeTipShown = false;
                }
                setCleanModeIndex(currentMode);
                setCleanButtonState(true);
                setRobotStatus(2);
                setModeTitle(context.getString(R.string.home_mode_scrubbing));
                hideAddAreaAndSync();
                refreshMapState();
                break;
            case 37:
                if (currentMode == 6) {
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    currentMode = 4;
                    setCleanModeIndex(currentMode);
                    setCleanButtonState(false);
                    setRobotStatus(1);
                    setModeTitle(context.getString(R.string.home_mode_scrubbing));
                    hideAddAreaAndSync();
                    hideNewMapButton();
                }
                refreshMapState();
                break;
            case 38:
                currentMode = 4;
                setCleanModeIndex(currentMode);
                disableCleanButtons();
                setRobotStatus(5);
                setModeTitle(context.getString(R.string.home_mode_scrubbing));
                hideAddAreaAndSync();
                refreshMapState();
                break;
            case 39:
                currentMode = 4;
                setCleanModeIndex(currentMode);
                disableCleanButtons();
                setRobotStatus(2);
                setModeTitle(context.getString(R.string.home_mode_scrubbing));
                hideAddAreaAndSync();
                refreshMapState();
                break;
            case 40:
                if (currentMode == 6) {
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    currentMode = 4;
                    setCleanModeIndex(currentMode);
                    setCleanButtonState(false);
                    setRobotStatus(1);
                    setModeTitle(context.getString(R.string.home_mode_scrubbing));
                    hideAddAreaAndSync();
                    hideNewMapButton();
                }
                modeTipShown = true;
                refreshMapState();
                if (chargeStatus == 1) {
                    setRobotStatus(3);
                } else {
                    setRobotStatus(1);
                }
                break;
            // Explore running (mode 88, which has no list entry). 46 to 49 are the other explore
            // states.
            case 45:
                if (currentMode != 6) {
                    currentMode = 88;
                }
                setCleanModeIndex(currentMode);
                setCleanButtonState(true);
                setRobotStatus(2);
                setModeTitle(context.getString(R.string.home_mode_explore));
                hideAddAreaAndSync();
                refreshMapState();
                hideNewMapLayout();
                break;
            case 46:
                if (currentMode == 6) {
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    currentMode = 88;
                    setCleanModeIndex(currentMode);
                    setCleanButtonState(false);
                    setRobotStatus(1);
                    setModeTitle(context.getString(R.string.home_mode_explore));
                    hideAddAreaAndSync();
                    hideNewMapLayout();
                }
                refreshMapState();
                break;
            case 47:
                currentMode = 88;
                setCleanModeIndex(currentMode);
                disableCleanButtons();
                setRobotStatus(5);
                setModeTitle(context.getString(R.string.home_mode_explore));
                hideAddAreaAndSync();
                refreshMapState();
                hideNewMapLayout();
                break;
            case 48:
                currentMode = 88;
                setCleanModeIndex(currentMode);
                disableCleanButtons();
                setRobotStatus(2);
                setModeTitle(context.getString(R.string.home_mode_explore));
                hideAddAreaAndSync();
                refreshMapState();
                hideNewMapLayout();
                break;
            case 49:
                if (currentMode == 6) {
                    setCleanModeIndex(6);
                    showAddAreaLayout();
                } else {
                    currentMode = 88;
                    setCleanModeIndex(currentMode);
                    setCleanButtonState(false);
                    setRobotStatus(1);
                    setModeTitle(context.getString(R.string.home_mode_explore));
                    hideAddAreaAndSync();
                    hideNewMapLayout();
                }
                refreshMapState();
                if (chargeStatus == 1) {
                    setRobotStatus(3);
                } else {
                    setRobotStatus(1);
                }
                break;
            default:
                break;
        }
    }

    void setBatteryImage(int level) {
        // Levels 0 and 1 share the lowest icon, and anything above 3 (or below 0) gets the full
        // icon.
        if (level == 0 || level == 1) {
            batteryImage.setImageResource(R.drawable.ic_bat_lvl_1);
        } else if (level == 2) {
            batteryImage.setImageResource(R.drawable.ic_bat_lvl_2);
        } else if (level == 3) {
            batteryImage.setImageResource(R.drawable.ic_bat_lvl_3);
        } else {
            batteryImage.setImageResource(R.drawable.ic_bat_lvl_4);
        }
    }

    private void setChargeIcon(int state) {
        if (state == 1) {
            chargeImage.setImageResource(R.drawable.ic_home_blue);
        } else if (state == 2) {
            chargeImage.setImageResource(R.drawable.ic_home_grey);
        }
    }

    final void setCleanModeIndex(int mode) {
        // Everything except the repeat entry is cleared first. An out-of-range mode such as 88 or
        // -1 then leaves nothing highlighted and the icon unchanged. The grey image is used here;
        // setCleanModeIcon later picks blue or grey by status.
        clearModeSelection();
        if (mode < 0 || mode >= cleanModes.size()) {
            return;
        }
        cleanModes.get(mode).setEnable(true);
        cleanModeImage.setImageResource(cleanModes.get(mode).getDisableImageResId());
    }

    private void setCleanModeIcon(int state) {
        // Skips the repeat entry so the icon always shows the actual mode.
        for (ModeInfo info : cleanModes) {
            if (info.getTextResId() == R.string.home_mode_twice || !info.isEnable()) {
                continue;
            }
            if (state == 1) {
                cleanModeImage.setImageResource(info.getEnableImageResId());
            } else if (state == 2) {
                cleanModeImage.setImageResource(info.getDisableImageResId());
            }
            break;
        }
    }

    public void startPolling(int command) {
        // stopPolling runs first, so a call replaces the running poll rather than adding a second
        // one. A new Timer is needed each time because a cancelled Timer cannot schedule again;
        // the IllegalStateException it would throw is caught and logged.
        try {
            stopPolling();
            if (pollTimer == null) {
                pollTimer = new Timer();
            }
            if (pollTask == null) {
                pollTask = new GlobalMapRequestTask(this, command);
                // Runs at once and then every 5000 ms with the given command, until stopPolling
                // or the next startPolling call.
                pollTimer.schedule(pollTask, 0L, 5000L);
            }
        } catch (IllegalStateException e) {
            RobotLog.logException(TAG, e);
        } catch (Exception e) {
            RobotLog.logException(TAG, e);
        }
    }




    private void startClean(Context context) {
        // Parameters are the device id and "1". Commands: auto and wall 3010, edge 3041, spiral
        // 3043, scrubbing 3042, area 3009, spot 3503, explore 3046. pauseClean, pauseFakeClean and
        // stopClean use the same mapping with "2", "3" and "0". Any other mode sends nothing.
        RobotLog.info(TAG, "startClean -> mCurrentMode = " + currentMode + ", mCurrentWorkStatus = " + workStatus);
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("" + AppState.recordId);
        params.add("1");
        switch (currentMode) {
            case 0:
            case 6:
                NativeCallDispatcher.getInstance().invokeNative(context, 3010, params);
                break;
            case 1:
                NativeCallDispatcher.getInstance().invokeNative(context, 3041, params);
                break;
            case 2:
                NativeCallDispatcher.getInstance().invokeNative(context, 3043, params);
                break;
            case 4:
                NativeCallDispatcher.getInstance().invokeNative(context, 3042, params);
                break;
            case 5:
                // Area needs at least one area; without one, HomeAreaModeRunnable is posted and
                // nothing is sent.
                if (mapController.queryAreaState(false) == 0) {
                    activity.runOnUiThread(new HomeAreaModeRunnable(this));
                    return;
                }
                NativeCallDispatcher.getInstance().invokeNative(context, 3009, params);
                break;
            case 7:
                // Spot needs a navigation pose from the map; without one, HomeSpotModeSetter is
                // posted and nothing is sent.
                float[] pose = mapController.getSettingNavigationPose();
                if (pose == null) {
                    activity.runOnUiThread(new HomeSpotModeSetter(this));
                    return;
                }
                List<String> spotParams = NativeCallDispatcher.getInstance().getParamsList();
                spotParams.add("" + mapController.getMapHeadId());
                spotParams.add("1");
                spotParams.add("" + pose[0]);
                spotParams.add("" + pose[1]);
                spotParams.add("0");
                NativeCallDispatcher.getInstance().invokeNative(context, 3503, params);
                break;
            case 88:
                NativeCallDispatcher.getInstance().invokeNative(context, 3046, params);
                break;
            default:
                break;
        }
    }

    void sendChargeCommand(boolean charge) {
        // The boolean is sent as the text "true" or "false" after the device id, under command
        // 3008.
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("" + AppState.recordId);
        params.add("" + charge);
        NativeCallDispatcher.getInstance().invokeNative(activity, 3008, params);
    }

    /**
     * 地区清扫，虚拟墙信息解析
     *
     * @param isVirWall
     */
    private void doParseAreaData(boolean isVirWall) {
        // Runs only in area or wall mode and only for result 0. isVirWall picks the wall keys
        // ("virwallcount", "VirwallList") or the area keys. A zero count or an empty list clears
        // the map's shapes by passing nulls.
        RobotLog.info(TAG, "doParseAreaInfo -> mCurrentMode : " + currentMode);
        if (currentMode != 5 && currentMode != 6) {
            return;
        }
        if (response.getResult() != 0) {
            return;
        }
        response.getInfo().get("map_head_id").getAsInt();
        planId = response.getInfo().get("clean_plan_id").getAsInt();
        int count;
        if (isVirWall) {
            count = response.getInfo().get("virwallcount").getAsInt();
        } else {
            count = response.getInfo().get("areacount").getAsInt();
        }
        if (count == 0) {
            mapController.updatePlan(isVirWall, count, null, null, null);
        } else {
            JsonArray areaList;
            if (isVirWall) {
                areaList = response.getInfo().get("VirwallList").getAsJsonArray();
            } else {
                areaList = response.getInfo().get("AreaList").getAsJsonArray();
            }
            if (areaList == null) {
                return;
            }
            if (areaList.size() == 0) {
                mapController.updatePlan(isVirWall, count, null, null, null);
            } else {
                Vector<Integer> areaId = new Vector<>();
                Vector<Integer> areaType = new Vector<>();
                Vector<float[]> virData = new Vector<>();
                for (JsonElement jsonElement : areaList) {
                    JsonObject jo = jsonElement.getAsJsonObject();
                    int iID = jo.get("ID").getAsInt();
                    int iType = jo.get("Type").getAsInt();
                    // Entries with Count 0 are skipped. Each other entry becomes a float array of
                    // twice its count, in x,y order: Count 3 gives six floats. The device-reported
                    // count is still passed to updatePlan.
                    int pointCount = jo.get("Count").getAsInt();
                    if (pointCount == 0) {
                        continue;
                    }
                    JsonArray pointList = jo.get("PointList").getAsJsonArray();
                    float[] data = new float[pointCount * 2];
                    int index = 0;
                    for (JsonElement je : pointList) {
                        JsonObject jop = je.getAsJsonObject();
                        data[index] = jop.get("PointX").getAsFloat();
                        index++;
                        data[index] = jop.get("PointY").getAsFloat();
                        index++;
                    }
                    areaId.add(iID);
                    areaType.add(iType);
                    virData.add(data);
                }
                mapController.updatePlan(isVirWall, count, areaId, areaType, virData);
            }
        }
        RobotLog.info(TAG, "doParseAreaInfo mIsAuto : " + autoSaveArea);
        // Only an auto save continues: wall mode returns to previousMode and the clean starts.
        if (!autoSaveArea) {
            return;
        }
        if (currentMode == 6) {
            currentMode = previousMode;
        }
        startClean(context);
    }




    final void confirmStopForMap(int position, TextView editText, TextView addNewText, TextView doneText) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.clean_plan_set_up_plan_and_stop_tip));
        // The listener receives the list position and the three edit-row views so it can finish
        // the map choice.
        dialog.setPositiveButton(context.getString(R.string.ok), new HomeMapItemClickListener3(this, position, editText, addNewText, doneText));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    private void showFaultOnUi(int type, int code) {
        // Posted, so reply threads can call it safely.
        activity.runOnUiThread(new HomeWarnRunnable(this, type, code));
    }


    final void confirmStopForPlan(int position, TextView editText, TextView addNewText, TextView doneText) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.clean_plan_set_up_plan_and_stop_tip));
        // Same as confirmStopForMap, but for a plan row.
        dialog.setPositiveButton(context.getString(R.string.ok), new HomeCleanModeClickListener(this, position, editText, addNewText, doneText));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    void setRepeatClean(boolean enable) {
        // Sends 3044 with type "2" and "1" or "0". No device id is added, unlike the start and
        // stop commands.
        cleanPreferenceType = 2;
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("2");
        if (enable) {
            params.add("1");
        } else {
            params.add("0");
        }
        NativeCallDispatcher.getInstance().invokeNative(activity, 3044, params);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RobotLog.info(TAG, "onActivityCreated");
        // The first-clean guide is checked once the activity exists, after onCreateView has built
        // the dialogs.
        checkFirstClean();
    }



    private void pauseFakeClean(Context context) {
        // Sends the start-command mapping with "3", used before switching into area or wall
        // editing. There is no spiral case, so spiral falls through to 3010.
        RobotLog.info(TAG, "pauseFakeClean -> mCurrentMode : " + currentMode + ", mCurrentWorkStatus : " + workStatus);
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("" + AppState.recordId);
        params.add("3");
        switch (currentMode) {
            case 1:
                NativeCallDispatcher.getInstance().invokeNative(context, 3041, params);
                break;
            case 4:
                NativeCallDispatcher.getInstance().invokeNative(context, 3042, params);
                break;
            case 5:
                NativeCallDispatcher.getInstance().invokeNative(context, 3009, params);
                break;
            case 7:
                float[] pose = mapController.getSettingNavigationPose();
                if (pose == null) {
                    return;
                }
                List<String> spotParams = NativeCallDispatcher.getInstance().getParamsList();
                spotParams.add("" + mapController.getMapHeadId());
                spotParams.add("3");
                spotParams.add("" + pose[0]);
                spotParams.add("" + pose[1]);
                spotParams.add("0");
                NativeCallDispatcher.getInstance().invokeNative(context, 3503, params);
                break;
            case 88:
                NativeCallDispatcher.getInstance().invokeNative(context, 3046, params);
                break;
            default:
                NativeCallDispatcher.getInstance().invokeNative(context, 3010, params);
                break;
        }
    }

    void setPanelEnabled(boolean enable) {
        // Disabled dims labels and icons to 0.6 alpha and hides the map and plan names;
        // clickability is left alone.
        if (enable) {
            mapNameText.setVisibility(View.VISIBLE);
            planNameText.setVisibility(View.VISIBLE);
            mapTitleText.setAlpha(1.0f);
            planTitleText.setAlpha(1.0f);
            chargeText.setAlpha(1.0f);
            cleanModeText.setAlpha(1.0f);
            powerModeText.setAlpha(1.0f);
            waterText.setAlpha(1.0f);
            chargeImage.setAlpha(1.0f);
            cleanModeImage.setAlpha(1.0f);
            powerModeImage.setAlpha(1.0f);
            waterImage.setAlpha(1.0f);
            cleanButton.setAlpha(1.0f);
        } else {
            mapNameText.setVisibility(View.INVISIBLE);
            planNameText.setVisibility(View.INVISIBLE);
            mapTitleText.setAlpha(0.6f);
            planTitleText.setAlpha(0.6f);
            chargeText.setAlpha(0.6f);
            cleanModeText.setAlpha(0.6f);
            powerModeText.setAlpha(0.6f);
            waterText.setAlpha(0.6f);
            chargeImage.setAlpha(0.6f);
            cleanModeImage.setAlpha(0.6f);
            powerModeImage.setAlpha(0.6f);
            waterImage.setAlpha(0.6f);
            cleanButton.setAlpha(0.6f);
        }
    }

    @Override
    public void onNetStatusChanged(int netType) {
        RobotLog.info(TAG, "onNetChange netType : " + netType);
        // netType 0 is treated as no network. On reconnect, the banner is cleared only if it still
        // shows the network message, so a fault text stays. The device is then reselected, and its
        // 3015 reply restarts polling.
        if (netType != 0) {
            if (warnLayout.getVisibility() == View.VISIBLE
                    && TextUtils.equals(context.getString(R.string.fault_check_net_available), warnText.getText().toString())) {
                warnLayout.setVisibility(View.GONE);
                warnText.setText("");
            }
            NativeCaller.SelectedDeviceId(AppState.recordId);
        } else {
            warnLayout.setVisibility(View.VISIBLE);
            warnLayout.setBackgroundColor(context.getResources().getColor(R.color.robot_tip));
            warnText.setText(context.getString(R.string.fault_check_net_available));
        }
    }


    void setModeTitle(String title) {
        // Replaces the logo with the title; resetCleanMode switches them back.
        logoImage.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }


    private void pauseClean(Context context) {
        // Same mapping as startClean with "2". Spiral has no case and goes through the default
        // 3010.
        RobotLog.info(TAG, "pauseClean -> mCurrentMode : " + currentMode + ", mCurrentWorkStatus : " + workStatus);
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("" + AppState.recordId);
        params.add("2");
        switch (currentMode) {
            case 1:
                NativeCallDispatcher.getInstance().invokeNative(context, 3041, params);
                break;
            case 4:
                NativeCallDispatcher.getInstance().invokeNative(context, 3042, params);
                break;
            case 5:
                NativeCallDispatcher.getInstance().invokeNative(context, 3009, params);
                break;
            case 7:
                float[] pose = mapController.getSettingNavigationPose();
                if (pose == null) {
                    return;
                }
                List<String> spotParams = NativeCallDispatcher.getInstance().getParamsList();
                spotParams.add("" + mapController.getMapHeadId());
                spotParams.add("2");
                spotParams.add("" + pose[0]);
                spotParams.add("" + pose[1]);
                spotParams.add("0");
                NativeCallDispatcher.getInstance().invokeNative(context, 3503, params);
                break;
            case 88:
                NativeCallDispatcher.getInstance().invokeNative(context, 3046, params);
                break;
            default:
                NativeCallDispatcher.getInstance().invokeNative(context, 3010, params);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views first, then the mode lists that setCleanModeIndex indexes, then the
        // map controller, then the listeners (which disable the controls) and the dialogs.
        // Recording selectedDeviceId here stops the first onResume from resetting the map.
        // Messages 2 and 3 fire after 30 seconds unless a reply removes them first.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(view);
        initCleanModes();
        initPowerModes();
        initWaterModes();
        initMapView();
        bindClickListeners();
        initNewMapDialog();
        initMapListDialog();
        initPlanListDialog();
        selectedDeviceId = AppState.recordId;
        uiHandler.sendEmptyMessageDelayed(2, 30000L);
        uiHandler.sendEmptyMessageDelayed(3, 30000L);
        checkAlexaMonthlyDialog();
        return view;
    }

    @Override
    public void onRoomsReady() {
        // Posts HomeRefreshTask, the same task used for the 4022 binary message.
        activity.runOnUiThread(new HomeRefreshTask(this));
    }

    private void bindViews(View view) {
        logoImage = view.findViewById(R.id.home_logo_image);
        titleText = view.findViewById(R.id.home_tv_title);
        mapContainer = view.findViewById(R.id.home_map);
        findImage = view.findViewById(R.id.home_find_image);
        batteryLayout = view.findViewById(R.id.home_battery_layout);
        batteryText = view.findViewById(R.id.home_battery_text);
        batteryImage = view.findViewById(R.id.home_battery_image_view);
        timeText = view.findViewById(R.id.home_time_text);
        areaText = view.findViewById(R.id.home_area_text);
        cleanInfoLayout = view.findViewById(R.id.home_clean_info_layout);
        cleanButton = view.findViewById(R.id.home_clean_text);
        chargeText = view.findViewById(R.id.home_charge_text);
        powerModeText = view.findViewById(R.id.home_power_mode_text);
        waterText = view.findViewById(R.id.home_water_text);
        cleanModeText = view.findViewById(R.id.home_clean_mode_text);
        chargeImage = view.findViewById(R.id.home_charge_image);
        powerModeImage = view.findViewById(R.id.home_power_mode_image);
        waterImage = view.findViewById(R.id.home_water_image);
        cleanModeImage = view.findViewById(R.id.home_clean_mode_image);
        statusText = view.findViewById(R.id.home_status_text);
        planSwitch = view.findViewById(R.id.home_plan_switch);
        warnLayout = view.findViewById(R.id.home_rl_warn);
        warnText = view.findViewById(R.id.home_tv_warn_tip);
        // A marquee runs only on a single-line, focusable, selected TextView. A repeat limit of -1
        // scrolls forever.
        warnText.setSingleLine(true);
        warnText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        warnText.setFocusable(true);
        warnText.setMarqueeRepeatLimit(-1);
        warnText.setFocusableInTouchMode(true);
        warnText.setSelected(true);
        waterText.setSingleLine(true);
        waterText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        waterText.setFocusable(true);
        waterText.setMarqueeRepeatLimit(-1);
        waterText.setFocusableInTouchMode(true);
        waterText.setSelected(true);
        addAreaLayout = view.findViewById(R.id.home_add_area_layout);
        addNewMapLayout = view.findViewById(R.id.home_add_new_map_layout);
        addAreaImage = view.findViewById(R.id.home_add_area_image);
        mapNameLayout = view.findViewById(R.id.home_map_name_layout);
        planNameLayout = view.findViewById(R.id.home_plan_name_layout);
        mapTitleText = view.findViewById(R.id.home_map_title_text);
        planTitleText = view.findViewById(R.id.home_plan_title_text);
        mapNameText = view.findViewById(R.id.home_map_name_text);
        planNameText = view.findViewById(R.id.home_plan_name_text);
        // Shows offline until the first status arrives.
        statusText.setText(context.getString(R.string.home_status_offline));
    }

    private void showSaveMapDialog(String description) {
        RobotLog.info(TAG, "showSaveMapDialog");
        // saveMapDialog is shared with showSaveMapDialogWithType and rebuilt whenever it is not
        // showing, so each call uses its own message and listeners.
        if (saveMapDialog == null || !saveMapDialog.isShowing()) {
            CommonDialog dialog = new CommonDialog(activity);
            dialog.build();
            saveMapDialog = dialog;
            saveMapDialog.setTitle(context.getString(R.string.note));
            saveMapDialog.setMessage(description);
            saveMapDialog.setCancelable(true);
            saveMapDialog.setCanceledOnTouchOutside(false);
            saveMapDialog.setPositiveButtonWithDismiss(context.getString(R.string.ok), new WaitingMapsEnableClickListener(this), false);
            saveMapDialog.setNegativeButton(context.getString(R.string.cancel), new WaitingMapsDisableClickListener(this));
        }
        // Shown only when it is not already showing and the activity is not finishing; the
        // positive button keeps the dialog open until its listener dismisses it.
        if (!saveMapDialog.isShowing() && !activity.isFinishing()) {
            RobotLog.info(TAG, "showSaveMapDialog show");
            saveMapDialog.show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again after a device switch, the map is reset and the screen returns to auto
        // with the controls locked and the offline status. Then the device is reselected, message
        // 4 is queued, maps are re-requested and the protocol version is re-applied. A device with
        // status 0 in BridgeService.sDevices is marked offline (6).
        if (!hidden) {
            if (selectedDeviceId != AppState.recordId) {
                selectedDeviceId = AppState.recordId;
                RobotLog.info(TAG, "reselected DeviceId : " + selectedDeviceId);
                if (mapController != null) {
                    mapController.resetMap();
                    mapController.updateMap();
                    mapController.stop();
                }
                workStatus = -1;
                lastErrorCode = -1;
                resetCleanMode();
                disableCleanButtons();
                setRobotStatus(0);
            }
            NativeCaller.SelectedDeviceId(AppState.recordId);
            lastSyncTime = System.currentTimeMillis();
            if (!uiHandler.hasMessages(4)) {
                uiHandler.sendEmptyMessageDelayed(4, 0L);
            }
            NativeCaller.DeviceGetAllGlobalMap();
            int compareResult = VersionUtil.compareVersions(AppState.errorMessage, AppConstants.protocolVersion);
            if (mapController != null) {
                mapController.setControlVersion(compareResult);
            }
            for (Device device : BridgeService.sDevices) {
                if (device.getDevid() == selectedDeviceId) {
                    selectDevice(device);
                    RobotLog.info(TAG, "onShow -> device : " + device);
                    if (device.getStatus() == 0) {
                        setRobotStatus(6);
                    }
                    return;
                }
            }
            return;
        }
        // When hidden, the last battery value is stored in the device list and messages 4 and 3
        // are dropped; polling is left running.
        for (Device device : BridgeService.sDevices) {
            if (device.getDevid() == selectedDeviceId) {
                device.setPowerValue(powerValue);
                break;
            }
        }
        if (uiHandler.hasMessages(4)) {
            uiHandler.removeMessages(4);
        }
        if (uiHandler.hasMessages(3)) {
            uiHandler.removeMessages(3);
        }
    }

    private void setPlanSwitch(boolean enable) {
        // Every branch leaves the switch hidden. Only its alpha, enabled state and listener
        // change, and it is checked exactly when planId is 1.
        if (mDustBoxType == 0 || mDustBoxType == 1 || mopType == 0) {
            planSwitch.setVisibility(View.GONE);
            return;
        }
        if (enable) {
            planSwitch.setVisibility(View.GONE);
            planSwitch.setAlpha(1.0f);
            planSwitch.setEnabled(true);
            planSwitch.setOnCheckedChangeListener(new HomeModeCheckListener(this));
        } else {
            planSwitch.setVisibility(View.GONE);
            planSwitch.setAlpha(0.5f);
            planSwitch.setEnabled(false);
            planSwitch.setOnCheckedChangeListener(null);
        }
        if (planId == 1) {
            planSwitch.setChecked(true);
        } else {
            planSwitch.setChecked(false);
        }
    }

    @Override
    public void onMapInfoList(List<CleanPlanInfo.MapInfo> mapInfoList) {
        // Posts the list to HomeMapListUpdateTask on the UI thread.
        activity.runOnUiThread(new HomeMapListUpdateTask(this, mapInfoList));
    }

    @Override
    public void onRoomCleanPlan(int selectedPlanId, List<CleanPlanInfo.RoomCleanPlan> cleanPlanList) {
        // Posts the plans and the selected id to HomeCleanPlanUpdateRunnable on the UI thread.
        activity.runOnUiThread(new HomeCleanPlanUpdateRunnable(this, cleanPlanList, selectedPlanId));
    }

    @Override
    public void onMemoryMapsParsed(ArrayList<MemoryMap> list) {
        // Runs on the caller's thread without posting. Each map takes its name from the entry in
        // its own plan info with the same head id. The list is then cached as "memoryMap", the
        // file checkCacheDevice deletes on a device switch.
        if (list != null) {
            Log.e(TAG, "onMemoryMapList: " + list.size() + " , " + list);
            for (int i = 0; i < list.size(); i++) {
                MemoryMap map = list.get(i);
                CleanPlanInfo cleanPlanInfo = map.getCleanPlanInfo();
                if (cleanPlanInfo != null) {
                    List<CleanPlanInfo.MapInfo> mapList = cleanPlanInfo.getMapList();
                    if (mapList != null) {
                        for (int j = 0; j < mapList.size(); j++) {
                            if (map != null && mapList.get(j).getMapHeadId() == map.getmMapId()) {
                                map.setMapName(mapList.get(j).getMapName());
                                break;
                            }
                        }
                    }
                }
            }
            ObjectCacheUtil.saveObject(list, activity, "memoryMap");
        }
    }

    void setMapListHeight(ListView listView) {
        // Shows at most five rows: height is row height × min(count, 5). Three maps with 120 px
        // rows give 360 px, and eight give 600 px with scrolling. Any exception is logged and the
        // layout is left unchanged.
        try {
            if (mapListAdapter == null) {
                return;
            }
            int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
            LinearLayout.LayoutParams params = null;
            View listItem = mapListAdapter.getView(0, null, listView);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();
            int size = mapListAdapter.getCount();
            if (size <= 5) {
                params = new LinearLayout.LayoutParams(width, itemHeight * size);
            } else if (size > 5) {
                params = new LinearLayout.LayoutParams(width, itemHeight * 5);
            }
            listView.setLayoutParams(params);
        } catch (Exception e) {
            Log.e(TAG, "setMapListViewHeight: Exception:: " + e.getMessage());
        }
    }

    @Override
    public void onMessageReceived(int command, int code, String json, byte[] data, int dataSize) {
        // The base class fills the response field. A null response means the reply is ignored.
        super.onMessageReceived(command, code, json, data, dataSize);
        if (response == null) {
            return;
        }
        switch (command) {
            // History reply: task ids are attached to the map list, and the raw info is cached as
            // "historyMap".
            case 3005:
                try {
                    JsonObject info = response.getInfo();
                    parseRecordInfo(info);
                    ObjectCacheUtil.saveObject(info.toString(), context, "historyMap");
                } catch (Exception e) {
                    RobotLog.logErrorWithException(TAG, "clean info Exception : ", e);
                }
                break;
            case 3013:
                if (response.getResult() == 0) {
                    cancelTimeoutTimer();
                }
                break;
            case 3022:
                activity.runOnUiThread(new HomeNoopTask2(this));
                break;
            case 3041:
                if (response.getResult() == 0) {
                    cancelTimeoutTimer();
                } else {
                    activity.runOnUiThread(new ShowSetFailedRunnable(this));
                }
                break;
            case 3044:
                break;
            // Map or plan change accepted: the map is refreshed and polling switches to 2048. The
            // 10-second guard is removed and the dialog dismissed either way; 3505 is handled the
            // same.
            case 3508:
                uiHandler.removeMessages(0);
                if (response.getResult() == 0) {
                    refreshMapOnUi();
                    refreshMapUi();
                    startPolling(2048);
                }
                dismissLoadingDialog();
                break;
            case 3517:
                dismissLoadingDialog();
                break;
            // Device selected: global info, work status, maps and time are requested, and polling
            // starts with 30971. If selection fails, it is simply retried.
            case 3015:
                if (response.getResult() == 0) {
                    Log.i(TAG, "NetMessage:GetdeviceGlobalInfo did: " + AppState.recordId);
                    NativeCaller.GetdeviceGlobalInfo(AppState.recordId);
                    NativeCaller.GetDeviceWorkStatus();
                    if (uiHandler.hasMessages(3)) {
                        uiHandler.removeMessages(3);
                    }
                    startPolling(30971);
                    NativeCaller.DeviceGetAllGlobalMap();
                    NativeCaller.UserGetDeviceTime();
                } else {
                    RobotLog.info(TAG, "SelectedDeviceId AppCache.did : " + AppState.recordId);
                    NativeCaller.SelectedDeviceId(AppState.recordId);
                }
                break;
            case 3016:
                RobotLog.info(TAG, "DEVICE_CONTROL_UNLOCK");
                AppState.connected = false;
                break;
            case 3029:
                activity.runOnUiThread(new HomeDeviceTimeSync(this));
                break;
            case 3030:
                dismissLoadingDialog();
                syncDeviceTime();
                break;
            case 3047:
            case 3048:
                dismissLoadingDialog();
                break;
            case 3008:
                break;
            case 3009:
                dismissLoadingDialog();
                break;
            case 3010:
            case 3011:
                if (response.getResult() == 0) {
                    cancelTimeoutTimer();
                }
                break;
            case 3500:
                syncDeviceStatus();
                break;
            // Wall (3501) and area (3502) replies are parsed inside try blocks so a malformed
            // reply cannot escape this handler.
            case 3501:
                dismissLoadingDialog();
                refreshAreaOnUi();
                try {
                    doParseAreaData(true);
                } catch (Exception e) {
                    RobotLog.logErrorWithException(TAG, "doParseWallData", e);
                }
                break;
            case 3502:
                dismissLoadingDialog();
                refreshAreaOnUi();
                try {
                    doParseAreaData(false);
                } catch (Exception e) {
                    RobotLog.logErrorWithException(TAG, "doParseAreaInfo", e);
                }
                break;
            case 3503:
                break;
            case 3504:
                if (response.getResult() != 0) {
                    activity.runOnUiThread(new HomeMemoryMapRunnable(this));
                    break;
                }
                startPolling(2048);
                break;
            case 3505:
                uiHandler.removeMessages(0);
                if (response.getResult() == 0) {
                    refreshMapOnUi();
                    refreshMapUi();
                    startPolling(2048);
                }
                dismissLoadingDialog();
                break;
            case 3506:
                uiHandler.removeMessages(0);
                if (response.getResult() == 0) {
                    refreshUiData();
                    startPolling(2048);
                    int planState = planSelectState;
                }
                dismissLoadingDialog();
                break;
            // Map list changed. A pending device switch continues with a map reload and keeps the
            // dialog up until the 4016 binary message; otherwise the dialog closes.
            case 3520:
                refreshMapListOnUi();
                if (pendingDeviceSwitch) {
                    pendingDeviceSwitch = false;
                    waitingMapLoad = true;
                    startPolling(30971);
                    stopClean(getActivity());
                    NativeCaller.DeviceGetAllGlobalMap();
                    break;
                }
                dismissLoadingDialog();
                break;
            case 3521:
                dismissLoadingDialog();
                break;
            // After a successful 3522 the map is stopped and cleaning starts in the current mode.
            case 3522:
                if (response.getResult() == 0) {
                    mapController.stop();
                    startClean(activity);
                }
                break;
            default:
                break;
        }
    }

    void onPlanItemClick(int position, TextView editText, TextView addNewText, TextView doneText) {
        // 判断是否为编辑模式
        if (planListAdapter.isEditMode()) {
            // In edit mode, tapping a row leaves edit mode and opens the plan editor (type 2),
            // except for plan id 1, which only shows the no-edit tip. Outside edit mode, the plan
            // is selected on the device with a 10-second loading guard.
            planListAdapter.setEditMode(false);
            editText.setVisibility(View.VISIBLE);
            addNewText.setVisibility(View.VISIBLE);
            doneText.setVisibility(View.GONE);
            CleanPlanInfo.RoomCleanPlan cleanPlan = (CleanPlanInfo.RoomCleanPlan) planListAdapter.getPlans().get(position);
            if (cleanPlan != null && cleanPlan.getRoomCleanPlanId() == 1) {
                LoadingManager.getInstance().showLoading(context.getString(R.string.home_whole_cleaning_no_edit));
                refreshMapOnUi();
                return;
            }
            startCleanPlanDefault(mapNameText.getText().toString(), cleanPlan, 2);
            refreshMapOnUi();
        } else {
            showLoadingDialog();
            uiHandler.sendEmptyMessageDelayed(0, 10000L);
            NativeCaller.UserSelectMapPlan(mapController.getMapHeadId(),
                    ((CleanPlanInfo.RoomCleanPlan) planListAdapter.getPlans().get(position)).getRoomCleanPlanId(), 1);
        }
        if (mapController != null) {
            mapController.stop();
        }
    }

    /**
     * 切换：停止清扫
     *
     * @param context
     */
    public void stopClean(Context context) {
        RobotLog.info(TAG, "stopClean -> mCurrentMode : " + currentMode + ", mCurrentWorkStatus : " + workStatus);
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("" + AppState.recordId);
        params.add("0");
        switch (currentMode) {
            case 1:
                NativeCallDispatcher.getInstance().invokeNative(context, 3041, params);
                break;
            case 2:
                NativeCallDispatcher.getInstance().invokeNative(context, 3043, params);
                break;
            case 4:
                NativeCallDispatcher.getInstance().invokeNative(context, 3042, params);
                break;
            case 5:
                NativeCallDispatcher.getInstance().invokeNative(context, 3009, params);
                break;
            case 7:
                List<String> spotParams = NativeCallDispatcher.getInstance().getParamsList();
                spotParams.add("" + mapController.getMapHeadId());
                spotParams.add("0");
                spotParams.add("1100.0");
                spotParams.add("1100.0");
                spotParams.add("0");
                NativeCallDispatcher.getInstance().invokeNative(context, 3503, params);
                break;
            case 88:
                NativeCallDispatcher.getInstance().invokeNative(context, 3046, params);
                break;
            default:
                NativeCallDispatcher.getInstance().invokeNative(context, 3010, params);
                break;
        }
    }

    private SpannableString buildCleanTipText(int resId1, int resId2) {
        // The text is text1 + " " + text2 + " " + text3, where text1 ends and text2 starts and
        // ends with a space. The icons replace the two joining spaces. With text1 "A " and text2 "
        // B ", the string is "A   B  C…" and the icons land at index 2 and index 2 + 3 + 1 = 6.
        String text1 = context.getString(R.string.home_clean_tip1) + " ";
        String text2 = " " + context.getString(R.string.home_clean_tip2) + " ";
        String text3 = context.getString(R.string.home_clean_tip3);
        SpannableString spannableString = new SpannableString(text1 + " " + text2 + " " + text3);
        Drawable drawable1 = context.getResources().getDrawable(resId1);
        Drawable drawable2 = context.getResources().getDrawable(resId2);
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.home_clean_tip_image_size);
        // Bounds from -size/2 to size/2 centre each icon on the text baseline.
        int top = -iconSize / 2;
        int bottom = iconSize / 2;
        drawable1.setBounds(0, top, iconSize, bottom);
        drawable2.setBounds(0, top, iconSize, bottom);
        ImageSpan span1 = new ImageSpan(drawable1);
        ImageSpan span2 = new ImageSpan(drawable2);
        spannableString.setSpan(span1, text1.length(), text1.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span2, text1.length() + text2.length() + 1, text1.length() + text2.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    void parsePushWaitingSaveInfo(String json) {
        // A null string is ignored. Unparseable JSON, a null parse or a missing map_type falls
        // back to the generic save dialog. Types 1 to 3 get the rename dialog with their own text,
        // and other types or nonzero results show nothing.
        if (json == null) {
            return;
        }
        Gson gson = new Gson();
        try {
            Response pushResponse = gson.fromJson(json, Response.class);
            if (pushResponse == null) {
                showSaveMapDialog(context.getString(R.string.clean_plan_save_new_map_summery));
                return;
            }
            if (pushResponse.getResult() == 0) {
                JsonElement mapTypeElement = pushResponse.getInfo().get("map_type");
                if (mapTypeElement == null) {
                    showSaveMapDialog(context.getString(R.string.clean_plan_save_new_map_summery));
                    return;
                }
                int mapType = mapTypeElement.getAsInt();
                if (mapType == 1) {
                    showSaveMapDialogWithType(1, context.getString(R.string.clean_plan_save_new_map_summery_1));
                } else if (mapType == 2) {
                    showSaveMapDialogWithType(2, context.getString(R.string.clean_plan_save_new_map_summery_2));
                } else if (mapType == 3) {
                    showSaveMapDialogWithType(3, context.getString(R.string.clean_plan_save_new_map_summery_3));
                }
            }
        } catch (Exception e) {
            showSaveMapDialog(context.getString(R.string.clean_plan_save_new_map_summery));
            Log.e(TAG, "parsePushHasWaitingBeSavedInfo: Exception: " + e.getMessage());
        }
    }

    private void showSaveMapDialogWithType(int type, String description) {
        RobotLog.info(TAG, "showSaveMapDialog");
        // Same reuse rule as showSaveMapDialog, but with a name input. The input is cleared before
        // each show so an old name does not carry over.
        if (saveMapDialog == null || !saveMapDialog.isShowing()) {
            CommonDialog dialog = new CommonDialog(activity);
            dialog.build();
            saveMapDialog = dialog;
            saveMapDialog.setTitle(context.getString(R.string.note));
            saveMapDialog.setMessage(description);
            saveMapDialog.setCancelable(true);
            saveMapDialog.setCanceledOnTouchOutside(false);
            saveMapDialog.setInputHint(context.getString(R.string.input_rename));
            saveMapDialog.setInputType(32);
            saveMapDialog.setPositiveButtonWithDismiss(context.getString(R.string.save), new SaveMapClickListener(this, type), false);
            saveMapDialog.setNegativeButton(context.getString(R.string.cancel), new WaitingMapsDisableOnClickListener(this));
        }
        if (!saveMapDialog.isShowing() && !activity.isFinishing()) {
            RobotLog.info(TAG, "showSaveMapDialog show");
            saveMapDialog.setInputText("");
            saveMapDialog.show();
        }
    }

    @Override
    public void sendCommandWithData(int command, String params, byte[] data, int length) {
        // Every binary message goes to the map queue first with wall editing off; only then are
        // 4015, 4016, 4021 and 4022 handled. 4016 matters only while waitingMapLoad is set.
        super.sendCommandWithData(command, params, data, length);
        RobotLog.warn(TAG, "NetBinaryMessage -> cmd : " + command + " , data: " + params + " , length : " + length);
        mapController.wallEditMode = false;
        mapController.queueMapData(command, data);
        switch (command) {
            case 4015:
                uiHandler.removeMessages(1);
                lastNotifyTime = System.currentTimeMillis();
                activity.runOnUiThread(new HomeCleanPlanRunnable(this, data));
                break;
            case 4016:
                if (waitingMapLoad) {
                    dismissLoadingDialog();
                    waitingMapLoad = false;
                    activity.runOnUiThread(new RoomPlanTask(this, data));
                }
                break;
            case 4021:
                activity.runOnUiThread(new HomeStringTask(this, params));
                break;
            case 4022:
                activity.runOnUiThread(new HomeRefreshTask(this));
                break;
            default:
                break;
        }
    }

    /**
     * 根据方案信息更新地图
     */
    void updateGridMap(CleanPlanInfo.RoomCleanPlan roomCleanPlan, int mapId) {
        // Room ids whose clean type is 1 are queued as the selected rooms for mapId. A plan
        // without a room list changes nothing, and exceptions are only logged.
        try {
            roomCleanPlan.getRoomCleanPlanId();
            List<CleanPlanInfo.RoomCleanPlan.CleanRoomInfo> roomInfos = roomCleanPlan.getCleanRoomList();
            RobotLog.info(TAG, "updateGridMap  cleanPlan--->>> " + roomInfos);
            if (roomInfos == null) {
                return;
            }
            List<Byte> roomIds = new ArrayList<>();
            for (CleanPlanInfo.RoomCleanPlan.CleanRoomInfo info : roomInfos) {
                if (info.getCleanType() == 1) {
                    roomIds.add(info.getRoomId());
                }
            }
            mapController.queueAreaUpdate(roomIds, mapId);
        } catch (Exception e) {
            Log.e(TAG, "updateGridMap: Exception " + e);
        }
    }

    private void pushStatusUi(int cleanTime, int battery, double cleanSize, int chargeStatus, int workMode, int cleanPerference, int repeatClean, int waterLevel, int dustBox, int mop) {
        // The runnable takes the values in a different order from this method's parameters, so
        // keep both orders in step when either changes.
        activity.runOnUiThread(new HomeStatusRunnable(this, chargeStatus, battery, workMode, cleanPerference, waterLevel, dustBox, mop, repeatClean, cleanTime, cleanSize));
    }

    void refreshPowerMode(int cleanPreference, int waterLevel, int dustBox, int mop) {
        // Values are stored first. A preference outside 0 to 3 keeps the old power selection. With
        // water capability and dust box 2 or 3, level 11 selects index 1. A level outside 10 to 13
        // leaves no water entry enabled, so the icon keeps its previous image. Without water
        // capability, index 0 is selected.
        RobotLog.info(TAG, "refreshPowerMode -> cleanPreference : " + cleanPreference + ", waterLevel : " + waterLevel);
        powerPreference = cleanPreference;
        waterPreference = waterLevel;
        mDustBoxType = dustBox;
        mopType = mop;
        if (cleanPreference >= 0 && cleanPreference <= 3) {
            for (ModeInfo info : powerModes) {
                info.setEnable(false);
            }
            powerModes.get(cleanPreference).setEnable(true);
        }
        for (ModeInfo info : waterModes) {
            info.setEnable(false);
        }
        if (dustBox != 0 && dustBox != 1 && mopType != 0) {
            if (dustBox == 2 || dustBox == 3) {
                int index = waterLevel - 10;
                if (index >= 0 && index <= 3) {
                    waterModes.get(index).setEnable(true);
                }
            }
        } else {
            waterModes.get(0).setEnable(true);
        }
        setRobotStatus(mStatus);
    }

    void startCleanPlanDefault(String mapName, CleanPlanInfo.RoomCleanPlan cleanPlan, int cleanType) {
        // Passing null for globalInfo makes startCleanPlan use the controller's current global
        // map.
        startCleanPlan(mapName, cleanPlan, cleanType, null);
    }

    void startMarquee(TextView view) {
        // -1 keeps the marquee scrolling forever. Selection is what starts it.
        view.setMarqueeRepeatLimit(-1);
        view.setSelected(true);
    }

    void startCleanPlan(String mapName, CleanPlanInfo.RoomCleanPlan cleanPlan, int cleanType, byte[] globalInfo) {
        // A busy robot is stopped before the editor opens. The plan extras default to "" and -1
        // when there is no plan. The editor is started for a result with request code 1 and no
        // transition animation.
        if (isBusyMode()) {
            stopClean(context);
        }
        Intent intent = new Intent(context, ActivityCleanPlan.class);
        intent.putExtra("type", cleanType);
        intent.putExtra("map_name", mapName);
        if (cleanPlan != null) {
            intent.putExtra("plan_name", cleanPlan.getPlanName());
            intent.putExtra("plan_id", cleanPlan.getRoomCleanPlanId());
        } else {
            intent.putExtra("plan_name", "");
            intent.putExtra("plan_id", -1);
        }
        if (globalInfo == null) {
            intent.putExtra("cache_global", mapController.getGlobalInfoBytes());
        } else {
            intent.putExtra("cache_global", globalInfo);
        }
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(0, 0);
    }

    void setPlanListHeight(ListView listView) {
        // Same five-row height rule as setMapListHeight, applied to the plan list.
        try {
            if (planListAdapter == null) {
                return;
            }
            int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
            LinearLayout.LayoutParams params = null;
            View listItem = planListAdapter.getView(0, null, listView);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();
            int size = planListAdapter.getCount();
            if (size <= 5) {
                params = new LinearLayout.LayoutParams(width, itemHeight * size);
            } else if (size > 5) {
                params = new LinearLayout.LayoutParams(width, itemHeight * 5);
            }
            listView.setLayoutParams(params);
        } catch (Exception e) {
            Log.e(TAG, "setMapListViewHeight: Exception:: " + e.getMessage());
        }
    }

    void onMapItemClick(int position, TextView editText, TextView addNewText, TextView doneText) {
        // Positions outside the list are logged and ignored. In edit mode, the current map opens
        // the editor (type 1) with the selected plan. Another map is first selected on the device
        // and the editor waits for its 4016 data. Outside edit mode, the map is selected with plan
        // 0.
        List<CleanPlanInfo.MapInfo> mapInfo = mapListAdapter.getMapInfos();
        if (mapInfo == null || position >= mapInfo.size()) {
            RobotLog.error(TAG, "onItemClick SelectMap Error ! position : " + position);
            return;
        }
        CleanPlanInfo.MapInfo info = mapInfo.get(position);
        int mapHeadId = info.getMapHeadId();
        String mapName = info.getMapName();
        // 判断是否为编辑模式
        if (mapListAdapter.isEditMode()) {
            currentMapName = mapName;
            editText.setVisibility(View.VISIBLE);
            addNewText.setVisibility(View.VISIBLE);
            doneText.setVisibility(View.GONE);
            mapListAdapter.setEditMode(false);
            mapListAdapter.notifyDataSetChanged();
            if (mapHeadId == mapListAdapter.getCurrentMapId()) {
                int planIdTmp = planListAdapter.getSelectedPlanId();
                String planName;
                if (!TextUtils.isEmpty(planNameText.getText())) {
                    planName = planNameText.getText().toString();
                } else {
                    planName = "";
                }
                RobotLog.info(TAG, "startCleanPlanActivity -> planId : " + planIdTmp + ", " + planName);
                startCleanPlanDefault(mapName, new CleanPlanInfo.RoomCleanPlan(planIdTmp, planName), 1);
            } else {
                waitingMapLoad = true;
                pendingMapName = mapName;
                showLoadingWithDefaultTimeout();
                NativeCaller.UserSelectMapPlan(mapHeadId, 0, 1);
            }
        } else {
            showLoadingWithDefaultTimeout();
            NativeCaller.UserSelectMapPlan(mapHeadId, 0, 1);
        }
        if (mapController != null) {
            mapController.stop();
        }
    }

    void sleep(long millis) {
        // Blocks the calling thread; an interrupt is only printed.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void showPageDots(LinearLayout layout, int selected) {
        // Always draws three dots. The selected index gets the highlighted shape, and an index
        // outside 0 to 2 leaves none highlighted.
        layout.removeAllViews();
        for (int i = 0; i < 3; i++) {
            ImageView dot = new ImageView(activity);
            int pointSize = getResources().getDimensionPixelSize(R.dimen.device_list_point_size);
            int margin = getResources().getDimensionPixelSize(R.dimen.device_list_layout_margin);
            dot.setLayoutParams(new ViewGroup.LayoutParams(pointSize, pointSize));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointSize,
                    pointSize));
            if (i == selected) {
                dot.setBackgroundResource(R.drawable.shape_tip_selected);
            } else {
                dot.setBackgroundResource(R.drawable.shape_tip_no_selected);
            }
            params.leftMargin = margin;
            params.rightMargin = margin;
            layout.addView(dot, params);
        }
    }

    void setRoomSelected(byte id, boolean checked) {
        // Changes only the enabled flag of the rooms with that id in the controller's plan info;
        // nothing is sent to the device.
        RobotLog.info(TAG, "setRoomSelect roomId : " + (int) id + ", select : " + checked);
        CleanPlanInfo info = mapController.getCleanPlanInfo();
        if (info == null) {
            return;
        }
        List<CleanPlanInfo.CleanRoom> roomList = info.getCleanRoomList();
        if (roomList != null && !roomList.isEmpty()) {
            for (CleanPlanInfo.CleanRoom room : roomList) {
                if (room.getRoomId() == id) {
                    room.setEnable(checked);
                }
            }
        }
    }

    private void parseRecordInfo(JsonObject info) {
        RobotLog.info(TAG, "parseRecordInfo : " + info);
        // Needs both the info and a non-empty map list. History entries with map id 0 are skipped,
        // and a parse error keeps the entries read so far. Each map takes the task id of the first
        // history entry with its map id.
        if (info == null || mapInfoList == null || mapInfoList.isEmpty()) {
            RobotLog.error(TAG, "parseRecordInfo info is null !");
            return;
        }
        List<HistoryInfo> historyInfoList = new ArrayList<>();
        try {
            JsonArray tasks = info.getAsJsonArray("cleantask");
            if (tasks != null) {
                for (JsonElement recordInfo : tasks) {
                    JsonObject temp = recordInfo.getAsJsonObject();
                    HistoryInfo history = new Gson().fromJson(temp, HistoryInfo.class);
                    if (history.getMapId() == 0) {
                        continue;
                    }
                    historyInfoList.add(history);
                }
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "query device clean info Exception : ", e);
        }

        if (historyInfoList.isEmpty()) {
            return;
        }

        for (CleanPlanInfo.MapInfo mapInfo : mapInfoList) {
            int mapId = mapInfo.getMapHeadId();
            for (HistoryInfo history : historyInfoList) {
                if (mapId == history.getMapId()) {
                    mapInfo.setTaskId(history.getTaskId());
                    break;
                }
            }
        }

        RobotLog.info(TAG, "parseRecordInfo mMapList : " + mapInfoList);
    }

    /**
     * 设置清扫按钮的状态
     *
     * @param isClean 是否正在清扫
     */
    void setCleanButtonState(boolean isClean) {
        // The button is always enabled and clickable afterwards. true shows the stop label in blue
        // on the stop background, and false shows the clean label in white.
        cleanButton.setEnabled(true);
        cleanButton.setClickable(true);
        if (isClean) {
            cleanButton.setText(context.getString(R.string.home_stop));
            cleanButton.setTextColor(context.getResources().getColor(R.color.text_blue));
            cleanButton.setBackground(context.getResources().getDrawable(R.drawable.shape_stop_button_background));
        } else {
            cleanButton.setText(context.getString(R.string.home_clean));
            cleanButton.setTextColor(context.getResources().getColor(R.color.white));
            cleanButton.setBackground(context.getResources().getDrawable(R.drawable.shape_clean_button_background));
        }
    }
}
