/*
 * Item click listener for the selection list that toggles the tapped entry's checked flag and
 * redraws the list. In mode 0 several entries can be checked at once; in any other mode every
 * entry is unchecked first, so the tapped entry always ends up the only one checked.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.quadanex.cleanrobot.bean.SelectInfo;

import java.util.Iterator;

class ScheduleSelectItemClickListener implements AdapterView.OnItemClickListener {
    final ScheduleSelectFragment scheduleSelectFragment;

    ScheduleSelectItemClickListener(ScheduleSelectFragment scheduleSelectFragment) {
        this.scheduleSelectFragment = scheduleSelectFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null list or a position past its end does nothing.
        if (this.scheduleSelectFragment.selectList != null && position < this.scheduleSelectFragment.selectList.size()) {
            if (this.scheduleSelectFragment.mode != 0) {
                for (Iterator iterator = this.scheduleSelectFragment.selectList.iterator(); iterator.hasNext(); ) {
                    ((SelectInfo) iterator.next()).setChecked(false);
                }
            }
            SelectInfo info = (SelectInfo) this.scheduleSelectFragment.selectList.get(position);
            // In mode 0, tapping a checked entry unchecks it; elsewhere the clearing loop has
            // already unchecked it, so the toggle sets it.
            info.setChecked(!info.isChecked());
            this.scheduleSelectFragment.selectAdapter.notifyDataSetChanged();
        }
    }
}
