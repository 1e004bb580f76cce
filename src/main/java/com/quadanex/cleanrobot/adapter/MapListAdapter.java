/*
 * Lists saved maps by name and marks the one whose head id matches the current map id. Each row
 * switches between a selection tick and a delete icon depending on edit mode. Data, current id and
 * edit mode are set through setters that only store values, so the caller has to call
 * notifyDataSetChanged afterwards for the rows to change. Delete taps go through
 * DeleteMapClickListener to deleteMap, which reports the map's head id to the registered
 * MapActionListener.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;

import java.util.List;

public class MapListAdapter extends BaseAdapter {
    private Context context;
    private List<CleanPlanInfo.MapInfo> mapInfos;
    private int currentMapId;
    private boolean editMode;

    private LayoutInflater inflater;
    private MapActionListener listener;

    public MapListAdapter( Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    class MapViewHolder {
        TextView nameText;
        ImageView deleteIcon;
        ImageView checkIcon;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Returns the field set by setMapInfos, the same list reference.
     */
    public List<CleanPlanInfo.MapInfo> getMapInfos() {
        return mapInfos;
    }

    @Override
    public int getCount() {
        // Before setMapInfos is called the list is null, so the adapter shows zero rows.
        return mapInfos == null ? 0 : mapInfos.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        MapViewHolder holder;

        if (convertView == null) {
            holder = new MapViewHolder();
            convertView = inflater.inflate(R.layout.item_map_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_map_name_text);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_map_delete_image);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_map_select_image);
            convertView.setTag(holder);
        } else {
            holder = (MapViewHolder) convertView.getTag();
        }
        CleanPlanInfo.MapInfo mapInfo = mapInfos.get(position);
        // An empty or null name shows the default map name instead.
        if (TextUtils.isEmpty(mapInfo.getMapName())) {
            holder.nameText.setText(context.getString(R.string.home_map_name));
        } else {
            holder.nameText.setText(mapInfo.getMapName());
        }

        // The current map gets the strong text color and the active tick. Every other row gets the
        // faded color and the inactive tick, which also clears values left on a recycled row.
        if (mapInfo.getMapHeadId() == currentMapId) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.theme_black));
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tick_radioactive));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.text_black_translucent));
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tick_inact));
        }
        // Edit mode shows only the delete icon and normal mode only the tick. Both visibilities
        // are set so a recycled row does not keep the other state.
        if (editMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.VISIBLE);
        }

        // A new listener is bound on each call so the icon deletes the row now shown, not an
        // earlier one.
        holder.deleteIcon.setOnClickListener(new DeleteMapClickListener(this,position));

        return convertView;
    }

    /**
     * Stores references only. The list is read again on every getView, so changes made to it later
     * appear after the next refresh.
     */
    public void setMapInfos(List<CleanPlanInfo.MapInfo> mapInfos, int currentMapId) {
        this.mapInfos = mapInfos;
        this.currentMapId = currentMapId;
    }

    public int getCurrentMapId() {
        return currentMapId;
    }

    public void setEditMode(boolean startEdit) {
        editMode = startEdit;
    }

    /**
     * Reports the map's head id rather than the position, and does nothing when no listener is
     * registered.
     */
    void deleteMap(int position) {
        RobotLog.info("MapListAdapter", "deleteCleanPlan : " + position);
        if (listener != null) {
            CleanPlanInfo.MapInfo mapInfo = mapInfos.get(position);
            listener.onDelete(mapInfo.getMapHeadId());
        }
    }

    public void setOnMapActionListener(MapActionListener listener) {
        this.listener = listener;
    }

    public interface MapActionListener {
        void onDelete(int mapId);
    }
}
