/*
 * First setup screen. It keeps the connect mode it was started with and passes it to
 * ActivityDeviceWifiConfig when Next is tapped, while the tutorial row opens a video through the
 * base activity.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;

public class ActivityDeviceAdd extends BaseActivity {
    Button nextButton;
    private CheckBox agreementCheckBox;
    private TextView descriptionText;
    private RelativeLayout watchTutorialLayout;
    /**
     * Stays 0 unless the launching intent carries connect_mode; ActivityConnectError sends 1 when
     * the user asks for the manual path.
     */
    private int connectMode = 0;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_device_add);
        setTitleName(getResources().getString(R.string.device_network_config_title));
        nextButton = (Button) findViewById(R.id.device_add_next_button);
        agreementCheckBox = (CheckBox) findViewById(R.id.device_add_checkbox);
        descriptionText = (TextView) findViewById(R.id.device_add_text);
        watchTutorialLayout = (RelativeLayout) findViewById(R.id.device_add_watch_tutorial_layout);

        Intent intent = getIntent();
        if (intent != null) {
            connectMode = intent.getIntExtra("connect_mode", 0);
        }
    }

    @Override
    protected void initViews() {
        nextButton.setOnClickListener(this);
        watchTutorialLayout.setOnClickListener(this);
        // Checkbox changes go to DeviceAddCheckListener, which is given this activity.
        agreementCheckBox.setOnCheckedChangeListener(new DeviceAddCheckListener(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_add_next_button:
                Intent intent = new Intent(context, ActivityDeviceWifiConfig.class);
                // Forwarded unchanged so the later screens stay on the automatic or manual path
                // chosen here.
                intent.putExtra("connect_mode", connectMode);
                startActivity(intent);
                break;
            case R.id.device_add_watch_tutorial_layout:
                startYoutubeVideo("IuBMRkKltDo");
                break;
        }
    }
}
