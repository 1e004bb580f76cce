/*
 * Click handler that closes the room popup if it is open and then opens the room dialog for the
 * room id it was built with.
 */
package com.quadanex.cleanrobot.ui.main;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final ActivityCleanPlan plan;
    final byte roomId;

    ConfirmClickListener(ActivityCleanPlan plan, byte roomId) {
        this.plan = plan;
        this.roomId = roomId;
    }

    @Override
    public void onClick(View v) {
        if (plan.roomPopupWindow != null) {
            plan.roomPopupWindow.dismiss();
        }
        plan.showRoomDialog(roomId);
    }
}
