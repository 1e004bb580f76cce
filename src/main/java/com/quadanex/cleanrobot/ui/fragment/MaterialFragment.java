/*
 * Lists the robot's consumables: it builds five entries from parallel arrays, shows them through
 * ConsumablesAdapter, and asks the device for current values when the view is created and whenever
 * the fragment is shown again. A sync reply writes usage times into the list by index and posts
 * MaterialAdapterRefresh to the UI thread; a successful reset reply triggers another fetch. Row
 * taps go to MaterialItemClickListener, and the back button pops the fragment.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.ConsumablesAdapter;
import com.quadanex.cleanrobot.adapter.EmptyMarker;
import com.quadanex.cleanrobot.bean.ConsumablesInfo;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.AppState;

import java.util.ArrayList;

/**
 * 耗材 Fragment
 */
public class MaterialFragment extends BaseFragment implements EmptyMarker {

    private ImageView backButton;
    private TextView titleName;
    private ListView listView;//已经列出来的耗材
    /**
     * Shared with the adapter; sync replies change entries in place, then a refresh is posted.
     */
    ArrayList<ConsumablesInfo> consumablesList;
    ConsumablesAdapter adapter;

    /**
     * 查询扫地机
     */
    private void requestConsumables() {
        // The loading dialog opened here is closed in the 0xdbc reply branch.
        showLoadingWithDefaultTimeout();
        NativeCaller.DeviceGetConsumablesParams(AppState.recordId);
    }

    /**
     * 初始化消息
     */
    private void initConsumables() {
        // Builds one entry per index of the parallel arrays below, looping over name.length, so
        // all four arrays must keep equal length and matching order. Index 1, for example, yields
        // type 4, the mop icon, total time 100 and the mop name.
        consumablesList = new ArrayList<>();
        //图标
        int[] resId = new int[]{R.drawable.img_materials_brush, R.drawable.img_material_mop, R.drawable.img_materials_filter, R.drawable.img_materials_mainbrush
                , R.drawable.img_materials_sensors
        };
        //type，用于区分各个耗材
        int[] type = new int[]{2, 4, 3, 1, 5};
        //默认寿命
        int[] totalTime = new int[]{220, 100, 160, 320, 0};
        //设置名称
        String[] name = new String[]{context.getString(R.string.consumables_side_brush)
                , context.getString(R.string.consumables_mop)
                , context.getString(R.string.consumables_filter)
                , context.getString(R.string.consumables_main_brush)
                , context.getString(R.string.consumables_sensors)
        };
        // This order also fixes which entry receives which usage time in onMessageReceived:
        // entries 0 to 3 take side brush, dishcloth, filter and main brush, and the sensors entry
        // at index 4 gets none.
        for (int i = 0; i < name.length; i++) {
            ConsumablesInfo info = new ConsumablesInfo();
            info.setType(type[i]);
            info.setName(name[i]);
            info.setResId(resId[i]);
            info.setTotalTime(totalTime[i]);
            consumablesList.add(info);
        }
        // The adapter is built over this same list object, so later in-place updates appear once
        // the adapter is refreshed.
        adapter = new ConsumablesAdapter(activity, consumablesList);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new MaterialItemClickListener(this));
    }

    // 控件点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * 查找控件
     */
    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        titleName = (TextView) view.findViewById(R.id.title_name);
        listView = (ListView) view.findViewById(R.id.material_list_view);
        titleName.setText(context.getString(R.string.setting_material));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_material, container, false);
        bindViews(view);
        setListeners();
        // The list and adapter are set up before the request is sent, so a reply finds them in
        // place.
        initConsumables();
        requestConsumables();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each return to visible refetches, so values changed while the fragment was hidden are
        // picked up.
        if (!hidden) {
            requestConsumables();
        }
    }

    @Override
    public void onMessageReceived(int what, int sessionId, String action, byte[] data, int returnCode) {
        super.onMessageReceived(what, sessionId, action, data, returnCode);
        if (response == null) return;
        switch (what) {
            //重置扫地机耗材信息
            case 0xdbd: {
                // A failed reset sends no new fetch, so the dialog must be closed in this branch.
                if (response.getResult() == 0) {
                    //重新请求同步设备列表
                    NativeCaller.DeviceGetConsumablesParams(AppState.recordId);
                } else {
                    dismissLoadingDialog();
                }
                break;
            }
            //同步扫地机耗材信息
            case 0xdbc: {
                dismissLoadingDialog();
                if (response.getResult() == 0) {
                    // 更新耗材信息
                    try {
                        JsonObject consumablesInfo = response.getInfo();
                        int sideBrushTime = consumablesInfo.get("side_brush_time").getAsInt();
                        int dishClothTime = consumablesInfo.get("dishcloth_time").getAsInt();
                        int filterTime = consumablesInfo.get("filter_time").getAsInt();
                        int mainBrushTime = consumablesInfo.get("main_brush_time").getAsInt();
                        // Entries 0 to 3 get these four values in this order; the size check
                        // guards against a shorter list.
                        int[] usageTime = new int[]{sideBrushTime, dishClothTime, filterTime, mainBrushTime};
                        for (int i = 0; i < usageTime.length; i++) {
                            if (i < consumablesList.size()) {
                                RobotLog.info("MaterialFragment", "setUsageTime " + i + " time : " + usageTime[i]);
                                consumablesList.get(i).setUsageTime(usageTime[i]);
                            }
                        }
                    } catch (Exception e) {
                        RobotLog.logErrorWithException("MaterialFragment", "syncDeviceList Exception :", e);
                    }
                    activity.runOnUiThread(new MaterialAdapterRefresh(MaterialFragment.this));
                }
                break;
            }
        }
    }
}
