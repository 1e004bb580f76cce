/*
 * Reloads the cached memory maps for the plan selection list and attaches to each one the bitmap
 * cached under the current record id and its map id. It then hands the maps to the adapter and
 * refreshes it, clears message 0 and closes the loading dialog.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.v2.bean.MemoryMap;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

import java.util.ArrayList;

class MapPlanLoadRunnable implements Runnable {
    final MapPlanSelectFragment fragment;

    MapPlanLoadRunnable(MapPlanSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.memoryMaps = (ArrayList) ObjectCacheUtil.loadObject(this.fragment.context, "memoryMap");
        // With no cached object, the list, the pending message and the dialog are left unchanged.
        if (this.fragment.memoryMaps == null) {
            return;
        }
        for (int i = 0; i < this.fragment.memoryMaps.size(); i++) {
            MemoryMap memoryMap = (MemoryMap) this.fragment.memoryMaps.get(i);
            memoryMap.setBitmap(new ImageCache(this.fragment.activity).getMemoryMap(AppState.recordId, memoryMap.getmMapId()));
        }
        this.fragment.adapter.setMemoryMaps(this.fragment.memoryMaps);
        this.fragment.adapter.notifyDataSetChanged();
        this.fragment.handler.removeMessages(0);
        this.fragment.dismissLoadingDialog();
    }
}
