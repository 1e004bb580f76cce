/*
 * A callback with one method, which receives a boolean telling whether the network is available.
 */
package com.quadanex.cleanrobot.listener;

public interface NetStatusListener {
    void onNetStatusChanged(boolean isAvailable);
}
