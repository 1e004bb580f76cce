package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.SpUtil;

import java.util.List;

/**
 * Starts adding a clean plan when the memory map is enabled and the plan limit is not reached.
 */
class AddPlanClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final TextView editText;
    final TextView addNewText;
    final TextView doneText;

    @Override
    public void onClick(View v) {
        // The flag defaults to 1 when it was never stored, so only an explicit 0 blocks adding a
        // plan.
        if (SpUtil.getInt2(fragment.context, "cleanRobot", "historyMapEnable", 1) == 0) {
            LoadingManager.getInstance().showLoading(fragment.context.getString(R.string.home_enable_memory_map_tip));
            return;
        }
        // Only an exact value of 1 continues; any other value shows the memory-map saving tip.
        if (fragment.areaCleanFlag != 1) {
            fragment.showMemoryMapSavingTip();
            return;
        }
        List<CleanPlanInfo.RoomCleanPlan> l = fragment.planListAdapter.getPlans();
        // At most 10 plans are allowed. A null list counts as empty, so the add flow continues.
        if (l != null && l.size() >= 10) {
            LoadingManager.getInstance().showLoading(fragment.context.getString(R.string.clean_plan_size_limit));
        } else {
            // Edit mode is left before the setup dialog opens. Edit and Add new are shown and Done
            // is hidden for the new plan.
            fragment.planListAdapter.setEditMode(false);
            fragment.planListAdapter.notifyDataSetChanged();
            editText.setVisibility(View.VISIBLE);
            addNewText.setVisibility(View.VISIBLE);
            doneText.setVisibility(View.GONE);
            fragment.refreshUiData();
            fragment.showSetUpPlanDialog();
        }
    }

    AddPlanClickListener(HomeFragment homeFragment, TextView editText, TextView addNewText, TextView doneText) {
        fragment = homeFragment;
        this.editText = editText;
        this.addNewText = addNewText;
        this.doneText = doneText;
    }
}
