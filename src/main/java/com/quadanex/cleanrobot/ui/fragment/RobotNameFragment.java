/*
 * Lets the user rename the robot. The text box starts with AppState.tag. Saving trims the text and
 * rejects empty names or names with characters outside the accepted set, showing a message through
 * LoadingManager. A valid name is sent with native command 2023, together with AppState.recordId.
 * The device's 2023 reply is passed to RenameDeviceTask on the UI thread. DeviceNameWatcher
 * follows edits, and showError toggles the error tip.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.LoadingManager;

import java.util.ArrayList;

/**
 * description:机器人改名界面
 */
public class RobotNameFragment extends BaseFragment {

    /**
     * Fragment manager captured in onCreate.
     */
    private FragmentManager activity2;
    private ImageView backButton, clearButton;
    private TextView titleView, errorTip, saveText;
    EditText nameEdit;

    /**
     * 初始化界面控件
     */
    private void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        titleView = (TextView) view.findViewById(R.id.title_name);
        saveText = (TextView) view.findViewById(R.id.setting_save_text);
        clearButton = (ImageView) view.findViewById(R.id.setting_image_clear);
        nameEdit = (EditText) view.findViewById(R.id.setting_edit_device_name);
        errorTip = (TextView) view.findViewById(R.id.setting_error_tip);

        titleView.setText(context.getString(R.string.setting_device_name));
        nameEdit.setText(AppState.tag);
    }

    /**
     * 保存机器人昵称并发送给设备
     */
    private void saveName() {
        // Trimming first means a name of only spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            LoadingManager.getInstance().showLoading(context.getString(R.string.setting_device_name_null));
            return;
        } else if (hasInvalidChar(name)) {
            LoadingManager.getInstance().showLoading(context.getString(R.string.setting_device_name_not_support));
            return;
        }

        // Parameter order is the record id, then the trimmed name; the text is read and trimmed
        // again, which gives the same value.
        ArrayList<String> parmsList = NativeCallDispatcher.getInstance().getParamsList();
        parmsList.add("" + AppState.recordId);
        parmsList.add(nameEdit.getText().toString().trim());

        NativeCallDispatcher.getInstance().invokeNative(getActivity(), 2023, parmsList);
    }

    /**
     * 绑定按钮点击事件监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new DeviceNameWatcher(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity2 = getFragmentManager();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_back) {
            getFragmentManager().popBackStack();
        } else if (i == R.id.setting_save_text) {
            saveName();

        } else if (i == R.id.setting_image_clear) {
            // Setting the text also fires DeviceNameWatcher, as with any edit.
            nameEdit.setText("");

        }
    }

    /**
     * 显示昵称错误
     */
    void showError(String msg) {
        // A null or empty message hides the tip, and its text is still replaced.
        if (TextUtils.isEmpty(msg)) {
            errorTip.setVisibility(View.GONE);
        } else {
            errorTip.setVisibility(View.VISIBLE);
        }
        errorTip.setText(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_robot_name, container, false);
        initViews(view);
        bindListeners();
        return view;
    }


    @Override
    public void onMessageReceived(int nativeCmd, int code, String msg, byte[] data, int androidInfo) {
        super.onMessageReceived(nativeCmd, code, msg, data, androidInfo);
        // The result code is not checked here, so RenameDeviceTask gets every 2023 reply that has
        // a response object.
        if (response == null) return;

        if (nativeCmd == 2023) {//机器人命名
            activity.runOnUiThread(new RenameDeviceTask(this));
        }
    }


    /**
     * Returns true at the first rejected character; an empty string returns false.
     */
    public static boolean hasInvalidChar(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (!isValidChar(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidChar(char c) {
        return
                (c == 0x0) ||
                        (c == 0x9) ||
                        (c == 0xA) ||
                        (c == 0xD) ||
                        ((c >= 0x20) && (c <= 0xD7FF)) ||
                        ((c >= 0xE000) && (c <= 0xFFFD));
    }
}
