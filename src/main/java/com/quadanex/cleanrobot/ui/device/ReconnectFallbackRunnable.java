/*
 * Ends the connect activity with error mode 1 when a failed access point join leaves the phone on
 * no network.
 */
package com.quadanex.cleanrobot.ui.device;

class ReconnectFallbackRunnable implements Runnable {
    final ApConnectCallback callback;

    ReconnectFallbackRunnable(ApConnectCallback apConnectCallback) {
        this.callback = apConnectCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.callback.connector.activity.finishWithError(1);
    }
}
