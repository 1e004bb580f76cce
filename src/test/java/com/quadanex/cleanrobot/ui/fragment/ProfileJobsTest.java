/*
 * Takes a freshly created account through the profile tab and its sub-pages, and checks robot log
 * uploads, all against simulated accounts and the records kept by LogReportHandler. loginToProfile
 * creates an account with one robot on the newest firmware, logs in through the login screen and
 * opens the profile tab. Most tests start with it; the log tests call it only where the home tab
 * must be running. The view helpers look up ids only on the page that is shown, because hidden
 * pages hold the same ids, and they let the looper run after each click. Assertions read started
 * intents, dialogs, toasts, shared preferences, SimAccounts state and the RobotProvider table.
 */
package com.quadanex.cleanrobot.ui.fragment;

import static com.quadanex.cleanrobot.AppTestSupport.clickDialogButton;
import static com.quadanex.cleanrobot.AppTestSupport.started;
import static com.quadanex.cleanrobot.AppTestSupport.toast;
import static com.quadanex.cleanrobot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.database.RobotLogHandler;
import com.quadanex.cleanrobot.database.RobotProvider;
import com.quadanex.cleanrobot.nativecaller.SimAccounts;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.login.ActivityProtocol;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.standin.LogReportHandler;
import com.quadanex.cleanrobot.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

