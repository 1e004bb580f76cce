/*
 * Reorders the cleaning plan's rooms when a drag-sort list reports a drop, moving the dragged room
 * inside the plan's room adapter and logging the resulting order.
 */
package com.quadanex.cleanrobot.ui.main;

import android.util.Log;

import com.quadanex.cleanrobot.bean.RoomBean;
import com.mobeta.android.dslv.DragSortListView;

class RoomSortListener implements DragSortListView.DropListener {
    final ActivityCleanPlan plan;

    RoomSortListener(ActivityCleanPlan activityCleanPlan) {
        plan = activityCleanPlan;
    }

    @Override
    public void drop(int from, int to) {
        Log.i("ActivityCleanPlan", "PlanRoomSortFragment drop: from " + from + " ,to:  " + to);

        // Equal indices mean no move; otherwise the item is read before it is removed, and the
        // target index is applied to the already shortened list.
        if (from != to) {
            RoomBean item = (RoomBean) plan.roomAdapter.getItem(from);
            plan.roomAdapter.removeRoom(from);
            plan.roomAdapter.insertRoom(item, to);

            String roomOrder = plan.roomAdapter.getRoomOrder();
            Log.e("ActivityCleanPlan", "PlanRoomSortFragment drop: " + roomOrder);
        }
    }
}
