/*
 * Shows a list of room name strings, one text view per row, reusing rows through a view holder
 * kept in the view tag.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;

import java.util.List;

public class RoomNameAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> roomNames;

    public RoomNameAdapter(Context context, List<String> names) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        roomNames = names;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return ((roomNames == null) ? 0 : roomNames.size());
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the name, so callers needing the name must read their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomNameViewHolder holder = null;
        if (convertView == null) {
            holder = new RoomNameViewHolder();
            convertView = inflater.inflate(R.layout.item_room_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_room);
            convertView.setTag(holder);
        } else {
            holder = (RoomNameViewHolder) convertView.getTag();
        }
        // The text is set on every bind so a recycled row never keeps an earlier name.
        holder.nameText.setText(roomNames.get(position));
        return convertView;
    }

    class RoomNameViewHolder {
        public TextView nameText;
    }
}
