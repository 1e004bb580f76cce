/*
 * Runnable that closes the home screen's notice dialog when it runs.
 */
package com.quadanex.cleanrobot.ui.fragment;

class HomeFragmentTickRunnable implements Runnable
{
    final HomeFragment homeFragment;

    HomeFragmentTickRunnable(HomeFragment homefragment)
    {
        homeFragment = homefragment;
    }

    @Override
    public void run()
    {
        // The null and isShowing checks make a late or repeated run do nothing.
        if (homeFragment.noticeDialog != null && homeFragment.noticeDialog.isShowing())
        {
            homeFragment.noticeDialog.dismiss();
        }
    }
}
