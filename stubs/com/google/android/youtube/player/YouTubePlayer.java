/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer, which no registry here serves.
 * Only the members the app calls: loading a video by its id, and the two nested callback types.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
