/*
 * Picks the plan at the stored position with mode 2, asking for confirmation first while cleaning.
 * Otherwise it selects the plan and shows the loading dialog. In both cases the position is saved
 * in extraFlag, which MapPlanDeleteTask reads.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class MapPlanItemClickListener implements View.OnClickListener {
    final MapPlanSelectFragment fragment;
    final int position;
    
    MapPlanItemClickListener(MapPlanSelectFragment fragment,
            int position) {
        this.fragment = fragment;
        this.position = position;
    }
    
    @Override
    public void onClick(View view) {
        if (fragment.isCleaningMode()) {
            fragment.showSetUpPlanConfirm(position, 2, false);
        } else {
            fragment.selectPlanItem(position,
                    2);
            fragment.showLoadingWithDefaultTimeout();
        }
        fragment.extraFlag = position;
    }
}
