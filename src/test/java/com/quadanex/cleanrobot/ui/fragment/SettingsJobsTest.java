/*
 * Drives the robot's settings pages from the profile tab; each test logs in a fresh account whose
 * robots are created through SimAccounts. login builds the account and devices, clears the
 * "cleanRobot" preferences and lands on ActivityMain; openSettings then walks to the robot list
 * unless it is already shown, and opens the first robot's settings. Hidden pages keep their views,
 * so lookups go through AppTestSupport.shownView. Results are checked on screen and in
 * SimAccounts, SimMap and SimSettings or the app's preferences. Several tests clear the
 * preferences and reopen the page, showing that a value came back from the robot and not from the
 * phone's cache.
 */
package com.quadanex.cleanrobot.ui.fragment;

import static com.quadanex.cleanrobot.AppTestSupport.clickDialogButton;
import static com.quadanex.cleanrobot.AppTestSupport.started;
import static com.quadanex.cleanrobot.AppTestSupport.toast;
import static com.quadanex.cleanrobot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.SimAccounts;
import com.quadanex.cleanrobot.nativecaller.SimMap;
import com.quadanex.cleanrobot.nativecaller.SimSettings;
import com.quadanex.cleanrobot.standin.OtaCheckHandler;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceNone;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** The robot's settings page and what it opens, reached from the profile tab's robot list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Counts accounts made in this JVM; static state outlives each test instance, so together with
     * System.nanoTime it keeps every test's email unique.
     */
    private static int sAccounts;
    private Context app;
    private ActivityMain main;
    private int uid;
    /**
     * Id of the first robot added at login, used to act on it through the Sim classes; it is 0
     * until then.
     */
    private int robot;
    /**
     * Default time zone saved before each test and restored after, since robotTimeFollowsThePhone
     * changes it for the whole JVM.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    // ---------------------------------------------------------------- steps

    private static void waitForToast(String text) {
        // The latest toast is checked for null first, so the text is compared only once a toast
        // exists.
        waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(toast()));
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message);
        // Returns "" for a dialog without a message view, so waitFor checks can compare it while
        // another kind of dialog is on top.
        return message == null ? "" : message.getText().toString();
    }

    /** The view with this id on the page the user sees (hidden pages hold the same ids). */
    private <T extends View> T view(int id) {
        return AppTestSupport.shownView(main, id);
    }

    private void click(int id) {
        view(id).performClick();
        AppTestSupport.runFor(100);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((Switch) view(id)).isChecked();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        return AppTestSupport.shownPage(main, type);
    }

    /** A new account with these robots (alias each) logs in and lands on the home tab. */
    private void login(String... aliases) {
        // A null firmware leaves each robot's version as SimAccounts created it.
        loginWithFirmware(null, aliases);
    }

    private void loginWithFirmware(String firmware, String... aliases) {
        String email = "settings" + (++sAccounts) + "." + System.nanoTime() + "@example.com";
        uid = SimAccounts.createAccount(email, "secret1");
        for (String alias : aliases) {
            int devid = SimAccounts.addDevice(uid, "SN" + System.nanoTime(), 4, alias);
            // Only the first device becomes robot; later aliases are added to the account but not
            // tracked.
            robot = robot == 0 ? devid : robot;
            if (firmware != null) {
                SimAccounts.setDeviceVersion(devid, firmware);
            }
        }
        // Clears cached device values so the next screens show what the robot reports, not what an
        // earlier login stored.
        app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).edit().clear().commit();
        AppTestSupport.logIn(email, "secret1");
        // the main screen is the phone's top activity (dialogs check it)
        AppTestSupport.onTop(ActivityMain.class);
        main = AppTestSupport.follow(ActivityMain.class);
        AppTestSupport.runFor(200);
    }

    /** Profile tab, robots, the first robot: its settings page, once the robot has answered. */
    private SettingsFragment openSettings() {
        // After backing out of settings the robot list may still be showing, in which case the
        // navigation taps are skipped.
        if (shown(DevicesFragment.class) == null) {
            click(R.id.main_profile_layout);
            click(R.id.profile_robots_layout);
        }
        ListView list = view(R.id.devices_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Builds the first row from the adapter instead of using an on-screen child, so it works
        // before the list has been laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.devices_item_layout).performClick();
        waitFor(() -> shown(SettingsFragment.class) != null && !text(R.id.settings_sync_time_text).isEmpty());
        return shown(SettingsFragment.class);
    }

    private void back() {
        click(R.id.title_back);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void settingsPageSetsQuietHoursCarpetTurboAndMemoryMap() {
        login("Kitchen");
        openSettings();
        assertEquals("Kitchen", text(R.id.settings_device_name_text));
        assertEquals(AppState.version, text(R.id.settings_device_id_text));
        // A robot created without a firmware value shows V1.0.0.
        assertEquals("V1.0.0", text(R.id.setting_firmware_upgrade_text));
        // a new robot: do-not-disturb on, carpet turbo off, memory map on
        waitFor(() -> checked(R.id.setting_quiet_switch));
        assertFalse(checked(R.id.setting_carpet_turbo_switch));
        assertTrue(checked(R.id.setting_memory_map_switch));

        // switching quiet hours off goes at once; on asks first
        click(R.id.setting_quiet_switch_layout);
        waitFor(() -> !checked(R.id.setting_quiet_switch));
        click(R.id.setting_quiet_switch_layout);
        assertEquals(app.getString(R.string.setting_quiet_tip), dialogMessage());
        clickDialogButton(R.id.dialog_positive_button);
        waitFor(() -> checked(R.id.setting_quiet_switch));

        // Carpet turbo and memory map change on one tap, with no confirmation.
        click(R.id.setting_carpet_turbo_layout);
        waitFor(() -> checked(R.id.setting_carpet_turbo_switch));
        click(R.id.setting_memory_map_switch_layout);
        waitFor(() -> !checked(R.id.setting_memory_map_switch));

        // the robot keeps them: a phone that forgot everything shows them again
        back();
        app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).edit().clear().commit();
        openSettings();
        waitFor(() -> checked(R.id.setting_carpet_turbo_switch) && !checked(R.id.setting_memory_map_switch));
        assertTrue(checked(R.id.setting_quiet_switch));
    }

    @Test
    public void voiceOnOffAndVolume() {
        login("Hall");
        openSettings();
        click(R.id.setting_voice_layout);
        View bar = view(R.id.setting_voice_seek_bar_layout);
        // Voice starts on with the volume bar at 9.
        assertTrue(checked(R.id.setting_active_switch));
        SeekBar seekBar = view(R.id.setting_voice_seek_bar);
        assertEquals(9, seekBar.getProgress());

        // setProgress does not call onStopTrackingTouch, so it is called directly to send the
        // volume; the stored volume is one more than the progress, so 3 is saved as 4.
        seekBar.setProgress(3);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor(() -> app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).getInt("volume", 0) == 4);
        click(R.id.setting_active_switch_layout);
        // Turning voice off hides the volume bar and stores voiceMode 0.
        assertEquals(View.GONE, bar.getVisibility());
        waitFor(() -> app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).getInt("voiceMode", 1) == 0);

        // Two backs go from the voice page through settings to the robot list, which openSettings
        // then reuses.
        back();
        back();
        app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).edit().clear().commit();
        openSettings();
        click(R.id.setting_voice_layout);
        // Read back after clearing the cache: voice off and progress 3, matching the stored volume
        // 4.
        assertFalse(checked(R.id.setting_active_switch));
        assertEquals(3, ((SeekBar) view(R.id.setting_voice_seek_bar)).getProgress());
    }

    @Test
    public void renameChecksTheNameAndRenamesTheRobot() {
        login("Study");
        openSettings();
        click(R.id.setting_device_name_layout);
        EditText name = view(R.id.setting_edit_device_name);
        assertEquals("Study", name.getText().toString());
        TextView tip = view(R.id.setting_error_tip);

        // A name of only spaces counts as empty.
        name.setText("   ");
        click(R.id.setting_save_text);
        assertEquals(app.getString(R.string.setting_device_name_null), toast());

        name.setText("A very long robot name indeed");
        // Input longer than DeviceNameWatcher.MAX_LENGTH is cut to that length and the error tip
        // appears.
        assertEquals(DeviceNameWatcher.MAX_LENGTH, name.getText().length());
        assertEquals(View.VISIBLE, tip.getVisibility());

        // A character the watcher does not accept is refused twice: live, through the tip, and
        // again on save, through a toast.
        name.setText("Robot \uD83D\uDE00");
        assertEquals(app.getString(R.string.setting_device_name_not_support), tip.getText().toString());
        click(R.id.setting_save_text);
        assertEquals(app.getString(R.string.setting_device_name_not_support), toast());

        name.setText("Upstairs");
        // A valid name hides the tip again.
        assertEquals(View.GONE, tip.getVisibility());
        click(R.id.setting_save_text);
        waitForToast(app.getString(R.string.setting_device_name_succ));
        assertNotNull(shown(SettingsFragment.class));
        assertEquals("Upstairs", text(R.id.settings_device_name_text));
        // The new alias is stored on the account's device as well as shown on the page.
        assertEquals("Upstairs", SimAccounts.devices(uid).get(0).getAsJsonObject().get("alias").getAsString());
    }

    @Test
    public void removingTheOnlyRobotLeadsToTheNoRobotScreen() {
        login("Garage");
        openSettings();
        click(R.id.setting_delete_layout);
        assertEquals(app.getString(R.string.setting_delete_dev_msg), dialogMessage());
        clickDialogButton(R.id.dialog_positive_button);
        // Deleting the last robot opens ActivityDeviceNone and finishes the main screen.
        started(ActivityDeviceNone.class.getName());
        assertTrue(main.isFinishing());
        assertEquals(0, SimAccounts.devices(uid).size());
    }

    @Test
    public void removingOneOfTwoRobotsGoesBackToTheList() {
        login("Upper", "Lower");
        openSettings();
        click(R.id.setting_delete_layout);
        clickDialogButton(R.id.dialog_positive_button);
        waitFor(() -> shown(DevicesFragment.class) != null);
        // With a robot left, the app returns to the list and the account keeps one device.
        assertEquals(1, SimAccounts.devices(uid).size());
    }

    @Test
    public void removingARobotTheAccountNoLongerHasFails() {
        login("Shed");
        openSettings();
        // The device is removed from the account without the app knowing, so the delete request
        // fails; the page stays open and shows a failure toast.
        SimAccounts.removeDevice(uid, robot);
        click(R.id.setting_delete_layout);
        clickDialogButton(R.id.dialog_positive_button);
        waitForToast(app.getString(R.string.setting_delete_dev_failed));
        assertNotNull(shown(SettingsFragment.class));
    }

    @Test
    public void factoryResetClearMapAndZeroCalibration() {
        login("Office");
        openSettings();
        // Carpet turbo is turned on first so the reset has something to undo.
        click(R.id.setting_carpet_turbo_layout);
        waitFor(() -> checked(R.id.setting_carpet_turbo_switch));

        click(R.id.setting_reset_text);
        assertEquals(app.getString(R.string.setting_warn_device_reset), dialogMessage());
        clickDialogButton(R.id.dialog_positive_button);
        waitForToast(app.getString(R.string.setting_reset_ok));
        // A factory reset turns carpet turbo off and stores volume 10, which the voice page shows
        // as progress 9.
        assertFalse(checked(R.id.setting_carpet_turbo_switch));
        assertEquals(10, app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).getInt("volume", 0));

        click(R.id.setting_reset_map_layout);
        assertEquals(app.getString(R.string.home_reset_map), dialogMessage());
        clickDialogButton(R.id.dialog_positive_button);
        waitForToast(app.getString(R.string.set_success));
        // Clearing the map leaves no saved maps on the robot.
        assertEquals(0, SimMap.savedMaps(robot));

        click(R.id.setting_zero_calibration_layout);
        assertEquals(app.getString(R.string.setting_zero_calibration_notice), dialogMessage());
        clickDialogButton(R.id.dialog_positive_button);
        // After calibration the app asks for a restart; confirming returns to the robot list.
        waitFor(() -> app.getString(R.string.setting_restart_device).equals(dialogMessage()));
        assertTrue(SimSettings.calibrated(robot));
        clickDialogButton(R.id.dialog_positive_button);
        waitFor(() -> shown(DevicesFragment.class) != null);
    }

    @Test
    public void robotTimeFollowsThePhone() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        login("Attic");
        // the robot's zone differed from the phone's: the page set it silently
        openSettings();
        // Leaving and reopening reads the zone from the robot again, showing that the silent
        // update reached it.
        back();
        openSettings();
        assertEquals("GMT+02:00", text(R.id.settings_sync_time_text));

        // A later change of the phone's zone is not applied silently: tapping sync names the new
        // zone and waits for confirmation.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:30"));
        click(R.id.setting_sync_time_layout);
        assertEquals(app.getString(R.string.setting_sync_time_current, "GMT-05:30"), dialogMessage());
        clickDialogButton(R.id.dialog_positive_button);
        waitFor(() -> "GMT-05:30".equals(text(R.id.settings_sync_time_text)));
    }

    @Test
    public void consumablesShowLifeLeftAndResetOne() {
        login("Den");
        // SimSettings.work adds 44 to the robot's usage: for the side brush 220 - 44 = 176 remain,
        // and 176 / 220 = 80%.
        SimSettings.work(robot, 44);
        openSettings();
        click(R.id.setting_material_layout);
        ListView list = view(R.id.material_list_view);
        // List percentages carry a trailing space that those on the detail page do not.
        waitFor(() -> "80% ".equals(rowText(list, 0, R.id.material_percent_text)));
        assertEquals("176 " + app.getString(R.string.consumables_remaining_time), rowText(list, 0, R.id.material_remaining_text));
        assertEquals("56% ", rowText(list, 1, R.id.material_percent_text));
        // Row 4 has no percentage; sensorsHaveNoResetOrBuy opens that row's page.
        assertEquals("", rowText(list, 4, R.id.material_percent_text));

        // the side brush's page: reset it
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppTestSupport.runFor(100);
        assertNotNull(shown(MaterialBuyFragment.class));
        assertEquals("80%", text(R.id.material_tv_percent));
        click(R.id.material_buy_reset_image);
        assertEquals(app.getString(R.string.consumables_reset_message, app.getString(R.string.consumables_side_brush)), dialogMessage());
        clickDialogButton(R.id.dialog_positive_button);
        waitFor(() -> "100%".equals(text(R.id.material_tv_percent)));
        assertEquals("220 " + app.getString(R.string.consumables_remaining_time), text(R.id.material_tv_remaining));

        click(R.id.material_buy_rl_compras);
        // The buy action starts a VIEW intent whose data is an https address.
        assertTrue(started(Intent.ACTION_VIEW).getDataString().startsWith("https://"));

        back();
        // Back on the list, only the side brush row has changed.
        waitFor(() -> "100% ".equals(rowText(list, 0, R.id.material_percent_text)));
        assertEquals("56% ", rowText(list, 1, R.id.material_percent_text));
    }

    @Test
    public void sensorsHaveNoResetOrBuy() {
        login("Porch");
        openSettings();
        click(R.id.setting_material_layout);
        ListView list = view(R.id.material_list_view);
        // Position 4 is the sensors row, whose page shows text but no reset or buy controls.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        AppTestSupport.runFor(100);
        assertEquals(View.GONE, view(R.id.material_buy_reset_image).getVisibility());
        assertEquals(View.GONE, view(R.id.material_buy_rl_compras).getVisibility());
        assertEquals(app.getString(R.string.consumables_sensors_content), text(R.id.material_tv_content));
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds the row from the adapter, so rows can be read even when they are not laid out on
        // screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void firmwareCheckInstallAndAutomaticInstall() {
        login("Cellar");
        openSettings();
        click(R.id.setting_firmware_upgrade_layout);
        // Before any check, the page shows the current V1.0.0 and offers the check action.
        assertEquals(app.getString(R.string.setting_firmware_upgrade_version, "V1.0.0"), text(R.id.firmware_upgrade_tv_version));
        assertEquals(app.getString(R.string.setting_firmware_upgrade_check), text(R.id.firmware_upgrade_tv_text));

        // automatic install: on by default, the robot keeps it off
        waitFor(() -> checked(R.id.firmware_auto_install_switch));
        click(R.id.firmware_auto_install_switch_layout);
        waitFor(() -> !checked(R.id.firmware_auto_install_switch));

        // check: the firmware server has published a newer version, the robot learns of it
        OtaCheckHandler.publish("V1.1.0");
        click(R.id.firmware_upgrade_tv_text);
        // newVersion 1 in the preferences records that an update is available.
        waitFor(() -> app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).getInt("newVersion", 0) == 1);
        back();
        click(R.id.setting_firmware_upgrade_layout);
        // When reopened, the page keeps auto-install off and now offers to install.
        assertFalse(checked(R.id.firmware_auto_install_switch));
        assertEquals(app.getString(R.string.setting_firmware_upgrade_text), text(R.id.firmware_upgrade_tv_text));
        click(R.id.firmware_upgrade_tv_text);
        assertEquals(app.getString(R.string.setting_firmware_upgrade_notice), dialogMessage());
        clickDialogButton(R.id.dialog_positive_button);
        // the robot downloads and installs it; the progress screen shows
        started("com.quadanex.cleanrobot.ui.device.ActivityUpgrade");
        // The account's device version becoming V1.1.0 shows the install completed, after which
        // newVersion is back to 0.
        waitFor(() -> "V1.1.0".equals(SimAccounts.devices(uid).get(0).getAsJsonObject().get("version").getAsString()));
        assertEquals(0, app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).getInt("newVersion", 1));
    }

    @Test
    public void firmwareCheckOnTheLatestVersionSaysSo() {
        // The version is published before login and the robot already runs it, so a check finds
        // nothing newer.
        OtaCheckHandler.publish("V1.1.0");
        loginWithFirmware("V1.1.0", "Loft");
        openSettings();
        click(R.id.setting_firmware_upgrade_layout);
        click(R.id.firmware_upgrade_tv_text);
        waitForToast(app.getString(R.string.setting_firmware_is_latest_version, "V1.1.0"));
        // With default 0, this passes whether newVersion is unset or 0.
        assertEquals(0, app.getSharedPreferences("cleanRobot", Context.MODE_PRIVATE).getInt("newVersion", 0));
    }

    private static Dialog alexaPopup() {
        // Searches every dialog shown so far for one still showing with the remind checkbox, since
        // other dialogs may be newer.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_cluttered_room_remind_checkbox) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void alexaPopupStopsWhenTheUserSaysSo() {
        login("Nook");
        Dialog popup = alexaPopup();
        assertNotNull(popup);
        ((CheckBox) popup.findViewById(R.id.dialog_cluttered_room_remind_checkbox)).setChecked(true);
        popup.findViewById(R.id.dialog_positive_button).performClick();
        assertFalse(popup.isShowing());
        // The choice is kept in the "appConfigue" preferences, which login does not clear, so the
        // second login shows no popup.
        assertTrue(app.getSharedPreferences("appConfigue", Context.MODE_PRIVATE).getBoolean("alexaMonthlyFlagNotAsk", false));
        login("Nook");
        assertEquals(null, alexaPopup());
    }

    @Test
    public void voiceAssistantGuides() {
        login("Lounge");
        click(R.id.main_profile_layout);
        click(R.id.profile_assistants_layout);
        click(R.id.assistants_rl_alexa);
        assertEquals(app.getString(R.string.setting_alexa), text(R.id.title_name));
        ListView commands = view(R.id.assistants_tv_listview);
        String[] alexa = app.getResources().getStringArray(R.array.setting_alexa_command);
        // The command array holds pairs, so the list has half as many rows, e.g. 12 strings give 6
        // commands.
        assertEquals(alexa.length / 2, commands.getAdapter().getCount());
        View last = commands.getAdapter().getView(alexa.length / 2 - 1, null, commands);
        // The last command has no response line.
        assertEquals(View.GONE, last.findViewById(R.id.assistants_tv_response).getVisibility());
        click(R.id.assistants_rl_control);
        assertEquals(app.getString(R.string.setting_va_configuration_alexa_1), text(R.id.assistants_configure_tv_1));
        // Alexa setup has no fourth step, while Google Home's does.
        assertEquals(View.GONE, view(R.id.assistants_configure_tv_4).getVisibility());
        // Two backs go from the control guide through the Alexa page to the assistants list.
        back();
        back();
        click(R.id.assistants_rl_google_home);
        assertEquals(app.getString(R.string.setting_va_actions), text(R.id.assistants_tv_actions));
        click(R.id.assistants_rl_control);
        assertEquals(app.getString(R.string.setting_va_configuration_google_home_4), text(R.id.assistants_configure_tv_4));
    }
}
