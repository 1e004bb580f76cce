/*
 * Runnable that closes the home screen's tip dialog when it runs.
 */
package com.quadanex.cleanrobot.ui.fragment;

class HomeTipDismissRunnable implements Runnable
{
    final HomeFragment homeFragment;

    HomeTipDismissRunnable(HomeFragment homefragment)
    {
        homeFragment = homefragment;
    }

    @Override
    public void run()
    {
        // Skips the dismiss once the activity is finishing, because its window may already be
        // going away.
        if (homeFragment.tipDialog != null && homeFragment.tipDialog.isShowing() && !homeFragment.activity.isFinishing())
        {
            homeFragment.tipDialog.dismiss();
        }
    }
}
