/*
 * Runnable that reloads the memory map list from the object cache, attaches to each entry the
 * bitmap cached under the current record id and its map id, and hands the list to the plan
 * adapter. ScheduleBitmapCallback writes those bitmaps.
 */
package com.quadanex.cleanrobot.ui.fragment;

import com.dorrorix.v2.bean.MemoryMap;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

import java.util.ArrayList;

class ScheduleMapLoadTask implements Runnable {
    final ScheduleFragment scheduleFragment;

    ScheduleMapLoadTask(ScheduleFragment scheduleFragment) {
        this.scheduleFragment = scheduleFragment;
    }

    @Override
    public void run() {
        this.scheduleFragment.memoryMapList = (ArrayList) ObjectCacheUtil.loadObject(this.scheduleFragment.context, "memoryMap");
        // When the load yields null the field stays null and the adapter keeps its previous data.
        if (this.scheduleFragment.memoryMapList != null) {
            for (int i = 0; i < this.scheduleFragment.memoryMapList.size(); i++) {
                MemoryMap memoryMap = (MemoryMap) this.scheduleFragment.memoryMapList.get(i);
                // A new ImageCache is built for each entry, keyed the same way
                // ScheduleBitmapCallback saves.
                memoryMap.setBitmap(new ImageCache(this.scheduleFragment.activity).getMemoryMap(AppState.recordId, memoryMap.getmMapId()));
            }
            this.scheduleFragment.planAdapter.setMemoryMaps(this.scheduleFragment.memoryMapList);
            this.scheduleFragment.planAdapter.notifyDataSetChanged();
        }
    }
}
