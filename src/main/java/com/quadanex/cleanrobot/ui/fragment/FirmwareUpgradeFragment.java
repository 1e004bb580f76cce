/*
 * Shows the robot's stored firmware version and lets the user check for an update, start an
 * install after a confirmation dialog, and turn automatic installation on or off. bindViews fills
 * the screen from values kept through SpUtil and sends native command 3509 to fetch the
 * auto-install status. Replies arrive in onMessageReceived, which posts a UI-thread runnable for
 * each handled message id; 3015 and 3023 are acted on only while waitingForResult is true.
 * handler3 is emptied in onDestroy.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.dialog.LoadingDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.SpUtil;

import java.util.List;

public class FirmwareUpgradeFragment extends BaseFragment {

    private static final String TAG = "FirmwareUpgradeFragment";
    private TextView versionView;
    private TextView tipView;
    private ImageView backButton;
    private RelativeLayout autoInstallLayout;
    private View autoInstallLine;
    private LoadingDialog progressDialog;
    /**
     * Gate for the 3015 and 3023 replies; while it is false those messages are dropped.
     */
    boolean waitingForResult;
    Switch autoInstallSwitch;
    Handler handler3 = new FirmwareUpgradeHandler(this);
    private TextView upgradeButton;
    private TextView titleView;

    private void toggleAutoInstall() {
        // Sends the opposite of the switch's current state without changing the switch: a checked
        // switch sends "0" and an unchecked one sends "1", as command 3510. The 3510 reply posts
        // FirmwareAutoInstallToggleRunnable.
        boolean isChecked = autoInstallSwitch.isChecked();
        List<String> paramList = NativeCallDispatcher.getInstance().getParamsList();
        if (!isChecked) {
            paramList.add("1");
        } else {
            paramList.add("0");
        }
        NativeCallDispatcher.getInstance().invokeNative(activity, 3510, paramList);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        autoInstallLayout.setOnClickListener(this);
    }

    private void showUpgradeNotice() {
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.build();
        commonDialog.setTitle(context.getString(R.string.note));
        commonDialog.setMessage((CharSequence) context.getString(R.string.setting_firmware_upgrade_notice));
        // Confirming runs FirmwareUpgradeClickListener; the cancel button is given a null
        // listener.
        commonDialog.setPositiveButton(context.getString(R.string.ok), new FirmwareUpgradeClickListener(this));
        commonDialog.setNegativeButton(context.getString(R.string.cancel), null);
        commonDialog.show();
    }

    @Override
    public void onDestroy() {
        handler3.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void dismissLoadingDialog() {
        // Does nothing when no dialog has been built yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showLoadingDialog() {
        // The dialog is built once, on first use, and reused for later calls.
        if (progressDialog == null) {
            LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.build();
            progressDialog = loadingDialog;
        }
        progressDialog.show();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.firmware_auto_install_switch_layout:
                toggleAutoInstall();
                break;
            case R.id.firmware_upgrade_tv_text:
                // The button's label doubles as its mode. When it reads the check text, the
                // activity is asked to check for an update; otherwise the confirmation dialog
                // opens. bindViews picks the label from the stored newVersion flag, so a flag of 1
                // leads to the upgrade dialog.
                if (TextUtils.equals(upgradeButton.getText().toString(), context.getString(R.string.setting_firmware_upgrade_check))) {
                    activity.checkDeviceUpdate("", true);
                    return;
                }
                showUpgradeNotice();
                break;
            case R.id.title_back:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    private void bindViews(final View view) {
        backButton = view.findViewById(R.id.title_back);
        titleView = view.findViewById(R.id.title_name);
        upgradeButton = view.findViewById(R.id.firmware_upgrade_tv_text);
        versionView = view.findViewById(R.id.firmware_upgrade_tv_version);
        tipView = view.findViewById(R.id.firmware_upgrade_tip_text);
        autoInstallLayout = view.findViewById(R.id.firmware_auto_install_switch_layout);
        autoInstallSwitch = view.findViewById(R.id.firmware_auto_install_switch);
        autoInstallLine = view.findViewById(R.id.firmware_auto_install_line);
        titleView.setText(this.context.getString(R.string.setting_firmware_upgrade));
        // The stored systemVersion string is formatted into the version label.
        String systemVersion = SpUtil.getString2(this.context, "cleanRobot", "systemVersion");
        versionView.setText(this.context.getString(R.string.setting_firmware_upgrade_version, systemVersion));
        // newVersion defaults to 0 when missing, and only a stored 1 shows the upgrade label and
        // the tip. Both branches leave the button enabled in the theme color.
        if (SpUtil.getInt2(activity, "cleanRobot", "newVersion", 0) == 1) {
            upgradeButton.setText(this.context.getString(R.string.setting_firmware_upgrade_text));
            upgradeButton.setEnabled(true);
            upgradeButton.setTextColor(this.context.getResources().getColor(R.color.theme_color));
            tipView.setVisibility(View.VISIBLE);
        } else {
            upgradeButton.setText(this.context.getString(R.string.setting_firmware_upgrade_check));
            upgradeButton.setEnabled(true);
            upgradeButton.setTextColor(this.context.getResources().getColor(R.color.theme_color));
            tipView.setVisibility(View.GONE);
        }
        boolean autoInstall = true;
        // autoInstall defaults to 1, so a missing value checks the switch; a stored 0 or any
        // negative value leaves it unchecked.
        if (SpUtil.getInt2(this.context, "cleanRobot", "autoInstall", 1) <= 0) {
            autoInstall = false;
        }
        autoInstallSwitch.setChecked(autoInstall);
        autoInstallLayout.setVisibility(View.VISIBLE);
        autoInstallLine.setVisibility(View.VISIBLE);
        // This query is sent with a null parameter list, and its reply is handled as 3509 in
        // onMessageReceived.
        NativeCallDispatcher.getInstance().invokeNative(activity, 3509, null);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View view = layoutInflater.inflate(R.layout.fragment_firmware_upgrade, viewGroup, false);
        bindViews(view);
        bindClickListeners();
        return view;
    }

    @Override
    public void onMessageReceived(final int messageId, final int length, final String rawInfo,
                                  final byte[] data, final int deviceId) {
        super.onMessageReceived(messageId, length, rawInfo, data, deviceId);
        Response response2 = this.response;
        if (response2 == null) {
            return;
        }
        switch (messageId) {
            case 3015:
                if (!waitingForResult) {
                    return;
                }
                // A successful 3015 posts FirmwareUpgradeSuccessTask; any other result sends
                // AppState.recordId to NativeCaller.SelectedDeviceId instead.
                if (response2.getResult() == 0) {
                    activity.runOnUiThread(new FirmwareUpgradeSuccessTask(this));
                    return;
                } else {
                    NativeCaller.SelectedDeviceId(AppState.recordId);
                    return;
                }
            case 3023:
                if (!waitingForResult) {
                    return;
                }
                activity.runOnUiThread(new FirmwareUpgradeCheckTask(this));
                return;
            case 3509:
                if (response2.getResult() != 0) {
                    return;
                }
                try {
                    // Reads the integer check_upgrade field of the reply's info object. A missing
                    // field or a non-numeric value throws; the exception is logged and no runnable
                    // is posted, so the switch keeps its current state.
                    int checkUpgrade = this.response.getInfo().get("check_upgrade").getAsInt();
                    activity.runOnUiThread(new AutoInstallUpdateRunnable(this, checkUpgrade));
                } catch (Exception e2) {
                    RobotLog.logErrorWithException(TAG, "DeviceGetCheckStatus", e2);
                }
                return;
            case 3510:
                // The 3510 reply is posted without checking its result code.
                activity.runOnUiThread(new FirmwareAutoInstallToggleRunnable(this));
                return;
            default:
        }
    }
}
