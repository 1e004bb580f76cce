/*
 * Runs the change-password screen: three masked inputs, each with a text watcher and a focus
 * listener that call back into the update methods and showError to colour the field and show
 * messages. Save runs submitPassword, which validates the inputs and sends the current and new
 * password under request code 2005; the 2005 reply posts ModifyPasswordResultHandler to the UI
 * thread. The forget link opens ActivityForgetPsw, passing a stored mobile value when one exists.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.ui.login.ActivityForgetPsw;
import com.quadanex.cleanrobot.util.SpUtil;

import java.util.ArrayList;

/**
 * 修改密码 Fragment
 */
public class ModifyPasswordFragment extends BaseFragment {

    private ImageView backButton;
    private TextView titleName;
    private TextView saveText;
    private ImageView currentImage;
    private ImageView newImage;
    private ImageView confirmImage;
    /**
     * Package-private, so helper listener classes in this package can read the three inputs.
     */
    EditText currentEdit;
    EditText newEdit;
    EditText confirmEdit;
    private TextView errorTip;
    private TextView forgetText;

    /**
     * Each field gets a text watcher and a focus listener, which call the state methods.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        //输入框监听
        currentEdit.addTextChangedListener(new CurrentPasswordWatcher(this));

        newEdit.addTextChangedListener(new NewPasswordWatcher(this));

        confirmEdit.addTextChangedListener(new ConfirmPasswordWatcher(this));
        //焦点
        currentEdit.setOnFocusChangeListener(new NewPasswordFocusListener(this));

        newEdit.setOnFocusChangeListener(new ConfirmPasswordFocusListener(this));

        confirmEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
    }

    // 控件点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back: {
                getFragmentManager().popBackStack();
                break;
            }
            case R.id.modify_password_save_text:
                submitPassword();
                break;
            case R.id.modify_password_forget: {
                Intent intent = new Intent(context, ActivityForgetPsw.class);
                // The stored mobile value is passed on only when it is non-empty; otherwise the
                // intent carries no extra.
                String mobile = SpUtil.getString2(context, "appConfigue", "mobile");
                if (!TextUtils.isEmpty(mobile)) {
                    intent.putExtra("mobile", mobile);
                }
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 查找控件
     */
    private void bindViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_back);
        titleName = (TextView) view.findViewById(R.id.title_name);
        saveText = (TextView) view.findViewById(R.id.modify_password_save_text);
        currentImage = (ImageView) view.findViewById(R.id.modify_password_image_current);
        newImage = (ImageView) view.findViewById(R.id.modify_password_image_new);
        confirmImage = (ImageView) view.findViewById(R.id.modify_password_image_new_confirm);
        errorTip = (TextView) view.findViewById(R.id.modify_password_error_tip);
        //当前密码
        currentEdit = (EditText) view.findViewById(R.id.modify_password_edit_current);
        //新密码
        newEdit = (EditText) view.findViewById(R.id.modify_password_edit_new);
        //确认密码
        confirmEdit = (EditText) view.findViewById(R.id.modify_password_edit_new_confirm);
        //忘记密码
        forgetText = (TextView) view.findViewById(R.id.modify_password_forget);
        titleName.setText(context.getString(R.string.login_modify_psw));
        //隐藏明文
        currentEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_modify_password, container, false);
        bindViews(view);
        // Listeners are attached only after bindViews has filled every field they use.
        setListeners();
        return view;
    }

    @Override
    public void onMessageReceived(int what, int sessionId, String action, byte[] data, int returnCode) {
        super.onMessageReceived(what, sessionId, action, data, returnCode);
        if (response == null) return;
        switch (what) {
            //修改密码
            case 2005: {
                activity.runOnUiThread(new ModifyPasswordResultHandler(this));
                break;
            }
        }
    }

    // 供输入框监听类调用




    /**
     * 设置当前密码框的错误状态
     */
    void updateCurrentState(boolean error) {
        // An error sets the red icon and the error background. Otherwise the icon is blue while
        // the field has focus and grey when it does not, and the background returns to the
        // selector. For example, calling this with false after the field lost focus gives grey.
        if (error) {
            currentImage.setImageResource(R.drawable.ic_pass_red);
            currentEdit.setBackground(context.getResources().getDrawable(R.drawable.shape_background_corner_error));
        } else {
            if (currentEdit.hasFocus()) {
                currentImage.setImageResource(R.drawable.ic_pass_blue);
            } else {
                currentImage.setImageResource(R.drawable.ic_pass_grey);
            }
            currentEdit.setBackground(context.getResources().getDrawable(R.drawable.selector_edit_text));
        }
    }

    /**
     * Same red, blue or grey rule as updateCurrentState, applied to the new-password field.
     */
    void updateNewState(boolean error) {
        if (error) {
            newImage.setImageResource(R.drawable.ic_pass_red);
            newEdit.setBackground(context.getResources().getDrawable(R.drawable.shape_background_corner_error));
        } else {
            if (newEdit.hasFocus()) {
                newImage.setImageResource(R.drawable.ic_pass_blue);
            } else {
                newImage.setImageResource(R.drawable.ic_pass_grey);
            }
            newEdit.setBackground(context.getResources().getDrawable(R.drawable.selector_edit_text));
        }
    }

    /**
     * Same rule again, applied to the confirm field.
     */
    void updateConfirmState(boolean error) {
        if (error) {
            confirmImage.setImageResource(R.drawable.ic_pass_red);
            confirmEdit.setBackground(context.getResources().getDrawable(R.drawable.shape_background_corner_error));
        } else {
            if (confirmEdit.hasFocus()) {
                confirmImage.setImageResource(R.drawable.ic_pass_blue);
            } else {
                confirmImage.setImageResource(R.drawable.ic_pass_grey);
            }
            confirmEdit.setBackground(context.getResources().getDrawable(R.drawable.selector_edit_text));
        }
    }

    /**
     * 提交密码
     */
    private void submitPassword() {
        // Checks run in order and stop at the first failure, marking only that field. Each trimmed
        // input needs at least six characters, then the trimmed new and confirm values must match;
        // a mismatch marks both. For example, a five-character current password marks the current
        // field and sends nothing.
        if (currentEdit.getText().toString().trim().length() < 6) {
            updateCurrentState(true);
            showError(context.getString(R.string.login_psw_length));
            return;
        }
        if (newEdit.getText().toString().trim().length() < 6) {
            updateNewState(true);
            showError(context.getString(R.string.login_psw_length));
            return;
        }
        if (confirmEdit.getText().toString().trim().length() < 6) {
            updateConfirmState(true);
            showError(context.getString(R.string.login_psw_length));
            return;
        }
        if (!TextUtils.equals(newEdit.getText().toString().trim(), confirmEdit.getText().toString().trim())) {
            updateNewState(true);
            updateConfirmState(true);
            showError(context.getString(R.string.login_new_psw_error));
            return;
        }
        // The current password goes first and the confirmed new one second; since the two matched
        // above, confirm stands for the new value. The reply returns as message 2005.
        ArrayList<String> paramsList = NativeCallDispatcher.getInstance().getParamsList();
        paramsList.add(currentEdit.getText().toString().trim());
        paramsList.add(confirmEdit.getText().toString().trim());
        NativeCallDispatcher.getInstance().invokeNative(getActivity(), 2005, paramsList);
    }

    /**
     * 方法用来显示报错内容
     */
    void showError(String error) {
        // Null or empty text hides the tip; any other text shows it.
        if (TextUtils.isEmpty(error)) {
            errorTip.setVisibility(View.GONE);
        } else {
            errorTip.setVisibility(View.VISIBLE);
        }
        errorTip.setText(error);
    }
}
