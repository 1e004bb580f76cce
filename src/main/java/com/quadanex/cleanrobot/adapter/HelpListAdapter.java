/*
 * Shows one help title per row from a list of strings, reusing row views through a holder kept in
 * each view's tag.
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

public class HelpListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> items;

    public HelpListAdapter(Context context, List<String> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    class HelpViewHolder {
        TextView text;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the title string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpViewHolder holder;
        // A row is inflated only when nothing can be recycled; the title is rewritten on every
        // bind.
        if (convertView == null) {
            holder = new HelpViewHolder();
            convertView = inflater.inflate(R.layout.item_help_list, null);
            holder.text = (TextView) convertView.findViewById(R.id.item_help);
            convertView.setTag(holder);
        } else {
            holder = (HelpViewHolder) convertView.getTag();
        }
        String helpTitle = items.get(position);
        holder.text.setText(helpTitle);

        return convertView;
    }
}
