/*
 * Binds scheduled cleaning plans to list rows that show the start time, repeat days, an enable
 * switch, a map name with thumbnail, and a plan name. Map and plan labels are resolved for each
 * row by matching ids against the lists passed to setMapInfos and setMemoryMaps, falling back to
 * default strings when nothing matches. Those setters only store the list, so rows show new data
 * only after a refresh. Taps on a row, its switch area and its delete text go through newly built
 * listener objects to the PlanActionListener.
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
import android.widget.Switch;
import android.widget.TextView;

import com.dorrorix.v2.bean.MemoryMap;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.MapInfo;
import com.quadanex.cleanrobot.bean.PlanTimeInfo;
import com.quadanex.cleanrobot.util.PickerUtil;
import com.quadanex.cleanrobot.view.RobotDelView;

import java.util.ArrayList;
import java.util.List;

public class PlanAdapter extends BaseAdapter implements RobotDelView.SwipeStateListener {

    private Context context;
    /**
     * Package-visible so the click listener classes can read it at click time; it may stay null,
     * in which case clicks are ignored.
     */
    PlanActionListener listener;
    private ArrayList<PlanTimeInfo> plans;
    private List<MapInfo> mapInfos;
    private List<MemoryMap> memoryMaps;
    private String[] weekNames;


    public PlanAdapter(Context context,
                       ArrayList<PlanTimeInfo> plans) {
        this.context = context;
        this.plans = plans;
        weekNames = context.getResources().getStringArray(R.array.weeks);
    }

    public void setMemoryMaps(List<MemoryMap> memoryMaps) {
        this.memoryMaps = memoryMaps;
    }

    @Override
    public int getCount() {
        return plans == null ? 0 : plans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Callbacks raised by the row click listeners. Positions refer to the plans list, and
     * onSwitchToggled receives the plan after its enable flag has already been flipped.
     */
    public interface PlanActionListener {
        void onItemClick(int position);

        void onSwitchToggled(PlanTimeInfo info);

        void onDeleteClick(int position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new PlanViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_plan_list, null);
            holder.layout = (RelativeLayout) view.findViewById(R.id.plan_item_layout);
            holder.mapImage = (ImageView) view.findViewById(R.id.plan_item_map_image);
            holder.switchLayout = (RelativeLayout) view.findViewById(R.id.plan_item_switch_layout);
            holder.dayTimeText = (TextView) view.findViewById(R.id.plan_item_time_text);
            holder.mapText = (TextView) view.findViewById(R.id.plan_clean_map_text);
            holder.planText = (TextView) view.findViewById(R.id.plan_clean_plan_text);
            holder.repeatText = (TextView) view.findViewById(R.id.plan_clean_repeat_text);
            holder.switchView = (Switch) view.findViewById(R.id.plan_item_switch);
            holder.deleteText = (TextView) view.findViewById(R.id.tv_delete);
            holder.deleteView = (RobotDelView) view.findViewById(R.id.robot_delete_plan);
            holder.deleteView.setTag(position);
            holder.deleteView.setOnSwipeStateChangeListener(this);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PlanViewHolder) view.getTag();
        }
        final PlanTimeInfo info = plans.get(position);
        // Only an enable value of 1 checks the switch; any other value leaves it unchecked.
        if (info.getEnable() == 1) {
            holder.switchView.setChecked(true);
        } else {
            holder.switchView.setChecked(false);
        }
        holder.dayTimeText.setText(formatDayTime(info.getDayTime()));
        // Repeat days are listed only when repeat is 1 and the weekday mask has a bit set;
        // otherwise the none string is shown.
        String weekText = " " + context.getString(R.string.none);
        if (info.getRepeat() == 1 && info.getWeekday() > 0) {
            weekText = getWeekdaysText(info.getWeekday());
        }
        holder.repeatText.setText(context.getString(R.string.schedule_repeat) + ":" + weekText);
        holder.mapText.setText(context.getString(R.string.home_map) + ": " + context.getString(R.string.home_map_name));
        // The thumbnail is cleared first so a recycled row never keeps an earlier plan's map image
        // when no match is found below.
        holder.mapImage.setImageDrawable(null);
        // The first map whose id equals the plan's map id sets the label, using the default map
        // name when its own name is empty. Its bitmap comes from the first memory map with the
        // same id.
        if (mapInfos != null && mapInfos.size() > 0) {
            for (MapInfo mapInfo : mapInfos) {
                if (mapInfo.getMapId() == info.getMapId()) {
                    if (TextUtils.isEmpty(mapInfo.getMapName())) {
                        holder.mapText.setText(context.getString(R.string.home_map) + ": " + context.getString(R.string.home_map_name));
                    } else {
                        holder.mapText.setText(context.getString(R.string.home_map) + ": " + mapInfo.getMapName());
                    }
                    if (memoryMaps != null) {
                        for (int i = 0; i < memoryMaps.size(); i++) {
                            MemoryMap memoryMap = memoryMaps.get(i);
                            if (memoryMap != null && memoryMap.getmMapId() == mapInfo.getMapId()) {
                                holder.mapImage.setImageBitmap((Bitmap) memoryMap.getBitmap());
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        } else {
            holder.mapText.setText(context.getString(R.string.home_map) + ": " + context.getString(R.string.home_map_name));
        }
        boolean hasPlanInfo = false;
        int planId = info.getPlanId();         //1.全局
        // Plan id 1 always shows the whole cleaning label. Other ids search each map's plan list
        // and use the first matching plan name, keeping the whole cleaning label if none matches.
        if (planId == 1) {
            holder.planText.setText(context.getString(R.string.home_plan) + ": " + context.getString(R.string.home_whole_cleaning));
        } else {
            holder.planText.setText(context.getString(R.string.home_plan) + ": " + context.getString(R.string.home_whole_cleaning));
            if (mapInfos != null && mapInfos.size() > 0) {
                for (MapInfo mapInfo : mapInfos) {
                    List<MapInfo.PlanInfo> planInfos = mapInfo.getPlanInfoList();
                    for (MapInfo.PlanInfo ps : planInfos) {
                        if (ps.getPlanId() == planId) {
                            hasPlanInfo = true;
                            holder.planText.setText(context.getString(R.string.home_plan) + ": " + ps.getPlanName());
                            break;
                        }
                    }
                    // Leaves the outer map loop once the inner loop has found a match.
                    if (hasPlanInfo) {
                        break;
                    }
                }
            } else {
                holder.planText.setText(context.getString(R.string.home_plan) + ": " + context.getString(R.string.home_whole_cleaning));
            }
        }

        bindClickListeners(holder, position);
        return view;
    }

    /**
     * Builds a list of day names, each preceded by a space, from a bit mask in which name i is
     * tied to bit (i + 1) % 7. Bits 1 to 6 map to names 0 to 5, and bit 0 maps to name 6. The
     * shift binds tighter than &, so each test reads that single bit of week. Example: a mask of 3
     * has bits 0 and 1 set and yields weeks[0] followed by weeks[6].
     */
    private String getWeekdaysText(int week) {
        if (week == 0) {
            return "";
        }

        String text = "";
        String[] weeks = context.getResources().getStringArray(R.array.weeks);
        for (int i = 0; i < 7; i++) {
            if (1 == (week >> ((i + 1) % 7) & 1)) {
                text += " " + weeks[i];
            }
        }
        return text;
    }

    public void setMapInfos(List<MapInfo> mapInfos) {
        this.mapInfos = mapInfos;
    }

    class PlanViewHolder {
        RelativeLayout layout;
        ImageView mapImage;
        RelativeLayout switchLayout;
        TextView mapText;
        TextView planText;
        TextView dayTimeText;
        TextView repeatText;
        Switch switchView;
        TextView deleteText;
        RobotDelView deleteView;
    }

    /**
     * Treats startTime as a count of minutes and splits it into hours and minutes before
     * PickerUtil formats them; for example, 510 becomes 8 and 30.
     */
    private String formatDayTime(int startTime) {
        int hour = startTime / 60;
        int minute = startTime % 60;
        return PickerUtil.formatTime(context, hour, minute);
    }
    /**
     * Listeners are rebuilt on every bind because a recycled row can show a different position.
     * Each listener captures this adapter plus either the position or the PlanTimeInfo object
     * itself.
     */
    private void bindClickListeners(PlanViewHolder holder, int position) {
        PlanTimeInfo planInfo = plans.get(position);
        holder.layout.setOnClickListener(new PlanItemClickListener(this, position));
        holder.switchLayout.setOnClickListener(new PlanSwitchClickListener(this, planInfo));
        holder.deleteText.setOnClickListener(new PlanDeleteClickListener(this, position));
    }

    public void setListener(PlanActionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onSwipeOpened(Object token) {

    }

    @Override
    public void onSwipeClosed(Object token) {

    }
}
