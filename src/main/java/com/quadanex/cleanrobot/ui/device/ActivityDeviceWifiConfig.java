/*
 * Collects the Wi-Fi name and password to hand to a robot being added, then opens
 * ActivityDeviceConnect with them, the phone's local IP and the connect mode. On creation it
 * checks the location permission and GPS. A connectivity receiver, registered in initViews and
 * removed in onDestroy, switches between the password input and a prompt to open Wi-Fi settings.
 * updateWifiInfo runs on each resume and on each Wi-Fi connection. It fills in the SSID, flags an
 * SSID that starts with the robot prefix, and restores the password saved for the same SSID. The
 * next button's label decides what a click does, so the label set by these methods also acts as
 * state.
 */
package com.quadanex.cleanrobot.ui.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.broadcast.NetChangeBroadcast;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.SpUtil;
import com.quadanex.cleanrobot.util.WifiConnector;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityDeviceWifiConfig extends BaseActivity implements NetChangeBroadcast.NetStatusListener {

    private static final String LOG_TAG = ActivityDeviceWifiConfig.class.getSimpleName();

    /**
     * Only PERMISSIONS[0], fine location, is checked and compared in the result; all three are
     * requested together with request code 1.
     */
    private static final String[] PERMISSIONS = new String[]
            {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private RelativeLayout disconnectLayout;
    private RelativeLayout inputLayout;
    private TextView ssidText;
    private ImageView wifiImage;
    private View ssidLine;
    private EditText passwordEdit;
    private ImageView eyeImage;
    private TextView tipText;
    private Button nextButton;
    private RelativeLayout tutorialLayout;

    /**
     * Read from the "connect_mode" extra, with 0 when it is absent, and passed on unchanged to
     * ActivityDeviceConnect.
     */
    private int connectMode = 0;

    private NetChangeBroadcast netChangeReceiver;
    /**
     * Guards registerNetReceiver and unregisterNetReceiver so each one acts at most once per
     * pairing; unregistering before any registration does nothing.
     */
    private boolean receiverRegistered = false;
    /**
     * Starts true to match the PasswordTransformationMethod that initData sets, so the first eye
     * click reveals the password.
     */
    private boolean passwordHidden = true;

    /**
     * Set only in updateWifiInfo; if Wi-Fi is never seen as connected here, localIp stays null and
     * null is passed on as "sLocalIp".
     */
    private String localIp;
    private int ipAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission check starts here; its outcome returns through onRequestPermissionsResult
        // or, after the settings page, through onActivityResult.
        checkLocationPermission();
    }

    @Override
    protected void onDestroy() {
        // The receiver and its listener are removed before the base teardown, so no connectivity
        // callback reaches this activity's views after destruction.
        unregisterNetReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        RobotLog.debug(LOG_TAG, "onActivityResult -> requestCode : " + requestCode);
        // Request code 1 comes from openAppSettings; on return the check runs again, so a
        // permission granted there moves on to the GPS check and a missing one is requested again.
        if (requestCode == 1) {
            checkLocationPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        RobotLog.info(LOG_TAG, "onRequest -> requestCode : " + requestCode + ", permissions : "
                + Arrays.toString(permissions) + ", grantResults : "
                + Arrays.toString(grantResults));
        if (requestCode == 1) {
            // Only a denial of the first permission opens the dialog (-1 equals
            // PackageManager.PERMISSION_DENIED); denials of the other two are ignored.
            if (permissions.length > 0 && grantResults.length > 0
                    && TextUtils.equals(permissions[0], PERMISSIONS[0])
                    && grantResults[0] == -1) {
                showPermissionDeniedDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume means that returning from the system Wi-Fi settings shows the
        // network just chosen.
        updateWifiInfo();
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_device_wifi_config);
        setTitleName(getString(R.string.device_add_wifi_configuration));
        disconnectLayout = (RelativeLayout)findViewById(R.id.device_wifi_disconnect_layout);
        inputLayout = (RelativeLayout)findViewById(R.id.input_layout);
        nextButton = (Button)findViewById(R.id.device_add_next_step);
        ssidText = (TextView)findViewById(R.id.device_wifi_ssid);
        wifiImage = (ImageView)findViewById(R.id.device_add_wifi_image);
        ssidLine = findViewById(R.id.device_wifi_ssid_line);
        passwordEdit = (EditText)findViewById(R.id.device_add_wifi_psw);
        eyeImage = (ImageView)findViewById(R.id.device_add_password_image_eye);
        tipText = (TextView)findViewById(R.id.device_wifi_tip_text);
        tutorialLayout = (RelativeLayout)findViewById(R.id.device_wifi_watch_tutorial_layout);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        Intent intent = getIntent();
        if (intent != null) {
            connectMode = intent.getIntExtra("connect_mode", 0);
        }
    }

    @Override
    protected void initViews() {
        ssidText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        eyeImage.setOnClickListener(this);
        tutorialLayout.setOnClickListener(this);
        registerNetReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_add_next_step:
                // The action depends on the label: with the R.string.next text it starts
                // connecting, and with any other label, such as the settings or
                // choose-another-network text, it opens the system Wi-Fi settings.
                if (TextUtils.equals(getString(R.string.next),
                        nextButton.getText().toString())) {
                    startConnect();
                } else {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.device_wifi_ssid:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.device_add_password_image_eye:
                togglePasswordVisibility();
                break;
            case R.id.device_wifi_watch_tutorial_layout:
                // A fixed video id handed to startYoutubeVideo.
                String id = "Mw7SLBlxBIc";
                startYoutubeVideo(id);
                break;
            default:
                break;
        }
    }

    private void startConnect() {
        String ssid = ssidText.getText().toString();
        // The password is trimmed but the SSID is not; an empty SSID stops silently, while an
        // empty password is allowed.
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        // Saved before the character check, so even rejected values are kept and later restored by
        // updateWifiInfo when the same SSID is connected.
        SpUtil.putString(context, "appConfigue", "ssid", ssid);
        SpUtil.putString(context, "appConfigue", "password", password);
        // If either value matches, the not-supported message is shown through LoadingManager and
        // the flow stays here; for example, SSID "Home" with password "abc1234" matches neither
        // and goes on to ActivityDeviceConnect.
        if (checkOtaPackageVersion(ssid) || checkOtaPackageVersion(password)) {
            String message = getString(R.string.device_not_support_wifi_name);
            LoadingManager.getInstance().showLoading(message);
        } else {
            Intent intent = new Intent(this, ActivityDeviceConnect.class);
            intent.putExtra("ssid", ssid);
            intent.putExtra("password", password);
            intent.putExtra("sLocalIp", localIp);
            intent.putExtra("connect_mode", connectMode);
            startActivity(intent);
        }
    }

    // True if the text contains Chinese characters
    public static boolean checkOtaPackageVersion(String version) {
        // An empty string returns false without running the regex; a null argument would throw,
        // but the callers pass getText().toString().
        if (version.isEmpty()) {
            return false;
        } else {
            // The pattern is compiled on every call, and find() succeeds on the first character in
            // U+4E00–U+9FA5 anywhere in the text; for example "a中b" gives true.
            Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]+");
            Matcher matcher = pattern.matcher(version);
            return matcher.find();
        }
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is tested, so a phone with network-based location alone is treated
        // as having location off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void checkLocationPermission() {
        // Below API 23 nothing is checked: permissions are granted at install time and the
        // location-service dialog is never shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, PERMISSIONS[0]);
            if (result == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            } else if (!isGpsEnabled()) {
                showLocationServiceDialog();
            }
        }
    }

    @Override
    public void onNetStatusChanged(int netType) {
        RobotLog.info(LOG_TAG, "onNetChange netType : " + netType);
        // 2: connected over Wi-Fi
        if (netType != 2) {
            inputLayout.setVisibility(View.INVISIBLE);
            disconnectLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            // With this label, the next button opens the system Wi-Fi settings through onClick
            // instead of starting a connection.
            nextButton.setText(getString(R.string.device_connect_wifi_settings));
        } else {
            inputLayout.setVisibility(View.VISIBLE);
            disconnectLayout.setVisibility(View.GONE);
            nextButton.setText(getString(R.string.next));
            updateWifiInfo();
        }
    }

    private void updateWifiInfo() {
        // Every step is inside the try, so a failure such as a null NetworkInfo is only logged and
        // the views keep their previous values.
        try {
            ConnectivityManager manager = (ConnectivityManager)getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Without a Wi-Fi connection the earlier SSID, IP and password stay on screen.
            if (!networkInfo.isConnected()) {
                return;
            }
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null) {
                return;
            }
            WifiConnector connector = new WifiConnector(context);
            ipAddress = info.getIpAddress();
            // The int from WifiInfo is turned into text by WifiConnector.intToIpAddress and kept
            // for the intent built in startConnect.
            localIp = WifiConnector.intToIpAddress(ipAddress);
            String ssid = connector.getCurrentSsid();
            connector.isChannelClear();
            RobotLog.info(LOG_TAG, "config ssid = " + ssid + " sLocalIp = " + localIp);
            ssidText.setText(ssid);
            // An SSID starting with AppConstants.robotNamePrefix is shown in the error colour with
            // the device_wifi_error tip, and the button label changes so that a click opens the
            // Wi-Fi settings.
            if (!TextUtils.isEmpty(ssid) && ssid.startsWith(AppConstants.robotNamePrefix)) {
                ssidText.setTextColor(getResources().getColor(R.color.theme_error));
                wifiImage.setImageResource(R.drawable.ic_wifi_red);
                ssidLine.setBackgroundColor(getResources().getColor(R.color.theme_error));
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getString(R.string.device_wifi_error));
                nextButton.setText(getString(R.string.device_choose_different_wifi));
            } else {
                // Restores the normal colours and the R.string.next label, which onClick reads to
                // allow startConnect.
                ssidText.setTextColor(getResources().getColor(R.color.theme_black));
                wifiImage.setImageResource(R.drawable.ic_wifi_grey);
                ssidLine.setBackgroundColor(getResources().getColor(R.color.theme_gray));
                nextButton.setText(getString(R.string.next));
            }
            String wifiSsid = SpUtil.getString2(context, "appConfigue", "ssid");
            String wifiPassword = SpUtil.getString2(context, "appConfigue", "password");
            // The saved password is restored only when the saved SSID equals the current one; for
            // example, saved "Home" and current "Office" clears the field.
            if (wifiSsid == null || !wifiSsid.equals(ssid)) {
                passwordEdit.setText("");
            } else {
                passwordEdit.setText(wifiPassword);
                // Puts the cursor after the restored text.
                passwordEdit.setSelection(wifiPassword.length());
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(LOG_TAG, "updateWifiInfo : ", e);
        }
    }

    private void showLocationServiceDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.build();
        dialog.setTitle(getString(R.string.note));
        dialog.setMessage(getString(R.string.device_enabled_location));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok),
                new LocationSettingsClickListener(this));
        dialog.setNegativeButton(getString(R.string.cancel),
                new WifiConfigCloseListener(this));
        dialog.show();
    }

    private void showPermissionDeniedDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.build();
        dialog.setTitle(getString(R.string.note));
        dialog.setMessage(getString(R.string.device_location_permission));
        // Not cancelable, so the user must pick one of the two buttons after the denial.
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok),
                new WifiConfigClickListener(this));
        dialog.setNegativeButton(getString(R.string.cancel),
                new WifiConfigBackListener(this));
        dialog.show();
    }

    /**
     * Opens this app's system details page with request code 1, so that on return onActivityResult
     * checks the permission again.
     */
    final void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // A failure to start the settings page, such as no matching activity, is only logged.
            RobotLog.error(LOG_TAG, "startPermissionsActivity Exception : " + e);
        }
    }

    private void registerNetReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            // The receiver object is created once and reused across registrations.
            if (netChangeReceiver == null) {
                netChangeReceiver = new NetChangeBroadcast();
            }
            // The listener is attached before registerReceiver so the first broadcast already
            // reaches onNetStatusChanged.
            netChangeReceiver.setNetStatusListener(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netChangeReceiver , filter);
        }
    }

    private void unregisterNetReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            if (netChangeReceiver != null) {
                // The listener is detached first, so a broadcast still in flight does not call
                // back into this activity.
                netChangeReceiver.setNetStatusListener(null);
                try {
                    unregisterReceiver(netChangeReceiver);
                } catch (IllegalArgumentException e) {
                    RobotLog.logErrorWithException(LOG_TAG, "unregisterReceiver Exception", e);
                }
            }
        }
    }

    private void togglePasswordVisibility() {
        // While passwordHidden is true the text is revealed with HideReturnsTransformationMethod;
        // otherwise it is masked again, and the flag flips at the end.
        if (!passwordHidden) {
            eyeImage.setImageResource(R.drawable.ic_eye_grey);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            eyeImage.setImageResource(R.drawable.ic_eyeno_grey);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Changing the transformation can move the cursor, so it is put back at the end of the
        // text.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
        passwordHidden = !passwordHidden;
    }
}
