/*
 * Shows the robot's cleaning history as a list grouped by day. When the view is created, the list
 * is first filled from a cached JSON string and then requested from the device with native command
 * 3005. The reply arrives in onMessageReceived, is parsed into HistoryInfo items with date header
 * rows inserted, is cached again, and is passed to the UI thread through HistoryListUpdater.
 * Command 3006 triggers a fresh request. Row callbacks from HistoryAdapter either open a detail
 * fragment or ask for confirmation before deleting, and they ignore header rows.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.HistoryAdapter;
import com.quadanex.cleanrobot.bean.HistoryInfo;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.view.ImageLoadController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * description:清扫记录列表界面
 */
public class RecordFragment extends BaseFragment implements HistoryAdapter.HistoryActionListener {

    static final String TAG = "RecordFragment";

    private ImageView backButton;
    private RelativeLayout emptyLayout;
    private ListView listView;
    private TextView clearText;
    private HistoryAdapter adapter;
    /**
     * Backing list the adapter is built over in initViews; it is null until the view exists, which
     * the row callbacks check for.
     */
    List<HistoryInfo> historyList;

    /**
     * 向设备请求获取清扫历史
     */
    private void requestHistory() {
        RobotLog.info(TAG, "getHistoryInfo");
        // Sends no parameters; the reply comes back through onMessageReceived case 3005.
        NativeCallDispatcher.getInstance().invokeNative(context, 3005, null);
    }

    /**
     * 刷新界面显示清扫历史列表
     */
    final void showHistory() {
        RobotLog.info(TAG, "hasHistory");
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        clearText.setVisibility(View.VISIBLE);
        // The adapter reads the same historyList, so a data-changed notice is enough to redraw it.
        adapter.notifyDataSetChanged();
    }

