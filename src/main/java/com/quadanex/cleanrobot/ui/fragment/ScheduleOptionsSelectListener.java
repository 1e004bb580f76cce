/*
 * Applies a picker choice to the schedule form. The fragment's selectType decides which setting
 * the first wheel index updates: clean mode (3), power (4) or water (5), each with its label,
 * value and icon. Any other type only logs.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;
import android.view.View;

import com.quadanex.cleanrobot.bean.ScheduleAddItem;
import com.quadanex.cleanrobot.bean.SelectInfo;

/**
 * OnOptionsSelectListener: handles the clean mode / power / water picker; maps selection to field
 */
class ScheduleOptionsSelectListener implements com.bigkoo.pickerview.d.d {
    final ScheduleAddFragment fragment;

    @Override
    public void a(int options1, int options2, int options3, View view) {
        // The label comes from scheduleAddItems at options1, so that list must line up index for
        // index with the mode, power or water options being shown; options2, options3 and view are
        // unused.
        String text = ((ScheduleAddItem) fragment.scheduleAddItems.get(options1)).getPickerViewText();
        if (fragment.selectType == 3) {
            fragment.modeText.setText(text);
            // The map value is unboxed into cleanMode, so modeValueMap needs an entry for every
            // index the picker can return.
            fragment.cleanMode = (Integer) fragment.modeValueMap.get(options1);
            fragment.modeImage.setImageResource(((SelectInfo) fragment.modeOptions.get(options1)).getId());
        } else if (fragment.selectType == 4) {
            fragment.powerText.setText(text);
            // Power is stored as the raw picker index. Choosing turbo (3) turns twice-clean off,
            // matching the rule in toggleTwice.
            fragment.powerValue = options1;
            if (options1 == 3)
                fragment.twiceSwitch.setChecked(false);
            fragment.powerImage.setImageResource(((SelectInfo) fragment.powerOptions.get(options1)).getId());

        } else if (fragment.selectType == 5) {
            fragment.waterText.setText(text);
            // Water values are the index plus 10: index 0 gives 10 and index 2 gives 12.
            fragment.waterValue = options1 + 10;
            fragment.waterImage.setImageResource(((SelectInfo) fragment.waterOptions.get(options1)).getId());
        }
        Log.i("ScheduleAddFragment", (new StringBuilder()).append("onOptionsSelect:---->>>> mCleanMode : ").append(fragment.cleanMode).append(" ,mPowerValue: ").append(fragment.powerValue).append(" ,mWaterValue: ").append(fragment.waterValue).toString());
        Log.e("ScheduleAddFragment", (new StringBuilder()).append("onOptionsSelect:---->>>> tx : ").append(text).append(" ,options1: ").append(options1).toString());
    }

    ScheduleOptionsSelectListener(ScheduleAddFragment scheduleAddFragment) {
        fragment = scheduleAddFragment;
    }
}
