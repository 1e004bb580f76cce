/*
 * Robolectric tests of the main screen. Each test gets the main activity from
 * AppTestSupport.landOnHome, drives it with clicks and back presses, then checks which fragment is
 * visible, the tab text colours, the back stack, the intent started and any upgrade dialog. The
 * helpers click, shown and tabColor act on the activity in the main field, so each test sets it
 * first. The two upgrade tests publish a version with AppUpgradeHandler before the activity is
 * built, and withdraw it in finally so it is removed even when an assertion fails.
 */
package com.quadanex.cleanrobot.ui.main;

import static com.quadanex.cleanrobot.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quadanex.cleanrobot.AppTestSupport;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.standin.AppUpgradeHandler;
import com.quadanex.cleanrobot.ui.fragment.HomeFragment;
import com.quadanex.cleanrobot.ui.fragment.ProfileFragment;
import com.quadanex.cleanrobot.ui.fragment.RecordFragment;
import com.quadanex.cleanrobot.ui.fragment.ScheduleFragment;
import com.quadanex.cleanrobot.ui.fragment.UserInfoFragment;
import com.quadanex.cleanrobot.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    private static final String PROJECT = "android-com.quadanex.cleanrobot";

    private ActivityMain main;

    /**
     * performClick runs the listener at once, but fragment transactions are posted to the main
     * looper; idle runs that queued work so the next assertion sees the new screen.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of the given type that is on screen, or null. */
    private Fragment shown(Class<?> type) {
        // Tab fragments stay in the manager's list when they are hidden, so isAdded alone is not
        // enough. After switching to the schedule tab, HomeFragment is still listed but hidden,
        // and this returns null for it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private int tabColor(int id) {
        // Returns the colour as an ARGB int, so it can be compared directly with a colour
        // resource.
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    /** The upgrade dialog that the update check brought up, or null. */
    private static Dialog upgradeDialog() {
        // getShownDialogs also records dialogs that have since been dismissed, so isShowing is
        // checked. Dialogs without the message view give null and are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.dialog_text_message);
            if (dialog.isShowing() && message != null
                    && message.getText().toString().equals("A new version of the app is available")) {
                return dialog;
            }
        }
        return null;
    }

    /** The upgrade dialogs cannot be cancelled: they show only over the screen on top. */
    private static void mainOnTop() {
        AppTestSupport.onTop(ActivityMain.class);
    }

    @Test
    public void tabsShowTheirScreens() {
        main = AppTestSupport.landOnHome();
        // The selected tab's label takes this colour, and a tab that is no longer selected loses
        // it.
        int blue = main.getResources().getColor(R.color.text_blue);
        assertTrue(shown(HomeFragment.class) != null);
        click(R.id.main_schedule_layout);
        assertTrue(shown(ScheduleFragment.class) != null);
        assertNull(shown(HomeFragment.class));
        assertEquals(blue, tabColor(R.id.main_schedule_text));
        click(R.id.main_activity_layout);
        assertTrue(shown(RecordFragment.class) != null);
        click(R.id.main_profile_layout);
        assertTrue(shown(ProfileFragment.class) != null);
        assertEquals(blue, tabColor(R.id.main_profile_text));
        assertFalse(blue == tabColor(R.id.main_schedule_text));
        click(R.id.main_control_layout);
        assertTrue(shown(HomeFragment.class) != null);
        assertNull(shown(ProfileFragment.class));
        // nothing newer is published: no upgrade dialog
        assertNull(upgradeDialog());
    }

    @Test
    public void subPageOpensAndBackKeyCloses() {
        main = AppTestSupport.landOnHome();
        click(R.id.main_profile_layout);
        click(R.id.profile_user_information_layout);
        // Opening the sub page may take more than one idle pass, so the test polls until it
        // appears.
        waitFor(() -> shown(UserInfoFragment.class) != null);
        // One back stack entry shows the user info page was pushed on top of the profile tab
        // rather than replacing it.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0
                && shown(ProfileFragment.class) != null);
        // With the back stack empty, back starts the launcher's home intent instead of popping a
        // fragment; the shadow records that intent for getNextStartedActivity.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void newerAppIsOffered() {
        AppUpgradeHandler.publish(PROJECT, "android", 2, 1, "https://store.example/app?id=");
        // Must come before landOnHome, since the dialog only appears over the activity on top.
        mainOnTop();
        try {
            main = AppTestSupport.landOnHome();
            waitFor(() -> upgradeDialog() != null);
            Dialog dialog = upgradeDialog();
            assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.dialog_negative_button)).getText().toString());
            // The update check copies the published store prefix into this static field.
            assertEquals("https://store.example/app?id=", AppConstants.playStoreUrlPrefix);
        } finally {
            AppUpgradeHandler.withdraw(PROJECT);
        }
    }

    @Test
    public void tooOldAppMustUpgrade() {
        AppUpgradeHandler.publish(PROJECT, "android", 3, 2, "https://store.example/app?id=");
        mainOnTop();
        try {
            main = AppTestSupport.landOnHome();
            waitFor(() -> upgradeDialog() != null);
            Dialog dialog = upgradeDialog();
            // The forced upgrade dialog cannot be cancelled. It offers only OK, and its negative
            // button is removed from layout with GONE.
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals("OK", ((TextView) dialog.findViewById(R.id.dialog_positive_button)).getText().toString());
            assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative_button).getVisibility());
        } finally {
            AppUpgradeHandler.withdraw(PROJECT);
        }
    }
}
