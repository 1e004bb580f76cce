/*
 * Drives the on-screen steps of putting a robot on the network and registering it to the account.
 * In automatic mode the screen scans at once for access points whose SSID starts with the robot
 * prefix. In mode 1 the user joins the robot network in system settings, and connectDevice starts
 * on return. Blocking work runs in RxJava chains on the io scheduler, and results are handled on
 * the main thread. Native callbacks then advance connectStep: onApResult supplies the serial,
 * reply 3007 the device id, 3015 sends the add request and 2013 confirms it. On failure the stage
 * timestamps are reported, AP mode is exited and ActivityConnectError opens with the same mode.
 */
package com.quadanex.cleanrobot.ui.device;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.database.RobotLogHandler;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.util.WifiConnector;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ActivityDeviceConnect extends BaseActivity implements BridgeService.ApConfigCallback {
    /**
     * Robot access points from the latest scan, without repeats; showWifiListDialog reads it to
     * list SSIDs.
     */
    List<ScanResult> scanResults = new ArrayList<>();
    RelativeLayout manuallyLayout, autoLayout;
    /**
     * Cleared when polling for the device id starts, and set when reply 3007 returns a positive
     * id.
     */
    boolean deviceIdReceived = false;
    /**
     * Cleared in onDestroy and once the add request goes out on reply 3015.
     */
    boolean active = true;
    long startTime;
    private ImageView connectingImage, sendingMessageImage, wifiImage, appImage;
    private TextView sendingMessageText, wifiText, appText;
    private Button connectButton;
    private TextView ssidText;
    /**
     * Set when system Wi-Fi settings are opened, so that onResume starts connectDevice once on
     * return.
     */
    private boolean returnFromWifiSettings = false;
    WifiConnector wifiHelper;
    /**
     * Network id the Wi-Fi helper reports when the screen starts; it is -1 until initData runs.
     */
    int wifiState = -1;
    /**
     * 0 for the automatic scan path and 1 for the manual path through system settings; passed on
     * to ActivityConnectError on failure.
     */
    int connectMode = 0;
    /**
     * Wall-clock milliseconds at which each stage was reached, or 0 if it was not; finishWithError
     * reports them with deviceSn and startTime.
     */
    private long apConnectTime, deviceIdTime, addTime, errorTime;
    /**
     * Holds the serial from onApResult. If no serial arrived, the duration report carries the
     * literal text "null".
     */
    private String deviceSn = "null";
    /**
     * connected turns true only after a supported device is added; from then on onConnectFailed
     * does nothing.
     */
    boolean addInProgress, connected;
    private com.quadanex.cleanrobot.dialog.WifiListDialog wifiListDialog;
    Handler timeoutHandler;
    /**
     * Holds only the most recently started chain. connectDevice, startScanDeviceAp and connectToAp
     * each overwrite it, and onDestroy disposes whatever it holds then.
     */
    private Disposable disposable;
    // 0 idle, 1 AP config sent, 2 device id received, 3 add requested, 4 added
    int connectStep = 0;

    public ActivityDeviceConnect() {
        // The handler is created before initData, so connectToAp can post to it and onDestroy can
        // clear it.
        timeoutHandler = new ConnectTimeoutHandler(this);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_device_connect);
        setTitleName(getString(R.string.device_connect_internet));
        manuallyLayout = (RelativeLayout) findViewById(R.id.device_connect_manually_layout);
        autoLayout = (RelativeLayout) findViewById(R.id.device_connect_auto_layout);
        connectingImage = (ImageView) findViewById(R.id.device_connecting_image);
        sendingMessageImage = (ImageView) findViewById(R.id.device_sending_message_image);
        wifiImage = (ImageView) findViewById(R.id.device_robot_connect_wifi_image);
        appImage = (ImageView) findViewById(R.id.device_robot_connect_app_image);
        sendingMessageText = (TextView) findViewById(R.id.device_sending_message_text);
        wifiText = (TextView) findViewById(R.id.device_robot_connect_wifi_text);
        appText = (TextView) findViewById(R.id.device_robot_connect_app_text);
        connectButton = (Button) findViewById(R.id.device_connect_button);
        ssidText = (TextView) findViewById(R.id.device_connecting_ssid);
        wifiHelper = new WifiConnector(context);
        wifiState = wifiHelper.getNetworkId();
        Intent intent = getIntent();
        if (intent != null) {
            connectMode = intent.getIntExtra("connect_mode", 0);
        }
        // Mode 1 waits for the user to press the button. Any other mode shows the progress list at
        // step one and starts scanning immediately.
        if (connectMode == 1) {
            manuallyLayout.setVisibility(View.VISIBLE);
            autoLayout.setVisibility(View.GONE);
        } else {
            manuallyLayout.setVisibility(View.GONE);
            autoLayout.setVisibility(View.VISIBLE);
            updateProgress(1);
            startScanDeviceAp();
        }
    }

    @Override
    protected void initViews() {
        connectButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.device_connect_button) {
            // The flag makes onResume continue with connectDevice after the user has joined the
            // robot network by hand.
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            returnFromWifiSettings = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the running chain, drops pending timeout messages and unregisters the AP callback,
        // so neither timeouts nor AP results reach this activity once it is gone.
        if (disposable != null) {
            disposable.dispose();
        }
        active = false;
        timeoutHandler.removeCallbacksAndMessages(null);
        BridgeService.setApConfigCallbackInterface(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before connecting, so a later resume without a settings visit does not start a
        // second attempt.
        if (returnFromWifiSettings) {
            returnFromWifiSettings = false;
            connectDevice();
        }
    }

    final void connectFromIntent() {
        Log.i("ActivityDeviceConnect", "connectDevice");
        // The callback registrations happen before the intent check, so they take effect even when
        // there is no intent.
        NativeCaller.SetCallbackContext(this);
        BridgeService.setApConfigCallbackInterface(this);
        BridgeService.setApConfigCallbackInterface(this);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // ssid, password and sLocalIp come from the launching intent; a missing extra arrives as
        // null.
        String ssid = intent.getStringExtra("ssid");
        String password = intent.getStringExtra("password");
        String sLocalIp = intent.getStringExtra("sLocalIp");
        connectApMode(ssid, password, sLocalIp);
    }

    final void connectApMode(String ssid, String password, String address) {
        // The password is masked in the log. address appears only in this log line and is not
        // passed to the native call.
        RobotLog.info("ActivityDeviceConnect", "initSocket  ssid ： " + ssid + "，password : ***，AppCache.uid ： " + AppState.selectedIndex + ", address : " + address);
        NativeCaller.ApModeConnect(ssid, password, AppState.selectedIndex, "");
    }

    final void connectDevice() {
        RobotLog.info("ActivityDeviceConnect", "connectDevice");
        // Timers and the step counter are zeroed so durations from an earlier attempt are not
        // reported for this one.
        resetState();
        BridgeService.setApConfigCallbackInterface(this);
        // The source runs on the io scheduler, and ConnectStateConsumer receives its results on
        // the main thread.
        disposable = Observable.create(new QrCodeConnectSource(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ConnectStateConsumer(this));
    }

    private void resetState() {
        deviceSn = "null";
        connectStep = 0;
        startTime = 0;
        apConnectTime = 0;
        deviceIdTime = 0;
        addTime = 0;
        errorTime = 0;
    }

    final void onConnectFailed() {
        // Ignored once the device has been added, so a late failure signal cannot undo a success.
        if (!connected) {
            errorTime = System.currentTimeMillis();
            finishWithError(connectMode);
        }
    }

    final int getDeviceApCount() {
        RobotLog.info("ActivityDeviceConnect", "getDeviceAp");
        // Requests a scan and waits 2 s for results, blocking the calling thread, then keeps only
        // SSIDs that start with the robot prefix.
        wifiHelper.requestScan();
        sleepMillis(2000);
        List<ScanResult> list = wifiHelper.getScanResults();
        scanResults.clear();
        for (ScanResult scanResult : list) {
            if (scanResult.SSID.startsWith(AppConstants.robotNamePrefix)) {
                RobotLog.info("ActivityDeviceConnect", "scan SSID : " + scanResult.SSID);
                // Skips an entry already in the list, so a repeated result is added once.
                if (!scanResults.contains(scanResult)) {
                    scanResults.add(scanResult);
                }
            }
        }
        return scanResults == null ? 0 : scanResults.size();
    }

    final void sleepMillis(int i) {
        try {
            Thread.sleep(i);
        } catch (Exception e) {
            RobotLog.info("ActivityDeviceConnect", "Thread.sleep Exception : " + e);
        }
    }

    final void showWifiListDialog() {
        // The dialog and its SSID list are built only on the first call. Later calls only refresh
        // the dialog and show it if it is hidden.
        if (wifiListDialog == null) {
            List<String> ssids = new ArrayList<>();
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    ssids.add(scanResult.SSID);
                }
            }
            wifiListDialog = new com.quadanex.cleanrobot.dialog.WifiListDialog(this, ssids);
            wifiListDialog.build();
            wifiListDialog.setPositiveButton(new DeviceConnectSettingsListener(this));
            wifiListDialog.setNegativeButton(new DeviceConnectBackListener(this));
            wifiListDialog.setOnItemClickListener(new ApItemClickListener(this));
        }
        wifiListDialog.refresh();
        if (!wifiListDialog.isShowing()) {
            wifiListDialog.show();
        }
    }

    final void toggleWifi() {
        // Only on API 28 and above: Wi-Fi is switched off, switched on after 2 s and enabled again
        // 1 s later, blocking the caller for about 3 s. Older versions return at once.
        if (Build.VERSION.SDK_INT >= 28) {
            wifiHelper.setWifiEnabled(false);
            sleepMillis(2000);
            wifiHelper.setWifiEnabled(true);
            sleepMillis(1000);
            wifiHelper.setWifiEnabled(true);
        }
    }

    final void startScanDeviceAp() {
        RobotLog.info("ActivityDeviceConnect", "scanDeviceAp");
        // ApScanSource scans on the io scheduler, and ScanResultConsumer handles its output on the
        // main thread.
        disposable = Observable.create(new ApScanSource(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ScanResultConsumer(this));
    }

    /**
     * Each step ticks the previous stage and moves the spinner to the next one. Step 1 spins the
     * sending row, 2 the Wi-Fi row and 3 the app row; 4 only ticks the app row. Any other value
     * changes nothing.
     */
    final void updateProgress(int step) {
        switch (step) {
            case 1:
                connectingImage.setImageResource(R.drawable.img_add_1);
                sendingMessageImage.setImageResource(R.drawable.ic_loading);
                sendingMessageText.setTextColor(getResources().getColor(R.color.theme_color));
                startRotateAnimation(sendingMessageImage);
                break;
            case 2:
                connectingImage.setImageResource(R.drawable.img_add_2);
                sendingMessageImage.clearAnimation();
                sendingMessageText.setTextColor(getResources().getColor(R.color.text_black));
                sendingMessageImage.setImageResource(R.drawable.ic_tick_blue);
                wifiImage.setImageResource(R.drawable.ic_loading);
                wifiText.setTextColor(getResources().getColor(R.color.theme_color));
                startRotateAnimation(wifiImage);
                break;
            case 3:
                connectingImage.setImageResource(R.drawable.img_add_3);
                wifiImage.clearAnimation();
                wifiText.setTextColor(getResources().getColor(R.color.text_black));
                wifiImage.setImageResource(R.drawable.ic_tick_blue);
                appImage.setImageResource(R.drawable.ic_loading);
                appText.setTextColor(getResources().getColor(R.color.theme_color));
                startRotateAnimation(appImage);
                break;
            case 4:
                connectingImage.setImageResource(R.drawable.img_add_3);
                appText.setTextColor(getResources().getColor(R.color.text_black));
                appImage.setImageResource(R.drawable.ic_tick_blue);
                appImage.clearAnimation();
                break;
        }
    }

    final void showConfigFailedDialog() {

        CommonDialog dialog = new CommonDialog(this);
        dialog.build();
        dialog.setTitle(getString(R.string.device_config_fail));
        // Not cancelable, so the only way out is the retry button handled by FinishClickListener.
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.device_config_wifi_error,
                AppConstants.robotNamePrefix));
        dialog.setPositiveButton(getString(R.string.device_config_wifi_try),
                new FinishClickListener(this));
        dialog.show();
    }

    private void showExitDialog() {
        // AP mode is exited as soon as the dialog opens, before the user picks either button.
        NativeCaller.ApModeExit();
        CommonDialog dialog = new CommonDialog(this);
        dialog.build();
        dialog.setTitle(getString(R.string.note));
        dialog.setMessage(getString(R.string.device_config_exit_connecting));
        dialog.setPositiveButton(getString(R.string.ok), new CloseClickListener(this));
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    final void finishWithError(int connectMode) {
        NativeCaller.ApModeExit();
        // On API 29 and above, the helper's network is released before leaving this screen.
        if (Build.VERSION.SDK_INT >= 29) {
            wifiHelper.releaseNetwork();
        }
        // The report must come before resetState, which zeroes every timestamp and restores
        // deviceSn.
        RobotLogHandler.getInstance(context).sendDurations(deviceSn, startTime, apConnectTime, deviceIdTime, addTime, errorTime);
        resetState();
        Intent intent = new Intent(context, ActivityConnectError.class);
        intent.putExtra("connect_mode", connectMode);
        startActivity(intent);
        finish();
    }

    private void startRotateAnimation(ImageView imageView) {
        // One full turn about the view's centre every 2 s, linear and endless, until
        // updateProgress calls clearAnimation.
        Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotateAnimation);
    }

    private void sendWifiConnectFlag(boolean success) {
        // Appends to the dispatcher's parameter list and sends command 3027; the add flow passes
        // false, which sends "0".
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add("6");
        if (success) {
            params.add("1");
        } else {
            params.add("0");
        }
        NativeCallDispatcher.getInstance().invokeNative(context, 3027, params);
    }

    private void sendConnectMode(int deviceId) {
        ArrayList<String> params = NativeCallDispatcher.getInstance().getParamsList();
        // Sends the given device id as a decimal string; for example, id 42 becomes "42".
        params.add(deviceId + "");
        NativeCallDispatcher.getInstance().invokeNative(context, 2024, params);
    }

    private void sendDeviceSettings() {
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        // Same command 3027 as sendWifiConnectFlag, with the arguments 7 and 1.
        params.add("7");
        params.add("1");
        NativeCallDispatcher.getInstance().invokeNative(context, 3027, params);
    }

    final void connectToAp(ScanResult scanResult) {
        String deviceSSID = scanResult.SSID;
        Log.i("ActivityDeviceConnect", "connectDeviceAp : " + deviceSSID);
        // Message 0 fires after 120000 ms (2 min); onDestroy removes it if the screen closes
        // first.
        timeoutHandler.sendEmptyMessageDelayed(0, 120000);
        // DeviceApConnector runs on the io scheduler, and ConnectRetryConsumer gets its result on
        // the main thread.
        disposable = Observable.create(new DeviceApConnector(this, scanResult, deviceSSID))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ConnectRetryConsumer(this));
    }

    private void startAddDevice(String deviceMac) {
        RobotLog.info("ActivityDeviceConnect", "startAddDevice : " + deviceMac);
        // Cleared first so that only a 3007 reply for this attempt can set it. Only subscribeOn is
        // applied, so the poller's work stays on the io scheduler.
        deviceIdReceived = false;
        Observable.create(new DeviceIdPoller(this, deviceMac))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    private void showAddSuccess() {
        runOnUiThread(new ConnectSuccessRunnable(this));
    }

    @Override
    public void onApResult(int rs_cmd, String data) {
        RobotLog.info("ActivityDeviceConnect", "ApConfigMessage -> rs_cmd : " + rs_cmd + "  data : " + data);

        // data is the device serial. It is stored in AppState.version and deviceSn, then used as
        // the target of the add flow.
        com.quadanex.cleanrobot.util.AppState.version = data;
        deviceSn = data;
        // Step 1 is what lets reply 3007 be accepted.
        connectStep = 1;
        apConnectTime = System.currentTimeMillis();
        // On API 29 and above, the helper's network is released as soon as the robot answers.
        if (Build.VERSION.SDK_INT >= 29) {
            wifiHelper.releaseNetwork();
        }
        startAddDevice(com.quadanex.cleanrobot.util.AppState.version);
        // The UI update is posted to the main thread with runOnUiThread.
        runOnUiThread(new ShowStepTwoRunnable(this));
    }

    @Override
    public void onMessageReceived(int rs_cmd, int seq, String rootTag, byte[] rawData, int sprid) {
        super.onMessageReceived(rs_cmd, seq, rootTag, rawData, sprid);
        RobotLog.info("ActivityDeviceConnect", "NetMessage rs_cmd = " + rs_cmd);
        // With no parsed mResponse, every message is ignored after the base handling.
        if (mResponse == null) {
            return;
        }

        switch (rs_cmd) {
            case 3007:
                // Each reply is accepted only at the step named in connectStep, so out-of-order or
                // repeated replies are ignored. An id of 0 or less leaves the step at 1.
                if (connectStep == 1 && mResponse.getResult() == 0) {
                    JsonObject jsonData = mResponse.getInfo();
                    RobotLog.info("ActivityDeviceConnect", "DeviceGetIDBySn : " + jsonData.toString());
                    int responseInt = jsonData.get("deviceID").getAsInt();
                    RobotLog.info("ActivityDeviceConnect", "config_  ... NetMessage deviceID = " + responseInt);
                    if (responseInt > 0) {
                        AppState.recordId = responseInt;
                        deviceIdReceived = true;
                        connectStep = 2;
                        deviceIdTime = System.currentTimeMillis();
                    }
                }
                break;
            case 1001:
                RobotLog.info("ActivityDeviceConnect", "User Online !");
                break;
            case 3015:
                // Moving to step 3 means later 3015 replies cannot send the add request again.
                if (connectStep == 2 && mResponse.getResult() == 0) {
                    connectStep = 3;
                    RobotLog.info("ActivityDeviceConnect", "DeviceCtrlLock");
                    NativeCaller.UserAddDevice(AppState.version);
                    AppState.connected = true;
                    active = false;
                    addTime = System.currentTimeMillis();
                    runOnUiThread(new ShowStepThreeRunnable(this));
                }
                break;
            case 2013:
                // Add Device
                if (connectStep == 3) {
                    // A non-zero result resends the add request and keeps step 3, so each failing
                    // 2013 reply triggers another attempt.
                    if (mResponse.getResult() == 0) {

                        // Step 4 is set before parsing, so later 2013 replies are ignored even if
                        // parsing throws.
                        connectStep = 4;
                        try {
                            JsonObject jsonData = mResponse.getInfo();
                            RobotLog.info("ActivityDeviceConnect", "NetMessage: ============  " + jsonData.toString());
                            // The reply fields are kept in AppState: alias in tag, version in
                            // status, ctrlversion in errorMessage and deviceType in cleanMode.
                            // They are then copied into the Device together with the serial.
                            AppState.recordId = jsonData.get("deviceID").getAsInt();
                            AppState.tag = jsonData.get("alias").getAsString();
                            AppState.status = jsonData.get("version").getAsString();
                            AppState.errorMessage = jsonData.get("ctrlversion").getAsString();
                            AppState.cleanMode = jsonData.get("deviceType").getAsInt();
                            Device device = new Device();
                            device.setDevid(AppState.recordId);
                            device.setAlias(AppState.tag);
                            device.setVersion(AppState.status);
                            device.setDevsn(AppState.version);
                            device.setCtrlVersion(AppState.errorMessage);
                            device.setDeviceType(AppState.cleanMode);
                            RobotLog.info("ActivityDeviceConnect", "UserAddDevice -> device : " + device);
                            // Only device types equal to one of these three constants are saved
                            // and configured. Any other type shows the unsupported toast and
                            // leaves connected false.
                            if (AppState.cleanMode == AppConstants.retryCount
                                    || AppState.cleanMode == AppConstants.pageSize
                                    || AppState.cleanMode == AppConstants.maxLength) {
                                // The duplicate check relies on Device equality; the list is then
                                // persisted under the key deviceList.
                                if (!BridgeService.sDevices.contains(device))
                                    BridgeService.sDevices.add(device);
                                ObjectCacheUtil.saveObject(BridgeService.sDevices, context, "deviceList");
                                sendConnectMode(AppState.recordId);
                                sendDeviceSettings();
                                sendWifiConnectFlag(false);
                                // Sends seconds since the epoch and the zone offset in seconds,
                                // DST included. For example, at UTC+2 the offset of 7200000 ms is
                                // sent as 7200.
                                NativeCaller.UserSetDeviceTime((int) (System.currentTimeMillis() / 1000), TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000, true);
                                resetForceCheck();
                                NativeCaller.UserGetDeviceLists(AppConstants.modeFlag);
                                // Set before the success screen, so a later failure callback no
                                // longer reaches finishWithError.
                                connected = true;
                                showAddSuccess();
                            } else {
                                runOnUiThread(new UnsupportedDeviceToast(this));
                            }
                        } catch (Exception e) {
                            Log.e("ActivityDeviceConnect", "NetMessage: DeviceRsp.UserAddDevice Exception-->>> " + e);
                        }
                    } else {
                        NativeCaller.UserAddDevice(AppState.version);
                    }
                }
                break;
            default:
                break;
        }
    }
}
