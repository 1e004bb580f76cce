/*
 * Voice prompt settings: a switch turns prompts on or off and a seek bar sets the volume, both
 * loaded from the "cleanRobot" preferences when the view is built. Tapping the switch row updates
 * the controls at once and sends command 3027 to the device. The switch state and volume are
 * written back to preferences only when the reply arrives with result 0. Seek bar changes go to
 * VoiceVolumeSeekBarListener.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.util.SpUtil;

import java.util.List;

public class VoiceFragment extends BaseFragment {
    static final String TAG = "VoiceFragment";

    private ImageView titleBack;
    private TextView titleName;
    private RelativeLayout switchLayout;
    private Switch activeSwitch;
    private SeekBar voiceSeekBar;
    private LinearLayout voiceSeekBarLayout;

    private void bindViews(View view) {
        titleBack = (ImageView) view.findViewById(R.id.title_back);
        titleName = (TextView) view.findViewById(R.id.title_name);
        switchLayout = (RelativeLayout) view.findViewById(R.id.setting_active_switch_layout);
        activeSwitch = (Switch) view.findViewById(R.id.setting_active_switch);
        voiceSeekBar = (SeekBar) view.findViewById(R.id.setting_voice_seek_bar);
        voiceSeekBarLayout = (LinearLayout) view.findViewById(R.id.setting_voice_seek_bar_layout);

        titleName.setText(context.getString(R.string.setting_voice));
    }

    private void setClickListeners() {
        titleBack.setOnClickListener(this);
        switchLayout.setOnClickListener(this);
        voiceSeekBar.setOnSeekBarChangeListener(new VoiceVolumeSeekBarListener(this));
    }

    private void updateViews() {
        int voiceMode = SpUtil.getInt2(context, "cleanRobot", "voiceMode", 1);
        // Stored volume starts at 1 while seek bar progress starts at 0, so 1 is subtracted: a
        // stored 1 shows as progress 0 and a stored 4 as 3. Values below 1 clamp to 0.
        int volume = SpUtil.getInt2(context, "cleanRobot", "volume", 1) - 1;
        if (volume < 0) {
            volume = 0;
        }
        // Voice mode 1 means on; any other stored value shows the switch off, with the seek bar
        // disabled and hidden.
        activeSwitch.setChecked(voiceMode == 1);
        voiceSeekBar.setEnabled(voiceMode == 1);
        voiceSeekBar.setProgress(volume);
        if (voiceMode == 1) {
            voiceSeekBarLayout.setVisibility(View.VISIBLE);
        } else {
            voiceSeekBarLayout.setVisibility(View.GONE);
        }
    }

    private void toggleActive() {
        // The new state is the inverse of the switch, which is set here by hand because the click
        // listener is on the whole row.
        boolean isActive = !activeSwitch.isChecked();
        activeSwitch.setChecked(isActive);
        voiceSeekBar.setEnabled(isActive);
        if (isActive) {
            voiceSeekBarLayout.setVisibility(View.VISIBLE);
        } else {
            voiceSeekBarLayout.setVisibility(View.GONE);
        }
        // The parameters "3" and then 1 for on or 0 for off are appended to the list the
        // dispatcher hands out, and the list is sent as command 3027.
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("3");
        params.add((isActive ? 1 : 0) + "");
        NativeCallDispatcher.getInstance().invokeNative(activity, 3027, params);
    }

    //--------------------Override-----------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(R.layout.fragment_voice, container, false);
        bindViews(view);
        setClickListeners();
        updateViews();
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_active_switch_layout) {
            toggleActive();
        } else if (id == R.id.title_back) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onMessageReceived(int cmd, int code, String content, byte[] data, int length) {
        super.onMessageReceived(cmd, code, content, data, length);
        if (response == null) {
            return;
        }
        Response response = this.response;
        // 3027: set voice state
        if (cmd != 3027) {
            return;
        }

        // On result 0 the current switch and seek bar are saved, with progress turned back into a
        // stored volume by adding 1, the inverse of updateViews. Any other result leaves the
        // stored values unchanged.
        if (response.getResult() == 0) {
            int voiceMode = activeSwitch.isChecked() ? 1 : 0;
            int volume = voiceSeekBar.getProgress() + 1;
            SpUtil.putInt(context, "cleanRobot", "voiceMode", voiceMode);
            SpUtil.putInt(context, "cleanRobot", "volume", volume);
        }
    }
}
