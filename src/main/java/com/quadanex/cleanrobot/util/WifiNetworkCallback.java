/*
 * Receives the outcome of WifiConnector.connectToScanResult and turns it into NetStatusListener
 * reports, reading and writing the connector's request fields directly. The first onAvailable
 * while connecting binds the whole process to the new network, so its sockets use it, and then
 * reports true. onUnavailable reports false; onLost and the other overrides only log.
 */
package com.quadanex.cleanrobot.util;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.util.Log;

import com.quadanex.cleanrobot.listener.NetStatusListener;

class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    final WifiConnector connector;
    final NetStatusListener callback;
    
    WifiNetworkCallback(WifiConnector connector, NetStatusListener  callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onUnavailable() {
        Log.e("NetworkUtil", "onUnavailable fail");
        callback.onNetStatusChanged(false);
    }

    @Override
    public void onAvailable(Network network) {
        Log.e("NetworkUtil", "onAvailable success");
        if (connector.connecting) {
            Log.e("NetworkUtil", "network : " + network.toString());
            connector.requestConnectivity.bindProcessToNetwork(network);
            callback.onNetStatusChanged(true);
            connector.connecting = false;
        }

        // Every onAvailable is counted on the connector. The third one unregisters this request
        // and reports false, even after an earlier true.
        connector.availableCount++;
        if (connector.availableCount > 2) {
            connector.requestConnectivity.unregisterNetworkCallback(connector.networkCallback);
            callback.onNetStatusChanged(false);
        }
    }

    @Override
    public void onBlockedStatusChanged(Network network, boolean b) {
        super.onBlockedStatusChanged(network, b);
        Log.d("NetworkUtil", "onBlockedStatusChanged  " + b);
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
        Log.d("NetworkUtil", "onLinkPropertiesChanged");
    }

    @Override
    public void onLost(Network network) {
        Log.d("NetworkUtil", "onLost");
    }
}
