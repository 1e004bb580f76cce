/*
 * Drives the password-reset screen. initData takes a number and a code from Intent extras.
 * resetPassword sends them, together with the new password and the app id, as command 2006 once
 * both entries match. onResume hands the activity to BridgeService as its message callback.
 * onMessageReceived posts ResetResultRunnable to the dispatcher's handler when the result is
 * non-zero, and runs ResetSuccessTask on the UI thread when command 2006 succeeds. The setters and
 * updateSubmitState are package-private, so the watchers and focus listeners attached in initViews
 * can reach them.
 */
package com.quadanex.cleanrobot.ui.login;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.util.AppConstants;

import java.util.ArrayList;

public class ActivityReset extends BaseActivity {

    private final static String TAG = ActivityReset.class.getSimpleName();

    EditText mPasswordEdit;
    EditText mConfirmEdit;
    private ImageView mPasswordIcon;
    private ImageView mConfirmIcon;
    private ImageView mEyeIcon;
    private Button mSubmitButton;
    private TextView mErrorTip;
    /**
     * Read from the "number" and "code" Intent extras in initData; each is null if its extra is
     * absent.
     */
    private String mNumber;
    private String mCode;
    /**
     * Has the same flip behaviour as on the register screen: starting from true, the first toggle
     * reveals the masked text.
     */
    private boolean passwordVisible = true;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_password_image_eye:
                togglePasswordVisibility();
                break;
            case R.id.reset_password_completed_button:
                resetPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Compares only the two entries. Length is gated earlier by updateSubmitState through the
     * button. For example, "secret1" against "secret2" shows the inconsistency tip and sends
     * nothing. Unlike registration, no network-status check is made here.
     */
    private void resetPassword() {
        String psw = mPasswordEdit.getText().toString().trim();
        String repeat = mConfirmEdit.getText().toString().trim();
        if (!TextUtils.equals(psw, repeat)) {
            showErrorTip(getString(R.string.login_password_inconsistency));
        } else {
            // The parameter list comes from the dispatcher's getParamsList rather than a newly
            // built list.
            ArrayList<String> params = NativeCallDispatcher.getInstance().getParamsList();
            params.add(mNumber);
            params.add(mCode);
            // After the equality check above, this trimmed value equals psw.
            String newPsw = mPasswordEdit.getText().toString().trim();
            params.add(newPsw);
            params.add(AppConstants.appId);
            RobotLog.info(TAG, "resetPassword mNumber : " + mNumber);
            NativeCallDispatcher.getInstance().invokeNative(this, 2006, params);
        }
    }

    private void togglePasswordVisibility() {
        if (!passwordVisible) {
            mEyeIcon.setImageResource(R.drawable.ic_eye_grey);
            mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            mEyeIcon.setImageResource(R.drawable.ic_eyeno_grey);
            mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Puts both cursors back at the end of the text after the transformation changes.
        mPasswordEdit.setSelection(mPasswordEdit.getText().toString().length());
        mConfirmEdit.setSelection(mConfirmEdit.getText().toString().length());
        passwordVisible = !passwordVisible;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands this activity to BridgeService as its message callback on every resume, before the
        // cursor is adjusted.
        BridgeService.setMessageCallbackInterface(this);
        mPasswordEdit.setSelection(mPasswordEdit.getText().toString().length());
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_reset_psw);
        setTitleName(getString(R.string.login_recover_password));
        mPasswordEdit = (EditText) findView(R.id.reset_password_edit);
        mConfirmEdit = (EditText) findView(R.id.reset_password_confirmation_edit);
        mPasswordIcon = (ImageView) findView(R.id.reset_password_image);
        mConfirmIcon = (ImageView) findView(R.id.reset_password_confirmation_image);
        mEyeIcon = (ImageView) findView(R.id.reset_password_image_eye);
        mErrorTip = (TextView) findView(R.id.reset_psw_error);
        mSubmitButton = (Button) findView(R.id.reset_password_completed_button);
        mNumber = getIntent().getStringExtra("number");
        mCode = getIntent().getStringExtra("code");
        // Both fields start masked, matching the initial state of passwordVisible.
        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void initViews() {
        mEyeIcon.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        mPasswordEdit.addTextChangedListener(new ResetPasswordWatcher(this));
        mConfirmEdit.addTextChangedListener(new ResetConfirmPasswordWatcher(this));
        mPasswordEdit.setOnFocusChangeListener(new ResetPasswordFocusListener(this));
        mConfirmEdit.setOnFocusChangeListener(new ResetConfirmPasswordFocusListener(this));
    }


    /**
     * Red icon and error background on error. When the error clears, the icon is blue if the field
     * has focus and grey otherwise, and the selector background returns.
     */
    void setConfirmErrorState(boolean hasError) {
        if (hasError) {
            mConfirmIcon.setImageResource(R.drawable.ic_pass_red);
            mConfirmEdit.setBackground(getResources().getDrawable(R.drawable.shape_background_corner_error));
        } else {
            if (mConfirmEdit.hasFocus()) {
                mConfirmIcon.setImageResource(R.drawable.ic_pass_blue);
            } else {
                mConfirmIcon.setImageResource(R.drawable.ic_pass_grey);
            }
            mConfirmEdit.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
        }
    }

    /**
     * Same pattern as setConfirmErrorState, applied to the new-password field.
     */
    void setPasswordErrorState(boolean hasError) {
        if (hasError) {
            mPasswordIcon.setImageResource(R.drawable.ic_pass_red);
            mPasswordEdit.setBackground(getResources().getDrawable(R.drawable.shape_background_corner_error));
        } else {
            if (mPasswordEdit.hasFocus()) {
                mPasswordIcon.setImageResource(R.drawable.ic_pass_blue);
            } else {
                mPasswordIcon.setImageResource(R.drawable.ic_pass_grey);
            }
            mPasswordEdit.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
        }
    }

    @Override
    public void onMessageReceived(int cmdId, int flag, String ip, byte[] data, int len) {
        super.onMessageReceived(cmdId, flag, ip, data, len);
        if (mResponse == null) {
            return;
        }
        // A non-zero result is handled for any command, and the error runnable goes through
        // NativeCallDispatcher's handler instead of runOnUiThread. Success is acted on only for
        // cmdId 2006.
        if (mResponse.getResult() != 0) {
            RobotLog.info(TAG, "result != 0 mResponse.getErrstr() = " + mResponse.getErrstr());
            NativeCallDispatcher.getInstance().getHandler().post(new ResetResultRunnable(this));
        } else if (cmdId == 2006) {
            runOnUiThread(new ResetSuccessTask(this));
        }
    }

    /**
     * Disables first and enables only when both trimmed entries are at least 6 characters long.
     * For example, "abcdef" with "abc" stays disabled. Equality is not checked here; resetPassword
     * checks it.
     */
    final void updateSubmitState() {
        mSubmitButton.setEnabled(false);
        String psw = mPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(psw) || psw.length() < 6) {
            return;
        }
        String confirm = mConfirmEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirm) || confirm.length() < 6) {
            return;
        }
        mSubmitButton.setEnabled(true);
    }

    /**
     * Logs every call, including the empty tips that hide the view.
     */
    void showErrorTip(String tip) {
        RobotLog.error(TAG, "updateErrorTipView : " + tip);
        if (TextUtils.isEmpty(tip)) {
            mErrorTip.setVisibility(View.GONE);
        } else {
            mErrorTip.setVisibility(View.VISIBLE);
        }
        mErrorTip.setText(tip);
    }
}
