/*
 * Part of the native stand-in (see NativeCaller): robots being set up and the cloud that binds
 * them. A robot switched on and on no Wi-Fi network opens its own access point, named with the
 * app's robot prefix. A phone joined to that access point can hand the robot a Wi-Fi name and
 * password (ApModeConnect). The robot answers with its serial and tries that network: it joins when
 * the network is in range on 2.4 GHz and the router takes the password (the world around the
 * phone: its scan results and its saved networks). Joined, it is online, and the cloud gives its
 * serial a device id and binds it to the account that asks (UserAddDevice).
 */
package com.quadanex.cleanrobot.nativecaller;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.application.RobotApplication;
import com.quadanex.cleanrobot.util.AppConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SimDevices {

    static final int DEVICE_OFFLINE = 12001;
    static final int NOT_YOUR_DEVICE = 12003;

    private static final class Robot {
        String sn;
        int deviceType;
        String accessPoint;
        String network;
        int devid;
        int setupUid;
        boolean on;
    }

    private static final Map<String, Robot> robots = new HashMap<>();

    private SimDevices() {
    }

    /**
     * The world: a robot is switched on. Returns the name of the access point it opens while it
     * is on no Wi-Fi network.
     */
    public static synchronized String switchOn(String sn, int deviceType) {
        Robot robot = robots.get(sn);
        if (robot == null) {
            robot = new Robot();
            robot.sn = sn;
            robot.deviceType = deviceType;
            robot.accessPoint = AppConstants.robotNamePrefix + sn.substring(Math.max(0, sn.length() - 4));
            robots.put(sn, robot);
        }
        robot.on = true;
        return robot.accessPoint;
    }

    /** The world: a robot the cloud knows is switched off; it is offline until switched on. */
    public static synchronized void switchOff(String sn) {
        Robot robot = robots.get(sn);
        if (robot == null) {
            switchOn(sn, 0);
            robot = robots.get(sn);
            robot.network = "";
            robot.devid = SimAccounts.devidOf(sn);
        }
        robot.on = false;
    }

    private static String unquote(String ssid) {
        return ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** The phone's Wi-Fi, as the robot next to it and the router see it. */
    private static WifiManager wifi() {
        Context context = RobotApplication.getInstance().getAppContext();
        return context == null ? null : (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** The robot whose open access point the phone is joined to, or null. */
    private static Robot robotOnPhoneNetwork() {
        WifiManager wifi = wifi();
        if (wifi == null || wifi.getConnectionInfo() == null) {
            return null;
        }
        String ssid = unquote(wifi.getConnectionInfo().getSSID());
        for (Robot robot : robots.values()) {
            if (robot.on && robot.network == null && robot.accessPoint.equals(ssid)) {
                return robot;
            }
        }
        return null;
    }

    /** True when a 2.4 GHz network of that name is in range and its router takes the password. */
    private static boolean routerAccepts(String ssid, String password) {
        WifiManager wifi = wifi();
        boolean inRange = false;
        for (ScanResult result : wifi.getScanResults()) {
            inRange |= ssid.equals(result.SSID) && result.frequency > 2400 && result.frequency < 2500;
        }
        List<WifiConfiguration> saved = wifi.getConfiguredNetworks();
        if (!inRange || saved == null) {
            return false;
        }
        for (WifiConfiguration config : saved) {
            if (ssid.equals(unquote(config.SSID))) {
                String key = unquote(config.preSharedKey);
                return key == null ? password.isEmpty() : key.equals(password);
            }
        }
        return false;
    }

    private static Robot online(String sn) {
        Robot robot = robots.get(sn);
        return robot != null && robot.on && robot.network != null ? robot : null;
    }

    /** True unless the device id is a robot set up here that is switched off. */
    static synchronized boolean reachable(int devid) {
        for (Robot robot : robots.values()) {
            if (robot.devid == devid) {
                return robot.on;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- requests

    /** ApModeConnect: the robot on the phone's network takes the Wi-Fi details and answers. */
    static synchronized void apConnect(String ssid, String password, int uid) {
        Robot robot = robotOnPhoneNetwork();
        if (robot == null) {
            return;
        }
        NativeCaller.apReply(0, robot.sn);
        robot.setupUid = uid;
        if (ssid != null && password != null && routerAccepts(ssid, password)) {
            robot.network = ssid;
            robot.devid = SimAccounts.devidOf(robot.sn);
        }
    }

    /** UserGetDeviceIDBySN: reply 3007 with the id of an online robot. */
    static synchronized void deviceIdBySn(String sn) {
        int session = SimAccounts.sessionResult();
        if (session != 0) {
            NativeCaller.reply(3007, session, null);
            return;
        }
        JsonObject info = new JsonObject();
        Robot robot = online(sn);
        info.addProperty("deviceID", robot == null ? 0 : robot.devid);
        NativeCaller.reply(3007, robot == null ? DEVICE_OFFLINE : 0, info);
    }

    /**
     * SelectedDeviceId for a robot that its user has just set up and not yet added: the cloud lets
     * that user take it (3015) so that it can be added. False for any other device.
     */
    static synchronized boolean selectWhileSettingUp(int devid) {
        int uid = SimAccounts.sessionUid();
        for (Robot robot : robots.values()) {
            if (devid != 0 && robot.devid == devid && online(robot.sn) != null && uid != 0
                    && robot.setupUid == uid && !SimAccounts.hasDevice(uid, robot.sn)) {
                NativeCaller.reply(3015, 0, null);
                return true;
            }
        }
        return false;
    }

    /** UserAddDevice: binds an online robot to the session's account; reply 2013. */
    static synchronized void addDevice(String sn) {
        int uid = SimAccounts.sessionUid();
        Robot robot = online(sn);
        if (uid == 0 || robot == null) {
            NativeCaller.reply(2013, uid == 0 ? SimAccounts.SESSION_EXPIRED : DEVICE_OFFLINE, null);
            return;
        }
        if (!SimAccounts.hasDevice(uid, sn)) {
            SimAccounts.addDevice(uid, sn, robot.deviceType, "Robot " + sn.substring(Math.max(0, sn.length() - 4)));
        }
        for (JsonElement element : SimAccounts.devices(uid)) {
            JsonObject device = element.getAsJsonObject();
            if (device.get("devsn").getAsString().equals(sn)) {
                JsonObject info = new JsonObject();
                info.add("deviceID", device.get("devid"));
                info.add("alias", device.get("alias"));
                info.add("version", device.get("version"));
                info.add("ctrlversion", device.get("ctrlversion"));
                info.add("deviceType", device.get("deviceType"));
                NativeCaller.reply(2013, 0, info);
            }
        }
    }

    /** UserSetDefaultOptdevice: reply 2024. */
    static void setDefault(int devid) {
        int uid = SimAccounts.sessionUid();
        int result = uid == 0 ? SimAccounts.SESSION_EXPIRED
                : SimAccounts.setDefaultDevice(uid, devid) ? 0 : NOT_YOUR_DEVICE;
        NativeCaller.reply(2024, result, null);
    }

    /** DeviceListOnlineStatus: reply 3045 with each device's online state and battery. */
    static synchronized void onlineStatus(int[] ids, int count) {
        int uid = SimAccounts.sessionUid();
        if (uid == 0) {
            NativeCaller.reply(3045, SimAccounts.SESSION_EXPIRED, null);
            return;
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < count && i < ids.length; i++) {
            JsonObject status = new JsonObject();
            status.addProperty("devid", ids[i]);
            status.addProperty("status", reachable(ids[i]) ? 1 : 0);
            // as the robot's own report: 100 + percent; nothing known while it is offline
            status.addProperty("power_value", reachable(ids[i]) ? 100 + SimRobot.battery(ids[i]) : 0);
            list.add(status);
        }
        JsonObject info = new JsonObject();
        info.add("devStatus", list);
        NativeCaller.reply(3045, 0, info);
    }
}
