/*
 * Renders cleaning history in which each entry is either a date title row or a record row showing
 * area and clean rate. Row clicks are wired to EditClickListener2 and RemoveClickListener with
 * this adapter and the position. The adapter also registers itself as each swipe view's state
 * listener, but those callbacks here do nothing. The HistoryActionListener is stored through
 * setActionListener.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.HistoryInfo;
import com.quadanex.cleanrobot.view.RobotDelView;

import java.text.DecimalFormat;
import java.util.List;

public class HistoryAdapter extends BaseAdapter implements RobotDelView.SwipeStateListener {

    private Context context;
    private LayoutInflater inflater;
    private List<HistoryInfo> historyList;
    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     */
    HistoryActionListener listener;
    private DecimalFormat formatter;

    public HistoryAdapter(Context context, List<HistoryInfo> historyInfos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        historyList = historyInfos;
        // The pattern #0.0 prints one decimal place with at least one integer digit.
        formatter = new DecimalFormat("#0.0");
    }

    @Override
    public int getCount() {
        return ((historyList == null) ? 0 : historyList.size());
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
        HistoryViewHolder holder = null;
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = inflater.inflate(R.layout.item_record_list, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.record_item_layout);
            holder.titleText = (TextView) convertView.findViewById(R.id.record_item_title_text);
            holder.areaText = (TextView) convertView.findViewById(R.id.record_item_area_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.record_item_time_text);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete_record);
            // The tag and swipe listener are set only when the row is created, so the tag holds
            // the position from that first bind.
            holder.deleteView = (RobotDelView) convertView.findViewById(R.id.record_delete_view);
            holder.deleteView.setTag(position);
            holder.deleteView.setOnSwipeStateChangeListener(this);

            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        HistoryInfo info = historyList.get(position);
        // flag 1 marks a date title row
        if (info.getFlag() == 1) {
            // A title row hides the record layout and shows the date text. Both visibilities are
            // set in each branch because rows are recycled between the two kinds.
            holder.itemLayout.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(info.getDataTime());
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);

            // Area is totalArea times 0.01, so 1250 gives "12.5" and 50 gives "0.5". Zero or a
            // negative total keeps the plain "0" with no decimal.
            String area = "0";
            if (info.getTotalArea() > 0) {
                area = formatter.format(0.01 * info.getTotalArea());
            }

            // The time text shows the clean rate value, converted with String.valueOf.
            String modeName = String.valueOf(info.getCleanRate());
            holder.timeText.setText(modeName);
            holder.areaText.setText(area);
        }

        // Listeners are rebuilt on every bind so they carry the current position; title rows get
        // them too.
        holder.deleteText.setOnClickListener(new EditClickListener2(this, position));
        holder.itemLayout.setOnClickListener(new RemoveClickListener(this, position));
        return convertView;
    }

    @Override
    public void onSwipeOpened(Object tag) {
    }

    @Override
    public void onSwipeClosed(Object tag) {
    }

    class HistoryViewHolder {
        RobotDelView deleteView;
        RelativeLayout itemLayout;
        TextView titleText, areaText, timeText, deleteText;
    }

    public void setActionListener(HistoryActionListener listener) {
        this.listener = listener;
    }

    public interface HistoryActionListener {
        void onItemDelete(int position);

        void onItemOpen(int position);
    }
}
