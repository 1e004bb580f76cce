/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, which no registry here
 * serves. A plain Activity: the screen that plays a video extends it.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
