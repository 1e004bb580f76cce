/*
 * Lists the user manual in six languages and opens the chosen one. initData fills the displayed
 * names and the language codes in the same order: en, fr, de, it, pt, es. openManual starts a
 * UserManualFragment of type 2 with the given code through the main activity's switchFragment.
 * Item clicks go to a UserManualItemClickListener built with this fragment.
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
import com.quadanex.cleanrobot.ui.main.ActivityMain;

import java.util.ArrayList;
import java.util.List;

public class UserManualsFragment extends BaseFragment {
    private ImageView titleBack;
    private TextView titleName;
    private ListView helpListView;
    private List<String> manualNames;
    /**
     * Package-visible, and must stay in step with manualNames: index 2 holds "de" where
     * manualNames holds the help_user_manuals_de entry.
     */
    List<String> languageCodes;

    private void bindViews(View view) {
        titleBack = (ImageView) view.findViewById(R.id.title_back);
        titleName = (TextView) view.findViewById(R.id.title_name);
        helpListView = (ListView) view.findViewById(R.id.help_list_view);
        titleName.setText(context.getString(R.string.help_problem_title_5));
    }

    private void initData() {
        manualNames = new ArrayList<>();

        // The order of names here must match languageCodes below, since the two lists share
        // positions.
        manualNames.add(context.getString(R.string.help_user_manuals_en));
        manualNames.add(context.getString(R.string.help_user_manuals_fr));
        manualNames.add(context.getString(R.string.help_user_manuals_de));
        manualNames.add(context.getString(R.string.help_user_manuals_it));
        manualNames.add(context.getString(R.string.help_user_manuals_pt));
        manualNames.add(context.getString(R.string.help_user_manuals_es));

        helpListView.setAdapter(new HelpListAdapter(activity, manualNames));

        languageCodes = new ArrayList<>();
        languageCodes.add("en");
        languageCodes.add("fr");
        languageCodes.add("de");
        languageCodes.add("it");
        languageCodes.add("pt");
        languageCodes.add("es");
    }

    private void setClickListeners() {
        titleBack.setOnClickListener(this);
        helpListView.setOnItemClickListener(new UserManualItemClickListener(this));
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_back) {
            getFragmentManager().popBackStack();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        bindViews(view);
        setClickListeners();
        // initData runs after bindViews because it sets the adapter on helpListView, which
        // bindViews looks up.
        initData();
        return view;
    }

    /**
     * A code such as "pt" opens "user_manual_pt.pdf" because type 2 is set. The cast requires the
     * host activity to be an ActivityMain.
     */
    void openManual(String language) {
        UserManualFragment manualFragment = new UserManualFragment();
        manualFragment.setType(2);
        manualFragment.setLanguage(language);
        ((ActivityMain) activity).switchFragment(this, manualFragment);
    }
}
