/*
 * Wraps WifiManager and ConnectivityManager to read the current SSID, band, scan results and
 * connection type. It also adds and enables saved networks the legacy way, and requests one access
 * point by SSID and BSSID through a NetworkRequest. connectionInfo is a cached WifiInfo, refreshed
 * by getCurrentSsid, isChannelClear and getNetworkId and only read by getIpAddress, so the IP
 * reflects the last refresh. The request fields are shared with WifiNetworkCallback, which binds
 * the process to the network it reports. releaseNetwork undoes that binding once
 * connectToScanResult has run.
 */
package com.quadanex.cleanrobot.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.listener.NetStatusListener;

import java.util.List;

public class WifiConnector {

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Last WifiInfo fetched. It stays null until a refreshing method runs, and getIpAddress
     * returns 0 in that case.
     */
    private WifiInfo connectionInfo;

    /**
     * Set by connectToScanResult and read by WifiNetworkCallback and releaseNetwork. It is null
     * until a request is made, so releaseNetwork does nothing before that.
     */
    ConnectivityManager requestConnectivity;
    ConnectivityManager.NetworkCallback networkCallback;
    /**
     * True while a request waits for its first onAvailable. WifiNetworkCallback clears it after
     * binding, so later callbacks don't bind again.
     */
    boolean connecting = true;
    /**
     * Counts onAvailable calls; WifiNetworkCallback unregisters once the count passes 2.
     */
    int availableCount = 0;


    public WifiConnector(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns "" unless Wi-Fi is enabled; any exception is logged and also gives "".
     */
    public String getCurrentSsid() {
        connectionInfo = wifiManager.getConnectionInfo();
        String ssid = "";
        try {
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                ssid = (connectionInfo == null ? "" : connectionInfo.getSSID());
                if (!TextUtils.isEmpty(ssid)) {
                    // The platform wraps a text SSID in double quotes, so a quoted "Home" comes
                    // back as Home. The first and last characters are removed whenever a quote
                    // appears anywhere.
                    if (ssid.contains("\"")) {
                        ssid = ssid.substring(1, ssid.length() - 1).trim();
                    }
                }
                // The platform reports this placeholder when the SSID can't be read, for example
                // without location permission. It is mapped to "", the same as no connection.
                if (TextUtils.equals(ssid, "<unknown ssid>")) {
                    ssid = "";
                }
            }
        } catch (Exception e) {
            Log.e("NetworkUtil", "getSSID: Exception---->>>" + e.getMessage());
        }
        return ssid;
    }

