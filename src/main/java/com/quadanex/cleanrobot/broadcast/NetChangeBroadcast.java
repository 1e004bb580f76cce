/*
 * Reacts to connectivity-change broadcasts by reading the connection state through a
 * WifiConnector, passing state, SSID and address to NativeCaller.SetNetStatus, scheduling a log
 * upload when the state is nonzero, and finally telling an optional NetStatusListener. Other
 * actions are logged and ignored.
 */
package com.quadanex.cleanrobot.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.database.RobotLogHandler;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;
import com.quadanex.cleanrobot.util.WifiConnector;

public class NetChangeBroadcast extends BroadcastReceiver {
    private static final String TAG = "NetChangeBroadcast";
    /**
     * Holds -1 until the first connectivity broadcast arrives, then the last state read.
     */
    private int netStatus = -1;
    private WifiConnector netHelper;
    private NetStatusListener netStatusListener;

    public void setNetStatusListener(NetStatusListener listener){
        this.netStatusListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        RobotLog.info(TAG, "onReceive -> action : " + action);
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The WifiConnector is created once per receiver instance and reused on later
            // broadcasts.
            if (netHelper == null) {
                netHelper = new WifiConnector(context);
            }
            netStatus = netHelper.getConnectionState();
            NativeCaller.SetNetStatus(netStatus, netHelper.getCurrentSsid(), WifiConnector.
                    intToIpAddress(netHelper.getIpAddress()));
            RobotLog.info(TAG, "SetNetStatus : " + netStatus);
            if (netStatus != 0) {
                RobotLogHandler.getInstance(context).scheduleUpload();
            }
            // The listener runs last, after the native layer and upload scheduling have the new
            // state; with none set, this step is skipped.
            if(netStatusListener != null){
                netStatusListener.onNetStatusChanged(netStatus);
            }

        }
    }

    public interface NetStatusListener{
        void onNetStatusChanged(int status);
    }


}
