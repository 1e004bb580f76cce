/*
 * Forwards GlobalView room events to the plan activity. An edge selection opens the room popup at
 * the given point, and a room selection updates the selection and the tip texts according to the
 * activity's mode.
 */
package com.quadanex.cleanrobot.ui.main;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dorrorix.animation.GlobalView;
import com.quadanex.cleanrobot.R;

class RoomSelectionListener implements GlobalView.RoomListener {
    final ActivityCleanPlan plan;

    RoomSelectionListener(ActivityCleanPlan plan) {
        this.plan = plan;
    }

    @Override
    public void onRoomEdgeSelected(int[] p, byte roomId, int isEdge) {
        plan.showRoomPopupWindow(p, roomId, isEdge);
    }


    @Override
    public void onRoomSelected(byte roomId, boolean isSelected) {
        plan.setRoomSelect(roomId, isSelected);
        Log.e("ActivityCleanPlan", "setSelect: roomId: " + roomId + ", " + isSelected + " ," + plan.mode);

        // In mode 24 the selected room is set up for drawing, and both tips switch to drawing a
        // split line.
        if (plan.mode == 24) {

            plan.initDrawing(roomId);

            Drawable draw = plan.context.getResources().getDrawable(R.drawable.home_split);
            plan.buildImageSpan(plan.context.getString(R.string.clean_plan_tip_split_draw_line), draw);

            plan.tipSummaryText.setText(plan.context.getString(R.string.clean_plan_tip_divide_draw_line));

        }

        // The button reads apply by default; mode 27 overrides it with next, so the second setText
        // must stay after the first.
        plan.nextText.setText(plan.context.getString(R.string.clean_plan_apply));
        if (plan.mode == 27) {
            plan.nextText.setText(plan.context.getString(R.string.next));
        }
    }
}
