/*
 * Robolectric tests that drive the login, registration, code verification, password reset and
 * session screens against the simulated account cloud in SimAccounts. Each test types into fields
 * and clicks views, then polls with waitFor or runFor until the expected tip text, toast, dialog
 * or started activity appears. The tests share state through SimAccounts, the "user_info" shared
 * preferences, the static fields of AppState and BridgeService.sDevices. Most tests make their own
 * account with freshAccount or their own unused address with newEmail, so their emails do not
 * collide.
 */
package com.quadanex.cleanrobot.ui.login;

import static com.quadanex.cleanrobot.AppTestSupport.follow;
import static com.quadanex.cleanrobot.AppTestSupport.freshAccount;
import static com.quadanex.cleanrobot.AppTestSupport.logIn;
import static com.quadanex.cleanrobot.AppTestSupport.nextStarted;
import static com.quadanex.cleanrobot.AppTestSupport.openLogin;
import static com.quadanex.cleanrobot.AppTestSupport.runFor;
import static com.quadanex.cleanrobot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.SimAccounts;
import com.quadanex.cleanrobot.ui.device.ActivityDeviceNone;
import com.quadanex.cleanrobot.ui.fragment.FAQDetailFragment;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.LocaleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.UUID;

/**
 * The Robolectric runner runs activities, dialogs and toasts inside the JVM, and ShadowToast and
 * ShadowDialog read back what the app showed.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Used to resolve string resources for comparison and to read the app's shared preferences in
     * assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives an address that has no account yet, unlike freshAccount, whose account the tests log
     * in to with "secret1".
     */
    private static String newEmail() {
        return "new" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /**
     * setText runs any TextWatcher the screen registered, so button enabling and validation react
     * as they would to typing, without key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Polls until the view shows the resource string, then also requires the view to be visible,
     * so matching text on a hidden view still fails the test.
     */
    private void waitForText(Activity screen, int id, int text) {
        TextView view = screen.findViewById(id);
        waitFor(() -> app.getString(text).contentEquals(view.getText()));
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /**
     * Returns null when no toast was shown. The text is read from R.id.toast_text inside the
     * toast's custom view.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * The one-element array lets the lambda store the dialog it checked, because a lambda can only
     * capture effectively final locals. The returned dialog is the latest one, showing, whose view
     * with the given id has exactly the given text.
     */
    private static Dialog waitForDialog(int id, String text) {
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && text.contentEquals(((TextView) dialog[0].findViewById(id)).getText()));
        return dialog[0];
    }

    /**
     * For accounts whose devices do not lead to the main screen. It expects the add-robot screen
     * after logging in with "secret1".
     */
    private ActivityDeviceNone logInWithoutDevices(String email) {
        logIn(email, "secret1");
        return follow(ActivityDeviceNone.class);
    }

    /** The system shows this screen on top (dialogs that must not cover other apps check it). */
    private void onTop(Activity activity) {
        AppTestSupport.onTop(activity.getClass());
    }

    /**
     * The account has two devices and Hall is set as its default, so the main screen must open
     * with Hall selected.
     */
    @Test
    public void logInWithRobotsGoesOnToTheMainScreen() {
        String email = freshAccount();
        int uid = SimAccounts.uidOf(email);
        SimAccounts.addDevice(uid, "LG100001", 4, "Kitchen");
        int hall = SimAccounts.addDevice(uid, "LG100002", 9, "Hall");
        SimAccounts.setDefaultDevice(uid, hall);

        logIn(email, "secret1");
        Intent next = nextStarted();
        assertEquals("com.quadanex.cleanrobot.ui.main.ActivityMain", next.getComponent().getClassName());
        // Both devices of the account reach the device list, not only the default one.
        assertEquals(2, BridgeService.sDevices.size());
        assertEquals(hall, AppState.recordId);
        assertEquals("Hall", AppState.tag);
        // The test expects selectedIndex to hold the uid.
        assertEquals(uid, AppState.selectedIndex);
        assertEquals(uid, SimAccounts.sessionUid());
        // The default of -1 tells a missing key apart from a stored uid.
        assertEquals(uid, app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("uid", -1));
    }

    /**
     * Even with one device on the account, this login must end on the add-robot screen.
     */
    @Test
    public void logInWithoutRobotsGoesToTheAddRobotScreen() {
        String email = freshAccount();
        SimAccounts.addDevice(SimAccounts.uidOf(email), "LG100003", 7, "Unknown type");
        logInWithoutDevices(email);
        assertEquals(email.substring(0, email.indexOf('@')),
                app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("nickname", ""));
    }

    /**
     * The button state shows the client-side rules. "someone@example" keeps it disabled even with
     * a valid password. A 5-character password keeps it disabled and 6 characters enable it.
     */
    @Test
    public void loginChecksItsInputBeforeSending() {
        ActivityLogin login = openLogin();
        View button = login.findViewById(R.id.login_login_btn);
        type(login, R.id.login_account_edit, "someone@example");
        type(login, R.id.login_password_edit, "secret1");
        assertFalse(button.isEnabled());
        type(login, R.id.login_account_edit, "someone@example.com");
        type(login, R.id.login_password_edit, "12345");
        assertFalse(button.isEnabled());
        type(login, R.id.login_password_edit, "123456");
        assertTrue(button.isEnabled());

        // Moving focus from the account field to the password field is what makes the
        // invalid-email tip appear.
        login.findViewById(R.id.login_account_edit).requestFocus();
        type(login, R.id.login_account_edit, "no-mail");
        login.findViewById(R.id.login_password_edit).requestFocus();
        waitForText(login, R.id.login_error_tip, R.string.login_invalid_email);

        // A blank account is reported by toast, not by the tip line.
        type(login, R.id.login_account_edit, " ");
        click(login, R.id.login_login_btn);
        assertEquals(app.getString(R.string.login_account_not_null), toastText());

        type(login, R.id.login_account_edit, "someone@example.com");
        click(login, R.id.login_login_btn);
        // A valid account and password without the agreement accepted stop at this dialog.
        waitForDialog(R.id.dialog_text_title, app.getString(R.string.login_you_must_read_and_accept));
        // Gives any background request time to finish, so a null next activity shows that the
        // login went no further.
        runFor(200);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginShowsTheCloudsErrors() {
        // An address with no account gets the user-not-exists tip.
        ActivityLogin login = logIn(newEmail(), "secret1");
        waitForText(login, R.id.login_error_tip, R.string.login_user_not_exists);

        String email = freshAccount();
        type(login, R.id.login_account_edit, email);
        type(login, R.id.login_password_edit, "wrong12");
        click(login, R.id.login_login_btn);
        waitForText(login, R.id.login_error_tip, R.string.login_error_psw);
        // One wrong password plus these four makes five failures in a row, which brings the
        // too-many-times tip. runFor(100) lets each reply arrive before the next try.
        for (int i = 0; i < 4; i++) {
            type(login, R.id.login_password_edit, "wrong1" + i);
            click(login, R.id.login_login_btn);
            runFor(100);
        }
        waitForText(login, R.id.login_error_tip, R.string.login_error_too_many_times);
        // locked now, even with the right password
        type(login, R.id.login_password_edit, "secret1");
        click(login, R.id.login_login_btn);
        // Lets the reply to the correct password arrive before checking, so the lockout tip is the
        // cloud's answer and not only the previous tip.
        runFor(300);
        waitForText(login, R.id.login_error_tip, R.string.login_error_too_many_times);

        // "short" has 5 characters, which keeps the button disabled, but performClick runs the
        // click listener whatever the enabled state. The test expects the
        // invalid-request-parameter tip.
        type(login, R.id.login_password_edit, "short");
        click(login, R.id.login_login_btn);
        waitForText(login, R.id.login_error_tip, R.string.login_invalid_request_parameter);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * The test shows that login_user_agreement_check_box decides whether the password is
     * remembered. cb_login_read_agreement is checked in both runs so that the login goes through.
     */
    @Test
    public void rememberedPasswordIsFilledInNextTime() {
        String email = freshAccount();
        ActivityLogin login = openLogin();
        type(login, R.id.login_account_edit, email);
        type(login, R.id.login_password_edit, "secret1");
        ((CheckBox) login.findViewById(R.id.login_user_agreement_check_box)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.cb_login_read_agreement)).setChecked(true);
        click(login, R.id.login_login_btn);
        follow(ActivityDeviceNone.class);

        ActivityLogin again = openLogin();
        assertEquals(email, ((EditText) again.findViewById(R.id.login_account_edit)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.login_password_edit)).getText().toString());
        // The restored fields alone enable the button, with no typing.
        assertTrue(again.findViewById(R.id.login_login_btn).isEnabled());

        ((CheckBox) again.findViewById(R.id.login_user_agreement_check_box)).setChecked(false);
        ((CheckBox) again.findViewById(R.id.cb_login_read_agreement)).setChecked(true);
        // Logging in with that box unchecked drops the stored password, while the account stays
        // filled in.
        click(again, R.id.login_login_btn);
        follow(ActivityDeviceNone.class);
        ActivityLogin third = openLogin();
        assertEquals("", ((EditText) third.findViewById(R.id.login_password_edit)).getText().toString());
    }

    @Test
    public void privacyNoticeShowsOnceAfterStart() {
        // Clearing ready makes the login screen behave as on a fresh app start, which is when the
        // privacy notice appears.
        AppState.ready = false;
        openLogin();
        Dialog notice = waitForDialog(R.id.dialog_positive_button, app.getString(R.string.dialog_privacy_accept));
        notice.findViewById(R.id.dialog_positive_button).performClick();
        runFor(100);
        assertFalse(notice.isShowing());

        openLogin();
        runFor(100);
        // A second login screen opens no new dialog, so the latest dialog is still the accepted
        // notice.
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void protocolPageOpensFromTheLoginText() throws Exception {
        ActivityLogin login = openLogin();
        TextView text = login.findViewById(R.id.login_read_protocol);
        LoginProtocolSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), LoginProtocolSpan.class);
        // The first LoginProtocolSpan in the agreement text opens the protocol page. Under the
        // test's default locale this is the English asset.
        spans[0].onClick(text);
        ActivityProtocol protocol = follow(ActivityProtocol.class);
        WebView web = protocol.findViewById(R.id.protocol_web_view);
        assertEquals("file:///android_asset/protocol/en.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(app.getString(R.string.login_protocol),
                ((TextView) protocol.findViewById(R.id.title_name)).getText().toString());

        // every language the page is chosen for has its page
        Locale before = Locale.getDefault();
        try {
            for (String lang : new String[] {"cs", "de", "en", "es", "fr", "it", "nl", "pl", "pt", "ca", "gl", "ja"}) {
                Locale.setDefault(new Locale(lang));
                // open throws IOException when the asset does not exist, so a language without a
                // page fails the test. close releases the stream.
                app.getAssets().open("protocol/" + LocaleUtil.getLanguageCode() + ".html").close();
            }
        } finally {
            // Restoring the default locale keeps the last language in the loop from affecting
            // later tests.
            Locale.setDefault(before);
        }
    }

    @Test
    public void helpOpensFromTheLoginScreen() {
        ActivityLogin login = openLogin();
        click(login, R.id.login_help_image);
        ActivityHelp help = follow(ActivityHelp.class);
        // Gives the fragment transaction time to commit before the fragment is looked up in
        // id_content.
        runFor(100);
        FAQDetailFragment faq = (FAQDetailFragment) help.getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertNotNull(faq);
        View page = faq.getView();
        assertEquals(app.getString(R.string.profile_help_3590),
                ((TextView) page.findViewById(R.id.title_name)).getText().toString());
        // The back arrow in the fragment's title bar finishes the hosting ActivityHelp.
        page.findViewById(R.id.title_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void registerWithMailedCodeThenLogIn() {
        String email = newEmail();
        ActivityLogin login = openLogin();
        click(login, R.id.login_tv_register);
        ActivityRegister register = follow(ActivityRegister.class);
        type(register, R.id.register_account_edit, email);
        type(register, R.id.register_password_edit, "mypass1");
        type(register, R.id.register_password_confirmation_edit, "mypass1");
        // Account, password and a matching confirmation are enough to enable registering.
        assertTrue(register.findViewById(R.id.register_psw_btn).isEnabled());
        click(register, R.id.register_psw_btn);

        ActivityVerification verification = follow(ActivityVerification.class);
        // The register screen finishes once the verification screen starts, so back does not
        // return to it.
        assertTrue(register.isFinishing());
        assertEquals(email, ((TextView) verification.findViewById(R.id.verification_account)).getText().toString());
        // Reads the code the simulated cloud mailed to this address.
        String code = SimAccounts.mailedCode(email);
        assertNotNull(code);

        // asking again within the minute is refused
        click(verification, R.id.verification_get_code);
        waitForText(verification, R.id.verification_error_tip, R.string.login_send_code_one_minute);

        // Typing the full code completes verification with no button click.
        type(verification, R.id.verification_code_edit, code);
        waitFor(verification::isFinishing);
        assertEquals(app.getString(R.string.login_register_success), toastText());

        logIn(email, "mypass1");
        // The new account has no devices, so login ends on the add-robot screen.
        follow(ActivityDeviceNone.class);
    }

    @Test
    public void registrationErrors() {
        String taken = freshAccount();
        // reached from the login screen: a screen the app opens before its splash goes to the splash
        click(openLogin(), R.id.login_tv_register);
        ActivityRegister register = follow(ActivityRegister.class);
        type(register, R.id.register_account_edit, taken);
        type(register, R.id.register_password_edit, "mypass1");
        type(register, R.id.register_password_confirmation_edit, "mypass2");
        click(register, R.id.register_psw_btn);
        // A confirmation that differs is rejected first, before the cloud is asked about the
        // address.
        waitForText(register, R.id.register_error_tip, R.string.login_password_inconsistency);

        type(register, R.id.register_password_confirmation_edit, "mypass1");
        click(register, R.id.register_psw_btn);
        // With matching passwords, the address from freshAccount is reported as taken.
        waitForText(register, R.id.register_error_tip, R.string.login_user_already_exists);

        String email = newEmail();
        type(register, R.id.register_account_edit, email);
        click(register, R.id.register_psw_btn);
        ActivityVerification verification = follow(ActivityVerification.class);
        String code = SimAccounts.mailedCode(email);
        // Chooses a code that surely differs from the mailed one: "111111" if the real code is
        // "000000", else "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(verification, R.id.verification_code_edit, wrong);
        waitForText(verification, R.id.verification_error_tip, R.string.login_error_code_input_again);
        // After a wrong code the digit boxes are disabled, and uid 0 shows the account was not
        // created.
        assertFalse(verification.findViewById(R.id.verification_code_1).isEnabled());
        assertEquals(0, SimAccounts.uidOf(email));
    }

    @Test
    public void forgottenPasswordIsResetWithMailedCode() {
        String email = freshAccount();
        ActivityLogin login = openLogin();
        type(login, R.id.login_account_edit, email);
        click(login, R.id.login_forget_psw);
        ActivityForgetPsw forget = follow(ActivityForgetPsw.class);
        // The forgotten-password screen is prefilled with the account typed on the login screen.
        assertEquals(email, ((EditText) forget.findViewById(R.id.forget_password_account_edit)).getText().toString());
        click(forget, R.id.forget_password_get_code);
        waitFor(() -> SimAccounts.mailedCode(email) != null);
        // The get-code view stops being clickable after a code is sent.
        assertFalse(forget.findViewById(R.id.forget_password_get_code).isClickable());

        View next = forget.findViewById(R.id.forget_psw_button);
        // The next button is enabled only once a code is typed.
        assertFalse(next.isEnabled());
        type(forget, R.id.forget_password_code_edit, SimAccounts.mailedCode(email));
        assertTrue(next.isEnabled());
        next.performClick();
        ActivityReset reset = follow(ActivityReset.class);
        type(reset, R.id.reset_password_edit, "newpass1");
        type(reset, R.id.reset_password_confirmation_edit, "newpass1");
        assertTrue(reset.findViewById(R.id.reset_password_completed_button).isEnabled());
        click(reset, R.id.reset_password_completed_button);
        // Completing the reset goes back to the login screen with a success toast.
        Intent back = nextStarted();
        assertEquals(ActivityLogin.class.getName(), back.getComponent().getClassName());
        assertEquals(app.getString(R.string.login_reset_psw_success), toastText());

        // The old password is now rejected and only the new one logs in.
        ActivityLogin old = logIn(email, "secret1");
        waitForText(old, R.id.login_error_tip, R.string.login_error_psw);
        logIn(email, "newpass1");
        follow(ActivityDeviceNone.class);
    }

    @Test
    public void resetErrors() {
        String email = freshAccount();
        click(openLogin(), R.id.login_forget_psw);
        ActivityForgetPsw forget = follow(ActivityForgetPsw.class);
        type(forget, R.id.forget_password_account_edit, "not-an-email");
        click(forget, R.id.forget_password_get_code);
        // A malformed address is rejected on this screen before any code is sent.
        waitForText(forget, R.id.forget_psw_error_tip, R.string.login_input_correct_email);

        type(forget, R.id.forget_password_account_edit, email);
        click(forget, R.id.forget_password_get_code);
        waitFor(() -> SimAccounts.mailedCode(email) != null);
        String code = SimAccounts.mailedCode(email);
        // A wrong code still moves on to the reset screen. The code is only reported as wrong when
        // the reset is submitted.
        type(forget, R.id.forget_password_code_edit, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.forget_psw_button);
        ActivityReset reset = follow(ActivityReset.class);
        type(reset, R.id.reset_password_edit, "newpass1");
        type(reset, R.id.reset_password_confirmation_edit, "newpass2");
        click(reset, R.id.reset_password_completed_button);
        // Mismatched passwords are reported before the code is checked, and only with matching
        // passwords does the code error come back.
        waitForText(reset, R.id.reset_psw_error, R.string.login_password_inconsistency);
        type(reset, R.id.reset_password_confirmation_edit, "newpass1");
        click(reset, R.id.reset_password_completed_button);
        waitForText(reset, R.id.reset_psw_error, R.string.login_error_code_input_again);
        type(reset, R.id.reset_password_edit, "12345");
        // A 5-character password disables the completion button here too.
        assertFalse(reset.findViewById(R.id.reset_password_completed_button).isEnabled());
    }

    @Test
    public void expiredSessionGoesBackToLogin() {
        String email = freshAccount();
        logInWithoutDevices(email);
        // Expiring the session makes the app return to login by itself. The test then expects the
        // toast, the stored "user" cleared and the simulated client logged out (uid 0).
        SimAccounts.expireSessions(email);
        follow(ActivityLogin.class);
        assertEquals(app.getString(R.string.login_expired_login_again), toastText());
        assertEquals("", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("user", ""));
        assertEquals(0, SimAccounts.clientUid());
    }

    @Test
    public void kickedOutUserIsAskedToLogInAgain() {
        String email = freshAccount();
        // Marks the add-robot screen as on top so that the kicked-out dialog is allowed to appear
        // over it.
        onTop(logInWithoutDevices(email));
        SimAccounts.loginElsewhere(email);
        Dialog dialog = waitForDialog(R.id.dialog_text_message, app.getString(R.string.login_toast_login));
        // The client is already logged out while the dialog is still waiting for the user.
        assertEquals(0, SimAccounts.clientUid());
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        follow(ActivityLogin.class);
    }

    @Test
    public void userInfoIsSentAgainWhenTheCloudAsks() {
        String email = freshAccount();
        logInWithoutDevices(email);
        int uid = SimAccounts.uidOf(email);
        // After the simulated reconnect, the app must send its user again so that the client uid
        // returns to this account's uid.
        SimAccounts.reconnect();
        waitFor(() -> SimAccounts.clientUid() == uid);
        assertEquals(uid, SimAccounts.sessionUid());
    }

    @Test
    public void newerAppVersionIsAnnounced() {
        logInWithoutDevices(freshAccount());
        // Lets dialogs from the login settle so that "before" is the baseline.
        runFor(200);
        Dialog before = ShadowDialog.getLatestDialog();
        SimAccounts.publishAppVersion("0.9.0", false);
        runFor(300);
        // An older version produces no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        SimAccounts.publishAppVersion("99.0.0", false);
        // A higher version shows the new-version dialog, different from the baseline.
        Dialog dialog = waitForDialog(R.id.dialog_text_message, app.getString(R.string.setting_new_app_version));
        assertNotEquals(before, dialog);
    }
}
