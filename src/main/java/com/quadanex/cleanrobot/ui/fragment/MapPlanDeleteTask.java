/*
 * Applies the reply to a delete request held in the fragment's response. When "ctrl_type" is 2, it
 * removes the entry chosen by extraFlag from selectList. On the map screen (type 11) it also asks
 * the native layer for all global maps and map data, drops the matching memory map and updates the
 * "memoryMap" cache, then refreshes the adapter and calls closeMenu. Any path that reaches the end
 * clears timeout message 0 and closes the loading dialog.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.util.Log;

import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

class MapPlanDeleteTask implements Runnable {
    final MapPlanSelectFragment fragment;
    
    MapPlanDeleteTask(MapPlanSelectFragment mapPlanSelectFragment) {
        this.fragment = mapPlanSelectFragment;
    }

    @Override
    public void run() {
        try {
            // A missing info object or key, or a non-numeric value, throws into the catch. That
            // skips the timeout removal and dialog dismissal below.
            if (fragment.response.getInfo().get("ctrl_type").getAsInt() == 2) {
                fragment.selectList.remove(fragment.extraFlag);
                if (fragment.type == 11) {
                    NativeCaller.DeviceGetAllGlobalMap();
                    NativeCaller.DeviceMapIDGetGlobalMapData(30971);
                    fragment.memoryMaps.remove(fragment.extraFlag);
                    
                    // When the last memory map is removed, the cache file is deleted instead of
                    // saving an empty list. For example, removing the only map leaves size 0 and
                    // deletes "memoryMap".
                    if (fragment.memoryMaps != null
                            && fragment.memoryMaps.size() < 1) {
                        ObjectCacheUtil.deleteCacheFile(
                                fragment.context, "memoryMap");
                    } else {
                        ObjectCacheUtil.saveObject(fragment.memoryMaps,
                                fragment.context, "memoryMap");
                    }
                }
                fragment.adapter.setSelectItems(fragment.selectList);
                Log.e("Robot/MapPlanSelectFrag",
                        "MapIdSelectMapPlan: mCurrentPosition "
                                + fragment.extraFlag
                                + " ,"
                                + fragment.selectList);
                // The adapter receives both lists before notifyDataSetChanged so the redraw uses
                // the updated contents.
                fragment.adapter.setMemoryMaps(fragment.memoryMaps);
                fragment.planListView.closeMenu();
                fragment.adapter.notifyDataSetChanged();
            }
            fragment.handler.removeMessages(0);
            fragment.dismissLoadingDialog();
        } catch (Exception e) {
            Log.e("Robot/MapPlanSelectFrag",
                    "DeviceRsp.MapIdSelectMapPlan : Exception " + e);
        }
    }    
}
