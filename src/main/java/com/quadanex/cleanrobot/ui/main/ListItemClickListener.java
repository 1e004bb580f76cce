/*
 * Item click handler for the room-name list: it closes the room popup if one is shown, then
 * applies the tapped entry as the room text and renames the room with the stored room id.
 */
package com.quadanex.cleanrobot.ui.main;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityCleanPlan plan;
    final List items;
    final byte roomId;

    ListItemClickListener(ActivityCleanPlan plan, List items, byte roomId) {
        this.plan = plan;
        this.items = items;
        this.roomId = roomId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (plan.roomPopupWindow != null) {
            plan.roomPopupWindow.dismiss();
        }
        // Each entry is cast to String, so items must hold only strings, and position is used
        // directly as an index into it.
        plan.cleanPlanController.setRoomText((String) items.get(position));
        plan.renameRoom((String) items.get(position), roomId);
    }
}
