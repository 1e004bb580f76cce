package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Leaves edit mode of the plan list and restores the buttons.
 */
class CancelPlanClickListener implements View.OnClickListener {
    final HomeFragment fragment;
    final TextView mTvConfirm;
    final TextView mTvEdit;
    final TextView mTvCancel;

    /**
     * Leaves edit mode, shows Confirm and Cancel and hides Edit. The adapter must be notified so
     * the rows redraw.
     */
    @Override
    public void onClick(View v) {
        fragment.planListAdapter.setEditMode(false);
        fragment.planListAdapter.notifyDataSetChanged();
        mTvConfirm.setVisibility(View.VISIBLE);
        mTvCancel.setVisibility(View.VISIBLE);
        mTvEdit.setVisibility(View.GONE);
    }

    /**
     * The argument order is confirm, cancel, edit; call sites must match it.
     */
    CancelPlanClickListener(HomeFragment homeFragment, TextView confirmView, TextView cancelView, TextView editView) {
        fragment = homeFragment;
        mTvConfirm = confirmView;
        mTvCancel = cancelView;
        mTvEdit = editView;
    }
}
