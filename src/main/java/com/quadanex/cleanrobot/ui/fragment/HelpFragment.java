/*
 * Lists help topic titles and opens the chosen one. Item clicks go to HelpItemClickListener, and
 * openHelpDetail or openUserManual swap in a new fragment through ActivityMain or ActivityHelp,
 * whichever hosts this one. The back button finishes ActivityHelp but pops the back stack in any
 * other host.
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
import com.quadanex.cleanrobot.adapter.HelpListAdapter;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.login.ActivityHelp;
import com.quadanex.cleanrobot.ui.main.ActivityMain;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends BaseFragment {
    private ImageView backButton;
    private ListView helpListView;
    private List<String> helpTitles;
    /**
     * Read once by loadHelpTitles during onCreateView, so it must be set before the view is
     * created. The value 1 selects the short list.
     */
    int helpType;

    private TextView titleView;

    private void loadHelpTitles() {
        helpTitles = new ArrayList();
        // Type 1 gives two rows (title_0, then title_5). Any other value gives five rows (title_1
        // to title_5). The same row position therefore names a different topic per type.
        if (helpType == 1) {
            helpTitles.add(context.getString(R.string.help_problem_title_0));
        } else {
            helpTitles.add(context.getString(R.string.help_problem_title_1));
            helpTitles.add(context.getString(R.string.help_problem_title_2));
            helpTitles.add(context.getString(R.string.help_problem_title_3));
            helpTitles.add(context.getString(R.string.help_problem_title_4));
        }
        helpTitles.add(context.getString(R.string.help_problem_title_5));
        helpListView.setAdapter(new HelpListAdapter(activity, helpTitles));
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        helpListView.setOnItemClickListener(new HelpItemClickListener(this));
    }

    /**
     * Builds a UserManualFragment of type i and swaps it in for this fragment. If the host is
     * neither ActivityMain nor ActivityHelp, nothing is shown.
     */
    void openUserManual(int i) {
        UserManualFragment userManualFragment = new UserManualFragment();
        userManualFragment.setType(i);
        BaseActivity baseActivity = activity;
        if (baseActivity instanceof ActivityMain) {
            ((ActivityMain) baseActivity).switchFragment(this, userManualFragment);
        } else if (baseActivity instanceof ActivityHelp) {
            ((ActivityHelp) baseActivity).switchFragments(this, userManualFragment);
        }
    }

    /**
     * Same swap for a HelpDetailFragment. Only i in 0..3 makes setProblemType choose a topic;
     * other values give an empty detail list.
     */
    public void openHelpDetail(int i) {
        HelpDetailFragment helpDetailFragment = new HelpDetailFragment();
        helpDetailFragment.setProblemType(i);
        BaseActivity baseActivity = activity;
        if (baseActivity instanceof ActivityMain) {
            ((ActivityMain) baseActivity).switchFragment(this, helpDetailFragment);
        } else if (baseActivity instanceof ActivityHelp) {
            ((ActivityHelp) baseActivity).switchFragments(this, helpDetailFragment);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_back) {
            BaseActivity baseActivity = activity;
            // Inside ActivityHelp, back finishes the whole activity. In any other host it goes
            // through popBackStack().
            if (baseActivity instanceof ActivityHelp) {
                baseActivity.finish();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        titleView = (TextView) view.findViewById(R.id.title_name);
        helpListView = (ListView) view.findViewById(R.id.help_list_view);
        titleView.setText(context.getString(R.string.profile_help));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        initViews(view);
        bindListeners();
        loadHelpTitles();
        return view;
    }
}
