/*
 * Shows one question-and-answer pair per row from a list of HelpInfo, reusing row views through a
 * holder stored in each view's tag.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.HelpInfo;

import java.util.List;

public class HelpDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HelpInfo> items;

    public HelpDetailAdapter(Context context, List<HelpInfo> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    class HelpDetailViewHolder {
        TextView questionView;
        TextView answerView;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked to index it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the HelpInfo, so callers that need the data must
        // index the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpDetailViewHolder holder;
        // Rows are inflated once and then recycled. The holder avoids repeated findViewById
        // lookups, and both texts are set on every bind so no stale answer remains.
        if (convertView == null) {
            holder = new HelpDetailViewHolder();
            convertView = inflater.inflate(R.layout.item_help_detail_list, null);
            holder.questionView = (TextView) convertView.findViewById(R.id.item_help_question);
            holder.answerView = (TextView) convertView.findViewById(R.id.item_help_answer);
            convertView.setTag(holder);
        } else {
            holder = (HelpDetailViewHolder) convertView.getTag();
        }
        HelpInfo helpInfo = items.get(position);
        holder.questionView.setText(helpInfo.getQuestion());
        holder.answerView.setText(helpInfo.getAnswer());

        return convertView;
    }
}
