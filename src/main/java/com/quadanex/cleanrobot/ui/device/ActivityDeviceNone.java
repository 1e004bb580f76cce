/*
 * Shows the screen for an account with no robots, from which the user can go to device adding or
 * log out; pressing back also asks for logout. On creation it asks the native layer for the newest
 * app version, and native replies come back through onMessageReceived. A 2004 reply with result 0
 * clears the stored user and returns to ActivityLogin, and any other result posts
 * LogoutFailedRunnable. A 2012 reply either starts the background task or asks for the device list
 * again.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.SpUtil;
import com.quadanex.cleanrobot.util.VersionUtil;

import java.util.ArrayList;

public class ActivityDeviceNone extends BaseActivity {

    private static final String LOG_TAG = ActivityDeviceNone.class.getSimpleName();

    private Button addButton;
    private TextView logoutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integer.parseInt throws NumberFormatException if AppConstants.appId is not a decimal
        // integer; the version answer arrives later as a native message, not as a return value.
        NativeCaller.QueryAppNewestVersion(Integer.parseInt(AppConstants.appId),
                VersionUtil.getVersionName(context));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any progress indicator still shown when the screen comes back to the foreground,
        // for example after returning from ActivityDeviceAdd.
        hideProgress();
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_device_none);
        addButton = (Button)findViewById(R.id.device_none_button);
        logoutText = (TextView)findViewById(R.id.device_none_logout_text);
    }

    @Override
    protected void initViews() {
        addButton.setOnClickListener(this);
        logoutText.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity; it opens the same confirmation as the logout text, so
        // the user either logs out or stays here.
        showLogoutDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_none_button:
                Intent intent = new Intent(context, ActivityDeviceAdd.class);
                startActivity(intent);
                break;
            case R.id.device_none_logout_text:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.build();
        dialog.setTitle(getString(R.string.note));
        dialog.setMessage(getString(R.string.login_sure_login_quit));
        dialog.setPositiveButton(getResources().getString(R.string.ok), new NoneRetryClickListener(this));
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    @Override
    public void onMessageReceived(int event, int result, String sid, byte[] data, int param) {
        super.onMessageReceived(event, result, sid, data, param);
        // mResponse is held by the base class and every branch below reads it, so nothing is
        // handled while it is null.
        if (mResponse == null) {
            return;
        }
        switch (event) {
            case 1001:
                RobotLog.info(LOG_TAG, "user onLine !");
                break;
            case 2004:
                handleLogoutResult();
                break;
            case 2012:
                // Result 0 starts the background task; any other result sends the device-list
                // request again with the current modeFlag.
                if (mResponse.getResult() == 0) {
                    startBackgroundTask();
                } else {
                    NativeCaller.UserGetDeviceLists(AppConstants.modeFlag);
                }
                break;
        }
    }

    private void handleLogoutResult() {
        int errorCode = mResponse.getResult();
        if (errorCode == 0) {
            RobotLog.info(LOG_TAG, "updateLogoutView");
            // Empties the stored "user" entry and resets the native user info to 0 and an empty
            // string, so neither the preferences nor the native layer keep the logged-out account.
            SpUtil.putString(context, "user_info", "user", "");
            NativeCaller.SetUserInfo(0, "");
            Intent intent = new Intent(context, ActivityLogin.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an ActivityLogin already in the task has every
            // activity above it finished, and finish() then removes this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Posted with runOnUiThread so the view work in LogoutFailedRunnable runs on the main
            // thread, whichever thread delivered the message.
            runOnUiThread(new LogoutFailedRunnable(this));
        }
    }

    final void requestBindDevices() {
        // Takes the dispatcher's shared parameter list, appends the selected index and the last
        // message as strings, and sends them as native call 2004.
        ArrayList<String> paramsList = NativeCallDispatcher.getInstance().getParamsList();
        paramsList.add(AppState.selectedIndex + "");
        paramsList.add(AppState.lastMessage + "");
        NativeCallDispatcher.getInstance().invokeNative(this, 2004, paramsList);
    }
}
