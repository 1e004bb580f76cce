/*
 * Lets the user pick the value of one scheduled-task setting (repeat days, map, plan, or one of
 * three mode/level settings), chosen by the mode field. A caller configures it through the setters
 * (mode, current selection, source lists, listener) before it is shown. onCreateView then builds
 * SelectInfo rows for that mode and hands them to a SelectAdapter, and item clicks go to a
 * separate listener. Pressing save passes the mode and the row list to the OnSelectListener once
 * and pops the back stack, unless the incompatible flag is set, in which case a dialog is shown
 * instead.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorix.v2.bean.MemoryMap;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.SelectAdapter;
import com.quadanex.cleanrobot.bean.MapInfo;
import com.quadanex.cleanrobot.bean.SelectInfo;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSelectFragment extends BaseFragment {

    private ImageView backButton;
    private TextView titleView;
    private TextView saveText;
    private ListView listView;

    OnSelectListener selectListener;
    SelectAdapter selectAdapter;
    List<SelectInfo> selectList;

    private FrameLayout hideLayout;
    private ArrayList<MapInfo> mapInfoList;
    private ArrayList<MapInfo.PlanInfo> planInfoList;

    ArrayList<MemoryMap> memoryMapList;

    /**
     * Selects which rows populateSelectList builds: 0 repeat days, 1 map, 2 plan, 3 to 5 the mode
     * and level settings.
     */
    int mode = 0;
    /**
     * Day bit mask read in mode 0; each set bit checks one weekday row.
     */
    private int repeatWeeks;
    /**
     * When true, save shows the not-compatible dialog instead of delivering a result.
     */
    private boolean incompatible = false;

    /**
     * Map and plan rows whose id matches these values start checked.
     */
    private int selectedMapId;
    private int selectedPlanId;

    private void populateSelectList() {
        selectAdapter = new SelectAdapter(context);
        listView.setAdapter(selectAdapter);
        // A list given through setSelectList is kept and new rows are appended to it rather than
        // replacing it.
        if (selectList == null) {
            selectList = new ArrayList<SelectInfo>();
        }
        switch (mode) {
            // repeat days
            case 0:
                titleView.setText(context.getString(R.string.schedule_repeat));
                String[] weeks = context.getResources().getStringArray(R.array.repeat_weeks);
                for (int index = 0; index < weeks.length; index++) {
                    SelectInfo selectInfo = new SelectInfo();
                    selectInfo.setName(weeks[index]);
                    // entry index is stored in bit (index + 1) % 7
                    int weekDay = repeatWeeks & (0x01 << ((index + 1) % 7));
                    if (weekDay > 0) {
                        selectInfo.setChecked(true);
                    } else {
                        selectInfo.setChecked(false);
                    }
                    selectList.add(selectInfo);
                }
                break;
            // clean mode
            case 3:
                titleView.setText(context.getString(R.string.clean_detail_mode));
                break;
            // power level
            case 4:
                titleView.setText(context.getString(R.string.schedule_power_level));
                break;
            // water level
            case 5:
                titleView.setText(context.getString(R.string.home_water));
                break;
            // map
            case 1:
                titleView.setText(context.getString(R.string.home_map));
                refreshAdapter();
                // Returns before the adapter is given any rows.
                if (mapInfoList == null) return;
                for (int index = 0; index < mapInfoList.size(); index++) {
                    MapInfo mapInfo = mapInfoList.get(index);
                    SelectInfo selectInfo = new SelectInfo();
                    String mapName = mapInfo.getMapName();
                    // Maps without a name fall back to a default label.
                    if (TextUtils.isEmpty(mapName)) {
                        mapName = getString(R.string.home_map_name);
                    }
                    selectInfo.setName(mapName);
                    selectInfo.setId(mapInfo.getMapId());
                    if (selectedMapId == mapInfo.getMapId()) {
                        selectInfo.setChecked(true);
                    }
                    selectList.add(selectInfo);
                }
                break;
            // plan
            case 2:
                titleView.setText(context.getString(R.string.home_plan));
                if (planInfoList == null) return;
                for (int index = 0; index < planInfoList.size(); index++) {
                    MapInfo.PlanInfo planInfo = planInfoList.get(index);
                    SelectInfo selectInfo = new SelectInfo();
                    // Plan id 1 is always labelled with the whole-cleaning string instead of its
                    // own name.
                    if (planInfo.getPlanId() == 1) {
                        String name = context.getString(R.string.home_whole_cleaning);
                        selectInfo.setName(name);
                    } else {
                        selectInfo.setName(planInfo.getPlanName());
                    }
                    selectInfo.setId(planInfo.getPlanId());
                    if (selectedPlanId == planInfo.getPlanId()) {
                        selectInfo.setChecked(true);
                    }
                    selectList.add(selectInfo);
                }
                break;
        }
        // Every mode that reaches this point passes its mode value to the adapter together with
        // the rows.
        selectAdapter.setSelectInfos(selectList);
        selectAdapter.setMode(mode);
        selectAdapter.notifyDataSetChanged();
    }

    private void refreshAdapter() {
        activity.runOnUiThread(new MemoryMapLoader(this));
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        listView.setOnItemClickListener(new ScheduleSelectItemClickListener(this));
    }

    private void showIncompatibleDialog() {
        CommonDialog builder = new CommonDialog(activity);
        builder.build();
        builder.setTitle(context.getString(R.string.note));
        builder.setMessage(context.getString(R.string.home_mode_not_compatible));
        builder.setPositiveButton(context.getString(R.string.ok), new ScheduleSelectClearClickListener(this));
        builder.show();
    }

    public void setIncompatible(boolean incompatible) {
        this.incompatible = incompatible;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRepeatWeeks(int repeatWeeks) {
        this.repeatWeeks = repeatWeeks;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.schedule_select_save_text:
                // Nothing is delivered and the screen stays open while the flag is set.
                if (incompatible) {
                    showIncompatibleDialog();
                    return;
                }
                notifySelected(mode, selectList);
                // Cleared so this instance delivers its result only once.
                selectListener = null;
                getFragmentManager().popBackStack();
                break;
        }
    }

    public void setSelectedPlan(int selectedPlanId, ArrayList<MapInfo.PlanInfo> planInfoList) {
        this.selectedPlanId = selectedPlanId;
        this.planInfoList = planInfoList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_schedule_select, container, false);
        bindViews(view);
        populateSelectList();
        bindListeners();
        NativeCaller.DeviceGetAllGlobalMap();
        return view;
    }

    public void setSelectList(List<SelectInfo> selectList) {
        this.selectList = selectList;
    }

    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        titleView = (TextView) view.findViewById(R.id.title_name);
        saveText = (TextView) view.findViewById(R.id.schedule_select_save_text);
        listView = (ListView) view.findViewById(R.id.schedule_select_list_view);
        hideLayout = (FrameLayout) view.findViewById(R.id.schedule_hide_framelayout);
    }

    /**
     * The tag is the mode that was edited; the list is passed as it stands, with the user's
     * checked states.
     */
    private void notifySelected(int tag, List<SelectInfo> selectList) {
        if (selectListener == null) {
            return;
        }
        selectListener.onSelectResult(tag, selectList);
    }

    public void setMapInfos(int selectedMapId, ArrayList<MapInfo> mapInfoList) {
        this.selectedMapId = selectedMapId;
        this.mapInfoList = mapInfoList;
    }

    public void setSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Receives the edited mode and the full row list; the receiver reads the checked states to
     * find what was chosen.
     */
    public interface OnSelectListener {
        void onSelectResult(int mode, List<SelectInfo> selectList);
    }
}
