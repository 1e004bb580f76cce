/*
 * Settings screen for the currently selected robot. On creation it re-selects the device through
 * NativeCaller and shows a loading dialog with a ten-second timeout. Native replies then arrive in
 * onMessageReceived by message type, and most are handed to small runnables on the UI thread. A
 * successful selection reply (3015) leads to a 3030 request, whose reply closes the dialog, reads
 * the device's clock and timezone, and pushes the phone's offset when the two differ. Clicks
 * either open confirmation dialogs whose listeners do the work, send a toggle command built from a
 * parameter list, or switch to another fragment through ActivityMain.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceNone;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.SpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";
    private ImageView backButton;
    private TextView titleName;
    private TextView resetText;
    private TextView firmwareUpgradeText;
    private RelativeLayout deleteLayout;
    private RelativeLayout deviceNameLayout;
    /**
     * Written only through setTimeZoneText, which shows the device's timezone label taken from the
     * 3030 reply.
     */
    TextView syncTimeText;
    private TextView deviceNameText;
    private TextView deviceIdText;
    private RelativeLayout quietLayout;
    private RelativeLayout carpetTurboLayout;
    Switch quietSwitch;
    Switch carpetTurboSwitch;
    /**
     * Device timezone offset in seconds, read from the 3030 reply. syncTimeZone compares it with
     * the phone's offset, also in seconds.
     */
    private int deviceTimezone;
    /**
     * Device clock value read from the same 3030 reply as deviceTimezone.
     */
    private long deviceTime;
    Switch memoryMapSwitch;

    private RelativeLayout syncTimeLayout;
    private RelativeLayout firmwareUpgradeLayout;
    private RelativeLayout memoryMapLayout;

    private SimpleDateFormat dateFormat;
    /**
     * Holds the most recent sync-time dialog. onDestroy drops the reference.
     */
    private CommonDialog syncTimeDialog;
    private RelativeLayout zeroCalibrationLayout;
    private RelativeLayout resetMapLayout;
    private RelativeLayout voiceLayout;
    private RelativeLayout materialLayout;
    /**
     * Only read in the 3015 branch. While it is showing, a failed selection reply triggers another
     * SelectedDeviceId call.
     */
    Dialog loadingDialog2;
    /**
     * The carpet turbo and memory map toggles both send command 3027. pendingAction is the only
     * record of which of them was sent last, so it must be set before the send.
     */
    private static final int WHICH_MEMORY_MAP = 4;
    private static final int WHICH_CARPET_TURBO = 5;
    /**
     * Stays 0 until one of the two toggles that send 3027 has been tapped.
     */
    int pendingAction = 0;
    // Closes the loading dialog when no answer arrives in time
    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // What 1 is the timeout message that refreshDevice posts 10 s ahead.
            // dismissLoadingDialog and onDestroy remove it, so it only fires if no 3030 reply came
            // in time.
            switch (message.what) {
                case 1: {
                    SettingsFragment.this.dismissLoadingDialog();
                    break;
                }
            }

        }
    };


    /**
     * Called for reply type 3014. The work is posted to the UI thread because replies reach
     * onMessageReceived through native callbacks.
     */
    private void onDeviceDisconnected() {
        this.activity.runOnUiThread(new SettingsResetRunnable(this));
    }

    /**
     * When sDevices holds exactly one entry, this opens ActivityDeviceNone with CLEAR_TOP and
     * finishes the activity. A null list or any other size falls through to popBackStack().
     */
    final void returnToDeviceList() {
        ArrayList<Device> list = BridgeService.sDevices;
        if (list != null && list.size() == 1) {
            Intent intent = new Intent(this.context, ActivityDeviceNone.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.activity.finish();
            return;
        }
        this.getFragmentManager().popBackStack();
    }

    /**
     * Shows the dialog and arms the timeout before asking the native layer to select
     * AppState.recordId. The reply comes back as 3015, and a later 3030 reply dismisses the dialog
     * and cancels the timeout.
     */
    final void refreshDevice() {
        showLoadingDialog();
        loadingHandler.sendEmptyMessageDelayed(1, 10000L);
        NativeCaller.SelectedDeviceId(AppState.recordId);
    }

    // timezone is an offset in seconds
    private String formatTimeZone(int timezone) {
        // Dividing first drops leftover seconds, and abs keeps the digits unsigned; the sign comes
        // from the branches below. Example: 19800 s gives 330 min, so hour "05" and min "30" give
        // "GMT+05:30". -18000 gives "GMT-05:00", and 0 gives plain "GMT".
        int rawOffset = Math.abs(timezone / 60);
        String hour = String.format("%02d", rawOffset / 60);
        String min = String.format("%02d", rawOffset % 60);

        String formatText = "GMT";
        if (timezone > 0) {
            formatText = "GMT+" + hour + ":" + min;
        } else if (timezone < 0) {
            formatText = "GMT-" + hour + ":" + min;
        }
        RobotLog.info(TAG, "getTimeZone GMT : " + formatText);
        return formatText;
    }

    @Override
    public void onDestroy() {
        // Cancels a pending timeout so it cannot call dismissLoadingDialog after the fragment is
        // gone.
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
        }
        if (syncTimeDialog != null) {
            syncTimeDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void dismissLoadingDialog() {
        RobotLog.info(TAG, "dismissLoadingDialog");
        // The timeout is cancelled first so it cannot fire a second dismissal. The dialog itself
        // is closed on the UI thread, so this method can be called from a reply callback.
        loadingHandler.removeMessages(1);
        this.activity.runOnUiThread(new SettingsDismissProgressRunnable(this));
    }

    @Override
    public void showLoadingDialog() {
        this.activity.runOnUiThread(new SettingsShowProgressRunnable(this));
    }

    @Override
    public void onClick(View view) {
        // Each click listener is attached to a row layout, not to a switch, so every action goes
        // through this switch. Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.title_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.setting_reset_text:
                confirmReset();
                break;
            case R.id.setting_device_name_layout:
                ((ActivityMain) activity).switchFragment(this, new RobotNameFragment());
                break;
            case R.id.setting_sync_time_layout:
                confirmSyncTime();
                break;
            case R.id.setting_quiet_switch_layout:
                toggleQuietMode();
                break;
            case R.id.setting_carpet_turbo_layout:
                toggleCarpetTurbo();
                break;
            case R.id.setting_voice_layout:
                openVoiceFragment();
                break;
            case R.id.setting_memory_map_switch_layout:
                toggleMemoryMap();
                break;
            case R.id.setting_reset_map_layout:
                confirmResetMap();
                break;
            case R.id.setting_material_layout:
                ((ActivityMain) this.activity).switchFragment(this, new MaterialFragment());
                break;
            case R.id.setting_zero_calibration_layout:
                confirmZeroCalibration();
                break;
            case R.id.setting_firmware_upgrade_layout:
                ((ActivityMain) activity).switchFragment(this, new FirmwareUpgradeFragment());
                break;
            case R.id.setting_delete_layout:
                confirmDeleteDevice();
                break;
        }
    }


    /**
     * Only the OK button acts, through SettingsCommandClickListener. Cancel gets a null listener.
     * The other confirm dialogs below follow the same pattern.
     */
    private void confirmResetMap() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.home_reset_map));
        dialog.setPositiveButton(context.getString(R.string.ok), new SettingsCommandClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Deletion goes through SettingsQueryClickListener. Its reply is handled as 2014 by
     * SettingsDeleteDeviceResult.
     */
    private void confirmDeleteDevice() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.setting_delete_dev_title));
        dialog.setMessage(context.getString(R.string.setting_delete_dev_msg));
        dialog.setPositiveButton(context.getString(R.string.ok), new SettingsQueryClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    private void confirmReset() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.setting_warn_device_reset));
        dialog.setPositiveButton(context.getString(R.string.ok), new SettingsDeviceResetClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Turning quiet mode on first asks for confirmation through confirmQuietMode. Turning it off
     * sends 0 at once. The switch is not flipped here; the 3035 reply is handed to
     * QuietModeToggle.
     */
    private void toggleQuietMode() {
        if (!quietSwitch.isChecked()) {
            confirmQuietMode();
        } else {
            sendQuietMode(false);
        }
    }

    /**
     * Sends the inverse of the current state: an unchecked switch sends 1 and a checked one sends
     * 0.
     */
    private void toggleCarpetTurbo() {
        pendingAction = WHICH_CARPET_TURBO;
        if (!carpetTurboSwitch.isChecked()) {
            sendCarpetTurbo(true);
        } else {
            sendCarpetTurbo(false);
        }
    }

    private void confirmQuietMode() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.setting_quiet_tip));
        dialog.setPositiveButton(context.getString(R.string.ok), new SettingsSwitchClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Same inversion as toggleCarpetTurbo: checked sends 0 and unchecked sends 1.
     */
    private void toggleMemoryMap() {
        pendingAction = WHICH_MEMORY_MAP;
        if (memoryMapSwitch.isChecked()) {
            sendHistoryMap(false);
        } else {
            sendHistoryMap(true);
        }
    }

    private void confirmSyncTime() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        // Kept so the reference can be dropped in onDestroy.
        syncTimeDialog = dialog;
        // getOffset includes daylight saving at the current instant. The result is converted to
        // seconds. The same value is shown in the message and passed to
        // SettingsTimeSyncClickListener, so confirming sends exactly what the user saw.
        int timezone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        String formatText = formatTimeZone(timezone);
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.setting_sync_time_current, formatText));
        dialog.setPositiveButton(context.getString(R.string.ok), new SettingsTimeSyncClickListener(this, timezone));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    private void confirmZeroCalibration() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.setting_zero_calibration_notice));
        dialog.setPositiveButton(context.getString(R.string.ok), new SettingsResetClickListener(this));
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Unlike the other confirm dialogs, this one has no negative button, so OK is the only choice
     * offered.
     */
    final void confirmRestartDevice() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.build();
        dialog.setTitle(context.getString(R.string.note));
        dialog.setMessage(context.getString(R.string.setting_restart_device));
        dialog.setPositiveButton(context.getString(R.string.ok), new ZeroCalibrationClickListener(this));
        dialog.show();
    }

    private void openVoiceFragment() {
        VoiceFragment fragment = new VoiceFragment();
        ((ActivityMain) activity).switchFragment(this, fragment);
    }

    /**
     * Uses the same DST-aware offset in seconds as confirmSyncTime. If it equals the device's
     * offset, nothing is sent. Example: phone 3600 and device 0 send the current time with offset
     * 3600.
     */
    private void syncTimeZone() {
        int timezone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        Log.i(TAG, "syncTimeZone: --->>>> mobile timezone: " + timezone + " ,Device mTimezone: " + deviceTimezone);
        if (deviceTimezone == timezone) return;

        // Epoch seconds cast to int, passed with the phone offset and the flag true.
        int curTime = (int) (System.currentTimeMillis() / 1000);
        NativeCaller.UserSetDeviceTime(curTime, timezone, true);
    }

    /**
     * Only a successful 3030 reply is used. A missing or non-numeric field throws and is logged,
     * and any field assigned before the failure keeps its new value.
     */
    private void syncDeviceTime() {
        if (response.getResult() != 0) {
            return;
        }
        try {
            deviceTime = this.response.getInfo().get("deviceTime").getAsLong();
            deviceTimezone = this.response.getInfo().get("deviceTimezone").getAsInt();
            syncTimeZone();
            // The label shows the timezone the device reported, even when syncTimeZone has just
            // sent the phone's offset.
            setTimeZoneText(formatTimeZone(deviceTimezone));
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "setTimeZone", e);
        }
    }

    /**
     * With nothing stored, quiet and carpet turbo default to 0 (off) and the history map to 1
     * (on). Only a stored 1 checks a switch. Must run after bindViews, since it uses the bound
     * views.
     */
    void initSwitches() {
        int quietState = SpUtil.getInt2(this.context, "cleanRobot", "quietEnable", 0);
        int carpetTurboState = SpUtil.getInt2(this.context, "cleanRobot", "carpetTurboEnable", 0);
        int historyMapState = SpUtil.getInt2(this.context, "cleanRobot", "historyMapEnable", 1);

        quietSwitch.setChecked(quietState == 1);
        carpetTurboSwitch.setChecked(carpetTurboState == 1);
        memoryMapSwitch.setChecked(historyMapState == 1);


        // The text rows are filled from AppState fields as they stand, with no formatting.
        this.firmwareUpgradeText.setText(AppState.status);
        this.titleName.setText(this.context.getString(R.string.setting_title));
        this.deviceNameText.setText(AppState.tag);
        this.deviceIdText.setText(AppState.version);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    /**
     * Parameters are the flag, then "1320" and "420", sent as command 3035. onMessageReceived
     * handles the reply of the same number.
     */
    void sendQuietMode(boolean z) {
        List<String> paramsList = NativeCallDispatcher.getInstance().getParamsList();
        if (z) {
            paramsList.add("1");
        } else {
            paramsList.add("0");
        }
        paramsList.add("1320");
        paramsList.add("420");
        NativeCallDispatcher.getInstance().invokeNative(this.activity, 3035, paramsList);
    }

    /**
     * Parameters are "6" and the flag. sendHistoryMap sends the same command with "7" first.
     */
    private void sendCarpetTurbo(boolean z) {
        List<String> paramsList = NativeCallDispatcher.getInstance().getParamsList();
        paramsList.add("6");
        if (z) {
            paramsList.add("1");
        } else {
            paramsList.add("0");
        }
        NativeCallDispatcher.getInstance().invokeNative(this.activity, 3027, paramsList);
    }

    private void sendHistoryMap(boolean z) {
        RobotLog.info(TAG, "setHistoryMapEnable : " + z);
        List<String> paramsList = NativeCallDispatcher.getInstance().getParamsList();
        paramsList.add("7");
        if (z) {
            paramsList.add("1");
        } else {
            paramsList.add("0");
        }
        NativeCallDispatcher.getInstance().invokeNative(this.activity, 3027, paramsList);
    }

    /**
     * Sends command 2024 with the device id as a decimal string. A successful 2024 reply leads to
     * requestDeviceList.
     */
    private void sendDeviceId(int deviceId) {
        List<String> paramsList = NativeCallDispatcher.getInstance().getParamsList();
        paramsList.add("" + deviceId);
        NativeCallDispatcher.getInstance().invokeNative(this.context, 2024, paramsList);
    }

    /**
     * The quiet and carpet switches get null checked-change listeners, so setChecked on them calls
     * back nothing.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        resetText.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        deviceNameLayout.setOnClickListener(this);
        syncTimeLayout.setOnClickListener(this);
        quietLayout.setOnClickListener(this);
        carpetTurboLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        resetMapLayout.setOnClickListener(this);
        materialLayout.setOnClickListener(this);
        zeroCalibrationLayout.setOnClickListener(this);
        memoryMapLayout.setOnClickListener(this);
        firmwareUpgradeLayout.setOnClickListener(this);
        quietSwitch.setOnCheckedChangeListener(null);
        carpetTurboSwitch.setOnCheckedChangeListener(null);

    }

    /**
     * Posted to the UI thread because it is called from syncDeviceTime inside the reply handler.
     */
    private void setTimeZoneText(final String text) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                syncTimeText.setText(text);
            }
        });
    }

    /**
     * Must run first in onCreateView, because initSwitches and bindListeners use every field bound
     * here.
     */
    private void bindViews(View view) {
        this.backButton = (ImageView) view.findViewById(R.id.title_back);
        this.titleName = (TextView) view.findViewById(R.id.title_name);
        this.deleteLayout = (RelativeLayout) view.findViewById(R.id.setting_delete_layout);
        this.resetText = (TextView) view.findViewById(R.id.setting_reset_text);
        this.deviceNameText = (TextView) view.findViewById(R.id.settings_device_name_text);
        this.deviceNameLayout = (RelativeLayout) view.findViewById(R.id.setting_device_name_layout);
        this.syncTimeLayout = (RelativeLayout) view.findViewById(R.id.setting_sync_time_layout);
        this.firmwareUpgradeLayout = (RelativeLayout) view.findViewById(R.id.setting_firmware_upgrade_layout);
        this.deviceIdText = (TextView) view.findViewById(R.id.settings_device_id_text);
        this.syncTimeText = (TextView) view.findViewById(R.id.settings_sync_time_text);
        this.quietLayout = (RelativeLayout) view.findViewById(R.id.setting_quiet_switch_layout);
        this.carpetTurboLayout = (RelativeLayout) view.findViewById(R.id.setting_carpet_turbo_layout);
        this.quietSwitch = (Switch) view.findViewById(R.id.setting_quiet_switch);
        this.carpetTurboSwitch = (Switch) view.findViewById(R.id.setting_carpet_turbo_switch);
        this.voiceLayout = (RelativeLayout) view.findViewById(R.id.setting_voice_layout);
        this.memoryMapLayout = (RelativeLayout) view.findViewById(R.id.setting_memory_map_switch_layout);
        this.memoryMapSwitch = (Switch) view.findViewById(R.id.setting_memory_map_switch);
        this.resetMapLayout = (RelativeLayout) view.findViewById(R.id.setting_reset_map_layout);
        this.materialLayout = (RelativeLayout) view.findViewById(R.id.setting_material_layout);
        this.zeroCalibrationLayout = (RelativeLayout) view.findViewById(R.id.setting_zero_calibration_layout);
        this.firmwareUpgradeText = (TextView) view.findViewById(R.id.setting_firmware_upgrade_text);
        // A marquee only scrolls on a single-line, focusable, selected TextView. A repeat limit of
        // -1 repeats it without end.
        this.resetText.setSingleLine(true);
        this.resetText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.resetText.setFocusable(true);
        this.resetText.setMarqueeRepeatLimit(-1);
        this.resetText.setFocusableInTouchMode(true);
        this.resetText.setSelected(true);

    }

    /**
     * Finds the entry whose devid equals AppState.recordId and stops there. If that entry's
     * default ID is 0, it sends 2024 for it. refreshDevice runs whether or not a match was found.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        for (Device device : BridgeService.sDevices) {
            if (AppState.recordId != device.getDevid()) {
                continue;
            }
            if (device.getDefaultID() == 0) {
                sendDeviceId(AppState.recordId);
            }
            break;
        }
        refreshDevice();
    }

    /**
     * The order matters: views are bound, then filled from preferences, then given listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        View inflate = inflater.inflate(R.layout.fragment_settings, group, false);
        bindViews(inflate);
        initSwitches();
        bindListeners();
        return inflate;
    }

    /**
     * When the fragment is shown again (z false), the name label is re-read from AppState.tag. The
     * null check covers a call made before any view exists.
     */
    @Override
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        if (!z && deviceNameText != null) {
            deviceNameText.setText(AppState.tag);
        }
    }

    /**
     * response is the BaseFragment field checked after the super call. When it is null, the
     * message is ignored. Types not listed below are also ignored.
     */
    @Override
    public void onMessageReceived(int messageType, int cmdType, String AckID, byte[] data, int data_len) {
        super.onMessageReceived(messageType, cmdType, AckID, data, data_len);
        if (response == null) {
            return;
        }
        switch (messageType) {
            case 2012: {
                syncDeviceList();
                return;
            }
            case 2014: {
                this.activity.runOnUiThread(new SettingsDeleteDeviceResult(this));
                return;
            }
            case 2024: {
                if (this.response.getResult() == 0) {
                    requestDeviceList();
                }
                return;
            }
            case 3022: {
                this.activity.runOnUiThread(new SettingsRefreshRunnable(this));
                return;
            }
            case 3027: {
                this.activity.runOnUiThread(new SettingsModeToggle(this));
                return;
            }
            case 3504: {
                this.activity.runOnUiThread(new SettingsResultToast(this));
                return;
            }
            case 3014: {
                onDeviceDisconnected();
                return;
            }
            // On success, global info, work status and command 3030 are requested; the 3030 reply
            // is what closes the loading dialog. On failure while loadingDialog2 is showing,
            // selection is retried. Each retry replies with 3015 again, so retries go on for as
            // long as it fails and that dialog stays up.
            case 3015: {
                if (this.response.getResult() == 0) {
                    NativeCaller.GetdeviceGlobalInfo(AppState.recordId);
                    NativeCaller.GetDeviceWorkStatus();
                    NativeCallDispatcher.getInstance().invokeNative(this.context, 3030, null);
                } else if (loadingDialog2 != null && loadingDialog2.isShowing()) {
                    RobotLog.info(TAG, "SelectedDeviceId AppCache.did : " + AppState.recordId);
                    NativeCaller.SelectedDeviceId(AppState.recordId);
                }
                return;
            }
            case 3029: {
                this.activity.runOnUiThread(new SettingsDeviceTimeRunnable(this));
                return;
            }
            case 3030: {
                // Dismissing first also cancels the 10 s timeout before the reply is parsed.
                dismissLoadingDialog();
                syncDeviceTime();
                return;
            }
            case 3034: {
                this.activity.runOnUiThread(new SettingsSaveResult(this));
                return;
            }
            case 3035: {
                this.activity.runOnUiThread(new QuietModeToggle(this));
                return;
            }
        }
    }

}
