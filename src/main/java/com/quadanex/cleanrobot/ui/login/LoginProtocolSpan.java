/*
 * Clickable span for the protocol text on the login screen. A click opens ActivityProtocol from
 * ActivityLogin, and the span is drawn in theme blue with an underline.
 */
package com.quadanex.cleanrobot.ui.login;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadanex.cleanrobot.R;

class LoginProtocolSpan extends ClickableSpan {

    private final ActivityLogin activity;

    LoginProtocolSpan(ActivityLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, ActivityProtocol.class);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base styling is applied first, so the colour and underline set after it take
        // precedence.
        super.updateDrawState(ds);
        ds.setColor(activity.getResources().getColor(R.color.theme_blue));
        ds.setUnderlineText(true);
    }
}
