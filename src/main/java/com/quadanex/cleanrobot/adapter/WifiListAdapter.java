/*
 * Shows Wi-Fi network names as single text rows, reusing each row's text view through a holder
 * stored in the view tag.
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

public class WifiListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> wifiNames;

    public WifiListAdapter(Context context, List<String> names) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
        wifiNames = names;
    }

    @Override
    public int getCount() {
        // The list passed in must not be null, since size() is called on it directly.
        return wifiNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position; the name itself is read from the caller's list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiViewHolder holder = null;
        if (convertView == null) {
            holder = new WifiViewHolder();
            convertView = inflater.inflate(R.layout.item_wifi_list, null);
            holder.wifiText = (TextView) convertView.findViewById(R.id.item_wifi);
            convertView.setTag(holder);
        } else {
            holder = (WifiViewHolder) convertView.getTag();
        }
        // Set on every bind so a recycled row shows its new name.
        holder.wifiText.setText(wifiNames.get(position));
        return convertView;
    }

    class WifiViewHolder {
        public TextView wifiText;
    }

}
