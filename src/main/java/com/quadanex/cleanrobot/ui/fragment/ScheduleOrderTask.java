/*
 * Runs after a schedule save gets its reply. If the fragment's response has result 0, it pops the
 * activity's back stack and logs any exception from doing so; otherwise it shows the check-network
 * message. fragment.response must be non-null before run is called.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;

class ScheduleOrderTask implements Runnable {
    ScheduleOrderTask(ScheduleAddFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if (fragment.response.getResult() == 0) {
            try {
                fragment.activity.getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                Log.e("ScheduleAddFragment", "DeviceSetOrderInfo :Exception --->>> " + e);
            }
        } else {
            LoadingManager.getInstance().showLoading(
                    fragment.context.getString(R.string.please_check_net));
        }
    }

    final ScheduleAddFragment fragment;
}
