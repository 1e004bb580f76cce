/*
 * Supplies ViewPager pages, one per map entry, each showing a map bitmap taken from an ImageCache
 * keyed by AppState.recordId and the entry's task id. setMaps swaps the list. Because
 * getItemPosition returns POSITION_NONE, the pager rebuilds every page on the next
 * notifyDataSetChanged, which is how new maps appear.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ImageCache;

import java.util.List;

public class MapPagerAdapter extends PagerAdapter {

    private List<CleanPlanInfo.MapInfo> maps;
    private ImageCache bitmapLoader;
    private LayoutInflater inflater;
    private Context context;

    public MapPagerAdapter(Context ctx, ImageCache bitmapLoader) {
        context = ctx;
        inflater = LayoutInflater.from(context);
        this.bitmapLoader = bitmapLoader;
    }

    public void setMaps(List<CleanPlanInfo.MapInfo> maps) {
        this.maps = maps;
    }

    @Override
    public int getCount() {
        if (maps == null)
            return 0;
        return maps == null ? 0 : maps.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it is removed from the pager
        // directly.
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RobotLog.debug("MapPagerAdapter", "instantiateItem position : " + position);
        if (maps == null || maps.size() == 0 || position >= maps.size()) {
            RobotLog.error("MapPagerAdapter", "mList : " + maps);
            return null;
        }

        CleanPlanInfo.MapInfo info = maps.get(position);
        if (info == null) {
            RobotLog.info("MapPagerAdapter", "info is null");
            return null;
        }

        RelativeLayout layout;
        ImageView map;
        long taskId;
        layout = (RelativeLayout) inflater.inflate(R.layout.map_manage_list_item, null);
        map = (ImageView) layout.findViewById(R.id.item_map_image);
        taskId = info.getTaskId();
        RobotLog.info("MapPagerAdapter", "position : " + position + ", getTaskId : " + taskId);
        // A task id of 0 gets the page layout with no image lookup.
        if (taskId == 0L) {
            container.addView(layout);
            return layout;
        }
        // When the cache returns null, the ImageView keeps whatever the newly inflated layout
        // defines.
        Bitmap mapBitmap = bitmapLoader.getImage(AppState.recordId, taskId);
        RobotLog.info("MapPagerAdapter", "bitmap : " + mapBitmap);
        if (mapBitmap != null) {
            map.setImageBitmap(mapBitmap);
        }
        container.addView(layout);
        return layout;

    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE tells the pager that no existing page can be kept, so all pages are
        // destroyed and instantiated again after a data change.
        return POSITION_NONE;

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Comparing by identity works because each page's key object is the page view itself.
        return arg0 == arg1;
    }
}
