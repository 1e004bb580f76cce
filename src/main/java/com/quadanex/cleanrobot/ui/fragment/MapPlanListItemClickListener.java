/*
 * Handles a row tap in the map or plan list. A tap while the row menu is open does nothing.
 * Otherwise the menu is closed, checks are cleared, and the tapped row is selected with mode 1, as
 * a map for type 11 or a plan for type 12, asking first while cleaning.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.quadanex.cleanrobot.bean.SelectInfo;

class MapPlanListItemClickListener implements
        AdapterView.OnItemClickListener {
    final MapPlanSelectFragment fragment;
    
    MapPlanListItemClickListener(MapPlanSelectFragment mapPlanSelectFragment) {
        this.fragment = mapPlanSelectFragment;
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        
        // If the menu is open, the tap returns here without closing it.
        if (!this.fragment.planListView.isMenuClosed()) {
            return;
        }
        this.fragment.planListView.closeMenu();
        this.fragment.adapter.notifyDataSetChanged();
        // A null list or an index past its end stops after the menu redraw, with no checks
        // changed.
        if (!(this.fragment.selectList == null || i >= this.fragment.selectList
                .size())) {
            
            // Rows before the tapped one are unchecked as the loop goes, and a tap on an already
            // checked row returns at once. With rows 0 to 3 and a tap on checked row 2, rows 0 and
            // 1 end unchecked while rows 2 and 3 keep their state.
            for (int i2 = 0; i2 < this.fragment.selectList.size(); i2++) {
                SelectInfo selectItem = (SelectInfo) this.fragment.selectList
                        .get(i2);
                if (i2 == i && selectItem.isChecked()) {
                    return;
                }
                selectItem.setChecked(false);
            }
            // Any type other than 11 or 12 ends here without a selection.
            if (this.fragment.type == 11) {
                if (this.fragment.isCleaningMode()) {
                    this.fragment.showSwitchMapConfirm(i,
                            1, false);
                } else {
                    this.fragment.selectMapItem(i,
                            1);
                    this.fragment.showLoadingWithDefaultTimeout();
                }
            } else if (this.fragment.type == 12) {
                if (this.fragment.isCleaningMode()) {
                    this.fragment.showSetUpPlanConfirm(i,
                            1, false);
                } else {
                    this.fragment.selectPlanItem(i,
                            1);
                    this.fragment.showLoadingWithDefaultTimeout();
                }
            }
        }
    }
}
