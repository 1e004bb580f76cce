/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView, which no registry here serves.
 * It draws no video: initialize() hands the listener a player at once, and the player shows the
 * id of the video it was asked to load as plain text in this view.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView videoText;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoText = new TextView(context);
        videoText.setGravity(Gravity.CENTER);
        videoText.setTextColor(0xFFFFFFFF);
        addView(videoText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.NETWORK_ERROR);
            return;
        }
        listener.onInitializationSuccess(this, videoId -> videoText.setText("Video " + videoId), false);
    }
}
