/*
 * Handles the negative button of a CustomRoomDialog by calling its guarded dismiss, ignoring the
 * clicked view.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;

class CustomRoomCancelListener implements View.OnClickListener {
    final CustomRoomDialog dialog;
    CustomRoomCancelListener(CustomRoomDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
    
}
