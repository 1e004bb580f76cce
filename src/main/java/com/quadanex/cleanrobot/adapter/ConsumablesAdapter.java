/*
 * Renders consumable parts as rows showing a name, an icon, the percentage of life left and the
 * remaining time. Each bind works out the remaining time from the total and used time and writes
 * the results back into the ConsumablesInfo. Only then does it fill the row, so whoever owns the
 * list sees the updated figures once rows are drawn.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.ConsumablesInfo;

import java.util.List;

public class ConsumablesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ConsumablesInfo> consumables;

    public ConsumablesAdapter(Context context,
                              List<ConsumablesInfo> consumables) {
        this.context = context;
        this.consumables = consumables;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return consumables == null ? 0 : consumables.size();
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

        ConsumablesViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ConsumablesViewHolder();
            view = inflater.inflate(R.layout.item_material_list, null);
            holder.icon = (ImageView) view.findViewById(R.id.material_image);
            holder.nameText = (TextView) view
                    .findViewById(R.id.material_name_text);
            holder.percentText = (TextView) view
                    .findViewById(R.id.material_percent_text);
            holder.remainingText = (TextView) view
                    .findViewById(R.id.material_remaining_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ConsumablesViewHolder) view.getTag();
        }
        ConsumablesInfo info = consumables.get(position);
        int totalTime = info.getTotalTime();
        // Remaining time is total minus used, clamped at zero so overuse never shows a negative
        // value; for example, a total of 300 and 350 used give 0.
        int remainingTime = totalTime - info.getUsageTime();
        if (remainingTime <= 0)
            remainingTime = 0;
        // The ratio is taken as a float before rounding: 180 left of 300 gives 0.6 × 100 = 60.
        // With a total of 0 and nothing used, 0/0 is NaN and Math.round turns it into 0.
        int percentage = Math.round((float) remainingTime / totalTime * 100);
        info.setRemainingTime(remainingTime);
        info.setPercentage(percentage);
        // Type 2 always shows a fixed brush drawable; every other type uses the icon resource
        // stored in the info.
        if (info.getType() == 2) {
            holder.icon.setImageResource(R.drawable.img_materials_brush_item);
        } else {
            holder.icon.setImageResource(info.getResId());
        }
        holder.nameText.setText(info.getName());
        // Type 5 rows clear both figure fields. This must be done explicitly, because a recycled
        // row may still hold another item's text.
        if (info.getType() == 5) {
            holder.percentText.setText("");
            holder.remainingText.setText("");
        } else {
            holder.percentText.setText(percentage + "% ");
            holder.remainingText.setText(remainingTime + " "
                    + context.getString(R.string.consumables_remaining_time));
        }

        return view;
    }

    class ConsumablesViewHolder {
        ImageView icon;
        TextView nameText;
        TextView percentText;
        TextView remainingText;
    }
}
