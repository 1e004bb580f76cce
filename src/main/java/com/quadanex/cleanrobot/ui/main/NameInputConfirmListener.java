/*
 * Confirm handler for the custom room-name dialog: it validates the typed name, then closes the
 * dialog, shows the name as the room text and renames the room.
 */
package com.quadanex.cleanrobot.ui.main;

import android.text.TextUtils;
import android.view.View;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.dialog.CustomRoomDialog;
import com.quadanex.cleanrobot.util.LoadingManager;

class NameInputConfirmListener implements View.OnClickListener {
    final ActivityCleanPlan plan;
    final CustomRoomDialog nameDialog;
    final byte roomId;

    NameInputConfirmListener(ActivityCleanPlan plan, CustomRoomDialog nameDialog, byte roomId) {
        this.plan = plan;
        this.nameDialog = nameDialog;
        this.roomId = roomId;
    }

    @Override
    public void onClick(View v) {
        String name = nameDialog.getInputText();
        // An empty name leaves the dialog open and does nothing.
        if (TextUtils.isEmpty(name)) return;
        else {
            // The limit of 32 counts bytes in the platform default charset, which is UTF-8 on
            // Android, not characters; e.g. 11 Chinese characters take 33 bytes and get the length
            // tip while the dialog stays open.
            if (name.getBytes().length > 32) {
                LoadingManager.getInstance().showLoading(plan.context.getString(R.string.name_length_limit));
                return;
            }
        }
        nameDialog.dismiss();
        plan.cleanPlanController.setRoomText(name);
        plan.renameRoom(name, roomId);
    }
}