    /**
     * Returns the results of the last completed scan; call requestScan first and read later to get
     * fresh ones.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> scanResult = wifiManager.getScanResults();
        RobotLog.info("NetworkUtil", "getScanResult : " + scanResult);
        return scanResult;
    }

    /**
     * On API 21 and later, returns true only when the current link's frequency is 5 GHz: 5180 MHz
     * gives true, 2437 MHz gives false. Older WifiInfo has no frequency, so the method returns
     * false when any scan result with the current SSID is on 2.4 GHz. It returns true otherwise,
     * including when nothing matches.
     */
    public boolean isChannelClear() {
        connectionInfo = wifiManager.getConnectionInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return is5GHz(connectionInfo.getFrequency());
        } else {
            for (ScanResult scanResult : wifiManager.getScanResults()) {
                // getCurrentSsid runs again for each scan result, refreshing connectionInfo every
                // time.
                if (TextUtils.equals(scanResult.SSID, getCurrentSsid()) && is2Point4GHz(scanResult.frequency)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestScan() {
        RobotLog.info("NetworkUtil", "startScan");
        // Only starts a scan; results arrive later through getScanResults, and startScan's return
        // value is not checked.
        wifiManager.startScan();
    }

    /**
     * Unbinds the process from the requested network, so traffic goes back to the default network,
     * and stops the callback.
     */
    public void releaseNetwork() {
        if (requestConnectivity != null) {
            requestConnectivity.bindProcessToNetwork(null);
            requestConnectivity.unregisterNetworkCallback(networkCallback);
        }
    }


    /**
     * integer => String.
     */
    public static String intToIpAddress(int i) {
        // Reads the lowest byte first, matching WifiInfo.getIpAddress: 0x0101A8C0 gives
        // 192.168.1.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * Returns 0 for no network or one that isn't connected, 2 for Wi-Fi, and 1 for mobile or any
     * other type, via mapNetworkType. On API 23 and later it asks for the active Network first and
     * falls back to getActiveNetworkInfo when that is null.
     */
    public int getConnectionState() {
        // 获取手机所有连接管理对象,包括Wi-Fi,net等连接的管理
        NetworkInfo active = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network network = connectivityManager.getActiveNetwork(); //获取当前网络
            if (network != null) {
                RobotLog.info("NetworkUtil", "network : " + network.toString());
                final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                active = networkInfo;
            } else {
                RobotLog.info("NetworkUtil", "network is null ! getActiveNetworkInfo");
                active = connectivityManager.getActiveNetworkInfo();
            }
        } else {
            active = connectivityManager.getActiveNetworkInfo();
        }
        if (active == null) {
            RobotLog.info("NetworkUtil", "networkInfo is null !");
            return 0;
        } else {
            RobotLog.info("NetworkUtil", "networkInfo : " + active.toString());
            NetworkInfo.State state = active.getState();//获取连接状态
            if (!active.isConnected()) {
                RobotLog.info("NetworkUtil", "Network state = " + state);
                return 0;
            } else {
                RobotLog.info("NetworkUtil", "networkInfo.getType() : " + active.getType());
                return mapNetworkType(active.getType());
            }
        }
    }

    public int getIpAddress() {
        return connectionInfo == null ? 0 : connectionInfo.getIpAddress();
    }

    public int getNetworkId() {
        connectionInfo = wifiManager.getConnectionInfo();
        return connectionInfo == null ? -1 : connectionInfo.getNetworkId();
    }


    /**
     * Adds the configuration and connects to it, returning enableNetwork's result, or false when
     * anything throws.
     */
    public boolean addAndEnableNetwork(WifiConfiguration wifiConfiguration) {
        boolean enabled = false;
        try {
            int idx = wifiManager.addNetwork(wifiConfiguration);
            RobotLog.info("NetworkUtil", "addNetwork Id : " + idx);
            // addNetwork returns -1 when it can't add the entry; the id of an already configured
            // network with the same SSID is then used instead.
            if (idx == -1) {
                idx = findNetworkIdBySsid(wifiConfiguration.SSID);
                RobotLog.info("NetworkUtil", "getAddedNetWorkId Id : " + idx);
            }
            boolean saved = wifiManager.saveConfiguration();
            RobotLog.info("NetworkUtil", "saveConfiguration save : " + saved);
            // Passing true disables the other configured networks so the device joins this one.
            boolean b = wifiManager.enableNetwork(idx, true);
            RobotLog.info("NetworkUtil", "enableNetwork enable : " + b);
            enabled = b;
        } catch (Exception e) {
            RobotLog.logErrorWithException("NetworkUtil", "addNetwork Exception : ", e);
        }
        return enabled;
    }

    /**
     * 根据 SSID 查找网络ID（已添加的网络）
     */
    private int findNetworkIdBySsid(String ssid) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null || configuredNetworks.isEmpty()) {
            return -1;
        }
        for (WifiConfiguration config : configuredNetworks) {
            if (TextUtils.equals(config.SSID, ssid)) {
                return config.networkId;
            }
        }
        return -1;
    }

    /**
     * 根据 networkId 连接网络
     */
    public void enableNetworkById(int networkId) {
        try {
            boolean b = wifiManager.enableNetwork(networkId, true);
            RobotLog.info("NetworkUtil", "enableNetwork enable : " + b);
        } catch (Exception e) {
            RobotLog.logErrorWithException("NetworkUtil", "enableNetworkId Exception:", e);
        }
    }

    /**
     * 将 API 级别网络类型映射到传输级别
     */
    private int mapNetworkType(int type) {
        // -1 is the no-network type and gives 0. A VPN counts as Wi-Fi when an SSID is known and
        // as mobile otherwise.
        switch (type) {
            case -1:
                return 0;
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_VPN:
                return TextUtils.isEmpty(getCurrentSsid()) ? 1 : 2;
            default:
                return 1;
        }
    }

    /**
     * Every security bitset is cleared first so that only KeyMgmt.NONE is allowed. The SSID gets
     * the double quotes the platform expects for a text SSID, so Robot is stored as a quoted
     * "Robot".
     */
    public WifiConfiguration createOpenConfig(String ssid) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.allowedAuthAlgorithms.clear();
        conf.allowedGroupCiphers.clear();
        conf.allowedKeyManagement.clear();
        conf.allowedPairwiseCiphers.clear();
        conf.allowedProtocols.clear();

        conf.SSID = "\"" + ssid + "\"";
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        if (Build.VERSION.SDK_INT <= 25) {
            conf.wepKeys[0] = "\"" + "\"";
            conf.wepTxKeyIndex = 0;
        }
        return conf;
    }


