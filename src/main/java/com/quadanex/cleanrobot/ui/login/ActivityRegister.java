/*
 * Drives the account-registration screen. initData inflates the layout, binds the views and masks
 * both password fields, and initViews then attaches click, text-change and focus listeners to
 * those views, so it must run after initData. onClick routes the help image, the eye icon and the
 * submit button. submitRegistration checks the entered passwords and, when the native layer
 * reports a connection, sends command 2010 through NativeCallDispatcher. Replies come back through
 * onMessageReceived, which posts its UI work with runOnUiThread. The error-state setters and
 * updateSubmitState are package-private, so the listener objects built in initViews can reach
 * them.
 */
package com.quadanex.cleanrobot.ui.login;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.CommonUtil;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegister extends BaseActivity {
    private final static String TAG = ActivityRegister.class.getSimpleName();
    private ImageView mHelpImage;
    EditText mAccountEdit;
    EditText mPasswordEdit;
    EditText mConfirmEdit;
    private ImageView mAccountIcon;
    private ImageView mPasswordIcon;
    private ImageView mConfirmIcon;
    private Button mSubmitButton;
    private ImageView mEyeIcon;
    private TextView mErrorTip;
    /**
     * Trimmed values captured by the last submitRegistration call; both stay null until the first
     * submit.
     */
    String account;
    String password;

    /**
     * Dispatches on the clicked view's id; any id without a case is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_help_image:
                startActivity(new Intent(context, ActivityHelp.class));
                break;
            case R.id.register_password_image_eye:
                togglePasswordVisibility();
                break;
            case R.id.register_psw_btn:
                submitRegistration();
                break;
            default:
                break;
        }
    }

    /**
     * With hasError, shows a red mail icon and the error-corner background. Otherwise the icon is
     * blue while the field has focus and grey without it, and the default selector background
     * returns, so the restored look depends on focus at the moment of the call.
     */
    void setAccountErrorState(boolean hasError) {
        if (hasError) {
            mAccountIcon.setImageResource(R.drawable.ic_mail_red);
            mAccountEdit.setBackground(getResources().getDrawable(R.drawable.shape_background_corner_error));
        } else {
            if (mAccountEdit.hasFocus()) {
                mAccountIcon.setImageResource(R.drawable.ic_mail_blue);
            } else {
                mAccountIcon.setImageResource(R.drawable.ic_mail_grey);
            }
            mAccountEdit.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
        }
    }

    /**
     * Same pattern as setAccountErrorState, applied to the password field with the pass icons.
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

    /**
     * Same pattern again for the confirmation field, which shares the password field's icon set.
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
     * mResponse is checked only after the super call has run; when it is null the method returns
     * without any UI change.
     */
    @Override
    public void onMessageReceived(int cmdId, int flag, String ip, byte[] data, int len) {
        super.onMessageReceived(cmdId, flag, ip, data, len);
        if (mResponse == null) {
            return;
        }
        // A non-zero result counts as an error for every command. A zero result is acted on only
        // for cmdId 2003, and other successful commands are ignored.
        if (mResponse.getResult() != 0) {
            RobotLog.info(TAG, "mResponse.Result : " + mResponse.getResult()
                    + " mResponse.getErrstr() : " + mResponse.getErrstr());
            showRequestError();
        } else if (cmdId == 2003) {
            runOnUiThread(new RegisterFinishRunnable(this));
        }
    }

    /**
     * Checks run in a fixed order: mismatch first, then length, then network. For example, "abc12"
     * typed in both fields passes the equality test but has length 5, so only the length message
     * appears and no request is sent. The account itself is not re-validated here;
     * updateSubmitState decides whether the button can be pressed at all.
     */
    private void submitRegistration() {
        account = mAccountEdit.getText().toString().trim();
        password = mPasswordEdit.getText().toString().trim();
        String comfirmPassword = mConfirmEdit.getText().toString().trim();
        // TextUtils.equals compares by content, so two empty fields count as matching and fall
        // through to the length check.
        if (!TextUtils.equals(password, comfirmPassword)) {
            setPasswordErrorState(true);
            setConfirmErrorState(true);
            showErrorTip(getString(R.string.login_password_inconsistency));
        } else if (password.length() < 6) {
            LoadingManager.getInstance().showLoading(getString(R.string.login_psw_length));
        } else if (NativeCaller.NetConnctStatus()) {
            List<String> params = new ArrayList<>();
            params.add(account);
            // The same literal value that ActivityVerification.requestCode passes as the type when
            // it requests a code.
            params.add("2");
            params.add(AppConstants.appId);
            // The language index is concatenated with an empty string because the parameter list
            // holds only strings.
            params.add(LocaleUtil.getLanguageIndex() + "");
            NativeCallDispatcher.getInstance().invokeNative(this, 2010, params);
            // An empty string hides the error tip once the request has been dispatched.
            showErrorTip("");
        } else {
            LoadingManager.getInstance().showLoading(getString(R.string.please_check_net));
        }
    }


    private void showRequestError() {
        runOnUiThread(new RegisterResultRunnable(this));
    }

    final void updateSubmitState() {
        mSubmitButton.setEnabled(false);
        String account = mAccountEdit.getText().toString().trim();
        // The account must pass both CommonUtil checks; failing either one keeps the button
        // disabled.
        if (!(CommonUtil.looksLikeEmail(account) && CommonUtil.isValidEmail(account))) {
            return;
        }
        String psw = mPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(psw) || psw.length() < 6) {
            return;
        }
        mSubmitButton.setEnabled(true);
    }

    /**
     * The flag starts true while initData masks both fields. The first toggle therefore takes the
     * else branch, reveals the text and sets the flag to false, and the next toggle masks the
     * fields again.
     */
    private boolean passwordVisible = true;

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
        // Both cursors are moved back to the end of the text after the transformation changes.
        mConfirmEdit.setSelection(mConfirmEdit.getText().toString().length());
        mPasswordEdit.setSelection(mPasswordEdit.getText().toString().length());
        passwordVisible = !passwordVisible;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both cursors are placed at the end of any existing text each time the screen resumes.
        mAccountEdit.setSelection(mAccountEdit.getText().toString().length());
        mPasswordEdit.setSelection(mPasswordEdit.getText().toString().length());
        // Gives the password field the same typeface as the account field.
        mPasswordEdit.setTypeface(mAccountEdit.getTypeface());
    }

    @Override
    protected void initData() {
        RobotLog.info(TAG, "initViews");
        setContentView(R.layout.activity_register);
        mHelpImage = (ImageView) findView(R.id.register_help_image);
        mAccountEdit = (EditText) findView(R.id.register_account_edit);
        mPasswordEdit = (EditText) findView(R.id.register_password_edit);
        mConfirmEdit = (EditText) findView(R.id.register_password_confirmation_edit);
        mAccountIcon = (ImageView) findView(R.id.register_account_image);
        mPasswordIcon = (ImageView) findView(R.id.register_password_image);
        mConfirmIcon = (ImageView) findView(R.id.register_password_confirmation_image);
        mSubmitButton = (Button) findView(R.id.register_psw_btn);
        mEyeIcon = (ImageView) findView(R.id.register_password_image_eye);
        mErrorTip = (TextView) findView(R.id.register_error_tip);
        // Both password fields start masked; togglePasswordVisibility is the only code here that
        // changes this.
        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void initViews() {
        mHelpImage.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        mEyeIcon.setOnClickListener(this);
        // Each field gets its own watcher and focus listener, each constructed with this activity.
        mAccountEdit.addTextChangedListener(new RegisterAccountWatcher(this));
        mPasswordEdit.addTextChangedListener(new RegisterPasswordWatcher(this));
        mConfirmEdit.addTextChangedListener(new RegisterConfirmWatcher(this));
        mAccountEdit.setOnFocusChangeListener(new RegisterEmailFocusListener(this));
        mPasswordEdit.setOnFocusChangeListener(new RegisterPasswordFocusListener(this));
        mConfirmEdit.setOnFocusChangeListener(new RegisterConfirmPasswordFocusListener(this));
    }

    /**
     * A null or empty tip hides the view with GONE, so it takes no layout space. Only a non-empty
     * tip is logged. The text is set in both cases.
     */
    void showErrorTip(String tip) {
        if (TextUtils.isEmpty(tip)) {
            mErrorTip.setVisibility(View.GONE);
        } else {
            RobotLog.error(TAG, "updateErrorTipView : " + tip);
            mErrorTip.setVisibility(View.VISIBLE);
        }
        mErrorTip.setText(tip);
    }
}
