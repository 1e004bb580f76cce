/*
 * Runnable that acts on the password-change result in the fragment's response: 0 shows success,
 * clears the user_info preferences and opens the login screen; 10003 reports a wrong original
 * password; other codes do nothing.
 */
package com.quadanex.cleanrobot.ui.fragment;

import android.content.Intent;

import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.ui.login.ActivityLogin;
import com.quadanex.cleanrobot.util.LoadingManager;
import com.quadanex.cleanrobot.util.SpUtil;

class ModifyPasswordResultHandler implements Runnable {
    final ModifyPasswordFragment fragment;

    ModifyPasswordResultHandler(ModifyPasswordFragment modifyPasswordFragment) {
        this.fragment = modifyPasswordFragment;
    }

    @Override
    public void run() {
        if (this.fragment.response.getResult() == 0) {
            LoadingManager.getInstance().showLoading(this.fragment.context.getString(R.string.login_update_psw_success));
            SpUtil.clearPrefs(this.fragment.getActivity(), "user_info");
            Intent intent = new Intent(this.fragment.getActivity(), ActivityLogin.class);
            // CLEAR_TOP removes activities above an existing login activity in the task, so Back
            // does not return to the logged-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.fragment.startActivity(intent);
        } else if (this.fragment.response.getResult() == 10003) {
            this.fragment.updateCurrentState(true);
            this.fragment.showError(this.fragment.context.getString(R.string.login_original_psw_error));
        }
    }
}
