/*
 * Click handler that, in cleaning mode, first sends native call 3010 with the current record id
 * and 0, then opens the clean plan screen for the fragment's map name using the room data cached
 * under globalMap.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.view.View;

import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

import java.util.List;

class MapPlanSaveClickListener implements View.OnClickListener {
    final MapPlanSelectFragment mapPlanSelectFragment;

    MapPlanSaveClickListener(MapPlanSelectFragment mapPlanSelectFragment) {
        this.mapPlanSelectFragment = mapPlanSelectFragment;
    }

    @Override
    public void onClick(final View v) {
        if (this.mapPlanSelectFragment.isCleaningMode()) {
            List params = NativeCallDispatcher.getInstance().getParamsList();
            // Params are strings, so the record id is joined to an empty string to convert it.
            params.add("" + AppState.recordId);
            params.add("0");
            NativeCallDispatcher.getInstance().invokeNative(this.mapPlanSelectFragment.context, 3010, params);
        }
        byte[] roomVector = (byte[]) ObjectCacheUtil.loadObject(this.mapPlanSelectFragment.context, "globalMap");
        // The plan screen opens whether or not cleaning mode sent the native call first.
        this.mapPlanSelectFragment.openCleanPlanActivity(this.mapPlanSelectFragment.mapName, null, 2, roomVector);
    }
}
