/*
 * Presents six help topics and opens a FAQDetailFragment for whichever row is tapped. Each row's
 * view id maps to its own code, from 3290 to 3790 in steps of 100. That code is passed to
 * setHelpType before openFragment hands the new fragment to the host activity's switching method.
 * The back arrow finishes an ActivityHelp host and pops the back stack under any other host, so
 * the screen works both from the help activity and inside the main activity.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.login.ActivityHelp;
import com.quadanex.cleanrobot.ui.main.ActivityMain;

public class FAQFragment extends BaseFragment {

    private ImageView backButton;
    /**
     * Replaced with a fresh instance on every row tap, so only the most recently opened detail
     * fragment stays referenced.
     */
    private FAQDetailFragment detailFragment;
    /**
     * Defaults to 0; openFragment casts the host to ActivityMain unless this is 1 or the host is ActivityHelp.
     */
    private int hostType;
    private RelativeLayout help3290Layout;
    private RelativeLayout help3390Layout;
    private RelativeLayout help3490Layout;
    private RelativeLayout help3590Layout;
    private RelativeLayout help3690Layout;
    private RelativeLayout help3790Layout;
    private TextView titleView;

    private void bindViews(final View view) {
        backButton = view.findViewById(R.id.title_back);
        titleView = view.findViewById(R.id.title_name);
        help3290Layout = view.findViewById(R.id.profile_help_3290_layout);
        help3390Layout = view.findViewById(R.id.profile_help_3390_layout);
        help3490Layout = view.findViewById(R.id.profile_help_3490_layout);
        help3590Layout = view.findViewById(R.id.profile_help_3590_layout);
        help3690Layout = view.findViewById(R.id.profile_help_3690_layout);
        help3790Layout = view.findViewById(R.id.profile_help_3790_layout);
        // The title reuses the profile_help_3590 string, the same one FAQDetailFragment shows.
        titleView.setText(context.getString(R.string.profile_help_3590));
    }

    /**
     * The back arrow and all six rows share this fragment as their listener, and onClick tells
     * them apart by view id.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        help3290Layout.setOnClickListener(this);
        help3390Layout.setOnClickListener(this);
        help3490Layout.setOnClickListener(this);
        help3590Layout.setOnClickListener(this);
        help3690Layout.setOnClickListener(this);
        help3790Layout.setOnClickListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View root = layoutInflater.inflate(R.layout.fragment_faq, viewGroup, false);
        bindViews(root);
        bindClickListeners();
        return root;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.profile_help_3290_layout:
                // A new detail fragment is created on each tap, and its help type is set before
                // openFragment, so the code is in place before that fragment builds its view;
                // tapping the 3490 row, for example, passes 3490.
                detailFragment = new FAQDetailFragment();
                detailFragment.setHelpType(3290);
                openFragment(detailFragment);
                break;
            case R.id.profile_help_3390_layout:
                detailFragment = new FAQDetailFragment();
                detailFragment.setHelpType(3390);
                openFragment(detailFragment);
                break;
            case R.id.profile_help_3490_layout:
                detailFragment = new FAQDetailFragment();
                detailFragment.setHelpType(3490);
                openFragment(detailFragment);
                break;
            case R.id.profile_help_3590_layout:
                detailFragment = new FAQDetailFragment();
                detailFragment.setHelpType(3590);
                openFragment(detailFragment);
                break;
            case R.id.profile_help_3690_layout:
                detailFragment = new FAQDetailFragment();
                detailFragment.setHelpType(3690);
                openFragment(detailFragment);
                break;
            case R.id.profile_help_3790_layout:
                detailFragment = new FAQDetailFragment();
                detailFragment.setHelpType(3790);
                openFragment(detailFragment);
                break;
            case R.id.title_back:
                // An ActivityHelp host is finished outright; any other host pops the top
                // back-stack entry instead.
                Activity activity2 = activity;
                if (activity2 instanceof ActivityHelp) {
                    activity.finish();
                } else {
                    getFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The cast follows hostType or the real host type: the host is treated as ActivityHelp when
     * hostType is 1 or the hosting activity is an ActivityHelp, and as ActivityMain otherwise.
     */
    public void openFragment(final BaseFragment baseFragment) {
        // With hostType 1 this branch is taken whatever the host is, so hostType 1 requires an
        // ActivityHelp host, or the cast throws ClassCastException.
        if (hostType == 1 || activity instanceof ActivityHelp) {
            ((ActivityHelp) activity).switchFragments(this, baseFragment);
        } else {
            ((ActivityMain) activity).switchFragment(this, baseFragment);
        }
    }
}
