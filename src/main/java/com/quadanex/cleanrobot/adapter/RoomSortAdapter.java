/*
 * Shows rooms in a reorderable list. removeRoom and insertRoom change the list given to the
 * constructor, which getRooms returns, and redraw at once. getRoomOrder lists the ids in their
 * current order.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.RoomBean;

import java.util.List;

public class RoomSortAdapter extends BaseAdapter {

    private Context context;
    private List<RoomBean> rooms;

    public RoomSortAdapter(Context context, List<RoomBean> rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    public List<RoomBean> getRooms() {
        return rooms;
    }

    @Override
    public int getCount() {
        return ((rooms == null) ? 0 : rooms.size());
    }

    @Override
    public Object getItem(int position) {
        // Unlike the sibling adapters, this returns the RoomBean itself rather than the position.
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomSortViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(context).inflate(R.layout.item_room_sort, null);
            holder = new RoomSortViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.item_room_name);
            convertView.setTag(holder);
        } else {
            holder = (RoomSortViewHolder) convertView.getTag();
        }
        RoomBean room = rooms.get(position);
        Log.i("Robot/room", "getView: roomsInfo " +room);
        if (room != null) {
            holder.nameText.setText(room.getRoomName());
        }
        return convertView;
    }

    /**
     * A move is a remove followed by an insert. In [A, B, C], removeRoom(0) then insertRoom(A, 2)
     * gives [B, C, A]. Indices follow List rules, so an out-of-range position throws.
     */
    public void removeRoom(int position) {
        rooms.remove(position);
        notifyDataSetChanged();
    }

    public void insertRoom(RoomBean room, int position) {
        rooms.add(position, room);
        notifyDataSetChanged();
    }

    /**
     * The room ids in the order shown, for the log.
     */
    public String getRoomOrder() {
        // Each id is followed by a space: ids 3, 1, 2 give "3 1 2 ", and an empty list gives an
        // empty string.
        StringBuilder order = new StringBuilder();
        for (RoomBean room : rooms)
            order.append(room.getRoomId()).append(' ');
        return order.toString();
    }

    class RoomSortViewHolder {
        TextView nameText;
    }
}
