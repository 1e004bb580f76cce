/*
 * Runs the sign-in screen: it restores the saved email and, when remember-password is set, the
 * saved password, then sends a login request to native action 2001 and handles the reply in
 * onMessageReceived. Text watchers and focus listeners in separate classes call updateLoginButton,
 * setAccountError, setPasswordError and setErrorTip to keep the form state current. A successful
 * reply stores the user through UserStore and the "appConfigue" and "user_info" preferences,
 * updates the remember settings and hands the user info to native. A failed reply posts
 * LoginResultRunnable. The screen also routes to registration, password recovery, the protocol
 * page and help.
 */
package com.quadanex.cleanrobot.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrorix.util.RobotLog;
import com.google.gson.Gson;
import com.quadanex.cleanrobot.BridgeService;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.bean.Response;
import com.quadanex.cleanrobot.bean.UserStore;
import com.quadanex.cleanrobot.bean.UserStore.User;
import com.quadanex.cleanrobot.dialog.CommonDialog;
import com.quadanex.cleanrobot.dialog.PrivacyPopDialog;
import com.quadanex.cleanrobot.nativecaller.NativeCallDispatcher;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.ui.BaseActivity;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;
import com.quadanex.cleanrobot.util.CommonUtil;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.ObjectCacheUtil;
import com.quadanex.cleanrobot.util.ResendCodeTimer;
import com.quadanex.cleanrobot.util.SpUtil;

import java.util.ArrayList;

/**
 * 登录页面，输入账号、密码进行登录操作，通过协议则需要点击选中复选框
 */
