/*
 * OkHttp callback for a firmware-update query that passes a successful body to BaseActivity's
 * device-update handling. The enabled flag decides whether the user sees anything: only when it is
 * true are the failure notice and the loading-dialog dismissal triggered. The text value is passed
 * through unchanged alongside the body.
 */
package com.quadanex.cleanrobot.ui;

import com.dorrorix.util.RobotLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class FirmwareResponseCallback implements Callback {
    FirmwareResponseCallback(BaseActivity activity, boolean enabled, String text) {
        this.activity = activity;
        this.enabled = enabled;
        this.text = text;
    }

    final BaseActivity activity;
    final boolean enabled;
    final String text;

    @Override public void onFailure(Call call, IOException e) {
        // With enabled false a network failure produces only this log line.
        RobotLog.info(activity.tag, "onFailure -> IOException : " + e);
        if (enabled) {
            activity.onRequestFailed();
            activity.dismissLoadingDialog();
        }
    }

    @Override public void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        // The body is read once into a string here and reused for both logging and handling.
        String body = response.body().string();
        RobotLog.info(activity.tag, "onResponse -> code : " + code + ", " + body);

        // Only HTTP 200 counts as success; example: code 500 with enabled true calls
        // onRequestFailed and then dismisses the loading dialog, with enabled false it is only
        // logged.
        if (code == 200) {
            BaseActivity.accessHandleDeviceUpdateInfo(activity, body, text, enabled);
            if (enabled) activity.dismissLoadingDialog();
        } else if (enabled) {
            activity.onRequestFailed();
            activity.dismissLoadingDialog();
        }
    }

}
