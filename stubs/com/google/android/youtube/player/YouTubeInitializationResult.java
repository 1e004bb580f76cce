/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult, which no registry
 * here serves. The stand-in player fails only without a developer key, which the user cannot
 * mend, so it has no recovery dialog of its own.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    NETWORK_ERROR;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