/** The profile tab and what it opens: account, password, about, support and help. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Static, so each test in the same run gets a higher number for its address.
     */
    private static int sAccounts;
    private Context app;
    /**
     * Set by loginAs. It stays null until then, so every view helper needs a login first.
     */
    private ActivityMain main;
    private String email;

    @Before
    public void setUp() {
        // Only the application context is set here, because the log tests run partly without
        // logging in.
        app = RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------- steps

    /** The view with this id on the page the user sees (hidden pages hold the same ids). */
    private <T extends View> T view(int id) {
        // Resolves the id on the visible page of main, never on a hidden page that holds the same
        // id.
        return AppTestSupport.shownView(main, id);
    }

    private void click(int id) {
        view(id).performClick();
        // Lets posted work run for 100 ms so that fragment switches and dialogs appear before the
        // next step.
        AppTestSupport.runFor(100);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // Returns the shown fragment of this type from main, or null when a different page is
        // shown.
        return AppTestSupport.shownPage(main, type);
    }

    /** The system shows this screen on top (dialogs check it). */
    private void onTop(Class<?> screen) {
        AppTestSupport.onTop(screen);
    }

    /** Logs in on the login screen the app shows. */
    private void loginAs(ActivityLogin login, String password) {
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_login_read_agreement)).setChecked(true);
        // The account, password and agreement box are filled in before the click; onTop is then
        // set so that dialogs ActivityMain shows can attach.
        login.findViewById(R.id.login_login_btn).performClick();
        onTop(ActivityMain.class);
        // follow takes up the ActivityMain that the login click started and assigns it as the
        // activity the helpers use.
        main = AppTestSupport.follow(ActivityMain.class);
        AppTestSupport.runFor(200);
    }

    /** A new account with one robot logs in and opens the profile tab. */
    private void loginToProfile() {
        // A counter plus nanoTime keeps each address unique, even if the simulator keeps accounts
        // from earlier tests.
        email = "profile" + (++sAccounts) + "." + System.nanoTime() + "@example.com";
        // The returned uid is needed to attach the robot to this account.
        int uid = SimAccounts.createAccount(email, "secret1");
        // a robot with the newest firmware: no upgrade dialog comes in between
        SimAccounts.setDeviceVersion(SimAccounts.addDevice(uid, "SN" + System.nanoTime(), 4, "Lounge"), "V9.9.9");
        loginAs(AppTestSupport.openLogin(), "secret1");
        click(R.id.main_profile_layout);
        assertNotNull(shown(ProfileFragment.class));
    }

    private void openChangePassword() {
        click(R.id.profile_user_information_layout);
        click(R.id.user_info_rl_change_password);
        // Reached through the user information page, not directly from the profile tab.
        assertNotNull(shown(ModifyPasswordFragment.class));
    }

    private void enterPasswords(String current, String fresh, String confirm) {
        ((EditText) view(R.id.modify_password_edit_current)).setText(current);
        ((EditText) view(R.id.modify_password_edit_new)).setText(fresh);
        ((EditText) view(R.id.modify_password_edit_new_confirm)).setText(confirm);
        // Saving runs the local checks first; only input that passes them reaches the cloud.
        click(R.id.modify_password_save_text);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void profileShowsTheAccountAndLogsOut() {
        loginToProfile();
        assertEquals(email, text(R.id.profile_account_text));
        click(R.id.profile_user_information_layout);
        assertEquals(email, text(R.id.user_info_account_text));
        click(R.id.title_back);

        click(R.id.profile_logout_text);
        // Logging out first asks for confirmation; nothing happens until the positive button is
        // pressed.
        assertEquals(app.getString(R.string.login_sure_login_quit),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString());
        clickDialogButton(R.id.dialog_positive_button);
        Intent login = started(ActivityLogin.class.getName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the login intent, and main must be finishing.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
        // The stored user is overwritten with an empty string, not removed, so getString returns
        // "" and not the default null.
        assertEquals("", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user", null));
        // the cloud ended the session
        assertEquals(0, SimAccounts.sessionUid());
    }

    @Test
    public void deletingTheAccountReturnsToLoginWithTheNotice() {
        loginToProfile();
        click(R.id.profile_user_information_layout);
        click(R.id.user_info_delete_account_layout);
        assertEquals(app.getString(R.string.login_delete_account_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString());
        clickDialogButton(R.id.dialog_positive_button);

        Intent intent = started(ActivityLogin.class.getName());
        // The extra UserDeleteAccount=1 is what makes the login screen show the success notice
        // below.
        assertEquals(1, intent.getIntExtra("UserDeleteAccount", 0));
        assertEquals(0, SimAccounts.uidOf(email));
        // Deleting the account clears all of user_info, unlike logout, which leaves an empty user
        // entry.
        assertTrue(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getAll().isEmpty());
        onTop(ActivityLogin.class);
        // The login screen is built from the intent the app started, so it sees the same extra.
        Robolectric.buildActivity(ActivityLogin.class, intent).setup();
        AppTestSupport.runFor(100);
        assertEquals(app.getString(R.string.login_delete_account_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_title)).getText().toString());
    }

    @Test
    public void changedPasswordIsTheOneToLogInWith() {
        loginToProfile();
        openChangePassword();
        // The new password has spaces around it but the confirmation does not. They still match,
        // and the later login with newpass1 shows that the trimmed value was saved.
        enterPasswords("secret1", " newpass1 ", "newpass1");
        // Checking for null first keeps toast() from being read before any toast exists.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && app.getString(R.string.login_update_psw_success).equals(toast()));
        Intent intent = started(ActivityLogin.class.getName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getAll().isEmpty());

        // Logging in with the new password reaches main, which proves the cloud now accepts it.
        loginAs(Robolectric.buildActivity(ActivityLogin.class, intent).setup().get(), "newpass1");
        assertNotNull(main);
    }

    @Test
    public void passwordChecksStopAtTheFirstFaultAndTypingClearsIt() {
        loginToProfile();
        openChangePassword();
        TextView tip = view(R.id.modify_password_error_tip);

        // under 6 characters once trimmed
        enterPasswords(" 12345 ", "newpass1", "newpass1");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(app.getString(R.string.login_psw_length), tip.getText().toString());
        // The current-password field's icon turns red; the drawable's source resource shows which
        // icon was set.
        assertEquals(R.drawable.ic_pass_red, shadowOf(((android.widget.ImageView) view(R.id.modify_password_image_current))
                .getDrawable()).getCreatedFromResId());
        // typing in the field clears its error
        ((EditText) view(R.id.modify_password_edit_current)).setText("secret1");
        assertEquals(View.GONE, tip.getVisibility());

        enterPasswords("secret1", "newpass1", "newpass2");
        assertEquals(app.getString(R.string.login_new_psw_error), tip.getText().toString());
        // A confirmation of "abc" that is also a mismatch reports length, not mismatch, so length
        // is checked first.
        enterPasswords("secret1", "newpass1", "abc");
        assertEquals(app.getString(R.string.login_psw_length), tip.getText().toString());

        // the cloud refuses a wrong current password
        enterPasswords("wrong12", "newpass1", "newpass1");
        // Waits because the cloud's reply is asynchronous; the page must stay open with the error
        // shown.
        waitFor(() -> app.getString(R.string.login_original_psw_error).equals(tip.getText().toString()));
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertNotNull(shown(ModifyPasswordFragment.class));
    }

    @Test
    public void aboutShowsTheVersionTheAgreementAndTheWebsite() {
        loginToProfile();
        click(R.id.profile_about_software_layout);
        // The version shown is the app's version name, 1.0.0.
        assertEquals("1.0.0", text(R.id.support_version));
        click(R.id.software_rl_protocol);
        started(ActivityProtocol.class.getName());
        click(R.id.software_rl_webstite);
        Intent web = started(Intent.ACTION_VIEW);
        assertEquals(app.getString(R.string.setting_website), web.getDataString());
    }

    @Test
    public void supportDialsWhenAllowedAndOpensTheContactPage() {
        loginToProfile();
        click(R.id.profile_technical_support_layout);
        // not allowed yet: the app asks for the permission and dials nothing
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the app started before
        }
        click(R.id.support_tv_phone);
        // Without the permission, the only thing started is the permission request, and the
        // assertNull below shows that no dial follows.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(R.id.support_tv_phone);
        Intent dial = started(Intent.ACTION_DIAL);
        assertEquals("tel:" + app.getString(R.string.setting_phone_number), dial.getDataString());

        click(R.id.support_tv_email);
        // Both the support email entry and the help email entry open the same contact page.
        assertEquals("https://www.shop.example/p/contact/", started(Intent.ACTION_VIEW).getDataString());
        click(R.id.profile_help_send_email);
        assertEquals("https://www.shop.example/p/contact/", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void helpOpensTheHelpPage() {
        loginToProfile();
        click(R.id.profile_help_3590_layout);
        assertNotNull(shown(FAQDetailFragment.class));
        assertEquals(app.getString(R.string.profile_help_3590), text(R.id.title_name));
        // Only checks that the help web view has loaded some page, not which one.
        assertNotNull(shadowOf((WebView) view(R.id.help_web_view)).getLastLoadedUrl());
        click(R.id.title_back);
        assertNotNull(shown(ProfileFragment.class));
    }

    @Test
    public void helpTopicsOpenTheirAnswersAndTheManualsTheirPdf() {
        loginToProfile();
        // Goes straight to HelpFragment through switchFragment rather than a click on the profile
        // tab.
        main.switchFragment(shown(ProfileFragment.class), new HelpFragment());
        AppTestSupport.runFor(100);
        ListView topics = view(R.id.help_list_view);
        assertEquals(5, topics.getAdapter().getCount());
        // a topic shows its questions with their answers
        topics.performItemClick(null, 1, 1);
        AppTestSupport.runFor(100);
        ListView answers = view(R.id.help_detail_list_view);
        String[] pairs = app.getResources().getStringArray(R.array.help_problem_content_2);
        // The array holds question and answer pairs, and the list has one row per pair plus one
        // extra row in front. For example, 8 strings make 4 pairs and 5 rows, and row 2 shows
        // elements 2 and 3.
        assertEquals(pairs.length / 2 + 1, answers.getAdapter().getCount());
        View row = answers.getAdapter().getView(2, null, answers);
        assertEquals(pairs[2], ((TextView) row.findViewById(R.id.item_help_question)).getText().toString());
        assertEquals(pairs[3], ((TextView) row.findViewById(R.id.item_help_answer)).getText().toString());
        click(R.id.title_back);

        // the last entry is the user manual, as a PDF in the app's language
        ((ListView) view(R.id.help_list_view)).performItemClick(null, 4, 4);
        AppTestSupport.runFor(100);
        assertEquals(app.getString(R.string.help_problem_title_5), text(R.id.title_name));
        assertEquals("user_manual_en.pdf - 1 page", pdfText());
        click(R.id.title_back);

        // the manuals by language open the chosen language's manual
        main.switchFragment(shown(HelpFragment.class), new UserManualsFragment());
        AppTestSupport.runFor(100);
        ((ListView) view(R.id.help_list_view)).performItemClick(null, 2, 2);
        AppTestSupport.runFor(100);
        assertEquals("user_manual_de.pdf - 1 page", pdfText());
    }

    // ---------------------------------------------------------------- logs

    private static Map<String, String> received(String devsn) {
        // Returns the first uploaded record whose devsn matches, or null when none has arrived
        // yet.
        for (Map<String, String> record : LogReportHandler.records()) {
            if (devsn.equals(record.get("devsn"))) {
                return record;
            }
        }
        return null;
    }

    private int kept(String devsn) {
        // Counts the rows kept in RobotProvider for this serial; try-with-resources closes the
        // cursor.
        try (Cursor cursor = app.getContentResolver().query(RobotProvider.CONTENT_URI, null, "devsn=?",
                new String[]{devsn}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void connectDurationsArePostedToTheLogServer() {
        String sn = "SN" + System.nanoTime();
        // stages of 2.5 s and 7.5 s, the last two not reached
        RobotLogHandler.getInstance(app).sendDurations(sn, 10000, 12500, 0, 0, 20000);
        waitFor(() -> received(sn) != null);
        Map<String, String> record = received(sn);
        assertEquals("003008000000", record.get("errstr"));
        assertEquals(AppConstants.appId, record.get("mfrs_id"));
        assertEquals(app.getString(R.string.app_name) + "-1.0.0", record.get("app_version"));
        // A successful upload leaves no row behind.
        assertEquals(0, kept(sn));
    }

    @Test
    public void aFailedUploadIsKeptAndSentWhenTheNetworkReturns() throws Exception {
        String url = AppConstants.logReportUrl;
        String sn = "SN" + System.nanoTime();
        // Opening on port 0 takes a free port, which is closed again at once, so the URL points at
        // a port with no listener and the upload fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConstants.logReportUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/log";
        }
        try {
            RobotLogHandler.getInstance(app).sendDurations(sn, 10000, 11000, 12000, 13000, 14000);
            // The failed upload is kept as exactly one row.
            waitFor(() -> kept(sn) == 1);
        } finally {
            // The URL is restored in finally so that later tests post to the real server, even if
            // the wait times out.
            AppConstants.logReportUrl = url;
        }
        assertNull(received(sn));

        // the home tab listens for the network
        loginToProfile();
        // The home tab's receiver reacts to this broadcast; idling the main looper for 4 s lets
        // any delayed resend run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The kept row must be sent and then deleted, both together.
        waitFor(() -> received(sn) != null && kept(sn) == 0);
        assertEquals("001001001001", received(sn).get("errstr"));
    }

    @Test
    public void languageChangeBroadcastIsReceived() {
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.action.LAGUAGE_CHANGED").putExtra("msg", "de")
                .setPackage(app.getPackageName()));
        AppTestSupport.runFor(50);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ttt")) {
            // OR-ing in each result across all items tagged "ttt" passes if any one of them
            // matches.
            logged |= item.msg.equals("Language change  de");
        }
        assertTrue(logged);
    }

    private String pdfText() {
        PDFView pdf = view(R.id.user_manual_pdf_view);
        // The PDF view's first child is a TextView that holds the file name and the page count.
        return ((TextView) pdf.getChildAt(0)).getText().toString();
    }
}
