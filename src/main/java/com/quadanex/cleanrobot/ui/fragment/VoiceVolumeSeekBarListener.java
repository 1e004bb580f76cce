/*
 * Sends the voice volume to the device only when the user releases the seek bar, so one drag
 * produces one native call and the other two callbacks do nothing.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.widget.SeekBar;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;

import java.util.List;

class VoiceVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VoiceFragment voiceFragment;

    VoiceVolumeSeekBarListener(VoiceFragment voiceFragment) {
        this.voiceFragment = voiceFragment;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Adds one to the progress, so progress 0 sends 1 and progress 4 sends 5.
        int value = seekBar.getProgress() + 1;
        RobotLog.info(VoiceFragment.TAG, "onStopTrackingTouch : " + value);
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        // Command 3027 gets the parameter "4" followed by the value, both as text, and is sent
        // with the fragment's host activity as context.
        params.add("4");
        params.add(value + "");
        NativeCallDispatcher.getInstance().invokeNative(this.voiceFragment.activity, 3027, params);
    }
}
