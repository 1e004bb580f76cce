/*
 * Shows the connection-failure screen and lets the user restart device setup in either connect
 * mode, or ask for a log capture. The connect_mode extra sets the two labels, and onClick later
 * reads those labels back to pick which mode to send to ActivityDeviceAdd.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.broadcast.LogCatchBroadcast;
import com.quadanex.cleanrobot.ui.BaseActivity;

public class ActivityConnectError extends BaseActivity {
    private Button tryButton;
    private TextView manualText, catchLogView;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_connect_error);
        setTitleName(getResources().getString(R.string.device_connect_error));
        catchLogView = findViewById(R.id.device_catch_log);
        tryButton = findViewById(R.id.device_config_wifi_try_button);
        manualText = findViewById(R.id.device_connect_manually_text);
        Intent intent = getIntent();
        // With no intent the labels keep the layout's text, and clicks then choose a mode by
        // comparing against that text.
        if (intent == null) {
            return;
        }
        int connectMode = intent.getIntExtra("connect_mode", 0);
        // Mode 0 puts the automatic retry on the button and the manual path on the text; any other
        // value swaps the two.
        if (connectMode == 0) {
            tryButton.setText(getString(R.string.device_config_wifi_try));
            manualText.setText(getString(R.string.device_connect_manually));
        } else {
            tryButton.setText(getString(R.string.device_connect_manually_again));
            manualText.setText(getString(R.string.device_connect_automatically));
        }
    }

    @Override
    protected void initViews() {
        tryButton.setOnClickListener(this);
        manualText.setOnClickListener(this);
        catchLogView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_config_wifi_try_button:
                // The mode is recovered from the label on screen. On a mode-0 screen the button
                // restarts mode 0 and the text starts mode 1; on any other screen it is the
                // reverse.
                if (TextUtils.equals(tryButton.getText(), getString(R.string.device_connect_manually_again))) {
                    startDeviceAdd(1);
                } else {
                    startDeviceAdd(0);
                }
                break;
            case R.id.device_connect_manually_text:
                if (TextUtils.equals(manualText.getText(), getString(R.string.device_connect_manually))) {
                    startDeviceAdd(1);
                } else {
                    startDeviceAdd(0);
                }
                break;
            case R.id.device_catch_log:
                catchLog();
                break;
        }
    }

    private void catchLog() {
        RobotLog.info("ActivityConnectError", "catchConnectErrorLog");
        // Explicit broadcast aimed at LogCatchBroadcast, which also carries that receiver's action
        // string.
        Intent logIntent = new Intent(context, LogCatchBroadcast.class);
        logIntent.setAction("com.quadanex.cleanrobot.broadcast.LogCatchBroadcast");
        sendBroadcast(logIntent);
    }

    private void startDeviceAdd(int connectMode) {
        Intent intent = new Intent(context, ActivityDeviceAdd.class);
        // CLEAR_TOP closes any activities stacked above an existing ActivityDeviceAdd, so setup
        // restarts from it instead of adding a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("connect_mode", connectMode);
        startActivity(intent);
    }
}
