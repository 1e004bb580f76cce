package com.quadanex.cleanrobot.nativecaller;

import android.content.Context;

/**
 * Posted by startTimer: shows the loading dialog for the request that was just sent.
 */
class InvokeTask implements Runnable {
    final NativeCallDispatcher dispatcher;
    final Context context;
    final int response;

    InvokeTask(NativeCallDispatcher dispatcher, Context context, int response) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.response = response;
    }

    @Override
    public void run() {
        dispatcher.showProcessDialog(context, response);
    }
}