    public void disconnect() {
        wifiManager.disconnect();
    }

    /**
     * Only acts when the current state differs from the requested one. On Android 10 and later the
     * platform ignores this call for ordinary apps.
     */
    public void setWifiEnabled(boolean b) {
        if (b && !wifiManager.isWifiEnabled()) {
            RobotLog.info("NetworkUtil", "setWifiEnabled true");
            wifiManager.setWifiEnabled(true);
        } else if (!b && wifiManager.isWifiEnabled()) {
            RobotLog.info("NetworkUtil", "setWifiEnabled false");
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Requests the access point in scanResult as a network of its own and reports the outcome to
     * callback through WifiNetworkCallback. If Wi-Fi is still off after trying to enable it, the
     * system internet panel opens so the user can turn it on. The request is made either way.
     */
    public void connectToScanResult(Context context, ScanResult scanResult, NetStatusListener callback) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        if (!wifiManager.isWifiEnabled()) {
            Log.i("NetworkUtil","用户需要打开wifi开关");
            Intent panelIntent = new Intent("android.settings.panel.action.INTERNET_CONNECTIVITY");
            context.startActivity(panelIntent);
        }
        // SSID and BSSID together pin the request to the exact access point that was scanned.
        // MacAddress.fromString throws if BSSID is not a valid MAC address string.
        WifiNetworkSpecifier networkSpecifier = new WifiNetworkSpecifier.Builder()
                .setSsid(scanResult.SSID)
                .setWpa2Passphrase("")
                .setBssid(MacAddress.fromString(scanResult.BSSID))
                .build();

        // Removing INTERNET and the default NOT_* capabilities lets an access point without
        // internet, or one that is metered, roaming or congested, satisfy the request. It must
        // still be trusted and not restricted.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
                .setNetworkSpecifier(networkSpecifier)
                .build();

        requestConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reset before the callback is created, so that its first onAvailable binds the process.
        connecting = true;
        networkCallback = new WifiNetworkCallback(this, callback);
        if (requestConnectivity != null) {
            requestConnectivity.requestNetwork(networkRequest, networkCallback);
        }
    }

    /**
     * Bounds are exclusive: 2437 MHz (channel 6) counts as 2.4 GHz. is5GHz likewise accepts 4901
     * to 5899 MHz, for example 5180.
     */
    private boolean is2Point4GHz(int freq) {
        return freq > 2400 && freq < 2500;
    }

    private boolean is5GHz(int freq) {
        return freq > 4900 && freq < 5900;
    }


}
