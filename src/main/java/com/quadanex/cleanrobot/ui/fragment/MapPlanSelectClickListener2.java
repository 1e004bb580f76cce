/*
 * Picks the map at the stored position with mode 2, asking for switch confirmation while cleaning
 * and otherwise selecting it and showing the loading dialog. The position goes into extraFlag in
 * both cases, so MapPlanDeleteTask acts on this entry.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class MapPlanSelectClickListener2 implements View.OnClickListener {
    final MapPlanSelectFragment fragment;
    final int position;
    
    MapPlanSelectClickListener2(MapPlanSelectFragment mapPlanSelectFragment,
            int postion) {
        this.fragment = mapPlanSelectFragment;
        this.position = postion;
    }
    
    @Override
    public void onClick(View view) {
        if (this.fragment.isCleaningMode()) {
            this.fragment.showSwitchMapConfirm(position, 2,
                    false);
        } else {
            this.fragment.selectMapItem(position,
                    2);
            this.fragment.showLoadingWithDefaultTimeout();
        }
        this.fragment.extraFlag = position;
    }
}
