/*
 * Lists room cleaning plans, highlighting the one whose id matches the stored selection; in edit
 * mode the tick is swapped for a delete icon. setPlans and setEditMode only store values, so the
 * caller must call notifyDataSetChanged to redraw. Tapping a delete icon logs the row and passes
 * that plan's id to the registered PlanDeleteCallback.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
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

public class CleanPlanAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CleanPlanInfo.RoomCleanPlan> plans;
    private boolean editMode;//false-list mode true-edit mode
    /**
     * Compared against each row's plan id in getView; it is set only through setPlans.
     */
    private int selectedPlanId;
    private PlanDeleteCallback deleteCallback;

    public CleanPlanAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public List<CleanPlanInfo.RoomCleanPlan> getPlans() {
        return plans;
    }

    @Override
    public int getCount() {
        // A null list, as before setPlans is called, yields no rows.
        return ((plans == null) ? 0 : plans.size());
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
        CleanPlanViewHolder holder;
        if (convertView == null) {
            holder = new CleanPlanViewHolder();
            convertView = inflater.inflate(R.layout.item_clean_plan_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_clean_plan);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.item_clean_plan_delete);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.item_clean_plan_select_image);
            convertView.setTag(holder);
        } else {
            holder = (CleanPlanViewHolder) convertView.getTag();
        }
        CleanPlanInfo.RoomCleanPlan plan = plans.get(position);
        // Plan id 1, or a null entry, is labelled with the whole-home string instead of its own
        // name. The selection check just below runs afterwards and replaces the tick image set
        // here.
        if (plan == null || plan.getRoomCleanPlanId() == 1) {
            holder.nameText.setText(context.getString(R.string.home_whole_cleaning));
            holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tick_radioactive));
        } else {
            holder.nameText.setText(plan.getPlanName());
            holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tick_inact));
        }

        // Example: with selectedPlanId 5, the row for id 5 gets black text and
        // ic_tick_radioactive. The id 1 row keeps its whole-home label but gets translucent text
        // and ic_tick_inact.
        if (plan == null || plan.getRoomCleanPlanId() == selectedPlanId) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.theme_black));
            holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tick_radioactive));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.text_black_translucent));
            holder.selectImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_tick_inact));
        }
        // In edit mode no tick is shown. Rows with id 1 or a null plan also get no delete icon, so
        // they can't be deleted from the list.
        if (editMode) {
            if (plan == null || plan.getRoomCleanPlanId() == 1) {
                holder.deleteImage.setVisibility(View.GONE);
            } else {
                holder.deleteImage.setVisibility(View.VISIBLE);
            }
            holder.selectImage.setVisibility(View.GONE);
        } else {
            holder.deleteImage.setVisibility(View.GONE);
            holder.selectImage.setVisibility(View.VISIBLE);
        }
        // A fresh listener per bind captures the current position, so a recycled row deletes the
        // item it now shows.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePlan(position);
            }
        });
        return convertView;
    }

    public void setPlans(List<CleanPlanInfo.RoomCleanPlan> plans,int selectedPlanId) {
        this.plans = plans;
        this.selectedPlanId = selectedPlanId;
    }

    public int getSelectedPlanId() {
        return selectedPlanId;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Looks the plan up again by position at click time and reports its id, not the position.
     * Without a callback, the click is only logged.
     */
    private void deletePlan(int position) {
        RobotLog.info("CleanPlanListAdapter", "deleteCleanPlan : " + position);
        if (deleteCallback!=null){
            CleanPlanInfo.RoomCleanPlan plan = plans.get(position);
            deleteCallback.onPlanDelete(plan.getRoomCleanPlanId());
        }
    }

    public void setDeleteCallback(PlanDeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    public interface PlanDeleteCallback{

        void onPlanDelete(int planId);
    }

    class CleanPlanViewHolder {
        TextView nameText;
        ImageView deleteImage;
        ImageView selectImage;
    }
}
