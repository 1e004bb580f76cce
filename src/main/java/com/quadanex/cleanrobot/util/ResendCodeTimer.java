/*
 * Turns a TextView into a resend-code countdown. While ticking, the view is black, unclickable and
 * shows the seconds left. On finish it shows login_get_code again in the accent color and becomes
 * clickable. The caller must call start().
 */
package com.quadanex.cleanrobot.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.quadanex.cleanrobot.R;

/**
 * 文 件 名: ResendCodeTimer
 * 功    能: 重发验证码倒计时
 */

public class ResendCodeTimer extends CountDownTimer {

    private TextView textView;

    public ResendCodeTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;

    }

    @Override
    public void onFinish() {
        textView.setText(R.string.login_get_code);
        textView.setTextColor(0xFF3EB1C8);
        textView.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        textView.setTextColor(0xFF000000);
        // Integer division truncates, so 59999 ms left shows "(59 s)".
        textView.setText("(" + millisUntilFinished / 1000 + " s)");
    }
}
