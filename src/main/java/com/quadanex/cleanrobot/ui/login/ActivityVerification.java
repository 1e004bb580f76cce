/*
 * Drives the verification-code screen. start2 builds the Intent, and initData reads from it the
 * type, the account and, for type 0, the password. initData also binds an EditText and six
 * TextView boxes that mirror the typed code. A text watcher, a focus listener and a click listener
 * keep activity.code and the box highlight in step through updateCodeBoxes, and six typed
 * characters with type 0 trigger submitVerification with command 2011. The get-code button runs
 * requestCode, which sends command 2007. Replies arrive in onNetMessage, which posts the matching
 * task to the UI thread.
 */
package com.quadanex.cleanrobot.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.Timer;

public class ActivityVerification extends BaseActivity {

    private TextView[] codeBoxes;
    private TextView errorTip;
    private TextView getCodeButton;
    private Timer countdownTimer;
    private TextView accountText;
    private InputMethodManager inputMethodManager;
    EditText codeEdit;
    private View helpImage;
    int type;
    /**
     * Starts as an empty string, so code.length() is 0 before any input, including in
     * VerificationErrorTask.
     */
    String code = "";
    String account;
    String password;
    private int countdownSeconds = 60;


    /**
     * Reads the account from the displayed text view, which initData fills from the Intent. An
     * empty account gets the not-null tip, and an address that fails isValidEmail gets the
     * correct-email tip. Only a valid address is passed to sendCode, with type 2.
     */
    private void requestCode() {
        String account = accountText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showErrorTip(getString(R.string.login_account_not_null));
        } else if (CommonUtil.isValidEmail(account)) {
            sendCode(2, account);
        } else {
            showErrorTip(getString(R.string.login_input_correct_email));
        }
    }

    private void showRequestError() {
        runOnUiThread(new VerificationErrorTask(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_help_image:
                startActivity(new Intent(context, ActivityHelp.class));
                break;
            case R.id.verification_get_code:
                requestCode();
                break;
            default:
                break;
        }
    }

    /**
     * The timer is cancelled and cleared before the base class's teardown.
     */
    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_verification);
        if (type == 0) {
            setTitleName(getString(R.string.register_verification_code));
        } else {
            setTitleName(getString(R.string.login_verification_code));
        }
        accountText = (TextView) findView(R.id.verification_account);
        codeEdit = (EditText) findView(R.id.verification_code_edit);
        errorTip = (TextView) findView(R.id.verification_error_tip);
        getCodeButton = (TextView) findView(R.id.verification_get_code);
        helpImage = findView(R.id.login_help_image);
        codeBoxes = new TextView[6];
        codeBoxes[0] = (TextView) findView(R.id.verification_code_1);
        codeBoxes[1] = (TextView) findView(R.id.verification_code_2);
        codeBoxes[2] = (TextView) findView(R.id.verification_code_3);
        codeBoxes[3] = (TextView) findView(R.id.verification_code_4);
        codeBoxes[4] = (TextView) findView(R.id.verification_code_5);
        codeBoxes[5] = (TextView) findView(R.id.verification_code_6);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard for the code field as soon as the views are bound.
        inputMethodManager.showSoftInput(codeEdit, InputMethodManager.SHOW_FORCED);

        Intent intent = getIntent();
        // getIntExtra falls back to 0, so an Intent without a type takes the register path,
        // including reading "psw" below.
        type = intent.getIntExtra("type", 0);
        account = intent.getStringExtra("account");
        accountText.setText(account);
        if (type == 0) {
            password = intent.getStringExtra("psw");
        }

    }

    @Override
    protected void initViews() {
        helpImage.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        codeEdit.setOnFocusChangeListener(new VerificationFocusListener(this));
        codeEdit.setOnClickListener(new VerificationClickListener(this));
        codeEdit.addTextChangedListener(new VerificationTextWatcher(this));
    }

    /**
     * Sends nothing without a network connection and shows the check-network message instead. The
     * parameters are the account, the type as a string, the app id and the language index, and an
     * empty tip then hides any earlier error.
     */
    private void sendCode(int type, String account) {
        if (NativeCaller.NetConnctStatus()) {
            List<String> params = new ArrayList<>();
            params.add(account);
            params.add(type + "");
            params.add(AppConstants.appId);
            params.add(LocaleUtil.getLanguageIndex() + "");
            NativeCallDispatcher.getInstance().invokeNative(this, 2007, params);
            showErrorTip("");
        } else {
            LoadingManager.getInstance().showLoading(getString(R.string.please_check_net));
        }
    }

    void showErrorTip(String tip) {
        if (TextUtils.isEmpty(tip)) {
            errorTip.setVisibility(View.GONE);
        } else {
            errorTip.setVisibility(View.VISIBLE);
        }
        errorTip.setText(tip);
    }

    /**
     * Builds the Intent for the register path: type 0, with the account and the password under
     * "psw", which initData reads back.
     */
    public static void start2(Context context, String account, String password) {
        Intent intent = new Intent(context, ActivityVerification.class);
        intent.putExtra("type", 0);
        intent.putExtra("account", account);
        intent.putExtra("psw", password);
        context.startActivity(intent);
    }

    @Override
    public void onNetMessage(int cmd, String msg) {
        super.onNetMessage(cmd, msg);
        if (mResponse == null) {
            return;
        }
        // Any non-zero result shows an error, whatever cmd is.
        if (mResponse.getResult() != 0) {
            showRequestError();
            return;
        }
        switch (cmd) {
            // A successful 2003 posts VerificationIdleTask.
            case 2003:
                runOnUiThread(new VerificationIdleTask(this));
                break;
            case 2011:
                runOnUiThread(new RegisterSuccessTask(this));
                break;
            default:
                break;
        }
    }

    void submitVerification(String account, String psw, String code) {
        List<String> params = NativeCallDispatcher.getInstance().getParamsList();
        params.add(account);
        params.add(psw);
        params.add(code);
        params.add(AppConstants.appId);
        params.add(LocaleUtil.getLanguageIndex() + "");
        NativeCallDispatcher.getInstance().invokeNative(this, 2011, params);
    }

    /**
     * All six boxes are enabled or disabled together. When enabled, only the box at index focus is
     * selected, so a focus of -1 or of 6 selects none. For example, code "123" gives focus 3 and
     * highlights the fourth box. When disabled, the selection is left as it was.
     */
    void updateCodeBoxes(boolean enabled, int focus) {
        for (int i = 0; i < 6; i++) {
            codeBoxes[i].setEnabled(enabled);
        }
        if (enabled) {
            for (int i = 0; i < 6; i++) {
                codeBoxes[i].setSelected(i == focus);
            }
        }
    }
}
