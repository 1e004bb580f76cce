/*
 * Part of the native stand-in (see NativeCaller): the cloud's accounts. It keeps the accounts with
 * their passwords, the codes it "mails" (written to the log), the sessions, each account's devices
 * and the app version it announces, and answers the account requests from that state.
 */
package com.quadanex.cleanrobot.nativecaller;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public final class SimAccounts {

    private static final String TAG = "SimAccounts";

    static final int WRONG_PASSWORD = 10003;
    static final int USER_EXISTS = 10004;
    static final int SESSION_EXPIRED = 10006;
    static final int NO_USER = 10008;
    static final int TOO_MANY_TRIES = 10010;
    static final int WRONG_CODE = 10011;
    static final int NO_CODE = 10012;
    static final int KICKED_OUT = 10015;
    static final int CODE_TOO_SOON = 10017;
    static final int BAD_PARAMETER = 13002;

    /** Code types of UserGetAuthcode: a code to register with, a code to reset the password. */
    static final int CODE_REGISTER = 2;
    static final int CODE_RESET = 6;

    private static final int APP_ID = 1003;
    private static final int MAX_TRIES = 5;
    private static final long LOCK_MILLIS = 10 * 60 * 1000L;
    private static final long RESEND_MILLIS = 60 * 1000L;
    private static final long CODE_LIFE_MILLIS = 5 * 60 * 1000L;
    private static final Pattern EMAIL =
            Pattern.compile("^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$");

    private static final class Account {
        int uid;
        String email;
        String password;
        int failures;
        long lockedUntil;
        int defaultDevice;
        final List<JsonObject> devices = new ArrayList<>();
    }

    private static final class Code {
        String code;
        int type;
        long sentAt;
        int failures;
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();
    private static final Map<String, Integer> sessions = new HashMap<>();
    private static final Random random = new Random();
    private static int nextUid = 1000;
    private static int nextDevid = 5000;
    private static final Map<String, Integer> devids = new HashMap<>();
    private static String newestApp;
    private static boolean newestAppForced;

    private SimAccounts() {
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static Account byUid(int uid) {
        for (Account account : accounts.values()) {
            if (account.uid == uid) {
                return account;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- requests

    /** UserLogin: reply 2001 with uid, sessionid, nickname, dftDev and isPwd. */
    static synchronized void login(String email, String password, int appId) {
        Account account = accounts.get(key(email));
        int result;
        if (appId != APP_ID || password == null || password.length() < 6) {
            result = BAD_PARAMETER;
        } else if (account == null) {
            result = NO_USER;
        } else if (account.lockedUntil > now()) {
            result = TOO_MANY_TRIES;
        } else if (!account.password.equals(password)) {
            account.failures++;
            if (account.failures >= MAX_TRIES) {
                account.failures = 0;
                account.lockedUntil = now() + LOCK_MILLIS;
                result = TOO_MANY_TRIES;
            } else {
                result = WRONG_PASSWORD;
            }
        } else {
            account.failures = 0;
            // one session per account: a new login ends the older ones
            sessions.values().removeIf(uid -> uid == account.uid);
            String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            sessions.put(session, account.uid);
            JsonObject info = new JsonObject();
            info.addProperty("uid", account.uid);
            info.addProperty("sessionid", session);
            info.addProperty("nickname", account.email.substring(0, account.email.indexOf('@')));
            info.addProperty("dftDev", account.defaultDevice);
            info.addProperty("isPwd", 1);
            NativeCaller.reply(2001, 0, info);
            return;
        }
        NativeCaller.reply(2001, result, null);
    }

    /** UserGetAuthcode: mails a 6-digit code; the reply is always subject 2003. */
    static synchronized void sendCode(String email, int type, int appId) {
        String key = key(email);
        Code last = codes.get(key);
        int result = 0;
        if (appId != APP_ID || !EMAIL.matcher(key).matches()
                || (type != CODE_REGISTER && type != CODE_RESET)) {
            result = BAD_PARAMETER;
        } else if (type == CODE_REGISTER && accounts.containsKey(key)) {
            result = USER_EXISTS;
        } else if (type == CODE_RESET && !accounts.containsKey(key)) {
            result = NO_USER;
        } else if (last != null && last.type == type && now() - last.sentAt < RESEND_MILLIS) {
            result = CODE_TOO_SOON;
        } else {
            Code code = new Code();
            code.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            code.type = type;
            code.sentAt = now();
            codes.put(key, code);
            Log.i(TAG, "mail to " + key + ": your verification code is " + code.code);
        }
        NativeCaller.reply(2003, result, null);
    }

    /** Checks a mailed code of the given type; 0 when it is right, and then it is used up. */
    private static int useCode(String key, int type, String typed) {
        Code code = codes.get(key);
        if (code == null || code.type != type || now() - code.sentAt > CODE_LIFE_MILLIS) {
            return NO_CODE;
        }
        if (!code.code.equals(typed)) {
            if (++code.failures >= MAX_TRIES) {
                codes.remove(key);
                return TOO_MANY_TRIES;
            }
            return WRONG_CODE;
        }
        codes.remove(key);
        return 0;
    }

    /** UserRegister: creates the account when the register code is right; reply 2011. */
    static synchronized void register(String email, String password, String code, int appId) {
        String key = key(email);
        int result;
        if (appId != APP_ID || password == null || password.length() < 6 || !EMAIL.matcher(key).matches()) {
            result = BAD_PARAMETER;
        } else if (accounts.containsKey(key)) {
            result = USER_EXISTS;
        } else {
            result = useCode(key, CODE_REGISTER, code);
            if (result == 0) {
                createAccount(email, password);
            }
        }
        NativeCaller.reply(2011, result, null);
    }

    /** UserResetPassword: sets the new password when the reset code is right; reply 2006. */
    static synchronized void resetPassword(String email, String code, String password, int appId) {
        String key = key(email);
        Account account = accounts.get(key);
        int result;
        if (appId != APP_ID || password == null || password.length() < 6) {
            result = BAD_PARAMETER;
        } else if (account == null) {
            result = NO_USER;
        } else {
            result = useCode(key, CODE_RESET, code);
            if (result == 0) {
                account.password = password;
                account.failures = 0;
                account.lockedUntil = 0;
                sessions.values().removeIf(uid -> uid == account.uid);
            }
        }
        NativeCaller.reply(2006, result, null);
    }

    /** UserGetDeviceLists: reply 2012 with the session's account's devices in "devlist". */
    static synchronized void deviceList() {
        Account account = byUid(sessionUid());
        if (account == null) {
            NativeCaller.reply(2012, SESSION_EXPIRED, null);
            return;
        }
        JsonObject info = new JsonObject();
        info.add("devlist", devices(account.uid));
        NativeCaller.reply(2012, 0, info);
    }

    /** UserLogout: ends the client's session; reply 2004. */
    static synchronized void logout() {
        sessions.remove(NativeCaller.session());
        NativeCaller.reply(2004, 0, null);
    }

    /** UserChangePassword: the session's account gets the new password if the current one is right. */
    static synchronized int changePassword(String current, String password) {
        Account account = byUid(sessionUid());
        if (account == null) {
            return SESSION_EXPIRED;
        }
        if (password == null || password.length() < 6) {
            return BAD_PARAMETER;
        }
        if (!account.password.equals(current)) {
            return WRONG_PASSWORD;
        }
        account.password = password;
        return 0;
    }

    /** UserDeleteAccount: the session's account goes, with its sessions, codes and devices. */
    static synchronized int deleteAccount() {
        Account account = byUid(sessionUid());
        if (account == null) {
            return SESSION_EXPIRED;
        }
        accounts.remove(account.email);
        codes.remove(account.email);
        sessions.values().removeIf(uid -> uid == account.uid);
        return 0;
    }

    // ---------------------------------------------------------------- state for the other parts

    /** The uid of the client's session when the cloud still knows it, else 0. */
    public static synchronized int sessionUid() {
        Integer uid = sessions.get(NativeCaller.session());
        return uid != null && uid == NativeCaller.uid() ? uid : 0;
    }

    /** 0 while the client's session is valid, else the session-expired result. */
    public static int sessionResult() {
        return sessionUid() != 0 ? 0 : SESSION_EXPIRED;
    }

    /** The uid the client last sent with SetUserInfo (0 when none). */
    public static int clientUid() {
        return NativeCaller.uid();
    }

    public static synchronized int uidOf(String email) {
        Account account = accounts.get(key(email));
        return account == null ? 0 : account.uid;
    }

    /** Creates an account with a password, as a finished registration does; returns its uid. */
    public static synchronized int createAccount(String email, String password) {
        Account account = new Account();
        account.uid = nextUid++;
        account.email = key(email);
        account.password = password;
        accounts.put(account.email, account);
        return account.uid;
    }

    /** The last code mailed to this address (its mailbox), or null. */
    public static synchronized String mailedCode(String email) {
        Code code = codes.get(key(email));
        return code == null ? null : code.code;
    }

    /** Binds a robot to the account; the first one becomes the default. Returns its devid. */
    public static synchronized int addDevice(int uid, String devsn, int deviceType, String alias) {
        Account account = byUid(uid);
        int devid = devidOf(devsn);
        JsonObject device = new JsonObject();
        device.addProperty("devsn", devsn);
        device.addProperty("devid", devid);
        device.addProperty("ctime", (int) (now() / 1000));
        device.addProperty("status", 1);
        device.addProperty("alias", alias);
        device.addProperty("version", "V1.0.0");
        device.addProperty("device_admin", 1);
        device.addProperty("deviceType", deviceType);
        device.addProperty("ctrlversion", "4.0");
        account.devices.add(device);
        if (account.defaultDevice == 0) {
            account.defaultDevice = devid;
        }
        return devid;
    }

    /** The id the cloud gives a robot's serial when it first sees it, the same one ever after. */
    public static synchronized int devidOf(String devsn) {
        Integer devid = devids.get(devsn);
        if (devid == null) {
            devid = nextDevid++;
            devids.put(devsn, devid);
        }
        return devid;
    }

    /** True when the account holds a robot with this serial. */
    public static synchronized boolean hasDevice(int uid, String devsn) {
        Account account = byUid(uid);
        if (account != null) {
            for (JsonObject device : account.devices) {
                if (device.get("devsn").getAsString().equals(devsn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Makes one of the account's robots its default; false when the account does not hold it. */
    public static synchronized boolean setDefaultDevice(int uid, int devid) {
        Account account = byUid(uid);
        if (account != null) {
            for (JsonObject device : account.devices) {
                if (device.get("devid").getAsInt() == devid) {
                    account.defaultDevice = devid;
                    return true;
                }
            }
        }
        return false;
    }

    /** The account's devices as the device list carries them, with defaultID marked. */
    public static synchronized JsonArray devices(int uid) {
        Account account = byUid(uid);
        JsonArray list = new JsonArray();
        if (account != null) {
            for (JsonObject device : account.devices) {
                JsonObject copy = device.deepCopy();
                copy.addProperty("defaultID", device.get("devid").getAsInt() == account.defaultDevice ? 1 : 0);
                list.add(copy);
            }
        }
        return list;
    }

    /** The stored device with this devid in any account, or null. */
    private static JsonObject deviceById(int devid) {
        for (Account account : accounts.values()) {
            for (JsonObject device : account.devices) {
                if (device.get("devid").getAsInt() == devid) {
                    return device;
                }
            }
        }
        return null;
    }

    /** The firmware version the device list shows for this devid, or null. */
    public static synchronized String deviceVersion(int devid) {
        JsonObject device = deviceById(devid);
        return device == null ? null : device.get("version").getAsString();
    }

    /** A robot that has installed new firmware shows it in the device lists. */
    public static synchronized void setDeviceVersion(int devid, String version) {
        for (Account account : accounts.values()) {
            for (JsonObject device : account.devices) {
                if (device.get("devid").getAsInt() == devid) {
                    device.addProperty("version", version);
                }
            }
        }
    }

    public static synchronized String deviceCtrlVersion(int devid) {
        JsonObject device = deviceById(devid);
        return device == null ? "" : device.get("ctrlversion").getAsString();
    }

    /** Unbinds the robot from the account; false when the account has no such robot. */
    public static synchronized boolean removeDevice(int uid, int devid) {
        Account account = byUid(uid);
        if (account == null || !account.devices.removeIf(d -> d.get("devid").getAsInt() == devid)) {
            return false;
        }
        if (account.defaultDevice == devid) {
            account.defaultDevice = account.devices.isEmpty() ? 0 : account.devices.get(0).get("devid").getAsInt();
        }
        return true;
    }

    /** Gives the account's robot a new alias; false when the account has no such robot. */
    public static synchronized boolean renameDevice(int uid, int devid, String alias) {
        Account account = byUid(uid);
        if (account != null) {
            for (JsonObject device : account.devices) {
                if (device.get("devid").getAsInt() == devid) {
                    device.addProperty("alias", alias);
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- what the cloud does by itself

    /** The cloud drops the account's sessions; it tells the client so (result 10006). */
    public static synchronized void expireSessions(String email) {
        int uid = uidOf(email);
        boolean client = sessionUid() == uid;
        sessions.values().removeIf(u -> u == uid);
        if (client) {
            NativeCaller.reply(1, SESSION_EXPIRED, null);
        }
    }

    /** The account logs in on another phone: the client holding its session is kicked out (2018). */
    public static synchronized void loginElsewhere(String email) {
        int uid = uidOf(email);
        boolean client = sessionUid() == uid;
        sessions.values().removeIf(u -> u == uid);
        sessions.put(Long.toHexString(random.nextLong() & Long.MAX_VALUE), uid);
        if (client) {
            NativeCaller.reply(2018, KICKED_OUT, null);
        }
    }

    /** The connection was set up again and the native side lost the user: it asks for it (11001). */
    public static void reconnect() {
        NativeCaller.SetUserInfo(0, "");
        NativeCaller.ClearupDeviceInfo();
        NativeCaller.reply(1, 11001, null);
    }

    /** The cloud publishes a new app version and announces it to the connected client (2027). */
    public static synchronized void publishAppVersion(String version, boolean force) {
        newestApp = version;
        newestAppForced = force;
        newestAppVersion(version);
    }

    /** QueryAppNewestVersion: reply 2027 with the newest version published, else the app's own. */
    static synchronized void newestAppVersion(String appVersion) {
        JsonObject info = new JsonObject();
        info.addProperty("app_version", newestApp == null ? appVersion : newestApp);
        info.addProperty("is_force", newestApp != null && newestAppForced ? 1 : 0);
        NativeCaller.reply(2027, 0, info);
    }
}
