/*
 * Shows a checkable list whose row decoration depends on an integer mode set by setMode. Modes 3
 * to 5 show an icon taken from the entry's id, modes 1 and 11 show a map thumbnail, and other
 * modes show text only. None of the setters redraw, so the caller must notify after changing the
 * data or the mode.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorix.v2.bean.MemoryMap;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.SelectInfo;

import java.util.List;

public class SelectAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SelectInfo> selectInfos;
    private List<MemoryMap> memoryMaps;

    /**
     * Defaults to 0, which also selects ic_tick_active for checked rows.
     */
    private int mode;

    public SelectAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectInfos(List<SelectInfo> selectInfos) {
        this.selectInfos = selectInfos;
    }

    public void setMemoryMaps(List<MemoryMap> memoryMaps) {
        this.memoryMaps = memoryMaps;
    }

    @Override
    public int getCount() {
        return ((selectInfos == null) ? 0 : selectInfos.size());
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder holder = null;
        if (convertView == null) {
            holder = new SelectViewHolder();
            convertView = inflater.inflate(R.layout.item_select_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_select_name_text);
            holder.nameImage = (ImageView) convertView.findViewById(R.id.item_select_name_image);
            holder.mapImage = (ImageView) convertView.findViewById(R.id.item_select_map_image);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.item_select_check_image);
            convertView.setTag(holder);
        } else {
            holder = (SelectViewHolder) convertView.getTag();
        }
        if (selectInfos != null && selectInfos.size() > 0) {
            SelectInfo info = selectInfos.get(position);
            holder.nameText.setText(info.getName());
            // Visibility is set in every branch because rows are recycled across modes.
            if (mode == 3 || mode == 4 || mode == 5) {
                // An id of 0 hides both images instead of loading a resource.
                if (info.getId() != 0) {
                    // in these modes the id is an image resource
                    holder.nameImage.setImageResource(info.getId());
                    holder.nameImage.setVisibility(View.VISIBLE);
                    holder.mapImage.setVisibility(View.GONE);
                } else {
                    holder.mapImage.setVisibility(View.GONE);
                    holder.nameImage.setVisibility(View.GONE);
                }
            } else if (mode == 1 || mode == 11) {
                // An empty or null name falls back to the default map name string.
                if (TextUtils.isEmpty(info.getName())) {
                    holder.nameText.setText(context.getString(R.string.home_map_name));
                }
                // The generic icon_map is set first and stays unless a map below has a matching
                // id.
                holder.mapImage.setVisibility(View.VISIBLE);
                holder.mapImage.setImageResource(R.drawable.icon_map);
                holder.nameImage.setVisibility(View.GONE);

                if (memoryMaps != null) {
                    // Linear search in which the first non-null map whose id equals the entry id
                    // wins. Example: entry id 7 with maps of ids 4 and 7 shows map 7's bitmap, and
                    // no match keeps the icon. getBitmap's result is cast to Bitmap.
                    for (int i = 0; i < memoryMaps.size(); i++) {
                        MemoryMap map = memoryMaps.get(i);
                        if (map != null && map.getmMapId() == info.getId()) {
                            holder.mapImage.setImageBitmap((Bitmap) map.getBitmap());
                            break;
                        }

                    }

                }
            } else {
                // All other modes, including 0, show neither image.
                holder.mapImage.setVisibility(View.GONE);
                holder.nameImage.setVisibility(View.GONE);
            }
            // Checked rows use ic_tick_active in mode 0 and ic_tick_radioactive in every other
            // mode. Unchecked rows always use ic_tick_inact.
            if (info.isChecked()) {
                if (mode == 0) {
                    holder.checkImage.setImageResource(R.drawable.ic_tick_active);
                } else {
                    holder.checkImage.setImageResource(R.drawable.ic_tick_radioactive);
                }
            } else {
                holder.checkImage.setImageResource(R.drawable.ic_tick_inact);
            }
        }
        return convertView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    class SelectViewHolder {
        TextView nameText;
        ImageView nameImage;
        ImageView mapImage;
        ImageView checkImage;
    }
}
