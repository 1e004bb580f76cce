/*
 * Lists SelectInfo rows, each with a name, a check mark and edit and delete actions; in mode 11 a
 * row also shows a map thumbnail taken from the MemoryMap list. Items, mode, maps and listener are
 * each set through plain setters and read on every getView. Edit and delete taps go through
 * EditClickListener and DeleteClickListener, which read the package-visible listener field. A
 * delete then returns to deleteItem, which chooses the map or plan callback by mode.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.v2.bean.MemoryMap;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.SelectInfo;

import java.util.List;

public class SelectMapAdapter extends BaseAdapter {
    private List<SelectInfo> selectItems;
    private Context context;
    /**
     * Holds 0 until setMode is called; only the value 11 is treated specially below.
     */
    private int mode;
    private List<MemoryMap> memoryMaps;
    /**
     * Package-visible so the click helpers can check it and call it.
     */
    OnSelectActionListener listener;
    private LayoutInflater inflater;

    public SelectMapAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setMemoryMaps(List<MemoryMap> memoryMaps) {
        this.memoryMaps = memoryMaps;
    }

    private class SelectViewHolder {
        RelativeLayout itemLayout;
        TextView nameText;
        ImageView mapImage;
        ImageView checkImage;
        TextView editText;
        TextView deleteText;
    }

    @Override
    public int getCount() {
        return selectItems == null ? 0 : selectItems.size();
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
        SelectViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_slide_delete_edit, null);
            holder = new SelectViewHolder();
            holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.item_select_map_layout);
            holder.nameText = (TextView)convertView.findViewById(R.id.item_select_name_text);
            holder.mapImage = (ImageView)convertView.findViewById(R.id.item_select_map_image);
            holder.checkImage = (ImageView)convertView.findViewById(R.id.item_select_check_image);
            holder.editText = (TextView)convertView.findViewById(R.id.item_select_edit);
            holder.deleteText = (TextView)convertView.findViewById(R.id.item_select_delete);
            convertView.setTag(holder);
        }else {
            holder = (SelectViewHolder)convertView.getTag();
        }

        // The map preview is only shown in mode 11
        if (mode == 11) {
            holder.mapImage.setVisibility(View.VISIBLE);
        } else {
            holder.mapImage.setVisibility(View.GONE);
        }

        SelectInfo item = selectItems.get(position);
        holder.nameText.setText(item.getName());
        // An empty or null name is replaced by the default map name.
        if (TextUtils.isEmpty(item.getName())) {
            holder.nameText.setText(context.getString(R.string.home_map_name));
        }
        // The placeholder is set first, so a recycled row never keeps another item's thumbnail
        // when no map matches.
        holder.mapImage.setImageResource(R.drawable.icon_map);
        if (memoryMaps != null) {
            // The first non-null map whose id equals the item's id supplies the bitmap, and null
            // entries are skipped. The bitmap is set even while the image is hidden outside mode
            // 11.
            for (int i = 0; i < memoryMaps.size(); i++) {
                MemoryMap memoryMap = memoryMaps.get(i);
                if (memoryMap == null) continue;
                if (memoryMap.getmMapId() == item.getId()) {
                    Bitmap map = (Bitmap) memoryMap.getBitmap();
                    holder.mapImage.setImageBitmap(map);
                    break;
                }
            }
        }

        if (item.isChecked()) {
            holder.checkImage.setImageResource(R.drawable.ic_tick_radioactive);
        } else {
            holder.checkImage.setImageResource(R.drawable.ic_tick_inact);
        }
        // New listeners are bound on each call so the actions target the row's current position.
        holder.deleteText.setOnClickListener(new DeleteClickListener(this,position));
        holder.editText.setOnClickListener(new EditClickListener(this,position));
        return convertView;
    }

    public void setSelectItems(List<SelectInfo> selectItems) {
        this.selectItems = selectItems;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnSelectActionListener(OnSelectActionListener listener) {
        this.listener = listener;
    }

    /**
     * A delete tap reports the row's id: a map's head id in mode 11, a plan id otherwise.
     */
    void deleteItem(int position) {
        // A listener must already be set; DeleteClickListener checks this before calling.
        SelectInfo item = selectItems.get(position);
        if (mode == 11) {
            listener.onDeleteMap(item.getId());
        } else {
            listener.onDeletePlan(item.getId());
        }
    }

    /**
     * onEdit receives the row position, while the two delete callbacks receive item ids.
     */
    public interface OnSelectActionListener {
        void onDeleteMap(int mapId);

        void onDeletePlan(int planId);

        void onEdit(int position);
    }

    public interface SelectActionListener {
        void onDelete(int position);

        void onEdit(int position);
    }
}
