/*
 * Profile tab screen that shows the saved mobile number and turns taps on its rows into
 * sub-screens opened through ActivityMain.switchFragment. initViews finds the views before
 * setClickListeners makes this fragment their click handler. Tapping the logout text opens a
 * confirmation dialog. logout clears the saved user on both the Java and native sides, starts the
 * login activity and finishes the host.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.SpUtil;

public class ProfileFragment extends BaseFragment
{

    /**
     * Row layouts are assigned in initViews and are null until onCreateView has run.
     */
    private RelativeLayout aboutSoftwareLayout;
    private RelativeLayout assistantsLayout;
    private TextView accountText;
    private RelativeLayout help3590Layout;
    private RelativeLayout historyLayout;
    private TextView logoutText;
    private RelativeLayout robotsLayout;
    private RelativeLayout technicalSupportLayout;
    private RelativeLayout userInfoLayout;

    private static final String TAG = "ProfileFragment";

    private void initViews(View view)
    {
        // Every view the click wiring needs is looked up here, so this must run before
        // setClickListeners.
        logoutText = (TextView)view.findViewById(R.id.profile_logout_text);
        accountText = (TextView)view.findViewById(R.id.profile_account_text);
        userInfoLayout = (RelativeLayout)view.findViewById(R.id.profile_user_information_layout);
        robotsLayout = (RelativeLayout)view.findViewById(R.id.profile_robots_layout);
        assistantsLayout = (RelativeLayout)view.findViewById(R.id.profile_assistants_layout);
        historyLayout = (RelativeLayout)view.findViewById(R.id.profile_history_layout);
        technicalSupportLayout = (RelativeLayout)view.findViewById(R.id.profile_technical_support_layout);
        aboutSoftwareLayout = (RelativeLayout)view.findViewById(R.id.profile_about_software_layout);
        help3590Layout = (RelativeLayout)view.findViewById(R.id.profile_help_3590_layout);
        // A marquee scrolls only on a single-line, focused or selected view, so all of these
        // settings together keep a long logout label moving; a repeat limit of -1 scrolls it
        // forever.
        logoutText.setSingleLine(true);
        logoutText.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        logoutText.setFocusable(true);
        logoutText.setMarqueeRepeatLimit(-1);
        logoutText.setFocusableInTouchMode(true);
        logoutText.setSelected(true);
        // Fills the account line from the mobile entry stored under the appConfigue preferences.
        accountText.setText(SpUtil.getString2(context, "appConfigue", "mobile"));
    }

    /**
     * Runs the native call 2004 and then blanks the stored user on the Java and native sides. It
     * opens the login screen before finishing the host, so the app is not left without a visible
     * activity.
     */
    final void logout()
    {
        NativeCallDispatcher.getInstance().invokeNative(context, 2004, null);
        SpUtil.putString(context, "user_info", "user", "");
        NativeCaller.SetUserInfo(0, "");
        Intent intent = new Intent(context, ActivityLogin.class);
        // CLEAR_TOP removes any activities above an existing login screen instead of stacking a
        // new one on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }

    private void setClickListeners()
    {
        // This fragment is the single handler for all of these views, and onClick tells them apart
        // by view id.
        logoutText.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        robotsLayout.setOnClickListener(this);
        assistantsLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        technicalSupportLayout.setOnClickListener(this);
        aboutSoftwareLayout.setOnClickListener(this);
        help3590Layout.setOnClickListener(this);
    }

    /**
     * 显示登出对话框
     */
    private void showLogoutDialog()
    {
        // Tapping OK hands control to ProfileClickListener, which holds this fragment. Tapping
        // Cancel passes no listener.
        CommonDialog commondialog = new CommonDialog(activity);
        commondialog.build();
        commondialog.setTitle(context.getString(R.string.note));
        commondialog.setMessage(context.getString(R.string.login_sure_login_quit));
        commondialog.setPositiveButton(context.getResources().getString(R.string.ok), new ProfileClickListener(this));
        commondialog.setNegativeButton(context.getString(R.string.cancel), null);
        commondialog.show();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        RobotLog.info(TAG, "onStart");
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.profile_about_software_layout:
            showSubFragment(new SoftwareFragment());
            break;

        case R.id.profile_assistants_layout:
            showSubFragment(new AssistantsFragment());
            break;

        // The help row reuses FAQDetailFragment with help type 0 set before the fragment is shown.
        case R.id.profile_help_3590_layout:
            FAQDetailFragment faqdetailfragment = new FAQDetailFragment();
            faqdetailfragment.setHelpType(0);
            showSubFragment(faqdetailfragment);
            break;

        case R.id.profile_history_layout:
            showSubFragment(new RecordFragment());
            break;

        // Logging out is never immediate; it always goes through the confirmation dialog first.
        case R.id.profile_logout_text:
            showLogoutDialog();
            break;

        case R.id.profile_robots_layout:
            showSubFragment(new DevicesFragment());
            break;

        case R.id.profile_technical_support_layout:
            showSubFragment(new SupportFragment());
            break;

        case R.id.profile_user_information_layout:
            showSubFragment(new UserInfoFragment());
            break;

        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        super.onCreateView(layoutinflater, viewgroup, bundle);
        // Views are bound first and listeners attached after, because setClickListeners reads the
        // fields that initViews fills.
        View view = layoutinflater.inflate(R.layout.fragment_profile, viewgroup, false);
        initViews(view);
        setClickListeners();
        return view;
    }

    /**
     * Casts the host to ActivityMain, so this fragment works only inside that activity; it passes
     * itself as the fragment being left.
     */
    public void showSubFragment(BaseFragment basefragment)
    {
        ((ActivityMain)activity).switchFragment(this, basefragment);
    }
}
