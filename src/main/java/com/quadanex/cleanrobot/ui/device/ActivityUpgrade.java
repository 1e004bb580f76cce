/*
 * Shows firmware upgrade progress. The first state comes from the intent extras and later states
 * from native event 3994. Process type 1 shows the download at a percentage clamped to 0–100, and
 * type 2 switches to installing. Each view change is posted to the UI thread through
 * UpgradeProgressTask or UpgradeInstallTask. A 3015 reply with a non-zero result waits two seconds
 * and selects the stored device again. Back sends the user to the home screen instead of closing
 * the upgrade screen.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.util.AppState;

public class ActivityUpgrade extends BaseActivity {

    private static final String LOG_TAG = ActivityUpgrade.class.getSimpleName();

    private TextView titleText;
    /**
     * Package-private so that UpgradeProgressTask and UpgradeInstallTask can update these views
     * directly.
     */
    TextView statusText;
    TextView versionText;
    ProgressBar progressBar;

    /**
     * Set by UpgradeInstallTask on its first run, so repeated type-2 updates start installing only
     * once.
     */
    boolean installStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_upgrade);
        titleText = (TextView)findViewById(R.id.title_name);
        statusText = (TextView)findViewById(R.id.device_status_text);
        versionText = (TextView)findViewById(R.id.device_version_text);
        progressBar = (ProgressBar)findViewById(R.id.device_downloading_progress_bar);
        titleText.setText(getString(R.string.setting_firmware_upgrade));
        Intent intent = getIntent();
        // Without an intent the views keep their layout defaults apart from the title.
        if (intent == null) {
            return;
        }
        try {
            int progress = intent.getIntExtra("percent", 0);
            // The defaults, percent 0 and processType 1, mean that missing extras show a 0%
            // download.
            int processType = intent.getIntExtra("processType", 1);
            String version = intent.getStringExtra("otaPackageVersion");
            if (processType == 1) {
                // Clamps into the range of the progress bar; for example 130 becomes 100 and -5
                // becomes 0.
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 100) {
                    progress = 100;
                }
                updateProgress(progress, version);
            } else if (processType == 2) {
                showInstallingState();
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(LOG_TAG, "getIntent Exception", e);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackPressed() {
        try {
            ((RobotApplication)getApplication()).initialized = false;
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        } catch (Exception e) {
            RobotLog.logErrorWithException(LOG_TAG, "onBackPressed Exception", e);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onMessageReceived(int event, int result, String sid, byte[] data, int param) {
        super.onMessageReceived(event, result, sid, data, param);
        if (mResponse == null) {
            return;
        }
        switch (event) {
            case 3015:
                int errorCode = mResponse.getResult();
                // Result 0 does nothing; otherwise Thread.sleep blocks the delivering thread for
                // 2000 ms before the device with AppState.recordId is selected again.
                if (errorCode != 0) {
                    RobotLog.info(LOG_TAG, "SelectedDeviceId AppCache.did : " + AppState.recordId);
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        RobotLog.logErrorWithException(LOG_TAG, "sleep Exception", e);
                    }
                    NativeCaller.SelectedDeviceId(AppState.recordId);
                }
                break;
            case 3994:
                updateView();
                break;
        }
    }

    private void updateView() {
        int errorCode = mResponse.getResult();
        // A non-zero result leaves the screen unchanged.
        if (errorCode != 0) {
            return;
        }
        try {
            // Reads "percent", "process_type" and "otaPackageVersion"; a missing key or a value of
            // the wrong type throws, which is logged and leaves the view as it was.
            int progress = mResponse.getInfo().get("percent").getAsInt();
            int processType = mResponse.getInfo().get("process_type").getAsInt();
            String version = mResponse.getInfo().get("otaPackageVersion").getAsString();
            RobotLog.info(LOG_TAG, "updateView -> percent : " + progress + ", processType : " + processType);
            if (processType == 1) {
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 100) {
                    progress = 100;
                }
                updateProgress(progress, version);
            } else if (processType == 2) {
                showInstallingState();
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(LOG_TAG, "DeviceSyncInfo Exception", e);
        }
    }

    private void updateProgress(int progress, String version) {
        // runOnUiThread runs the task at once when already on the main thread and otherwise posts
        // it there.
        runOnUiThread(new UpgradeProgressTask(this, progress, version));
    }

    private void showInstallingState() {
        runOnUiThread(new UpgradeInstallTask(this));
    }
}