    /**
     * 弹窗确认删除清扫记录
     */
    private void confirmDelete(int taskId) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.clean_record_sure_delete_clean_record));
        // Confirming hands the task id to RecordDeleteClickListener; the cancel button gets no
        // listener.
        dialog.setPositiveButton(context.getString(R.string.ok), new RecordDeleteClickListener(this, taskId));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * 从缓存加载清扫历史
     */
    private void loadCachedHistory() {
        RobotLog.info(TAG, "initDataFromCache");
        try {
            // If loading or parsing the cached string throws, the exception is logged and the list
            // keeps its current contents.
            String cache = (String) ObjectCacheUtil.loadObject(context, "historyMap");
            parseHistory(new JsonParser().parse(cache).getAsJsonObject());
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "initDataFromCache Exception : ", e);
        }

    }

    /**
     * 显示空状态提示，隐藏清扫历史列表
     */
    final void showNoHistory() {
        RobotLog.info(TAG, "noHistory");
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        clearText.setVisibility(View.GONE);
    }

    /**
     * 绑定按钮点击监听器
     */
    private void bindListeners() {
        // The fragment itself handles these clicks; onClick dispatches on the view id.
        backButton.setOnClickListener(this);
        clearText.setOnClickListener(this);
        listView.setOnItemClickListener(new RecordItemClickListener(this));
    }

    /**
     * 弹窗确认清空所有清扫记录
     */
    private void confirmClearAll() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.clean_record_delete_all));
        // Confirming runs RecordSyncClickListener, which is built from this fragment only, with no
        // task id.
        dialog.setPositiveButton(context.getString(R.string.ok), new RecordSyncClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemDelete(int position) {
        try {
            // A null or empty list means there is nothing to act on for any position.
            if (historyList == null || historyList.size() <= 0) return;

            // An out-of-range position throws here; the catch below logs it.
            HistoryInfo item = historyList.get(position);
            if (item != null) {
                // Flag 1 marks the date header rows made in parseHistory, which have no task
                // behind them.
                if (item.getFlag() == 1) {
                    return;
                }
                openDetail(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "OnItemDelete: Exception---->>>>" + e.getMessage());
        }
    }

    @Override
    public void onItemOpen(int position) {
        try {
            if (historyList == null || historyList.size() <= 0) return;

            HistoryInfo item = historyList.get(position);
            if (item != null) {
                if (item.getFlag() == 1) {
                    return;
                }
                // The task id is narrowed to int for the dialog and its delete listener.
                confirmDelete((int) item.getTaskId());
            }
        } catch (Exception e) {
            Log.e(TAG, "OnItemDelete: Exception---->>>>" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_back) {
            getFragmentManager().popBackStack();
        } else if (i == R.id.record_clear_text) {
            confirmClearAll();
        }
    }

    /**
     * 初始化界面控件
     */
    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.record_none_layout);
        listView = (ListView) view.findViewById(R.id.record_list_view);
        clearText = (TextView) view.findViewById(R.id.record_clear_text);

        // A new empty list is made for each view creation, and the adapter is bound to that list.
        historyList = new ArrayList<>();
        adapter = new HistoryAdapter(context, historyList);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);

        // Cached records are shown before the device answers the request sent in onCreateView.
        loadCachedHistory();//从缓存加载清扫记录

        listView.setOnScrollListener(new RecordScrollListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The callback is registered before requestHistory runs, so the 3005 reply is delivered to
        // this fragment. initViews must run before bindListeners, because bindListeners uses the
        // views it finds.
        BridgeService.setMessageCallbackInterface(this);
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        initViews(view);
        bindListeners();
        requestHistory();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again refreshes from the device. Hiding resumes the image loader and
        // clears its pending queue.
        if (!hidden) {
            requestHistory();
        } else {
            ImageLoadController.getInstance().resume();
            ImageLoadController.getInstance().clearQueue();
        }
    }


    private void postHistoryList(final List<HistoryInfo> list) {
        // Parsing can run off the main thread when called from a message callback, so the list is
        // handed to the UI thread.
        activity.runOnUiThread(new HistoryListUpdater(this, list));
    }

    void openDetail(HistoryInfo item) {
        RecordDetailFragment fragment = new RecordDetailFragment();
        // The tapped item is passed straight to the detail fragment, and ActivityMain swaps this
        // fragment for it.
        fragment.setHistoryInfo(item);
        ((ActivityMain) activity).switchFragment(RecordFragment.this, fragment);
    }

    @Override
    public void onMessageReceived(int nativeCmd, int code, String msg, byte[] data, int androidInfo) {
        super.onMessageReceived(nativeCmd, code, msg, data, androidInfo);
        // Checked after the base handler runs: any reply without a response object, or with a
        // non-zero result, is ignored.
        if (response == null || response.getResult() != 0) return;

        switch (nativeCmd) {
            case 3005: //清扫历史相关信息

                try {
                    JsonObject info = response.getInfo();
                    parseHistory(info);
                    // Saving the raw JSON text lets loadCachedHistory parse it again the same way
                    // on the next view creation.
                    ObjectCacheUtil.saveObject(info.toString(), context, "historyMap");
                } catch (Exception e) {
                    RobotLog.logErrorWithException(TAG, "clean info Exception : ", e);
                }

                break;
            case 3006:
                // 3006 is not parsed; it only triggers a new history request.
                requestHistory();
                break;
        }
    }

    private void parseHistory(JsonObject info) {
        if (info == null) {
            RobotLog.error(TAG, "parseInfo info is null !");
            return;
        }
        List<HistoryInfo> originHistoryList = new ArrayList<>();

        try {
            // If the "cleantask" array is missing, iterating the null result throws. The catch
            // keeps the items parsed so far, possibly none, and an empty list is still posted.
            JsonArray jsonArray = info.getAsJsonArray("cleantask");
            // The pattern uses the default locale and time zone, so a record's day depends on the
            // phone's zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date();
            for (JsonElement tmp : jsonArray) {
                JsonObject obj = tmp.getAsJsonObject();
                Gson gson = new Gson();
                HistoryInfo historyInfo = gson.fromJson(obj, HistoryInfo.class);
                // beginTime is in seconds, so it is scaled to milliseconds; for example, 1,000,000
                // becomes 1,000,000,000 ms before formatting.
                curDate.setTime(historyInfo.getBeginTime() * 1000L);
                historyInfo.setDataTime(formatter.format(curDate));
                originHistoryList.add(historyInfo);
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "query device clean info Exception : ", e);
        }

        // A header is added whenever an item's day differs from the previous item's day. The
        // device order is kept without sorting, so days A, A, B, A give: header A, item, item,
        // header B, item, header A, item.
        String curTxt = ""; //当前日期
        List<HistoryInfo> sectionList = new ArrayList<>();//分组后的历史记录，添加了日期Header
        for (HistoryInfo info1 : originHistoryList) {
            String date = info1.getDataTime();
            if (!TextUtils.equals(curTxt, date)) {
                curTxt = date;
                HistoryInfo header = new HistoryInfo();
                header.setDataTime(curTxt);
                header.setFlag(1);//构造Header，1表示Header
                sectionList.add(header);
            }
            sectionList.add(info1);
        }

        postHistoryList(sectionList);
    }

}