public class ActivityLogin extends BaseActivity {
    private static final String TAG = ActivityLogin.class.getSimpleName();
    private ImageView logoImage;
    private ImageView helpImage;
    EditText accountEdit;
    EditText passwordEdit;
    private ImageView accountIcon;
    private ImageView passwordIcon;
    private TextView registerText;
    private TextView forgetPswText;
    private TextView protocolText;
    private TextView errorTipText;
    private ImageView eyeIcon;
    private CheckBox rememberCheckBox;
    private CheckBox agreementCheckBox;
    private RelativeLayout passwordLayout;
    private Button loginButton;
    private ResendCodeTimer countDownTimer;// 验证码倒计时
    /**
     * Starts as true while the field is masked, so the first eye tap runs the branch that unmasks
     * the password; see togglePasswordVisibility.
     */
    private boolean passwordVisible = true;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RobotLog.info(TAG, "onNewIntent");
        if (intent == null) {
            return;
        } else {
            int intExtra = intent.getIntExtra("UserDeleteAccount", 0);
            if (intExtra == 1) {
                showDeleteAccountDialog();
            }
        }
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_login);

        logoImage = (ImageView) findView(R.id.login_iv_logo);
        helpImage = (ImageView) findView(R.id.login_help_image);
        accountEdit = findView(R.id.login_account_edit);
        passwordEdit = findView(R.id.login_password_edit);
        accountIcon = (ImageView) findView(R.id.login_account_image);
        passwordIcon = (ImageView) findView(R.id.login_password_image);
        passwordLayout = findView(R.id.login_password_layout);
        registerText = (TextView) findView(R.id.login_tv_register);
        forgetPswText = (TextView) findView(R.id.login_forget_psw);
        protocolText = (TextView) findView(R.id.login_read_protocol);
        errorTipText = (TextView) findView(R.id.login_error_tip);
        eyeIcon = (ImageView) findView(R.id.login_password_image_eye);
        rememberCheckBox = findView(R.id.login_user_agreement_check_box);
        loginButton = findView(R.id.login_login_btn);
        agreementCheckBox = findView(R.id.cb_login_read_agreement);

        // The account saved by performLogin is restored with the cursor placed after it.
        String mobile = SpUtil.getString2(this, "appConfigue", "mobile");
        if (!TextUtils.isEmpty(mobile)) {
            accountEdit.setText(mobile);
            accountEdit.setSelection(mobile.length());
        }

        // The password is masked by default; togglePasswordVisibility switches between this and
        // HideReturnsTransformationMethod.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance()); //默认隐藏密码
        setupProtocolText();//初始化用户协议的文字

        /*记住密码*/
        boolean isRemember = SpUtil.getBoolean2(this, "appConfigue", "user_rember_password", false);
        String psw = SpUtil.getString2(this, "appConfigue", "user_password");
        Log.i(TAG, "onCreate: account: " + mobile + " , " + isRemember);
        // The saved password is filled in only when remember is on and the stored value is
        // non-empty, and updateLoginButton then runs so the button state matches the restored
        // fields.
        if (isRemember) {
            rememberCheckBox.setChecked(true);
            if (!TextUtils.isEmpty(psw)) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordEdit.setText(psw);
                passwordEdit.setSelection(psw.length());
                updateLoginButton();
            }
        }

        Intent intent = getIntent();
        // When getIntent() returns null the method returns here, so the privacy check below is
        // skipped too.
        if (intent == null) {
            return;
        } else {
            int intExtra = intent.getIntExtra("UserDeleteAccount", 0);
            if (intExtra == 1) {
                showDeleteAccountDialog();
            }
        }
        // The dialog is shown only while the static AppState.ready is false. Setting the flag
        // straight away means later initData calls in the same process skip the dialog for as long
        // as the flag stays true.
        if (!AppState.ready) {
            showPrivacyDialog();
            AppState.ready = true;
        }
    }

    @Override
    protected void initViews() {
        helpImage.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPswText.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        rememberCheckBox.setOnCheckedChangeListener(new LoginRememberPasswordListener(this));

        accountEdit.addTextChangedListener(new AccountWatcher(this));

        passwordEdit.addTextChangedListener(new PasswordWatcher(this));

        accountEdit.setOnFocusChangeListener(new LoginEmailFocusListener(this));

        passwordEdit.setOnFocusChangeListener(new LoginPasswordFocusListener(this));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.login_login_btn:
                performLogin();
                break;
            case R.id.login_password_image_eye: //查看密码
                togglePasswordVisibility();
                break;
            case R.id.login_tv_register: //注册账号
                intent = new Intent(this, ActivityRegister.class);
                startActivity(intent);
                break;
            case R.id.login_forget_psw:
                // The trimmed account is forwarded as "mobile" so ActivityForgetPsw can pre-fill
                // it; an empty field adds no extra.
                intent = new Intent(this, ActivityForgetPsw.class);
                String mobile = accountEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(mobile)) {
                    intent.putExtra("mobile", mobile);//带入邮箱
                }
                startActivity(intent);
                break;
            case R.id.login_read_protocol: //用户协议
                intent = new Intent(this, ActivityProtocol.class);
                startActivity(intent);
                break;
            case R.id.login_help_image: //点击帮助
                intent = new Intent(context, ActivityHelp.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false whenever the password layout is not VISIBLE, so updateLoginButton then keeps
     * the button disabled. Otherwise the trimmed password must have more than 5 characters:
     * "abcde" fails and "abcdef" passes.
     */
    private boolean isPasswordValid() {
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            String pass = passwordEdit.getText().toString().trim();
            return !TextUtils.isEmpty(pass) && pass.length() > 5;
        }
        return false;
    }

    /**
     * 显示尚未阅读或同意的弹框
     */
    private void showMustAcceptDialog() {
        CommonDialog mustAcceptDialog = new CommonDialog(this);
        mustAcceptDialog.build();
        mustAcceptDialog.setTitle(getString(R.string.login_you_must_read_and_accept));
        mustAcceptDialog.setMessage("");
        mustAcceptDialog.setPositiveButton(getString(R.string.global_understood), null);
        mustAcceptDialog.show();
    }

    /**
     * Checks run in order. An empty account shows a notice, and an unchecked agreement box shows
     * showMustAcceptDialog. Only then is the account written to preferences, and this happens
     * before the password check, so a later return on an empty password still keeps the account.
     */
    private void performLogin() {
        RobotLog.info(TAG, "click login");
        String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            LoadingManager.getInstance().showLoading(getString(R.string.login_account_not_null));
            return;
        }
        if (!agreementCheckBox.isChecked()) {
            showMustAcceptDialog();
            return;
        }
        SpUtil.putString(this, "appConfigue", "mobile", account);
        ArrayList paramsList = NativeCallDispatcher.getInstance().getParamsList();
        paramsList.add(account);
        RobotLog.info(TAG, "getVisibility : " + passwordLayout.getVisibility());
        // With the password row visible the list becomes account, password, "true", app id; with
        // the row hidden it is just account, app id. An empty password stops here without sending
        // anything.
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            String psw = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(psw)) {
                return;
            }
            paramsList.add(psw);
            paramsList.add("true"); //根据是否显示密码登录框判断登录方式
        }
        paramsList.add(AppConstants.appId);//程序appId
        RobotLog.error(TAG, "login userLogin");
        // The reply to action 2001 comes back through onMessageReceived.
        NativeCallDispatcher.getInstance().invokeNative(this, 2001, paramsList);
    }

    /**
     * 自定义TextView，显示可点击的用户协议文字
     */
    private void setupProtocolText() {
        // The span covers the last N characters, where N is the length of login_protocol: for
        // "Read" and "Terms" the text "Read Terms" has length 10 and the span runs from 5 to 10.
        // LinkMovementMethod makes the span react to taps, and the transparent highlight hides the
        // tap colour.
        String before = getString(R.string.login_read_agreement);
        String endString = getString(R.string.login_protocol);

        SpannableString spannableString = new SpannableString(before + " " + endString);
        spannableString.setSpan(new LoginProtocolSpan(this), spannableString.length() - getString(R.string.login_protocol).length(),
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setHighlightColor(Color.TRANSPARENT);
        protocolText.setText(spannableString);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shown when the launch intent or a new intent carries UserDeleteAccount = 1; the OK button
     * has a null listener.
     */
    private void showDeleteAccountDialog() {
        CommonDialog mCommonDialog = new CommonDialog(this);
        mCommonDialog.build();
        mCommonDialog.setTitle(getString(R.string.login_delete_account_success));
        mCommonDialog.setMessage("");
        mCommonDialog.setPositiveButton(getString(R.string.ok), null);
        mCommonDialog.show();
    }

    private void showPrivacyDialog() {
        PrivacyPopDialog dialog = new PrivacyPopDialog(this);
        dialog.build();
        // The dialog's positive button is handled by LoginClickListener.
        dialog.setPositiveClickListener(new LoginClickListener(this));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void showLoginError() {
        // Posts LoginResultRunnable to the dispatcher's handler rather than running it inline from
        // the message callback.
        NativeCallDispatcher.getInstance().getHandler().post(new LoginResultRunnable(this));
    }

    /**
     * Disables the button, then re-enables it only when the trimmed email passes both email checks
     * and isPasswordValid holds.
     */
    final void updateLoginButton() {
        String mEmail = accountEdit.getText().toString().trim();
        boolean isAccountOk = CommonUtil.looksLikeEmail(mEmail) && CommonUtil.isValidEmail(mEmail);
        loginButton.setEnabled(false);
        if (isAccountOk && isPasswordValid()) {
            loginButton.setEnabled(true);
        }
    }

    /**
     * Trace: the first tap has passwordVisible true, so the else branch shows the plain text with
     * the crossed eye and the flag becomes false; the next tap masks the password again. Changing
     * the transformation method can move the cursor, so it is put back at the end of the text.
     */
    private void togglePasswordVisibility() {
        if (!passwordVisible) {
            eyeIcon.setImageResource(R.drawable.ic_eye_grey);//查看密码按钮
            //隐藏密码
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            eyeIcon.setImageResource(R.drawable.ic_eyeno_grey);
            //显示密码
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        Editable etable = passwordEdit.getText();
        int size = etable.toString().length();
        passwordEdit.setSelection(size);
        passwordVisible = !passwordVisible;
    }

    /**
     * An empty string hides the tip with GONE, and any other text shows it.
     */
    void setErrorTip(String error) {
        if (TextUtils.isEmpty(error)) {
            errorTipText.setVisibility(View.GONE);
        } else {
            errorTipText.setVisibility(View.VISIBLE);
        }
        errorTipText.setText(error);
    }

    /**
     * An error gives the red icon and the error background. Clearing it picks blue with focus and
     * grey without, and restores the selector background.
     */
    void setPasswordError(boolean isError) {
        if (isError) {
            passwordIcon.setImageResource(R.drawable.ic_pass_red);
            passwordEdit.setBackground(getResources().getDrawable(R.drawable.shape_background_corner_error));
        } else {
            if (passwordEdit.hasFocus()) {
                passwordIcon.setImageResource(R.drawable.ic_pass_blue);
            } else {
                passwordIcon.setImageResource(R.drawable.ic_pass_grey);
            }
            passwordEdit.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
        }
    }

    /**
     * Same as setPasswordError, applied to the account field and the mail icon.
     */
    void setAccountError(boolean isError) {
        if (isError) {
            accountIcon.setImageResource(R.drawable.ic_mail_red);
            accountEdit.setBackground(getResources().getDrawable(R.drawable.shape_background_corner_error));
        } else {
            if (accountEdit.hasFocus()) {
                accountIcon.setImageResource(R.drawable.ic_mail_blue);
            } else {
                accountIcon.setImageResource(R.drawable.ic_mail_grey);
            }
            accountEdit.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
        }
    }

    @Override
    public void onMessageReceived(int NetAction, int result, String errStr, byte[] netData, int length) {
        super.onMessageReceived(NetAction, result, errStr, netData, length);
        if (mResponse == null) {
            RobotLog.error(TAG, "mResponse is null!");
            return;
        }
        switch (NetAction) {
            case 2001:
            case 2002:
                // A result of 0 means success. The user is saved, and the remember flag is written
                // from the checkbox and then read back. The password is stored when the flag is
                // set and blanked when it is not. Native then gets AppState.selectedIndex and
                // AppState.lastMessage, and the progress indicator is hidden.
                if (mResponse.getResult() == 0) {
                    RobotLog.info(TAG, "NetMessage USER_LOGIN success ");
                    if (mResponse.getResult() == 0) {
                        saveUserInfo(mResponse);
                        SpUtil.putBoolean(this, "appConfigue", "user_rember_password", rememberCheckBox.isChecked());
                        if (SpUtil.getBoolean2(this, "appConfigue", "user_rember_password", false)) {
                            SpUtil.putString(this, "appConfigue", "user_password", passwordEdit.getText().toString().trim());
                        } else {
                            SpUtil.putString(this, "appConfigue", "user_password", "");
                        }
                        NativeCaller.SetUserInfo(AppState.selectedIndex, AppState.lastMessage);
                        hideProgress();
                    }
                } else {
                    // Any non-zero result is logged with its error string and reported through
                    // showLoginError.
                    RobotLog.error(TAG, "mResponse.Result = " + mResponse.getResult() + ", mResponse.getErrstr() = " + mResponse.getErrstr());
                    showLoginError();
                }
                break;
            case 2012:
                if (mResponse.getResult() == 0) {
                    startBackgroundTask();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the reply's info element into a User with Gson. A stored uid other than -1 that
     * differs from the new uid means another account signed in, so the cached deviceList file and
     * BridgeService.sDevices are cleared: a stored 12 with a new 34 clears them, while a stored -1
     * or 34 keeps them. The user is then made current, saved, and its JSON kept under "user_info".
     */
    private void saveUserInfo(Response mResponse) {
        try {
            com.google.gson.JsonElement jsonObject = mResponse.getInfo();
            RobotLog.info(TAG, "saveUser JsonObject   = " + jsonObject.toString());
            Gson gson = new Gson();
            User loginUser = (User) gson.fromJson(jsonObject.toString(), User.class);
            int saveUid = SpUtil.getInt2(context, "user_info", "uid", -1);
            if (saveUid != -1 && saveUid != loginUser.getUid()) {
                ObjectCacheUtil.deleteCacheFile(this, "deviceList");
                if (BridgeService.sDevices != null) {
                    BridgeService.sDevices.clear();
                }
            }
            UserStore.getInstance().changeUser(loginUser);
            UserStore.getInstance().saveUser(this, loginUser);
            SpUtil.putString(this, "user_info", "user", jsonObject.toString());
        } catch (Exception e) {
            RobotLog.logErrorWithException(TAG, "saveUser Exception ", e);
        }
    }

}
