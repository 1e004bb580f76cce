/*
 * Runnable that hands the string captured at construction to HomeFragment.parsePushWaitingSaveInfo
 * when it runs, so the parse can be queued.
 */
package com.quadanex.cleanrobot.ui.fragment;

class HomeStringTask implements Runnable {

    final HomeFragment fragment;
    final String text;

    HomeStringTask(final HomeFragment fragment, final String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        fragment.parsePushWaitingSaveInfo(text);
    }
}
