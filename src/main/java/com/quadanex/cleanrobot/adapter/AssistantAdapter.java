/*
 * Shows each ask and response pair from the given list in a row, hiding the response text when it
 * is empty.
 */
package com.quadanex.cleanrobot.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.VAssistansInfo;

import java.util.List;

public class AssistantAdapter extends BaseAdapter {

    private List<VAssistansInfo> assistants;
    private LayoutInflater inflater;

    public AssistantAdapter(Context context, List<VAssistansInfo> assistants) {
        inflater = LayoutInflater.from(context);
        this.assistants = assistants;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must be non-null.
        return assistants.size();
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
        AssistantViewHolder holder = null;
        // Rows are reused. A new row stores its two text views in a holder set as the view tag,
        // and recycled rows read the holder back instead of searching again.
        if (convertView == null) {
            holder = new AssistantViewHolder();
            convertView = inflater.inflate(R.layout.item_assistants_list, null);
            holder.askText = (TextView) convertView.findViewById(R.id.assistants_tv_ask);
            holder.responseText = (TextView) convertView.findViewById(R.id.assistants_tv_response);
            convertView.setTag(holder);
        } else {
            holder = (AssistantViewHolder) convertView.getTag();
        }
        holder.askText.setText(assistants.get(position).getAsk());

        // isEmpty treats null and "" alike. Visibility is set in both branches because a recycled
        // row may still be GONE from an earlier item.
        if (TextUtils.isEmpty(assistants.get(position).getResponse())) {
            holder.responseText.setVisibility(View.GONE);
        } else {
            holder.responseText.setVisibility(View.VISIBLE);
            holder.responseText.setText(assistants.get(position).getResponse());
        }


        return convertView;
    }

    class AssistantViewHolder {
        TextView askText;
        TextView responseText;
    }
}
