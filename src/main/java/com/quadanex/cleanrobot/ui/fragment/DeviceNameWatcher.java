package com.quadanex.cleanrobot.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.quadanex.cleanrobot.R;

/**
 * Checks the robot name while it is typed: text past MAX_LENGTH characters is cut off, and the
 * error tip tells why; a character the robot does not support shows the other tip. A valid name
 * hides the tip.
 */
class DeviceNameWatcher implements TextWatcher {
    static final int MAX_LENGTH = 20;
    final RobotNameFragment fragment;

    DeviceNameWatcher(RobotNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String msg = "";
        if (s.length() > MAX_LENGTH) {
            s.delete(MAX_LENGTH, s.length());
            msg = fragment.context.getString(R.string.setting_device_name_too_long, MAX_LENGTH);
        } else if (RobotNameFragment.hasInvalidChar(s.toString())) {
            msg = fragment.context.getString(R.string.setting_device_name_not_support);
        }
        fragment.showError(msg);
    }
}
