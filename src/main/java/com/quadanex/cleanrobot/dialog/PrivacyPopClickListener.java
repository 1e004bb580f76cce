/*
 * Wraps the caller's click listener. It first dismisses the owner's dialog if the activity is not
 * finishing, then calls the listener if one was given.
 */
package com.quadanex.cleanrobot.dialog;

import android.view.View;

class PrivacyPopClickListener implements View.OnClickListener {
    final PrivacyPopDialog owner;
    final View.OnClickListener listener;

    PrivacyPopClickListener(PrivacyPopDialog owner, View.OnClickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is left alone once the activity is finishing, and the listener still runs.
        if (owner.activity != null && !owner.activity.isFinishing()) {
            owner.dialog.dismiss();
        }
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
