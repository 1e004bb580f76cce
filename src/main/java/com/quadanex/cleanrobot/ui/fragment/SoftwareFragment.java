/*
 * About screen for the app. It shows the installed version name read from PackageManager. Back
 * pops the fragment stack, the protocol row starts ActivityProtocol, and the website row opens the
 * URL from a string resource with a VIEW intent.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.login.ActivityProtocol;

public class SoftwareFragment extends BaseFragment {
    private static final String TAG = SoftwareFragment.class.getSimpleName();
    /**
     * Set in onCreate, while onClick calls getFragmentManager() directly.
     */
    private android.support.v4.app.FragmentManager fragmentManager;
    private ImageView backButton;
    private TextView titleName;
    private TextView versionText;
    private RelativeLayout protocolLayout;
    private RelativeLayout websiteLayout;

    /**
     * Besides binding views, this sets the title and the version label, so the screen is filled as
     * soon as onCreateView returns.
     */
    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        titleName = (TextView) view.findViewById(R.id.title_name);
        protocolLayout = (RelativeLayout) view.findViewById(R.id.software_rl_protocol);
        websiteLayout = (RelativeLayout) view.findViewById(R.id.software_rl_webstite);
        versionText = (TextView) view.findViewById(R.id.support_version);

        titleName.setText(context.getString(R.string.profile_about_software));
        versionText.setText(getAppVersion(context));
    }

    /**
     * Any failure is only logged and nothing is shown to the user, for example when no app can
     * handle the VIEW intent.
     */
    private void openWebsite() {
        try {
            Uri uri = Uri.parse(this.context.getString(R.string.setting_website));
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (Exception e) {
            Log.e(TAG, "loginWebstite: Exception--->>>>> " + e);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View inflate = inflater.inflate(R.layout.fragment_software, container,
                false);

        bindViews(inflate);
        bindListeners();
        return inflate;
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        fragmentManager = getFragmentManager();
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the two rows have listeners. Other ids are ignored.
        switch (v.getId()) {
            case R.id.title_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.software_rl_protocol:
                startActivity(new Intent(activity, ActivityProtocol.class));
                break;
            case R.id.software_rl_webstite:
                openWebsite();
                break;
        }
    }

    @Override
    public void onMessageReceived(int messageType, int cmdType, String AckID, byte[] data,
                                  int data_len) {
        super.onMessageReceived(messageType, cmdType, AckID, data,
                data_len);
        // No message type is handled beyond the base class, so this check leads to no action.
        if (response == null) {
            return;
        }
    }

    /**
     * Returns "" when the package lookup fails. If the manifest sets no version name, versionName
     * is null and that null is returned.
     */
    public String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
