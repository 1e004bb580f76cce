/*
 * Shows help content: initData adds an FAQDetailFragment with help type 1 into the id_content
 * container, and switchFragments stacks further pages on top of the current one. If either commit
 * throws, the activity falls back to recreate().
 */
package com.quadanex.cleanrobot.ui.login;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.fragment.BaseFragment;
import com.quadanex.cleanrobot.ui.fragment.FAQDetailFragment;

public class ActivityHelp extends BaseActivity {
    private FAQDetailFragment faqFragment;
    private FragmentManager fragmentManager;

    /**
     * Does nothing unless both fragments are non-null. The current fragment is hidden rather than
     * removed, so it keeps its state, and the transaction goes on the back stack, so Back pops the
     * new fragment and shows the hidden one again.
     */
    public void switchFragments(BaseFragment currFrag, BaseFragment nextFrag) {
        RobotLog.info("ActivityHelp", "fragmentA : " + currFrag + ", fragmentB : " + nextFrag);
        if (currFrag != null && nextFrag != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(currFrag);
            fragmentTransaction.add(R.id.id_content, nextFrag);
            fragmentTransaction.addToBackStack(null);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                RobotLog.logErrorWithException("ActivityHelp", "startFragment Exception", e);
                recreate();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_help);
        // fragmentManager is assigned only here, so switchFragments depends on initData having run
        // first.
        fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        faqFragment = new FAQDetailFragment();
        faqFragment.setHelpType(1);

        fragmentTransaction.add(R.id.id_content, faqFragment);
        try {
            fragmentTransaction.commit();
        } catch (Exception e) {
            RobotLog.logErrorWithException("ActivityHelp", "commit Fragment Exception", e);
            recreate();
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {

    }
}
