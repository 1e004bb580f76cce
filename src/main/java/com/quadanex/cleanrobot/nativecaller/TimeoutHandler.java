package com.quadanex.cleanrobot.nativecaller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The dispatcher's main-looper handler: a request's timeout (what 12, arg1 = request code) is a
 * network error; what 13 marks the pending request as answered.
 */
class TimeoutHandler extends Handler {
    final NativeCallDispatcher dispatcher;

    TimeoutHandler(NativeCallDispatcher dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == dispatcher.timeoutWhat) {
            dispatcher.handleNetError(msg.arg1);
        } else if (msg.what == dispatcher.retryWhat) {
            dispatcher.cancelTimeout();
        }
    }
}
