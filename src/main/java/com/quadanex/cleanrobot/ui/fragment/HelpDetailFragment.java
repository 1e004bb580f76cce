/*
 * Shows one help topic as a list of question/answer rows under a header that carries the topic
 * title. The caller picks the topic with setProblemType before the view is built. onCreateView
 * then finds the views, wires the back button and fills the list from the chosen string array.
 * Back pops the fragment back stack.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.adapter.HelpDetailAdapter;
import com.quadanex.cleanrobot.bean.HelpInfo;

import java.util.ArrayList;
import java.util.List;

public class HelpDetailFragment extends BaseFragment {
    private ListView detailListView;
    private TextView headerTextView;
    private View headerView;
    private List<HelpInfo> helpInfos;
    /**
     * Stays 0 until setProblemType picks a topic, and loadHelpItems treats 0 as no topic.
     */
    private int titleResId;
    private int contentResId;
    private ImageView backButton;
    private TextView titleView;

    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        titleView = (TextView) view.findViewById(R.id.title_name);
        detailListView = (ListView) view.findViewById(R.id.help_detail_list_view);
        // The header is inflated without a parent and only attached to the list in loadHelpItems.
        headerView = activity.getLayoutInflater().inflate(R.layout.item_help_detail_header, null);
        headerTextView = (TextView) headerView.findViewById(R.id.item_help_header);
        titleView.setText(this.context.getString(R.string.profile_help));
    }

    private void loadHelpItems() {
        // Both ids stay 0 if setProblemType was never called or got a value outside 0..3. The list
        // is then left with no adapter and no header.
        if (titleResId != 0 && contentResId != 0) {
            helpInfos = new ArrayList();
            String[] stringArray = context.getResources().getStringArray(contentResId);
            // The array holds question/answer pairs
            for (int i = 0; i < stringArray.length; i += 2) {
                HelpInfo info = new HelpInfo();
                info.setQuestion(stringArray[i]);
                info.setAnswer(stringArray[i + 1]);
                helpInfos.add(info);
            }
            detailListView.setAdapter(new HelpDetailAdapter(activity, helpInfos));
            headerTextView.setText(context.getString(titleResId));
            detailListView.addHeaderView(headerView);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(R.layout.fragment_help_detail, container, false);
        initViews(view);
        bindListeners();
        loadHelpItems();
        return view;
    }

    /**
     * Maps topic 0..3 to the title and array numbered one higher, so 0 gives title_1 and
     * content_1. Any other value leaves the ids unchanged. Call it before onCreateView, because
     * the ids are read only there.
     */
    public void setProblemType(int i) {
        if (i == 0) {
            titleResId = R.string.help_problem_title_1;
            contentResId = R.array.help_problem_content_1;
        } else if (i == 1) {
            titleResId = R.string.help_problem_title_2;
            contentResId = R.array.help_problem_content_2;
        } else if (i == 2) {
            titleResId = R.string.help_problem_title_3;
            contentResId = R.array.help_problem_content_3;
        } else if (i == 3) {
            titleResId = R.string.help_problem_title_4;
            contentResId = R.array.help_problem_content_4;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_back) {
            getFragmentManager().popBackStack();
        }
    }
}
