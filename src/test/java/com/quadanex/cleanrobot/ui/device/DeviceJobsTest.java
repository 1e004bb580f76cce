/*
 * Tests the robot-adding flow and the screens around it by driving real activities under
 * Robolectric. Helpers set up the phone's surroundings: the scan list, saved networks, the active
 * connection and the Wi-Fi connection info. login() creates a fresh account with robots through
 * SimAccounts and walks splash and login to a landing screen. follow() takes each screen the app
 * starts from the shadow application's queue, checks its class and builds it. waitFor() keeps the
 * main looper running until the app reaches the expected state. Because started intents are
 * consumed from one queue, every test must take intents in the order the app starts them.
 */
package com.quadanex.cleanrobot.ui.device;

import static com.quadanex.cleanrobot.AppTestSupport.clickDialogButton;
import static com.quadanex.cleanrobot.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.SimAccounts;
import com.quadanex.cleanrobot.nativecaller.SimDevices;
import com.quadanex.cleanrobot.nativecaller.SimRobot;
import com.quadanex.cleanrobot.nativecaller.SimSettings;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.ui.splash.ActivitySplash;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Adding a robot, the no-robot screen, the robot list, the upgrade progress and the tutorial. The
 * test sets the world around the phone (its Wi-Fi through Robolectric's shadows, robots switched
 * on near it); the native stand-in plays the robots and the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private static int sAccounts;
    private Application app;
    private WifiManager wifi;
    /**
     * The scan list only grows within a test. Every addition hands the whole list to the Wi-Fi
     * shadow again, so networks added earlier stay visible.
     */
    private final List<ScanResult> inRange = new ArrayList<>();
    /**
     * The e-mail address of the account login() created. Tests use it later to look up the
     * account's uid when checking which robots the cloud records.
     */
    private String email;

    @Before
    public void setUp() {
        // By default every test starts with location permission granted and GPS enabled, so
        // screens that check them go on. The location test switches these off itself.
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    // ---------------------------------------------------------------- the world around the phone

    /** A home router in range (2.4 GHz) with its password saved on the phone, which is joined to it. */
    private int homeWifi(String ssid, String password, int frequency) {
        wifi.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        // Both values are wrapped in double quotes, the form WifiConfiguration uses for a named
        // network and a text passphrase.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        int networkId = wifi.addNetwork(config);
        // The home router's BSSID is fixed. Robot access points differ from it in the fourth byte
        // and take their last byte from the serial.
        inRange.add(scanResult(ssid, "02:00:00:00:01:01", frequency));
        shadowOf(wifi).setScanResults(inRange);
        // The phone joins only after addNetwork, so the connection info carries the id that
        // addNetwork returned.
        joinPhone(ssid, networkId, frequency);
        return networkId;
    }

    /** A robot switched on near the phone; its access point is in range. */
    private String robot(String sn) {
        // switchOn returns the name of the robot's access point. For serial 54350001 the scan
        // entry gets BSSID 02:00:00:00:02:01 on 2412 MHz. The serial must have at least two
        // characters for substring to work.
        String accessPoint = SimDevices.switchOn(sn, AppConstants.pageSize);
        inRange.add(scanResult(accessPoint, "02:00:00:00:02:" + sn.substring(sn.length() - 2), 2412));
        shadowOf(wifi).setScanResults(inRange);
        return accessPoint;
    }

    private static ScanResult scanResult(String ssid, String bssid, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.frequency = frequency;
        // Only "[ESS]" is set, with no security flags, so the scan entry describes an open
        // network.
        result.capabilities = "[ESS]";
        return result;
    }

    /** The phone's Wi-Fi connection (null: none). */
    private void joinPhone(String ssid, int networkId, int frequency) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null ssid the active network is mobile data and the Wi-Fi entry is DISCONNECTED.
        // Otherwise the same connected Wi-Fi info object serves as both the active network and the
        // Wi-Fi entry.
        NetworkInfo info = ssid == null
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ssid == null
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false)
                : info);
        // For a null ssid the WifiInfo is left as newInstance made it, with no SSID, network id or
        // frequency set.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(wifiInfo).setSSID(ssid);
            shadowOf(wifiInfo).setNetworkId(networkId);
            shadowOf(wifiInfo).setFrequency(frequency);
        }
        shadowOf(wifi).setConnectionInfo(wifiInfo);
    }

    /** The system shows this screen on top (dialogs that must not cover other apps check it). */
    private void onTop(Activity activity) {
        AppTestSupport.onTop(activity.getClass());
    }

    // ---------------------------------------------------------------- steps

    private static void waitFor(BooleanSupplier condition, long millis) {
        // The condition is checked before the deadline, so a condition that is already true
        // returns without running anything. The test fails only once the deadline has passed and
        // the condition is still false. Each pass gives the app 20 ms to run.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            AppTestSupport.runFor(20);
        }
    }

    private static Intent started(long millis) {
        // getNextStartedActivity removes the intent from the queue, so the lambda stores the one
        // that satisfied the condition in a one-element array instead of asking for it again.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    private <T extends Activity> ActivityController<T> follow(Class<T> screen, long millis) {
        Intent intent = started(millis);
        // Any intent the app started in between, such as a settings action, is taken first and
        // fails this check. Tests therefore consume such intents with started() beforehand.
        assertNotNull(intent.getComponent());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // The screen is reported as on top before setup(), so checks that run in its create or
        // resume already see it there.
        onTop(controller.get());
        return controller.setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A new account holding these robots (serial, type, name...) logs in from the start. */
    private <T extends Activity> ActivityController<T> login(Class<T> landing, String... robots) {
        email = "devices" + (++sAccounts) + "." + System.nanoTime() + "@example.com";
        int uid = SimAccounts.createAccount(email, "secret1");
        // The robots arrive as triples of serial, type and name. For example, "54360011", "4",
        // "Kitchen" becomes addDevice(uid, "54360011", 4, "Kitchen"). A count that is not a
        // multiple of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < robots.length; i += 3) {
            SimAccounts.addDevice(uid, robots[i], Integer.parseInt(robots[i + 1]), robots[i + 2]);
        }
        // Clearing the saved user data lets the splash screen lead to the login screen, which the
        // next follow() checks.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
        // Only the splash screen's start is needed; its controller is not kept, and the login
        // screen is taken from the queue of started intents.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivityLogin login = follow(ActivityLogin.class, 10000).get();
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("secret1");
        ((CheckBox) login.findViewById(R.id.cb_login_read_agreement)).setChecked(true);
        // Account and password are typed and the agreement box is ticked before the tap. The
        // screen that follows depends on the account's robots, so the caller names the landing
        // class.
        login.findViewById(R.id.login_login_btn).performClick();
        return follow(landing, 10000);
    }

    /** A new account logs in; with no robot yet it lands on the no-robot screen. */
    private ActivityController<ActivityDeviceNone> loginNewAccount() {
        return login(ActivityDeviceNone.class);
    }

    /** From the add screen to the connect screen, handing over the home Wi-Fi password. */
    private ActivityController<ActivityDeviceConnect> startAdding(ActivityDeviceAdd add, String password) {
        // Precondition: the add screen's next button stays disabled until its checkbox is ticked.
        assertFalse(add.findViewById(R.id.device_add_next_button).isEnabled());
        ((CheckBox) add.findViewById(R.id.device_add_checkbox)).setChecked(true);
        add.findViewById(R.id.device_add_next_button).performClick();
        ActivityDeviceWifiConfig config = follow(ActivityDeviceWifiConfig.class, 5000).get();
        ((EditText) config.findViewById(R.id.device_add_wifi_psw)).setText(password);
        config.findViewById(R.id.device_add_next_step).performClick();
        return follow(ActivityDeviceConnect.class, 5000);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void newAccountAddsRobotAutomaticallyAndLandsOnHome() {
        homeWifi("HomeNet", "garden-42", 2437);
        String accessPoint = robot("54350001");
        ActivityDeviceNone none = loginNewAccount().get();
        none.findViewById(R.id.device_none_button).performClick();
        // The add screen is built from the intent the no-robot button started. Its controller is
        // not kept, only the connect screen's activity.
        ActivityDeviceConnect connect = startAdding(follow(ActivityDeviceAdd.class, 5000).get(), "garden-42").get();

        // the app scans, finds the one robot and asks the system to join its access point
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up to 40 s are allowed. A registered network callback is the sign that the app has asked
        // to join the robot's network.
        waitFor(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty(), 40000);
        // Network id 9 is shared by the WifiInfo and the ShadowNetwork handed to the callbacks, so
        // both describe the same network.
        joinPhone(accessPoint, 9, 2412);
        // The callbacks are copied first because a callback may unregister itself in onAvailable,
        // which would change the list being iterated.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(9));
        }

        ActivityMain main = follow(ActivityMain.class, 20000).get();
        // Once the robot is added, the connect screen has finished and the home screen has opened
        // on its first tab.
        assertTrue(connect.isFinishing());
        assertEquals(0, main.getCurrentTabIndex());
        int devid = SimAccounts.devidOf("54350001");
        assertTrue(SimAccounts.hasDevice(SimAccounts.uidOf(email), "54350001"));
        // The new robot becomes the app's current record, and the bridge holds exactly that one
        // device.
        assertEquals(devid, AppState.recordId);
        assertEquals(1, BridgeService.sDevices.size());
        assertEquals("54350001", BridgeService.sDevices.get(0).getDevsn());
    }

    @Test
    public void wrongPasswordFailsThenManualRetryAddsRobot() {
        int home = homeWifi("Cottage", "right-pass", 2462);
        String accessPoint = robot("54350002");
        ActivityDeviceNone none = loginNewAccount().get();
        // manual mode, as the error screen's link starts it
        Intent manual = new Intent(none, ActivityDeviceAdd.class).putExtra("connect_mode", 1);
        ActivityDeviceAdd add = Robolectric.buildActivity(ActivityDeviceAdd.class, manual).setup().get();
        ActivityController<ActivityDeviceConnect> connect = startAdding(add, "wrong-pass");
        // 0 is View.VISIBLE, so the manual instructions are shown in this mode.
        assertEquals(0, connect.get().findViewById(R.id.device_connect_manually_layout).getVisibility());

        // the user joins the robot's network in the system settings and comes back
        connect.get().findViewById(R.id.device_connect_button).performClick();
        // The connect button opens the system Wi-Fi settings. started() takes that intent so the
        // next follow() sees the app's own screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started(1000).getAction());
        joinPhone(accessPoint, 9, 2412);
        // Pausing and resuming stands for the user returning from the settings, which makes the
        // screen look at the phone's connection again.
        connect.pause().resume();
        waitFor(() -> connect.get().findViewById(R.id.device_connect_auto_layout).getVisibility() == 0, 5000);
        // the robot took the wrong password: it never comes online, and after two minutes the
        // app gives up
        joinPhone("Cottage", home, 2462);
        AppTestSupport.runFor(3000);
        // After 3 s the step for sending the Wi-Fi details to the robot already shows the blue
        // tick, although the robot never comes online.
        assertEquals(R.drawable.ic_tick_blue, drawableOf(connect.get().getWindow().getDecorView(), R.id.device_sending_message_image));
        // Advancing the main looper's clock by 121 s passes the two-minute limit by one second
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        ActivityConnectError error = follow(ActivityConnectError.class, 5000).get();
        assertTrue(connect.get().isFinishing());
        // The finished connect screen is destroyed so that its timers stop and cannot start
        // another screen later in the test.
        connect.destroy();
        assertFalse(SimAccounts.hasDevice(SimAccounts.uidOf(email), "54350002"));
        // In manual mode the error screen offers a manual retry on its main button and switching
        // to automatic mode in its link text.
        assertEquals(app.getString(R.string.device_connect_manually_again), text(error, R.id.device_config_wifi_try_button));
        assertEquals(app.getString(R.string.device_connect_automatically), text(error, R.id.device_connect_manually_text));

        error.findViewById(R.id.device_config_wifi_try_button).performClick();
        Intent retry = started(1000);
        // The retry keeps connect_mode 1, so the second attempt is manual too.
        assertEquals(1, retry.getIntExtra("connect_mode", 0));
        ActivityDeviceAdd again = Robolectric.buildActivity(ActivityDeviceAdd.class, retry).setup().get();
        ActivityController<ActivityDeviceConnect> second = startAdding(again, "right-pass");
        second.get().findViewById(R.id.device_connect_button).performClick();
        // This takes the Wi-Fi settings intent again so that follow() later sees the home screen.
        started(1000);
        joinPhone(accessPoint, 9, 2412);
        second.pause().resume();
        ActivityMain main = follow(ActivityMain.class, 20000).get();
        assertEquals(0, main.getCurrentTabIndex());
        assertTrue(SimAccounts.hasDevice(SimAccounts.uidOf(email), "54350002"));
        assertEquals(SimAccounts.devidOf("54350002"), AppState.recordId);
    }

    @Test
    public void wifiChecksKeepTheRobotNetworkAndUnsupportedNamesOut() {
        // The non-ASCII network name is the case the app refuses with a message.
        homeWifi("家里", "secret-1", 2437);
        String accessPoint = robot("54350003");
        ActivityDeviceNone none = loginNewAccount().get();
        none.findViewById(R.id.device_none_button).performClick();
        follow(ActivityDeviceAdd.class, 5000);
        // The Wi-Fi screen is built from a plain intent instead of through the add screen, so the
        // checks run on it directly.
        ActivityController<ActivityDeviceWifiConfig> controller = Robolectric.buildActivity(
                ActivityDeviceWifiConfig.class, new Intent(app, ActivityDeviceWifiConfig.class)).setup();
        ActivityDeviceWifiConfig config = controller.get();

        // a Wi-Fi name the robot cannot take: a message, and the app stays
        assertEquals("家里", text(config, R.id.device_wifi_ssid));
        config.findViewById(R.id.device_add_next_step).performClick();
        assertEquals(app.getString(R.string.device_not_support_wifi_name), toast());
        // After the refusal nothing was started: the queue of started intents is empty.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the phone is on the robot's own network: it is marked, and the button leads to the settings
        joinPhone(accessPoint, 9, 2412);
        // Pause and resume make the screen look at the connection again after the phone has joined
        // the robot's network.
        controller.pause().resume();
        assertEquals(0, config.findViewById(R.id.device_wifi_tip_text).getVisibility());
        assertEquals(app.getString(R.string.device_choose_different_wifi), text(config, R.id.device_add_next_step));
        config.findViewById(R.id.device_add_next_step).performClick();
        // Here the intent is read straight from the queue, so it must be the first one started
        // since the refusal.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // no Wi-Fi at all: the input goes away and the button opens the settings
        joinPhone(null, -1, 0);
        // The connectivity broadcast tells the screen that the connection changed. runFor(50) lets
        // its receiver run before the checks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.runFor(50);
        assertEquals(0, config.findViewById(R.id.device_wifi_disconnect_layout).getVisibility());
        assertEquals(app.getString(R.string.device_connect_wifi_settings), text(config, R.id.device_add_next_step));
    }

    @Test
    public void locationPermissionAndLocationServiceAreAskedFor() {
        homeWifi("Flat", "secret-2", 2437);
        loginNewAccount();
        Intent intent = new Intent(app, ActivityDeviceWifiConfig.class);

        // location off: the user is sent to the location settings, or the screen closes
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A new controller is built for each case because the location checks run while the screen
        // starts.
        ActivityController<ActivityDeviceWifiConfig> controller = Robolectric.buildActivity(ActivityDeviceWifiConfig.class, intent);
        onTop(controller.get());
        ActivityDeviceWifiConfig config = controller.setup().get();
        assertEquals(app.getString(R.string.device_enabled_location),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString());
        clickDialogButton(R.id.dialog_positive_button);
        // The location settings are started for a result, so they are read from the activity's
        // queue of started-for-result intents, not from the application's.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(config).getNextStartedActivityForResult().intent.getAction());

        // permission refused: the app explains and opens its settings page
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(ActivityDeviceWifiConfig.class, intent);
        onTop(controller.get());
        config = controller.setup().get();
        // The permission is requested with code 1. The reply passes -1, which is
        // PackageManager.PERMISSION_DENIED.
        assertEquals(1, shadowOf(config).getLastRequestedPermission().requestCode);
        config.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertEquals(app.getString(R.string.device_location_permission),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString());
        clickDialogButton(R.id.dialog_positive_button);
        // After the refusal the dialog's positive button opens this app's details page in the
        // system settings, again started for a result.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(config).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void noRobotScreenShowsTutorialAndLogsOut() {
        ActivityController<ActivityDeviceNone> controller = loginNewAccount();
        ActivityDeviceNone none = controller.get();
        none.findViewById(R.id.device_none_button).performClick();
        ActivityDeviceAdd add = follow(ActivityDeviceAdd.class, 5000).get();
        add.findViewById(R.id.device_add_watch_tutorial_layout).performClick();
        ActivityYouTobe video = follow(ActivityYouTobe.class, 5000).get();
        assertEquals("IuBMRkKltDo", video.getIntent().getStringExtra("video_id"));
        video.findViewById(R.id.youtube_exit_image).performClick();
        // The exit button finishes the video screen; it is not destroyed here.
        assertTrue(video.isFinishing());

        // back on the no-robot screen, Back asks whether to log out
        add.finish();
        controller.pause().resume();
        none.onBackPressed();
        assertEquals(app.getString(R.string.login_sure_login_quit),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString());
        clickDialogButton(R.id.dialog_positive_button);
        Intent login = started(5000);
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertTrue(none.isFinishing());
        // Logging out sets "user" to an empty string; a removed key would read as the null default
        // instead.
        assertEquals("", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user", null));
    }

    /**
     * Each call inflates a fresh row from the adapter, so calling it again after a change shows
     * the current state. Rows taken earlier do not update.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static int drawableOf(View row, int id) {
        // The shadow drawable keeps the resource id it was created from, which lets a test compare
        // icons by resource.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void robotListShowsOnlineStateAndSwitchesTheRobotInUse() {
        // The account has two robots, and the first one, Kitchen, becomes the current record after
        // login.
        ActivityMain main = login(ActivityMain.class, "54360011", "4", "Kitchen", "54150012", "9", "Hall").get();
        // Hall is switched off only after login, so the app first knows it without an offline
        // state.
        SimDevices.switchOff("54150012");
        int kitchen = SimAccounts.devidOf("54360011");
        int hall = SimAccounts.devidOf("54150012");
        assertEquals(kitchen, AppState.recordId);

        main.findViewById(R.id.main_profile_layout).performClick();
        // runFor(200) after each tap gives the tab change time to attach its fragment before its
        // views are looked up.
        AppTestSupport.runFor(200);
        main.findViewById(R.id.profile_robots_layout).performClick();
        AppTestSupport.runFor(200);
        ListView list = main.findViewById(R.id.devices_list_view);
        assertEquals(0, main.findViewById(R.id.main_select_text).getVisibility());
        // the status poll marks the switched-off robot offline
        waitFor(() -> BridgeService.sDevices.size() == 2 && BridgeService.sDevices.get(1).getStatus() == 0, 5000);
        View first = row(list, 0);
        View second = row(list, 1);
        assertEquals("Kitchen", ((TextView) first.findViewById(R.id.devices_name_text)).getText().toString());
        assertEquals(app.getString(R.string.setting_online), ((TextView) first.findViewById(R.id.device_status_text)).getText().toString());
        assertEquals(R.drawable.ic_tick_radioactive, drawableOf(first, R.id.devices_select_image));
        assertEquals(app.getString(R.string.setting_offline), ((TextView) second.findViewById(R.id.device_status_text)).getText().toString());
        assertEquals(R.drawable.ic_bat_lvl_1, drawableOf(second, R.id.home_battery_image_view));
        assertEquals(R.drawable.ic_tick_inact, drawableOf(second, R.id.devices_select_image));

        // choosing the other robot: the cloud keeps it as the default and the app goes on with it
        second.findViewById(R.id.devices_select_layout).performClick();
        // The second robot in the account's JSON list and the app's second device must both show
        // defaultID 1 before the current record is checked.
        waitFor(() -> SimAccounts.devices(SimAccounts.uidOf(email)).get(1).getAsJsonObject().get("defaultID").getAsInt() == 1
                && BridgeService.sDevices.get(1).getDefaultID() == 1, 5000);
        assertEquals(hall, AppState.recordId);
        assertEquals(R.drawable.ic_tick_radioactive, drawableOf(row(list, 1), R.id.devices_select_image));
        assertEquals(R.drawable.ic_tick_inact, drawableOf(row(list, 0), R.id.devices_select_image));

        // back on the home tab, cleaning starts the chosen robot
        main.findViewById(R.id.main_control_layout).performClick();
        // Cleaning is started only once the home status has left the offline text, so the tap
        // reaches a robot the app sees online.
        waitFor(() -> !text(main, R.id.home_status_text).equals(app.getString(R.string.home_status_offline)), 5000);
        main.findViewById(R.id.home_clean_text).performClick();
        waitFor(() -> SimRobot.workMode(hall) == 1, 5000);
        // The first robot's mode is not 1, so the clean command went only to the chosen robot.
        assertNotEquals(1, SimRobot.workMode(kitchen));
    }

    /** The robot's upgrade report comes from the network, one after another with the replies. */
    private static void robotReports(int percent, int processType, String version) {
        // processType selects the phase of the report: 1 while the progress bar moves and 2 once
        // the status text changes to installing.
        SimSettings.progress(processType, percent, version);
    }

    @Test
    public void upgradeProgressScreenFollowsTheRobot() {
        login(ActivityMain.class, "54360021", "4", "Study");
        // the robot starts downloading new firmware: whatever screen is open, the progress shows
        robotReports(40, 1, "V2.0.0");
        // The upgrade screen opens without any tap; it is the next intent the app starts after the
        // report.
        ActivityController<ActivityUpgrade> controller = follow(ActivityUpgrade.class, 5000);
        ActivityUpgrade upgrade = controller.get();
        ProgressBar bar = upgrade.findViewById(R.id.device_downloading_progress_bar);
        assertEquals(40, bar.getProgress());
        assertEquals("V2.0.0", text(upgrade, R.id.device_version_text));
        robotReports(130, 1, "V2.0.0");
        waitFor(() -> bar.getProgress() != 40, 5000);
        // A reported 130 shows as 100, so the bar is capped at its end.
        assertEquals(100, bar.getProgress());
        String downloading = text(upgrade, R.id.device_status_text);
        // The downloading text is saved before this report so that the wait can notice the status
        // changing.
        robotReports(100, 2, "V2.0.0");
        waitFor(() -> !downloading.equals(text(upgrade, R.id.device_status_text)), 5000);
        assertEquals(app.getString(R.string.device_installing), text(upgrade, R.id.device_status_text));

        // Back does not leave an upgrade: the phone shows its home screen
        upgrade.onBackPressed();
        // Back starts an intent with the home category and leaves the upgrade screen unfinished.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(upgrade.isFinishing());
    }
}
