/*
 * Stand-in for the app's native library (the cloud and the robot behind it), which cannot be had
 * here. It keeps its state in memory (see the Sim* classes beside it) and answers each request the
 * way the app's handlers read it, through BridgeService.MessageJniCallback from another thread,
 * as a network reply would.
 */
package com.quadanex.cleanrobot.nativecaller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.BridgeService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NativeCaller {

    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "native-network");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile boolean sConnected;
    private static volatile int sNetType;
    private static volatile int sUid;
    private static volatile String sSession = "";
    private static volatile int sSelectedDevice;
    /** Counts the drops of the connection; what was sent before the last one is lost with it. */
    private static volatile int sConnection;

    /** Sends a JSON reply {cmdId, result, errstr, info} for the given subject code. */
    static void reply(int subject, int result, JsonObject info) {
        JsonObject json = new JsonObject();
        json.addProperty("cmdId", subject);
        json.addProperty("result", result);
        json.addProperty("errstr", result == 0 ? "" : "error " + result);
        json.add("info", info == null ? new JsonObject() : info);
        String text = json.toString();
        Runnable send = onConnection(() -> BridgeService.MessageJniCallback(subject, 0, text, null, 0));
        NETWORK.execute(() -> {
            afterMainThreadWork();
            send.run();
        });
    }

    /** Sends a binary reply; kind 1 or 2 as the app's handlers read it. */
    static void replyBytes(int subject, int kind, byte[] data) {
        Runnable send = onConnection(() -> BridgeService.MessageJniCallback(subject, kind, "", data, data.length));
        NETWORK.execute(() -> {
            afterMainThreadWork();
            send.run();
        });
    }

    /** The task, run only if the connection it was sent on has not dropped by then. */
    private static Runnable onConnection(Runnable task) {
        int connection = sConnection;
        return () -> {
            if (connection == sConnection) {
                task.run();
            }
        };
    }

    /**
     * The connection drops and comes back: the replies and pushes on their way are lost. The tests
     * call it when each run of the app ends, so nothing sent to one run reaches the next.
     */
    public static void connectionLost() {
        sConnection++;
    }

    /**
     * A reply from the network comes after what the app's main thread is doing when it asks, and
     * after what that work posts in turn (a screen that sends a request while it opens has
     * registered for the reply by then; a list that a tap closes has closed).
     */
    private static void afterMainThreadWork() {
        Looper main = Looper.getMainLooper();
        if (main == null || main.getThread() == Thread.currentThread()) {
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        Handler handler = new Handler(main);
        handler.post(() -> handler.post(done::countDown));
        try {
            done.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static int uid() {
        return sUid;
    }

    static String session() {
        return sSession;
    }

    static int selectedDevice() {
        return sSelectedDevice;
    }

    // ---------------------------------------------------------------- plumbing

    public static void SetCallbackContext(Context context) {
    }

    public static void NetworkInit(String host, int port, String host2, int port2, boolean tls,
                                   String cert, String key, String ca) {
        sConnected = true;
    }

    public static void NetworkUnInit() {
        sConnected = false;
    }

    public static void SetNetStatus(int type, String name, String ip) {
        sNetType = type;
    }

    public static void SetClientInfo(int appId, String client) {
    }

    public static boolean NetConnctStatus() {
        return sConnected && sNetType != 0;
    }

    public static void SetUserInfo(int uid, String session) {
        sUid = uid;
        sSession = session == null ? "" : session;
    }

    public static void ClearupDeviceInfo() {
        sSelectedDevice = 0;
    }

    public static void SelectedDeviceId(int devId) {
        sSelectedDevice = devId;
        if (!SimDevices.selectWhileSettingUp(devId)) {
            SimRobot.select(devId);
        }
    }

    // ---------------------------------------------------------------- requests no screen sends
    // The dispatcher can route these, but no screen of the app sends them, so nothing reads an
    // answer: the stand-in takes them and does not answer.

    public static void UserNormalRegister(String account, String password, int a, int b) {
    }

    public static void UserGetPropertyInfo() {
    }

    public static void UserModifyPropertyInfo(int key, String value) {
    }

    public static void UserDeviceSharingAskingConfirmReply(int devId, boolean accept, long time) {
    }

    public static void UserDeviceSharingAsking(int devId, String account) {
    }

    public static void UserDeviceSharingRemoving(int devId, int uid) {
    }

    public static void UserDeviceSharingAdminGetUserLis(int devId) {
    }

    public static void UserGetLanguageParams() {
    }

    public static void UserSetLanguageParams(int language) {
    }

    public static void DeviceGetWlanInfo() {
    }

    public static void DeviceNavigateMove(int devId, int type, int mode, float x, float y, float angle) {
    }

    public static void DevicePointClean(int devId, int mode) {
    }

    public static void UserSetdeviceOrderRecord(int devId, int id, boolean enable, boolean repeat, int week, int time) {
    }

    public static void UserDeletedeviceOrderRecord(int devId, int id) {
    }

    // ---------------------------------------------------------------- account

    public static void UserLogin(String account, String psw, boolean withPassword, int appId) {
        SimAccounts.login(account, withPassword ? psw : null, appId);
    }

    public static void UserGetAuthcode(String account, int type, int appId, int language) {
        SimAccounts.sendCode(account, type, appId);
    }

    public static void UserRegister(String account, String psw, String code, int appId, int language, boolean withPassword) {
        SimAccounts.register(account, psw, code, appId);
    }

    public static void UserResetPassword(String account, String code, String psw, int appId) {
        SimAccounts.resetPassword(account, code, psw, appId);
    }

    public static void UserGetDeviceLists(int mode) {
        SimAccounts.deviceList();
    }

    public static void UserLogout() {
        SimAccounts.logout();
    }

    // ---------------------------------------------------------------- robot and home

    public static void GetDeviceWorkStatus() {
        SimRobot.workStatus(selectedDevice());
    }

    public static void DeviceAutoClean(int devId, int action) {
        SimRobot.clean(3010, devId, action);
    }

    public static void DeviceBorderClean(int devId, int action) {
        SimRobot.clean(3041, devId, action);
    }

    public static void DeviceScrewCleanInfo(int devId, int action) {
        SimRobot.clean(3043, devId, action);
    }

    public static void DeviceMopFloorClean(int devId, int action) {
        SimRobot.clean(3042, devId, action);
    }

    public static void DeviceAreaClean(int devId, int action) {
        SimRobot.clean(3009, devId, action);
    }

    public static void DeviceExploreClean(int devId, int action) {
        SimRobot.clean(3046, devId, action);
    }

    public static void DeviceBackCharge(int devId, boolean charge) {
        SimRobot.backCharge(devId, charge);
    }

    public static void DeviceSeekLocaltion(int devId) {
        SimRobot.locate(devId);
    }

    public static void DeviceSetCleanPerferenceInfo(int type, int value) {
        SimRobot.preference(selectedDevice(), type, value);
    }

    public static void DeviceGetIntoModeIdle(int mode) {
        SimRobot.intoModeIdle(selectedDevice(), mode);
    }

    public static void DeviceManualCtrl(int devId, int mode) {
        SimRobot.manual(devId, mode);
    }

    public static void DeviceAutoEcoClean() {
        SimRobot.autoEcoClean(selectedDevice());
    }

    public static void DeviceForceRebuildMap() {
        SimRobot.rebuildMap(selectedDevice());
    }

    // ---------------------------------------------------------------- map

    /**
     * 4015, zlib: the sections the mask asks for. Bits 0x100, 0x200 and 0x400 tell the robot
     * that the app edits clean areas, a spot or walls.
     */
    public static void DeviceMapIDGetGlobalMapData(int mask) {
        int device = selectedDevice();
        if (device == 0) {
            return;
        }
        SimMapClock.editMode(device, mask);
        replyBytes(4015, 1, SimMap.globalInfo(device, mask, SimMapClock.intMask(device),
                SimMapClock.status(device)));
    }

    /** 4022, zlib: all the robot's saved maps. */
    public static void DeviceGetAllGlobalMap() {
        int device = selectedDevice();
        if (device == 0) {
            return;
        }
        replyBytes(4022, 1, SimMap.allMaps(device));
    }

    public static void DeviceSetMapIDAreaCleanInfo(int mapHeadId, int planSwitch, int[] types, int[] ids,
                                                   int[] pointCounts, float[] points, int count) {
        JsonObject info = SimMap.saveAreas(selectedDevice(), false, mapHeadId, planSwitch, types, ids,
                pointCounts, points, count);
        reply(3502, info == null ? SimMap.ERR_WRONG_MAP : 0, info);
    }

    public static void DeviceSetMapIDVirwallListInfo(int mapHeadId, int unused, int[] types, int[] ids,
                                                     int[] pointCounts, float[] points, int count) {
        JsonObject info = SimMap.saveAreas(selectedDevice(), true, mapHeadId, 0, types, ids,
                pointCounts, points, count);
        reply(3501, info == null ? SimMap.ERR_WRONG_MAP : 0, info);
    }

    /** Spot clean at (x, y): action 1 starts, 2 and 3 pause, 0 stops (1100, 1100 = no point). */
    public static void DeviceMapIDNavigateMove(int mapHeadId, int action, float x, float y, float angle) {
        int device = selectedDevice();
        reply(3503, SimMapClock.navigate(device, mapHeadId, action, x, y) ? 0 : SimMap.ERR_WRONG_MAP, null);
    }

    // ---------------------------------------------------------------- devices

    /** Answers on the robot's access point come through BridgeService.ApModeCallback. */
    static void apReply(int type, String sn) {
        NETWORK.execute(onConnection(() -> BridgeService.ApModeCallback(type, sn)));
    }

    public static void ApModeConnect(String ssid, String password, int uid, String extra) {
        SimDevices.apConnect(ssid, password, uid);
    }

    public static void ApModeExit() {
        // the stand-in holds no connection to the robot's access point between requests
    }

    public static void UserGetDeviceIDBySN(String sn) {
        SimDevices.deviceIdBySn(sn);
    }

    public static void UserAddDevice(String sn) {
        SimDevices.addDevice(sn);
    }

    public static void UserSetDefaultOptdevice(int devId) {
        SimDevices.setDefault(devId);
    }

    public static void DeviceListOnlineStatus(int[] devIds, int count) {
        SimDevices.onlineStatus(devIds, count);
    }

    public static void QueryAppNewestVersion(int appId, String version) {
        SimAccounts.newestAppVersion(version);
    }

    // ---------------------------------------------------------------- settings

    public static void GetdeviceGlobalInfo(int devId) {
        SimSettings.globalInfo(devId);
    }

    public static void DeviceParamsSetting(int selector, int value) {
        SimSettings.setParam(selector, value);
    }

    public static void DeviceQuietHours(int enable, int start, int end) {
        SimSettings.quietHours(enable, start, end);
    }

    public static void DeviceResetDefaultSetting(int flag) {
        SimSettings.resetDefaults(flag);
    }

    public static void DeviceZeroCalibration(int flag) {
        SimSettings.zeroCalibration(flag);
    }

    public static void DeviceMapIDClearHisttoryMap() {
        SimSettings.clearHistoryMap();
    }

    public static void UserGetDeviceTime() {
        SimSettings.deviceTime();
    }

    public static void UserSetDeviceTime(int seconds, int timezone, boolean flag) {
        SimSettings.setDeviceTime(seconds, timezone, flag);
    }

    public static void DeviceGetConsumablesParams(int devId) {
        SimSettings.consumables(devId);
    }

    public static void DeviceResetConsumables(int type) {
        SimSettings.resetConsumable(type);
    }

    public static void DeviceGetAutoInstallParams() {
        SimSettings.autoInstall();
    }

    public static void DeviceSetAutoInstallParams(int value) {
        SimSettings.setAutoInstall(value);
    }

    public static void UserForceCheckupgrade(int devId, int flag) {
        SimSettings.forceCheckUpgrade(devId, flag);
    }

    public static void DeviceEnableUpGrade() {
        SimSettings.enableUpgrade();
    }

    public static void DeviceCtrlVersion(int devId) {
        SimSettings.ctrlVersion(devId);
    }

    /** Renames the session's robot (2023); an empty name or one of more than 20 characters is refused. */
    public static void ModifyDeviceNickname(int devId, String name) {
        int uid = SimAccounts.sessionUid();
        String alias = name == null ? "" : name.trim();
        int result = uid == 0 ? SimAccounts.SESSION_EXPIRED
                : alias.isEmpty() || alias.length() > 20 || !SimAccounts.renameDevice(uid, devId, alias)
                ? SimSettings.BAD_PARAMETER : 0;
        reply(2023, result, null);
    }

    /** Unbinds the robot from the session's account (2014). */
    public static void UserDeleteDevice(int devId) {
        int uid = SimAccounts.sessionUid();
        int result = uid == 0 ? SimAccounts.SESSION_EXPIRED
                : SimAccounts.removeDevice(uid, devId) ? 0 : SimSettings.BAD_PARAMETER;
        reply(2014, result, null);
    }

    // ---------------------------------------------------------------- maps and plans

    /** A robot's push on the binary route with its JSON as the text, as 4021 comes. */
    static void pushText(int subject, JsonObject info) {
        JsonObject json = new JsonObject();
        json.addProperty("cmdId", subject);
        json.addProperty("result", 0);
        json.add("info", info);
        String text = json.toString();
        NETWORK.execute(onConnection(() -> BridgeService.MessageJniCallback(subject, 1, text, new byte[0], 0)));
    }

    /** Runs once the replies sent so far have gone out. */
    static void afterReplies(Runnable task) {
        NETWORK.execute(task);
    }

    /** 3520: keep (1) or drop (0) the explored map; a kept map follows as 4016. */
    public static void DeviceSetWaitingMaps(int keep) {
        int device = selectedDevice();
        int result = SimPlans.keepWaitingMap(device, keep);
        reply(3520, result, null);
        if (result == 0 && keep == 1) {
            SimPlans.sendMapLater(device);
        }
    }

    /** 3518: merge; the changed map follows as 4016. */
    public static void DeviceArrageRoom(int mapHeadId, int type, int length, byte[] payload) {
        int device = selectedDevice();
        byte[] rooms = payload == null ? null : java.util.Arrays.copyOf(payload, Math.min(length, payload.length));
        int result = type == 0 ? SimPlans.merge(device, mapHeadId, rooms) : SimPlans.REFUSED;
        reply(3518, result, null);
        if (result == 0) {
            SimPlans.sendMapLater(device);
        }
    }

    /** 3518: split (111101 when the line does not divide the room); the changed map follows. */
    public static void DeviceSplitRoom(int mapHeadId, int type, int roomId, int length,
                                       float x1, float y1, float x2, float y2) {
        int device = selectedDevice();
        int result = type == 1 ? SimPlans.split(device, mapHeadId, roomId, x1, y1, x2, y2) : SimPlans.REFUSED;
        reply(3518, result, null);
        if (result == 0) {
            SimPlans.sendMapLater(device);
        }
    }

    /** 3505: the map's name, its rooms' names and a plan with its rooms and restricted areas. */
    public static void UserSetPlanParams(int mapHeadId, int planId, String planName, String mapName, int roomNumber,
                                         byte[] rooms, int areaCount, byte[] areas) {
        reply(3505, SimPlans.savePlan(selectedDevice(), mapHeadId, planId, planName, mapName, rooms, areaCount,
                areas), null);
    }

    /** 3523: a map's whole plan info; the changed map follows as 4016. */
    public static void UserSetRoomCleanPlan(byte[] bytes, int length) {
        int device = selectedDevice();
        int result = SimPlans.setPlanInfo(device, bytes, length);
        reply(3523, result, null);
        if (result == 0) {
            SimPlans.sendMapLater(device);
        }
    }

    /** 3508 with ctrl_type: 0 or 1 selects the map (and plan), 2 deletes the map. */
    public static void UserSelectMapPlan(int mapHeadId, int planId, int ctrl) {
        int device = selectedDevice();
        JsonObject info = SimPlans.selectMapPlan(device, mapHeadId, planId, ctrl);
        reply(3508, info == null ? SimPlans.REFUSED : 0, info);
        if (info != null) {
            SimPlans.sendMapLater(device);
        }
    }

    /** The robot drops a saved map; its current map follows as 4016. */
    public static void DeviceDeleteMap(int mapHeadId) {
        int device = selectedDevice();
        if (SimPlans.deleteMap(device, mapHeadId)) {
            SimPlans.sendMapLater(device);
        }
    }

    /** The account's copy of a map: the robot's (DeviceDeleteMap) is the one kept here. */
    public static void UserDeleteMap(int mapHeadId, int flag) {
        SimPlans.deleteMap(selectedDevice(), mapHeadId);
    }

    public static void UserDeleteRoomCleanPlan(int planId, int flag) {
        int device = selectedDevice();
        if (SimPlans.deletePlan(device, planId)) {
            SimPlans.sendMapLater(device);
        }
    }

    /** 3507: a deleted map comes back from a cleaning record of it. */
    public static void DeviceSetHistoryMap(int mapHeadId, int taskId) {
        reply(3507, SimPlans.restoreMap(selectedDevice(), mapHeadId, taskId), null);
    }

    /** 3500: the robot's status, with its work mode. */
    public static void DeviceGetCleanStateFlag() {
        SimRobot.report(selectedDevice());
    }

    /** Pauses the running clean, whichever it is. */
    public static void ClnPause() {
        int device = selectedDevice();
        SimRobot.clean(SimRobot.cleanCode(device), device, 2);
    }

    /** Pauses a clean that a schedule or plan started. */
    public static void ClnAppointPause() {
        ClnPause();
    }

    /** Room-target mode with no rooms: the robot has no room target to leave, so nothing changes. */
    public static void DeviceTargetModeRoomClean(int mapHeadId, int planId, int count, byte[] rooms) {
    }

    // ---------------------------------------------------------------- schedules

    public static void DeviceMapIDGetOrderCleanTask() {
        JsonObject info = new JsonObject();
        info.add("mapinfo", SimSchedules.mapInfo(selectedDevice()));
        info.add("taskList", SimSchedules.toJson(selectedDevice()));
        reply(3511, 0, info);
    }

    public static void DeviceMapIDAddOrderCleanTask(byte[] record) {
        reply(3512, SimSchedules.save(selectedDevice(), record), null);
    }

    public static void DeviceMapIDDeleteOrderCleanTask(int orderId) {
        reply(3513, SimSchedules.delete(selectedDevice(), orderId), null);
    }

    // ---------------------------------------------------------------- records

    public static void GetdeviceCleanRecords() {
        JsonObject info = new JsonObject();
        info.add("cleantask", SimRecords.toJson(selectedDevice()));
        reply(3005, 0, info);
    }

    /** The picture comes as kind 2 (JSON with info.taskid, and the PNG bytes) under 50001. */
    public static void GetdeviceCleanRecordImage(int taskId) {
        byte[] image = SimRecords.image(selectedDevice(), taskId);
        JsonObject info = new JsonObject();
        info.addProperty("taskid", taskId);
        JsonObject json = new JsonObject();
        json.addProperty("cmdId", 50001);
        json.addProperty("result", image == null ? SimRecords.ERR_NO_SUCH_RECORD : 0);
        json.add("info", info);
        byte[] data = image == null ? new byte[0] : image;
        String text = json.toString();
        NETWORK.execute(onConnection(() -> BridgeService.MessageJniCallback(50001, 2, text, data, data.length)));
    }

    public static void DeleteCleanRecordByTaskid(int taskId) {
        reply(3006, SimRecords.deleteTask(selectedDevice(), taskId), null);
    }

    public static void DeleteCleanRecordByTime(int fromSec, int toSec) {
        reply(3006, SimRecords.deleteBetween(selectedDevice(), fromSec, toSec), null);
    }

    // ---------------------------------------------------------------- profile

    public static void UserChangePassword(String oldPsw, String newPsw) {
        reply(2005, SimAccounts.changePassword(oldPsw, newPsw), null);
    }

    public static void UserDeleteAccount(String reason) {
        reply(2040, SimAccounts.deleteAccount(), null);
    }
}
