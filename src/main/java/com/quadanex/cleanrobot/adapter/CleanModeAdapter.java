/*
 * Supplies list rows for a set of cleaning modes, each drawn as an icon and a label whose look
 * depends on whether the mode is enabled. getView inflates a row only when no recycled view is
 * offered, keeps its child views in a holder stored as the view's tag, and sets every field again
 * on each call so a reused row never keeps another mode's state.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.ModeInfo;

import java.util.List;

public class CleanModeAdapter extends BaseAdapter {

    private Context context;
    private List<ModeInfo> modes;

    public CleanModeAdapter(Context context, List<ModeInfo> modes) {
        this.context = context;
        this.modes = modes;
    }

    @Override
    public int getCount() {
        return modes.size();
    }

    @Override
    public Object getItem(int position) {
        return modes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CleanModeViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and
        // given a holder; otherwise the holder attached here earlier is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_clean_mode, null);
            holder = new CleanModeViewHolder();
            holder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.clean_mode_layout);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.clean_mode_image);
            holder.text = (TextView) convertView
                    .findViewById(R.id.clean_mode_text);
            convertView.setTag(holder);
        } else {
            holder = (CleanModeViewHolder) convertView.getTag();
        }
        // Both the icon and the text colour are set in each branch, because a recycled row may
        // come from a mode with the opposite enabled state.
        if (modes.get(position).isEnable()) {
            holder.icon.setImageResource(modes.get(position)
                    .getEnableImageResId());
            holder.text.setTextColor(context.getResources().getColor(
                    R.color.text_blue));
        } else {
            holder.icon.setImageResource(modes.get(position)
                    .getDisableImageResId());
            holder.text.setTextColor(context.getResources().getColor(
                    R.color.text_gray));
        }
        holder.text.setText(modes.get(position).getTextResId());
        return convertView;
    }

    class CleanModeViewHolder {
        RelativeLayout layout;
        ImageView icon;
        TextView text;
    }
}
