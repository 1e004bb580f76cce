/*
 * Technical support screen with a back button, a phone entry and two email entries. Clicks go
 * through onClick: both email entries open the same contact web page. The phone entry dials the
 * support number, and on API 23 and above it passes a CALL_PHONE permission check first. That
 * check records in the "appConfigue" preferences that it has asked once. It uses this flag
 * together with the rationale result to choose between asking again and sending the user to the
 * app settings page.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.SpUtil;

public class SupportFragment extends BaseFragment {
    private android.support.v4.app.FragmentManager activity3;

    private ImageView titleBack;
    private TextView titleName;
    private TextView phoneView;
    private TextView emailView;
    private View sendEmailView;

    /**
     * Must run before setClickListeners, which dereferences every view field bound here; a layout
     * lacking any of these ids leaves a null field and throws there.
     */
    private void bindViews(View view) {
        titleBack = (ImageView) view.findViewById(R.id.title_back);
        titleName = (TextView) view.findViewById(R.id.title_name);
        phoneView = (TextView) view.findViewById(R.id.support_tv_phone);
        emailView = (TextView) view.findViewById(R.id.support_tv_email);
        sendEmailView = view.findViewById(R.id.profile_help_send_email);
        titleName.setText(context.getString(R.string.profile_technical_support));
    }

    private void checkCallPermission() {
        try {
            // A result other than 0 (PERMISSION_GRANTED) means the permission is not held.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") != 0) {
                // No rationale after an earlier request means a refusal for good: a new request
                // would be denied unseen, so the settings page opens then too.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.CALL_PHONE")
                        || SpUtil.getBoolean2(context, "appConfigue", "callPhoneAsked", false)) {
                    // Permission was refused before: send the user to the app settings
                    LoadingManager.getInstance().showLoading(context.getString(R.string.setting_please_authorize));
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    startActivity(intent);
                } else {
                    // The flag is written before the request. After any answer to this dialog, the
                    // next tap dials if the permission was granted and otherwise takes the
                    // settings branch.
                    SpUtil.putBoolean(context, "appConfigue", "callPhoneAsked", true);
                    // Request code 1 identifies this request to the permission result callback.
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CALL_PHONE"}, 1);
                }
            } else {
                dialSupportPhone();
            }
        } catch (Exception e) {
            // failures while asking for the permission are ignored
        }
    }

    private void openContactPage() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://www.shop.example/p/contact/"));
            // Any exception from starting the activity, such as no app able to open the page, is
            // printed and the click does nothing more.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners() {
        titleBack.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        sendEmailView.setOnClickListener(this);
    }

    private void dialSupportPhone() {
        try {
            String phoneNumber = context.getString(R.string.setting_phone_number);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.DIAL");
            // ACTION_DIAL opens the dialer with the number from the string resource filled in; the
            // user still places the call.
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        bindViews(view);
        setClickListeners();
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity3 = getFragmentManager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support_tv_email:
                openContactPage();
                break;
            case R.id.profile_help_send_email:
                openContactPage();
                break;
            case R.id.support_tv_phone:
                // Runtime permissions exist from API 23, so older devices dial directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    checkCallPermission();
                    break;
                }
                dialSupportPhone();
                break;
            case R.id.title_back:
                // Pops the last transaction from the fragment manager's back stack.
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessageReceived(int cmd, int code, String content, byte[] data, int length) {
        super.onMessageReceived(cmd, code, content, data, length);
        if (response == null) {
        }
    }
}
