/*
 * Drives the password-recovery screen: the user enters an email, requests a verification code,
 * types the code and moves on to ActivityReset. initData binds the views, builds the resend timer
 * and pre-fills the email passed in by the login screen. initViews then attaches click, text and
 * focus listeners, which live in separate classes and call back into updateSubmitButton,
 * setAccountError, setCodeError and setErrorTip. A code request validates the email, sends action
 * 2007 through NativeCallDispatcher and starts the countdown, and the reply arrives in
 * onNetMessage. initData must run before initViews, because the listeners are attached to views
 * that initData looks up.
 */
package com.quadanex.cleanrobot.ui.login;

import android.content.Intent;
import android.text.TextUtils;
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
import com.quadanex.cleanrobot.util.ResendCodeTimer;

import java.util.ArrayList;
import java.util.List;

public class ActivityForgetPsw extends BaseActivity {
    private static final String TAG = ActivityForgetPsw.class.getSimpleName();
    EditText accountEdit;
    EditText codeEdit;
    private ImageView accountIcon;
    private ImageView codeIcon;
    private TextView getCodeText;
    private ResendCodeTimer countDownTimer;// 验证码倒计时
    private Button submitButton;
    private TextView errorTipText;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_forget_psw);
        //设置标题
        setTitleName(getString(R.string.login_recover_password));
        accountEdit = findView(R.id.forget_password_account_edit);
        codeEdit = findView(R.id.forget_password_code_edit);
        accountIcon = findView(R.id.forget_password_account_image);
        codeIcon = findView(R.id.forget_password_code_image);
        getCodeText = findView(R.id.forget_password_get_code);
        submitButton = findView(R.id.forget_psw_button);
        errorTipText = findView(R.id.forget_psw_error_tip);
        // The null check keeps a timer left from an earlier initData call, and onDestroy cancels
        // the timer and sets it back to null.
        if (countDownTimer == null) {
            // The total is 5 * 60 * 1000 = 300000 with a step of 1000, which is five minutes in
            // one-second ticks when read as milliseconds.
            countDownTimer = new ResendCodeTimer(getCodeText, 5 * 60 * 1000, 1000);
        }

        Intent intent = getIntent();
        // With no launch intent nothing is pre-filled; otherwise the "mobile" extra, which the
        // login screen fills with its trimmed account text, is copied in with the cursor placed
        // after its last character.
        if (intent == null) {
            return;
        } else {
            String user = intent.getStringExtra("mobile");
            if (!TextUtils.isEmpty(user)) {
                accountEdit.setText(user);
                accountEdit.setSelection(user.length());
            } else {
                // An empty or absent extra leaves the field blank.
                accountEdit.setText("");
            }
        }
    }

    @Override
    protected void initViews() {
        getCodeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        accountEdit.addTextChangedListener(new ForgetEmailWatcher(this));
        codeEdit.addTextChangedListener(new ForgetCodeWatcher(this));

        accountEdit.setOnFocusChangeListener(new ForgetPswEmailFocusListener(this));
        codeEdit.setOnFocusChangeListener(new ForgetPswCodeFocusListener(this));
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the countdown from ticking on after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password_get_code: //点击获取验证码
                requestCode();
                break;
            case R.id.forget_psw_button:
                goToReset();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the trimmed email in two steps: an empty field and a malformed address each mark the
     * account field red and show their own message, and only an address that passes
     * CommonUtil.isValidEmail reaches requestVerifyCode with request type 6.
     */
    private void requestCode() {
        String mAccount = accountEdit.getText().toString().trim();

        if (TextUtils.isEmpty(mAccount)) {
            //请输入账号
            setAccountError(true);
            setErrorTip(getString(R.string.login_account_not_null));
        } else {
            if (CommonUtil.isValidEmail(mAccount)) {
                int type = 6;
                requestVerifyCode(type, mAccount);
            } else {
                setAccountError(true);
                setErrorTip(getString(R.string.login_input_correct_email));
            }
        }
    }

    /**
     * Parameters go to native action 2007 in the order account, type as text, app id, language
     * index as text, for example [account, "6", appId, "2"] when the language index is 2.
     */
    private void requestVerifyCode(int type, String account) {
        if (NativeCaller.NetConnctStatus()) {
            List paramsList = new ArrayList();
            paramsList.add(account);
            paramsList.add(type + "");
            paramsList.add(AppConstants.appId);
            paramsList.add(LocaleUtil.getLanguageIndex() + "");
            NativeCallDispatcher.getInstance().invokeNative(this, 2007, paramsList);
            // The countdown starts as soon as the request is handed off, not when the reply
            // arrives, and the error tip is then cleared.
            countDownTimer.start();
            setErrorTip("");
        } else {
            // Without a network connection only a notice is shown: no request is sent and the
            // timer stays idle.
            LoadingManager.getInstance().showLoading(getString(R.string.please_check_net));
        }
    }

    @Override
    public void onNetMessage(int NetAction, String netCallBackData) {
        super.onNetMessage(NetAction, netCallBackData);
        if (mResponse == null) {
            return;
        }

        if (mResponse.getResult() == 0) {
            return;
        }

        runCodeSentOnUi();
    }

    private void runCodeSentOnUi() {
        runOnUiThread(new ForgetPswCodeSentRunnable(this));
    }

    /**
     * Disables the submit button first, then enables it only when the trimmed email passes both
     * looksLikeEmail and isValidEmail and the trimmed code has at least six characters: "12345"
     * keeps it off and "123456" turns it on.
     */
    final void updateSubmitButton() {
        submitButton.setEnabled(false);

        String mAccount = accountEdit.getText().toString().trim();
        boolean isAccountOk = CommonUtil.looksLikeEmail(mAccount) && CommonUtil.isValidEmail(mAccount);

        if (!isAccountOk) {
            return;
        }

        String code = codeEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(code) && code.length() >= 6) {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Performs no validation of its own and passes the trimmed email and code to ActivityReset
     * under the extras "number" and "code"; this screen is not finished, so it stays on the back
     * stack.
     */
    private void goToReset() {
        String mAccount = accountEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        Intent intent = new Intent(this, ActivityReset.class);
        intent.putExtra("number", mAccount);
        intent.putExtra("code", code);
        startActivity(intent);
    }

    /**
     * An error shows the red mail icon and the error background, then returns. Clearing the error
     * picks a blue icon when the field has focus and a grey one otherwise, and restores the normal
     * selector background.
     */
    void setAccountError(boolean isError) {
        if (isError) {
            accountIcon.setImageResource(R.drawable.ic_mail_red);
            accountEdit.setBackground(getResources().getDrawable(R.drawable.shape_background_corner_error));
            return;
        }

        if (accountEdit.hasFocus()) {
            accountIcon.setImageResource(R.drawable.ic_mail_blue);
        } else {
            accountIcon.setImageResource(R.drawable.ic_mail_grey);
        }
        accountEdit.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
    }

    /**
     * Same pattern as setAccountError, applied to the code field and its icon.
     */
    void setCodeError(boolean isError) {
        if (isError) {
            codeIcon.setImageResource(R.drawable.ic_sec_red);
            codeEdit.setBackground(getResources().getDrawable(R.drawable.shape_background_corner_error));
            return;
        }

        if (codeEdit.hasFocus()) {
            codeIcon.setImageResource(R.drawable.ic_sec_blue);
        } else {
            codeIcon.setImageResource(R.drawable.ic_sec_grey);
        }
        codeEdit.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
    }

    /**
     * Every call is logged, including a clear. An empty string hides the tip with GONE so it takes
     * no layout space, and the text is set in both cases.
     */
    void setErrorTip(String error) {
        RobotLog.error(TAG, "updateErrorTipText : " + error);

        if (TextUtils.isEmpty(error)) {
            errorTipText.setVisibility(View.GONE);
        } else {
            errorTipText.setVisibility(View.VISIBLE);
        }

        errorTipText.setText(error);
    }

}
