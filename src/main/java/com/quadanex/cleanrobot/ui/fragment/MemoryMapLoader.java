/*
 * Loads the cached memory map list from the "memoryMap" object cache into the schedule fragment,
 * attaches each map's bitmap from ImageCache, and hands the list to the selection adapter. If
 * nothing is cached, the fragment's field becomes null and the adapter is left unchanged.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.graphics.Bitmap;

import com.dorrorix.v2.bean.MemoryMap;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;

import java.util.ArrayList;

class MemoryMapLoader implements Runnable {
    final ScheduleSelectFragment fragment;
    
    MemoryMapLoader(ScheduleSelectFragment scheduleSelectFragment) {
        this.fragment = scheduleSelectFragment;
    }
    @SuppressWarnings("unchecked")
    public void run() {
        this.fragment.memoryMapList = (ArrayList<MemoryMap>) ObjectCacheUtil
                .loadObject(this.fragment.context, "memoryMap");
        if (this.fragment.memoryMapList != null) {
            for (int i = 0; i < this.fragment.memoryMapList.size(); i++) {
                MemoryMap memoryMap = this.fragment.memoryMapList
                        .get(i);
                // Bitmaps are looked up by AppState.recordId and the map's id, so only images
                // stored for the currently recorded device are found.
                ImageCache imageCache = new ImageCache(
                        this.fragment.activity);
                Bitmap bitmap = imageCache.getMemoryMap(
                        AppState.recordId, memoryMap.getmMapId());
                memoryMap.setBitmap(bitmap);
            }
            // The adapter receives the list only after every bitmap is set, so the single redraw
            // shows them all.
            this.fragment.selectAdapter.setMemoryMaps(this.fragment.memoryMapList);
            this.fragment.selectAdapter.notifyDataSetChanged();
        }
    }
}
