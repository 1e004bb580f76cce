/*
 * Click listener on the exit image of ActivityYouTobe; each click finishes that activity and
 * closes the player.
 */
package com.quadanex.cleanrobot.ui.device;

import android.view.View;

class YouTubeExitListener implements View.OnClickListener {
    final ActivityYouTobe activity;

    YouTubeExitListener(ActivityYouTobe activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
