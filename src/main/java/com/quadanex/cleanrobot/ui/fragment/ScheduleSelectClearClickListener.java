/*
 * Click handler that closes the selection screen by clearing its select listener and popping the
 * fragment back stack.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

class ScheduleSelectClearClickListener implements View.OnClickListener {
    final ScheduleSelectFragment scheduleSelectFragment;

    ScheduleSelectClearClickListener(ScheduleSelectFragment scheduleSelectFragment) {
        this.scheduleSelectFragment = scheduleSelectFragment;
    }

    @Override
    public void onClick(View view) {
        // The listener is nulled before the screen is popped.
        this.scheduleSelectFragment.selectListener = null;
        // popBackStack is asynchronous, so the screen is removed on a later pass of the main loop.
        this.scheduleSelectFragment.getFragmentManager().popBackStack();
    }
}
