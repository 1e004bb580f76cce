/*
 * On click, saves whether the Alexa dialog's remind box is checked as the "alexaMonthlyFlagNotAsk"
 * boolean in the "appConfigue" preferences, using the home fragment's context.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.dialog.AlexaPopDialog;
import com.quadanex.cleanrobot.util.SpUtil;

class AlexaFlagClickListener implements View.OnClickListener {
    AlexaFlagClickListener(HomeFragment homeFragment, AlexaPopDialog alexaInfo) {
        this.homeFragment = homeFragment;
        this.alexaInfo = alexaInfo;
    }

    public final void onClick(View v) {
        SpUtil.putBoolean(homeFragment.context, "appConfigue",
                "alexaMonthlyFlagNotAsk", alexaInfo.isRemindChecked());
    }

    final HomeFragment homeFragment;
    final AlexaPopDialog alexaInfo;
}
