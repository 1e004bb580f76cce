/*
 * Shows the robot's clean history as a list, or a placeholder layout when there is none. On view
 * creation it first parses the last saved JSON from ObjectCacheUtil, then asks the device for
 * fresh data with command 3005. The reply is parsed the same way and saved back to the cache.
 * Parsed lists and image refreshes reach the UI thread through small runnables holding this
 * fragment. Binary map images are stored in an ImageCache keyed by recordId and task id. A 4015
 * payload is passed to HistoryMapDataLoader only after a 3507 reply has succeeded.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.HistoryMapAdapter;
import com.quadanex.cleanrobot.bean.HistoryInfo;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.main.ActivityCleanPlan;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class HistoryMapFragment extends BaseFragment {
    private static final String TAG = "HistoryMapFragment";
    private ImageView backButton;
    /**
     * Set by a successful 3507 reply and never cleared in this class. Until it is set,
     * sendCommandWithData only logs payloads.
     */
    private boolean globalMapRequested;

    HistoryMapAdapter historyAdapter;
    ArrayList<HistoryInfo> historyList;
    private ListView historyListView;
    private RelativeLayout historyLayout;
    private ImageCache mapCache;
    private RelativeLayout noneHistoryLayout;
    /**
     * Filled by updateMapHeadIds; as a set, repeated ids are kept once.
     */
    HashSet<Integer> mapHeadIds = new HashSet<>();

    private TextView titleView;
    /**
     * Its pending callbacks are removed in onDestroy.
     */
    protected Handler handler4 = new HistoryMapPopBackHandler(this);

    private void requestHistoryData() {
        NativeCallDispatcher.getInstance().invokeNative(activity, 3005, null);
    }

    /**
     * The cache holds the "info" object saved by onMessageReceived, so it parses the same way as a
     * live reply. Any failure to load or parse is logged, and the list keeps its current contents.
     */
    private void loadCachedHistory() {
        RobotLog.info(TAG, "initDataFromCache");
        try {
            String cachedJson = (String) ObjectCacheUtil.loadObject(context, "historyMap");
            JsonObject rootObj = new JsonParser().parse(cachedJson).getAsJsonObject();
            parseHistoryInfo(rootObj);
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "initDataFromCache Exception : ", e);
        }
    }

    /**
     * Expects historyList to be already updated, since it only toggles layouts and notifies the
     * adapter.
     */
    final void showHistory() {
        RobotLog.info(TAG, "setHasHistory");
        historyLayout.setVisibility(View.VISIBLE);
        noneHistoryLayout.setVisibility(View.GONE);
        historyAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    final void showNoneHistory() {
        RobotLog.info(TAG, "setNoneHistory");
        historyLayout.setVisibility(View.GONE);
        noneHistoryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Callbacks are removed before the image cache is released, so no queued work touches it
        // afterwards.
        handler4.removeCallbacksAndMessages(null);
        mapCache.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_back) {
            getFragmentManager().popBackStack();
        }
    }

    private void postHistoryList(final List<HistoryInfo> list) {
        // The list is applied on the UI thread because the adapter and layouts are changed there.
        activity.runOnUiThread(new HistoryMapListUpdater(this, list));
    }

    /**
     * A null or empty list leaves the set cleared.
     */
    public void updateMapHeadIds(List<CleanPlanInfo.MapInfo> list) {
        mapHeadIds.clear();
        if (list != null && !list.isEmpty()) {
            for (CleanPlanInfo.MapInfo info : list) {
                mapHeadIds.add(info.getMapHeadId());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(R.layout.fragment_history_map, container, false);
        initViews(view);
        bindListeners();
        return view;
    }

    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        titleView = (TextView) view.findViewById(R.id.title_name);
        historyLayout = (RelativeLayout) view.findViewById(R.id.history_map_layout);
        noneHistoryLayout = (RelativeLayout) view.findViewById(R.id.history_map_none_layout);
        historyListView = (ListView) view.findViewById(R.id.history_map_list_view);
        titleView.setText(context.getString(R.string.history_map_title));
        mapCache = new ImageCache(context);
        historyList = new ArrayList<>();
        historyAdapter = new HistoryMapAdapter(activity, historyList, mapCache);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new HistoryMapItemClickListener(this));
        // The cache is parsed before the request, so the old list shows until the device reply
        // replaces it.
        loadCachedHistory();
        requestHistoryData();
    }

    @Override
    public void onMessageReceived(int msgId, int msgType, String content, byte[] data, int dataSize) {
        super.onMessageReceived(msgId, msgType, content, data, dataSize);
        if (msgId == 3005) {
            // Only result 0 is applied; any other 3005 result leaves the list and cache unchanged.
            if (response.getResult() == 0) {
                try {
                    JsonObject infoObj = response.getInfo();
                    parseHistoryInfo(infoObj);
                    // A null info object makes parsing return early and then throws here, so it is
                    // logged and not cached.
                    ObjectCacheUtil.saveObject(infoObj.toString(), context, "historyMap");
                } catch (Exception e) {
                    RobotLog.logErrorWithException(TAG, "clean info Exception : ", e);
                }
            }
        } else if (msgId == 3507) {
            // On success it asks for the global map and arms the 4015 handling. On failure it
            // hides loading and posts the no-network runnable.
            if (response.getResult() == 0) {
                globalMapRequested = true;
                RobotLog.info(TAG, "getGlobalMapData : 30971 " + Integer.toBinaryString(30971));
                NativeCaller.DeviceMapIDGetGlobalMapData(30971);
            } else {
                dismissLoadingDialog();
                activity.runOnUiThread(new HistoryMapNoNetRunnable(this));
            }
        }
    }

    @Override
    public void forwardCommandWithData(int cmd, String jsonStr, byte[] data, int tempDataSize) {
        super.forwardCommandWithData(cmd, jsonStr, data, tempDataSize);
        try {
            // The task id comes from info.taskid in the JSON. A missing field or bad JSON throws,
            // is logged, and skips the save. Bytes that do not decode give a null bitmap, which is
            // still passed to saveImage.
            long taskId = new Gson().fromJson(jsonStr, Response.class).getInfo().get("taskid").getAsLong();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, tempDataSize);
            RobotLog.info(TAG, "NetJsonBinaryMessage -> taskId : " + taskId + ", length : " + tempDataSize);
            mapCache.saveImage(AppState.recordId, taskId, bitmap);
            activity.runOnUiThread(new HistoryMapAdapterRefresh(this));
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "get Map Exception", e);
        }
    }

    @Override
    public void sendCommandWithData(int cmd, String jsonStr, byte[] data, int tempDataSize) {
        super.sendCommandWithData(cmd, jsonStr, data, tempDataSize);
        RobotLog.debug(TAG, "NetBinaryMessage -> cmd : " + cmd + ", length : " + tempDataSize);
        // Payloads that arrive before a successful 3507 are logged and dropped.
        if (!globalMapRequested) {
            return;
        }
        if (cmd == 4015) {
            dismissLoadingDialog();
            activity.runOnUiThread(new HistoryMapDataLoader(this, data));
        }
    }

    /**
     * Opens ActivityCleanPlan as type 1 with empty names, plan_id -1 and the raw map bytes.
     * Request code 1 is matched in onActivityResult.
     */
    public void openCleanPlan(byte[] cacheGlobal) {
        Intent intent = new Intent(context, ActivityCleanPlan.class);
        intent.putExtra("type", 1);
        intent.putExtra("map_name", "");
        intent.putExtra("plan_name", "");
        intent.putExtra("plan_id", -1);
        intent.putExtra("cache_global", cacheGlobal);
        startActivityForResult(intent, 1);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Entries with mapId 0 are skipped. If the "cleantask" array is missing or an entry fails to
     * convert, the loop stops. The entries read so far, possibly none, are still posted.
     */
    private void parseHistoryInfo(JsonObject infoObj) {
        if (infoObj == null) {
            RobotLog.warn(TAG, "parseInfo info is null !");
            return;
        }
        List<HistoryInfo> historyTemps = new ArrayList<>();
        try {
            Gson gson = new Gson();
            Iterator it = infoObj.getAsJsonArray("cleantask").iterator();
            while (it.hasNext()) {
                JsonObject tempInfo = ((JsonElement) it.next()).getAsJsonObject();
                HistoryInfo historyInfo = (HistoryInfo) gson.fromJson(tempInfo, HistoryInfo.class);
                if (historyInfo.getMapId() != 0) {
                    historyTemps.add(historyInfo);
                }
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "query device clean info Exception : ", e);
        }
        postHistoryList(historyTemps);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RobotLog.info(TAG, "onActivityResult -> requestCode : " + requestCode + ", resultCode : " + resultCode);
        // The mask keeps the low 8 bits, so extra higher bits on the returned code still match 1.
        // For example, 0x10001 & 255 = 1. A result from openCleanPlan then pops this fragment.
        if ((requestCode & 255) == 1) {
            getFragmentManager().popBackStack();
        }
    }
}
