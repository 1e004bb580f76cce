package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Switches the plan list into edit mode and updates the buttons.
 */
class EditModeClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final TextView mTvConfirm;
    final TextView mTvAddPlan;
    final TextView mTvCancel;

    /**
     * Hides Add and shows Confirm and Cancel. The adapter must be notified so the existing rows
     * redraw in edit mode.
     */
    @Override
    public void onClick(View v) {
        mTvAddPlan.setVisibility(View.GONE);
        mTvConfirm.setVisibility(View.VISIBLE);
        mTvCancel.setVisibility(View.VISIBLE);
        fragment.planListAdapter.setEditMode(true);
        fragment.planListAdapter.notifyDataSetChanged();
    }

    /**
     * The argument order is add, confirm, cancel, which differs from the field order; call sites
     * must pass views in this order.
     */
    EditModeClickListener(HomeFragment homeFragment, TextView addPlanView, TextView confirmView, TextView cancelView) {
        fragment = homeFragment;
        mTvAddPlan = addPlanView;
        mTvConfirm = confirmView;
        mTvCancel = cancelView;
    }
}
