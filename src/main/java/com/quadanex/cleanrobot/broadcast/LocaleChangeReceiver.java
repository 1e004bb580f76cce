/*
 * Receives broadcasts and, for the com.action.LAGUAGE_CHANGED action, only logs the string extra
 * named msg; no state changes.
 */
package com.quadanex.cleanrobot.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ttt","mReceiver  onReceive  intent.getAction(): "+intent.getAction());
        // getAction must not return null here, because equals is called on it.
        if (intent.getAction().equals("com.action.LAGUAGE_CHANGED")) {
            Log.d("ttt","Language change 1  ");
            String id = intent.getStringExtra("msg");
            Log.d("ttt", "Language change  "+id);
        }
    }
}
