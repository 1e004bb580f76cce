/*
 * User information screen that shows the stored mobile number and offers change password and
 * delete account. Deleting first opens a confirmation dialog whose positive button is a
 * UserDeleteClickListener bound to this fragment. The reply for command 2040 then arrives in
 * onMessageReceived. That method hides the loading dialog and then either logs the user out to the
 * login screen on result 0 or posts an error toast.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.ui.main.ActivityMain;
import com.quadanex.cleanrobot.util.SpUtil;

public class UserInfoFragment extends BaseFragment {
    private android.support.v4.app.FragmentManager activity4;

    private ImageView titleBack;
    private TextView titleName;
    private TextView accountText;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout deleteAccountLayout;

    private void bindViews(View view) {
        titleBack = (ImageView) view.findViewById(R.id.title_back);
        titleName = (TextView) view.findViewById(R.id.title_name);
        accountText = (TextView) view.findViewById(R.id.user_info_account_text);
        changePasswordLayout = (RelativeLayout) view.findViewById(R.id.user_info_rl_change_password);
        deleteAccountLayout = (RelativeLayout) view.findViewById(R.id.user_info_delete_account_layout);
        titleName.setText(context.getString(R.string.profile_user_information));
        // The account label shows the "mobile" value kept in the "appConfigue" preferences.
        String mobile = SpUtil.getString2(context, "appConfigue", "mobile");
        accountText.setText(mobile);
    }

    private void setClickListeners() {
        titleBack.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        deleteAccountLayout.setOnClickListener(this);
    }

    private void showDeleteAccountDialog() {
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.build();
        commonDialog.setTitle(context.getString(R.string.login_delete_account_title));
        commonDialog.setMessage((CharSequence) context.getString(R.string.login_delete_account_tip));
        commonDialog.setPositiveButton(context.getString(R.string.login_delete_account_ok), new UserDeleteClickListener(this));
        commonDialog.setNegativeButton(context.getString(R.string.cancel), null);
        commonDialog.show();
    }

    private void logoutToLogin() {
        // Calls ClearupDeviceInfo and then SetUserInfo with 0 and an empty string, and clears the
        // "user_info" preferences, all before the login screen starts. Finishing the hosting
        // activity removes it, so back does not return here.
        NativeCaller.ClearupDeviceInfo();
        NativeCaller.SetUserInfo(0, "");
        SpUtil.clearPrefs(context, "user_info");
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("UserDeleteAccount", 1);
        // A login activity already at the top is reused rather than stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        bindViews(view);
        setClickListeners();

        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity4 = getFragmentManager();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_back) {
            getFragmentManager().popBackStack();
        } else if (viewId == R.id.user_info_delete_account_layout) {
            showDeleteAccountDialog();
        } else if (viewId == R.id.user_info_rl_change_password) {
            ((ActivityMain) activity).switchFragment(this, new ModifyPasswordFragment());
        }
    }


    @Override
    public void onMessageReceived(int cmd, int code, String content, byte[] data, int length) {
        super.onMessageReceived(cmd, code, content, data, length);
        // The base call runs first; a null response field ends handling here.
        if (response == null) {
            return;
        }
        Response response = this.response;
        // 2040: delete account
        if (cmd != 2040) {
            return;
        }

        // The loading dialog is hidden before the result is checked, so it closes on success and
        // failure alike.
        dismissLoadingDialog();
        // Result 0 is success, and the user is sent to the login screen.
        if (response.getResult() == 0) {
            logoutToLogin();
        } else {
            // runOnUiThread makes the error toast run on the main thread, whichever thread
            // delivered the message.
            activity.runOnUiThread(new UserNetErrorToast(this));
        }
    }
}
