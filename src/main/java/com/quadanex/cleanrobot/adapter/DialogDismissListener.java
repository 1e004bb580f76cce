/*
 * Click handler that closes the owning history adapter's preview dialog, if one has been created.
 */
package com.quadanex.cleanrobot.adapter;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final HistoryMapAdapter owner;

    DialogDismissListener(HistoryMapAdapter map) {
        owner = map;
    }

    public void onClick(View v) {
        if (owner.previewDialog != null) {
            owner.previewDialog.dismiss();
        }
    }
}
