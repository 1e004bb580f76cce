/*
 * Adapter callbacks for deleting and editing a row on the selection screen, branching on type: 11
 * for maps, 12 for plans. A plan with id 1 cannot be deleted, and editing it shows the "no edit"
 * notice. Editing a map opens the clean plan activity in mode 1 with no map bytes; editing a plan
 * opens it in mode 2 with bytes from the "globalMap" cache. While cleaning, both edit paths ask
 * for confirmation with the edit flag true instead.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.SelectMapAdapter;
import com.quadanex.cleanrobot.bean.SelectInfo;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

class MapPlanSelectCallback implements SelectMapAdapter.SelectActionListener {
    final MapPlanSelectFragment fragment;
    
    MapPlanSelectCallback(MapPlanSelectFragment mapPlanSelectFragment) {
        this.fragment = mapPlanSelectFragment;
    }
    @Override
    public void onDelete(int i) {
        // On the map screen, any row can go to the delete confirmation dialog.
        if (this.fragment.type == 11) {
            this.fragment.showDeleteMapDialog(i);
        } else if (this.fragment.type == 12) {
            // A null list also reaches the plan dialog, because the id check only runs when the
            // list exists.
            if (this.fragment.selectList == null
                    || ((SelectInfo) this.fragment.selectList
                            .get(i)).getId() != 1) {
                this.fragment.showDeletePlanDialog(i);
            }
        }
    }
    @Override
    public void onEdit(int i) {
        // The row menu is closed and redrawn before any branch, so it closes even when the edit is
        // refused.
        this.fragment.planListView.closeMenu();
        this.fragment.adapter.notifyDataSetChanged();
        if (this.fragment.type == 11) {
            if (this.fragment.isCleaningMode()) {
                this.fragment.showSwitchMapConfirm(i,
                        1, true);
            } else {
                this.fragment.selectMapItem(i,
                        1);
                int id = ((SelectInfo) this.fragment.selectList
                        .get(i)).getId();
                String name = ((SelectInfo) this.fragment.selectList
                        .get(i)).getName();
                // The map edit passes a fixed plan with id 1 and an empty name, and uses the row's
                // name as the map name argument.
                CleanPlanInfo.RoomCleanPlan roomCleanPlan = new CleanPlanInfo.RoomCleanPlan(
                        1,
                        "");
                this.fragment.openCleanPlanActivity(name,
                        roomCleanPlan,
                        1,
                        null);
            }
        } else if (this.fragment.type == 12) {
            if (this.fragment.selectList != null
                    && ((SelectInfo) this.fragment.selectList
                            .get(i)).getId() == 1) {
                LoadingManager
                        .getInstance()
                        .showLoading(
                                fragment.context.getString(R.string.home_whole_cleaning_no_edit));
                return;
            }
            if (this.fragment.isCleaningMode()) {
                this.fragment.showSetUpPlanConfirm(i,
                        1, true);
            } else {
                this.fragment.selectPlanItem(i,
                        1);
                int id = ((SelectInfo) this.fragment.selectList
                        .get(i)).getId();
                String name = ((SelectInfo) this.fragment.selectList
                        .get(i)).getName();
                CleanPlanInfo.RoomCleanPlan roomCleanPlan = new CleanPlanInfo.RoomCleanPlan(
                        id, name);
                // Unlike MapPlanConfirmClickListener, which takes the bytes from mapHelper, this
                // path reads them from the "globalMap" object cache.
                byte[] bArr = (byte[]) ObjectCacheUtil
                        .loadObject(
                                this.fragment.context,
                                "globalMap");
                this.fragment.openCleanPlanActivity(
                        this.fragment.mapName, roomCleanPlan,
                        2, bArr);
            }
        }
    }
}
