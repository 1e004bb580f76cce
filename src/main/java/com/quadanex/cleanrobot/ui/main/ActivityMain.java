/*
 * Hosts the main screen's four bottom tabs (indices 0 to 3) and swaps their fragments inside the
 * id_content container. Tab taps and activity results go to setTabSelection. It greys every tab,
 * pops the back stack, hides each fragment in fragmentList, then shows or lazily adds the chosen
 * one and highlights its tab. switchFragment pushes another fragment over the current one with a
 * back-stack entry, and onBackPressed unwinds those entries before sending the app to the home
 * screen. currentTab and currentFragment carry the shared state, and the getters read map and plan
 * data from the home fragment.
 */
package com.quadanex.cleanrobot.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.ui.fragment.BaseFragment;
import com.quadanex.cleanrobot.ui.fragment.HomeFragment;
import com.quadanex.cleanrobot.ui.fragment.ManualControlFragment;
import com.quadanex.cleanrobot.ui.fragment.ProfileFragment;
import com.quadanex.cleanrobot.ui.fragment.RecordFragment;
import com.quadanex.cleanrobot.ui.fragment.ScheduleFragment;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends BaseActivity {

    private LinearLayout controlLayout, scheduleLayout, activityLayout, profileLayout;
    private ImageView controlImage, scheduleImage, activityImage, profileImage;
    private TextView controlText, scheduleText, activityText, profileText;

    /**
     * The fragment most recently shown by a tab or pushed by switchFragment; onBackPressed checks
     * whether it is a ManualControlFragment.
     */
    private BaseFragment currentFragment;
    private HomeFragment homeFragment;
    private ScheduleFragment scheduleFragment;
    private RecordFragment recordFragment;
    private ProfileFragment profileFragment;
    private FragmentManager fragmentManager;

    /**
     * Tab fragments in the order they were first added; hideAllFragments hides these and onDestroy
     * destroys them, but fragments pushed by switchFragment are never added here.
     */
    private List<Fragment> fragmentList;
    /**
     * -1 means no tab is selected yet, so the first setTabSelection call is never skipped by its
     * same-index check; refreshHomePage puts it back to -1.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The upgrade check runs on its own thread, so onCreate does not wait for it.
        startDataLoad();
        hideProgress();
    }

    @Override
    protected void onDestroy() {
        try {

            // Calls onDestroy on each tab fragment directly and then empties the list; any
            // exception is logged so that super.onDestroy below still runs.
            if (fragmentList != null) {
                if (fragmentList.size() > 0) {
                    for (Fragment fragment : fragmentList) {
                        if (fragment != null) {
                            fragment.onDestroy();
                        }
                    }
                    fragmentList.clear();
                    fragmentList = null;
                }
            }
        } catch (Exception e) {
            Log.e("ActivityMain", "onDestroy: Exception---->>>>" + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_main);
        controlLayout = (LinearLayout) findViewById(R.id.main_control_layout);
        scheduleLayout = (LinearLayout) findViewById(R.id.main_schedule_layout);
        activityLayout = (LinearLayout) findViewById(R.id.main_activity_layout);
        profileLayout = (LinearLayout) findViewById(R.id.main_profile_layout);

        controlImage = (ImageView) findViewById(R.id.main_control_image);
        scheduleImage = (ImageView) findViewById(R.id.main_schedule_image);
        activityImage = (ImageView) findViewById(R.id.main_activity_image);
        profileImage = (ImageView) findViewById(R.id.main_profile_image);

        controlText = (TextView) findViewById(R.id.main_control_text);
        scheduleText = (TextView) findViewById(R.id.main_schedule_text);
        activityText = (TextView) findViewById(R.id.main_activity_text);
        profileText = (TextView) findViewById(R.id.main_profile_text);

        fragmentManager = getSupportFragmentManager();
        fragmentList = new ArrayList<>();
        // Must come after fragmentManager and fragmentList are set, because hideAllFragments
        // iterates fragmentList and the transaction needs the manager; index 0 opens the control
        // tab first.
        setTabSelection(0);

        // Turns the schedule label into an endless marquee: single line, MARQUEE ellipsis, repeat
        // limit -1 for no limit, and selected so it scrolls without needing touch focus.
        scheduleText.setSingleLine(true);
        scheduleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        scheduleText.setFocusable(true);
        scheduleText.setMarqueeRepeatLimit(-1);
        scheduleText.setFocusableInTouchMode(true);
        scheduleText.setSelected(true);
    }

    @Override
    protected void initViews() {
        // The activity is the listener for all four tabs; onClick maps each layout id to a tab
        // index.
        controlLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        activityLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
    }

    private void startDataLoad() {
        new Thread(new UpgradeCheckTask(this)).start();
    }

    public void setTabSelection(int index) {
        RobotLog.info("ActivityMain", "setTabSelection : " + index);
        // Selecting the current tab again does nothing; e.g. a tap on control while currentTab is
        // 0 returns before any icon or fragment changes.
        if (currentTab == index) return;
        resetTabIcons();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Drops every fragment pushed by switchFragment before the tab change, so the new tab is
        // shown with an empty back stack.
        clearBackStack(index);

        hideAllFragments(transaction);
        // An index outside 0 to 3 hits default: every tab fragment is hidden, none is shown, and
        // currentTab still takes that index.
        switch (index) {
            default:
                break;
            case 0:
                showControlFragment(transaction);
                break;
            case 1:
                showScheduleFragment(transaction);
                break;

            case 2:
                showActivityFragment(transaction);
                break;
            case 3:
                showProfileFragment(transaction);
                break;
        }

        // If commit throws, for example an IllegalStateException after the state was saved, the
        // error is logged and the activity is recreated.
        try {
            transaction.commit();
        } catch (Exception e) {
            RobotLog.logErrorWithException("ActivityMain", "commit Fragment Exception", e);
            recreate();
        }

        // Stored even when commit failed, so the early return above skips the same index next
        // time.
        currentTab = index;
    }


    /**
     * Greys every tab icon and label; the show method for the chosen tab then turns that one blue.
     */
    private void resetTabIcons() {
        controlImage.setImageResource(R.drawable.ic_control_grey);
        scheduleImage.setImageResource(R.drawable.ic_schedule_grey);
        activityImage.setImageResource(R.drawable.ic_activity_grey);
        profileImage.setImageResource(R.drawable.ic_profile_grey);
        int textColor = getResources().getColor(R.color.text_gray);
        controlText.setTextColor(textColor);
        scheduleText.setTextColor(textColor);
        activityText.setTextColor(textColor);
        profileText.setTextColor(textColor);
    }

    private void clearBackStack(int index) {
        if (currentTab == index)
            return;
        // popBackStack is asynchronous, so one call per counted entry queues pops for the whole
        // stack; e.g. a count of 2 queues two pops.
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStack();
        }
    }

    private void showControlFragment(FragmentTransaction transaction) {
        int textBlue = getResources().getColor(R.color.text_blue);
        controlImage.setImageResource(R.drawable.ic_control_blue);
        controlText.setTextColor(textBlue);

        // AppState.errorMessage is passed as the version string. When compareVersions returns a
        // positive value against AppConstants.protocolVersion, the upgrade dialog is shown with
        // argument 1. The home fragment is shown either way.
        String ctrlVersion = AppState.errorMessage;
        int compare = VersionUtil.compareVersions(ctrlVersion, AppConstants.protocolVersion);
        RobotLog.info("ActivityMain", "ctrlVersion : " + ctrlVersion + "  , compare  :" + compare);

        if (compare > 0) {
            showAppUpgradeDialog(1);
        }
        showHomeFragment(transaction);
    }

    private void showScheduleFragment(FragmentTransaction transaction) {
        int textBlue = getResources().getColor(R.color.text_blue);
        scheduleImage.setImageResource(R.drawable.ic_schedule_blue);
        scheduleText.setTextColor(textBlue);
        // Created and added on first selection and recorded in fragmentList; later selections only
        // show it, which works because hideAllFragments hid it first.
        if (scheduleFragment == null) {
            scheduleFragment = new ScheduleFragment();
            transaction.add(R.id.id_content, scheduleFragment);
            fragmentList.add(scheduleFragment);
        } else
            transaction.show(scheduleFragment);
        currentFragment = scheduleFragment;
    }

    /**
     * Changes fragments only; tab 0's icon and label are coloured by showControlFragment before
     * this is called.
     */
    private void showHomeFragment(FragmentTransaction transaction) {
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            transaction.add(R.id.id_content, homeFragment);
            fragmentList.add(homeFragment);
        } else
            transaction.show(homeFragment);
        currentFragment = homeFragment;
    }

    private void showActivityFragment(FragmentTransaction transaction) {
        int textBlue = getResources().getColor(R.color.text_blue);
        activityImage.setImageResource(R.drawable.ic_activity_blue);
        activityText.setTextColor(textBlue);
        // Tab 2 is backed by RecordFragment, which is added once and then shown like the other
        // tabs.
        if (recordFragment == null) {
            recordFragment = new RecordFragment();
            transaction.add(R.id.id_content, recordFragment);
            fragmentList.add(recordFragment);
        } else
            transaction.show(recordFragment);
        currentFragment = recordFragment;
    }

    private void showProfileFragment(FragmentTransaction transaction) {
        int textBlue = getResources().getColor(R.color.text_blue);
        profileImage.setImageResource(R.drawable.ic_profile_blue);
        profileText.setTextColor(textBlue);
        if (profileFragment == null) {
            profileFragment = new ProfileFragment();
            transaction.add(R.id.id_content, profileFragment);
            fragmentList.add(profileFragment);
        } else
            transaction.show(profileFragment);
        currentFragment = profileFragment;
    }

    private void hideAllFragments(FragmentTransaction transaction) {
        // Hides only the listed tab fragments; fragments pushed by switchFragment are removed by
        // clearBackStack instead.
        for (Fragment fragment : fragmentList) {
            transaction.hide(fragment);
        }
    }

    /**
     * Pushes fragmentB over fragmentA in one transaction: A is hidden and B is added with an
     * unnamed back-stack entry, so a back press pops B and shows A again.
     */
    public void switchFragment(BaseFragment fragmentA, BaseFragment fragmentB) {
        RobotLog.info("ActivityMain", "fragmentA : " + fragmentA + ", fragmentB : " + fragmentB);
        if (fragmentA == null || fragmentB == null) return;

        // currentFragment changes before the commit, so onBackPressed sees B as soon as this
        // returns.
        currentFragment = fragmentB;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragmentA);

        transaction.add(R.id.id_content, fragmentB);
        transaction.addToBackStack((String) null);
        try {
            // commitAllowingStateLoss does not throw the saved-state exception that plain commit
            // throws; any other exception still leads to recreate.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            RobotLog.logErrorWithException("ActivityMain", "startFragment Exception", e);
            recreate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        RobotLog.info("ActivityMain", "onActivityResult -> requestCode : " + requestCode + ", resultCode : " + resultCode);

        // Only the low 8 bits of requestCode are compared, so 1 and 257 (0x101) both match;
        // resultCode is then used as the tab index, e.g. 2 opens the activity tab.
        if ((requestCode & 0xff) == 1) {
            setTabSelection(resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        // With back-stack entries present, a ManualControlFragment on top receives sendBackCommand
        // instead of a pop; any other top fragment is popped.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            if (currentFragment != null && currentFragment instanceof ManualControlFragment) {
                ((ManualControlFragment) currentFragment).sendBackCommand();
                return;
            }
            fragmentManager.popBackStack();
            return;
        }

        // With an empty back stack, the home screen is launched instead of calling super, so this
        // activity is not finished.
        try {
            /* Go back to desktop */
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (Exception e) {
            RobotLog.logErrorWithException("ActivityMain", "onBackPressed Exception", e);
        }
    }

    /**
     * These getters read from the home fragment. They return null, 0, or 1 for getCurrentPlanId when
     * the home tab has never been shown.
     */
    public byte[] getGlobalCache() {
        return homeFragment == null ? null : homeFragment.getCacheGlobalMap();
    }

    public int getCurrentMapId() {
        return homeFragment == null ? 0 : homeFragment.getMapId();
    }

    public int getCurrentPlanId() {
        return homeFragment == null ? 1 : homeFragment.getCurrentPlanId();
    }

    public int getDustBoxType() {
        return homeFragment == null ? 0 : homeFragment.getDustBoxType();
    }

    public List<CleanPlanInfo.MapInfo> getMapList() {
        return homeFragment == null ? null : homeFragment.getMapInfoList();
    }

    public int getMopType() {
        return homeFragment == null ? 0 : homeFragment.getMopType();
    }

    /**
     * Returns -1 before the first tab selection and after refreshHomePage.
     */
    public int getCurrentTabIndex() {
        return currentTab;
    }

    /**
     * Resets only currentTab, so the next setTabSelection(0) is not skipped and reruns the upgrade
     * check and the home fragment show.
     */
    public void refreshHomePage() {
        currentTab = -1;
    }

    @Override
    public void onClick(View v) {
        // Tab layouts map to indices: control 0, schedule 1, activity 2, profile 3.
        switch (v.getId()) {
            default:
                break;
            case R.id.main_control_layout:
                setTabSelection(0);
                break;
            case R.id.main_schedule_layout:
                setTabSelection(1);
                break;
            case R.id.main_activity_layout:
                setTabSelection(2);
                break;
            case R.id.main_profile_layout:
                setTabSelection(3);
                break;
        }
    }
}
