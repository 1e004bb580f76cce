/*
 * Keeps one process-wide bridge to a native network layer. The constructor takes a partial wake
 * lock and starts initNetWork on an RxJava IO thread. That thread configures the native side, then
 * polls until it reports a connection or the wait runs out. Static setters register the listeners
 * that the two static entry points forward AP-mode and message events to. onDestroy releases the
 * lock, clears the message listener and uninitialises the native network.
 */
package com.quadanex.cleanrobot;

import android.content.Context;
import android.os.PowerManager;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.bean.Device;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.VersionUtil;
import com.quadanex.cleanrobot.util.WifiConnector;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;

import io.reactivex.Observable;

import java.util.ArrayList;

public class BridgeService {

    private static final String TAG = BridgeService.class.getSimpleName();
    /**
     * Volatile so the unlocked first read in getInstance sees a fully built instance.
     */
    private volatile static BridgeService INSTANCE = null;
    private static Object INSTANCE_LOCK = new Object();
    private WifiConnector mNetworkUtil;
    private Context mContext;
    private PowerManager.WakeLock mWakeLock = null;

    public static ArrayList<Device> sDevices = new ArrayList<>();
    private static ApConfigCallback sApConfigPtr;
    private static MessageCallback sMessagePtr;

    /**
     * The wake lock is held until onDestroy. subscribe returns at once, so mNetworkUtil stays null
     * until the IO thread reaches initNetWork.
     */
    public BridgeService(Context context) {
        RobotLog.info(TAG, "init structure");

        mContext = context;

        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                BridgeService.class.getName());
        mWakeLock.acquire();

        NetworkInitTask init = new NetworkInitTask(this);
        Observable.create(init)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    /**
     * Double-checked locking takes the lock only while no instance exists. Only the first caller's
     * context is kept; later context arguments are ignored.
     */
    public static BridgeService getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (INSTANCE_LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new BridgeService(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Both native endpoints use serverHosts[0]. The callback context is set before NetworkInit.
     * After that come the connection state, SSID and dotted IP, then the client info built from
     * the app id and version name.
     */
    final void initNetWork() {
        int index = 0;
        String serverUrl = AppConstants.serverHosts[index];
        RobotLog.info(TAG, "serverUrl : " + serverUrl);
        mNetworkUtil = new WifiConnector(mContext);
        //初始化网络
        NativeCaller.SetCallbackContext(mContext);
        NativeCaller.NetworkInit(serverUrl, 4020, serverUrl, 4030, false,
                "app_cert.pem", "app_key.pem", "ca_cert.pem");
        //更新网络状态
        NativeCaller.SetNetStatus(mNetworkUtil.getConnectionState(),
                mNetworkUtil.getCurrentSsid(),
                WifiConnector.intToIpAddress(mNetworkUtil.getIpAddress()));
        NativeCaller.SetClientInfo(Integer.valueOf(AppConstants.appId), "android-3x90-" + VersionUtil.getVersionName(mContext));

        // Polls every 500 ms; the eleventh failed sleep makes countOut 11, so the wait ends after
        // about 5.5 seconds. An interrupt only prints its trace, and counting goes on.
        int countOut = 0;
        while (true) {
            if (NativeCaller.NetConnctStatus()) {
                RobotLog.info(TAG, "NetConnctStatus is true");
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            countOut++;
            if (countOut > 10) {
                // give up waiting and push the current network status again
                NativeCaller.SetNetStatus(mNetworkUtil.getConnectionState(),
                        mNetworkUtil.getCurrentSsid(),
                        WifiConnector.intToIpAddress(mNetworkUtil.getIpAddress()));
                RobotLog.info(TAG, "initNetWork success");
                break;
            }
        }
    }

    public static void setApConfigCallbackInterface(ApConfigCallback ptr) {
        sApConfigPtr = ptr;
    }

    public static void setMessageCallbackInterface(MessageCallback ptr) {
        sMessagePtr = ptr;
    }

    /**
     * The wake lock is released once, since the field is nulled afterwards. The AP-config listener
     * is left as it was set.
     */
    public void onDestroy() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        setMessageCallbackInterface(null);
        NativeCaller.NetworkUnInit();
        RobotLog.info(TAG, "onDestroy");
    }

    public static void ApModeCallback(int type, String ssid) {
        // Reading the static field once into a local means a reset to null between the check and
        // the call cannot reach ptr. With no listener set, the event is dropped.
        ApConfigCallback ptr = sApConfigPtr;
        if (ptr != null) {
            ptr.onApResult(type, ssid);
        }
    }

    public static void MessageJniCallback(int subject_type, int param, String serialnum, byte[] data, int length) {
        // Same single-read pattern as ApModeCallback; data and length pass through unchanged.
        MessageCallback ptr = sMessagePtr;
        if (ptr != null) {
            ptr.onMessageReceived(subject_type, param, serialnum, data, length);
        }
    }

    public interface ApConfigCallback {
        void onApResult(int type, String ssid);
    }

    public interface MessageCallback {
        void onMessageReceived(int subject_type, int param, String serialnum, byte[] data, int dataLength);
    }
}
