/*
 * Reports robot timing and error records to a remote log endpoint, caches those that fail in the
 * local content provider, and retries them later. Work runs on a dedicated HandlerThread behind a
 * singleton handler. Message 0 carries an error string that buildValues turns into a record and
 * uploads as fresh; message 1 reads every cached row and uploads each again. Uploads are
 * asynchronous OkHttp posts, and UploadCallback decides whether to call insertValues (failed fresh
 * record) or deleteValues (successful cached record). buildValues reads the serial number that
 * sendDurations stores, so records built before the first sendDurations call carry a null devsn.
 */
package com.quadanex.cleanrobot.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.R;
import com.quadanex.cleanrobot.util.AppConstants;
import com.quadanex.cleanrobot.util.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;

public class RobotLogHandler extends Handler {

    /**
     * Kept from construction and used for the content resolver, package info and string resources.
     * insertValues and deleteValues do nothing when it is null.
     */
    private Context context;
    /**
     * Content URI of the cache table. UploadCallback passes it back into insertValues and
     * deleteValues.
     */
    static final Uri uri = RobotProvider.CONTENT_URI;
    /**
     * Written only by sendDurations, before it posts its message, and copied into each record's
     * devsn by buildValues.
     */
    private String serialNumber;
    private String appVersion;
    private static RobotLogHandler instance = null;

    public RobotLogHandler(Looper looper, Context ctx) {
        super(looper);
        context = ctx;
    }

    /**
     * Caches the versionName after the first successful lookup. If the lookup throws, null is
     * returned and the next call tries again.
     */
    private String getAppVersion() {
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        PackageManager pkManager = context.getPackageManager();
        try {
            PackageInfo pkInfo = pkManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = pkInfo.versionName;
        } catch (Exception e) {
            RobotLog.logErrorWithException("RobotHandler", "getAppVersionName : ", e);
        }
        return appVersion;
    }

    /**
     * Runs on the handler thread for message 1. A null or empty cursor only logs. Otherwise every
     * row is copied into memory and the uploads are started, and the cursor is closed in finally
     * once that loop returns.
     */
    private void uploadCachedLogs() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                RobotLog.info("RobotHandler", "cursor is null");
            } else {
                uploadLocalLogs(readLogs(cursor));
            }
        } catch (Exception e) {
            RobotLog.logErrorWithException("RobotHandler", "handleInfo Exception : ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void handleMessage(Message msg) {
        RobotLog.info("RobotHandler", "handleMessage -> what : " + msg.what + ", obj : " + msg.obj);
        // For what 0, obj is the error string of a new record; what 1 flushes the cache; other
        // codes are ignored. Upload exceptions are logged so the handler thread keeps running.
        switch (msg.what) {
            case 0:
                if (msg.obj == null) {
                    return;
                }
                ContentValues values = buildValues((String) msg.obj);
                try {
                    upload(values, false);
                    return;
                } catch (Exception e) {
                    RobotLog.logErrorWithException("RobotHandler", "upload Exception : ", e);
                    return;
                }
            case 1:
                uploadCachedLogs();
                return;
            default:
                return;
        }
    }

    /**
     * Removing any pending message 1 first collapses repeated calls into a single cache flush,
     * 3000 ms after the last call.
     */
    public void scheduleUpload() {
        removeMessages(1);
        sendMessageDelayed(obtainMessage(1), 3000L);
    }

    /**
     * Lazily starts a HandlerThread named after this class and binds the singleton to its looper.
     * If that throws, the error is logged and null is returned, and the next call tries again. The
     * context from the first successful call is the one kept.
     */
    public static synchronized RobotLogHandler getInstance(Context context) {
        RobotLogHandler robotLogHandler;
        synchronized (RobotLogHandler.class) {
            if (instance == null) {
                try {
                    HandlerThread thread = new HandlerThread(RobotLogHandler.class.getName());
                    thread.start();
                    instance = new RobotLogHandler(thread.getLooper(), context);
                } catch (Exception e) {
                    RobotLog.logErrorWithException("RobotHandler", "getInstance Exception ", e);
                }
            }
            robotLogHandler = instance;
        }
        return robotLogHandler;
    }

    /**
     * Called from UploadCallback on an OkHttp thread. Insert failures are only logged, so a record
     * that cannot be cached is dropped.
     */
    final void insertValues(Uri uri, ContentValues values) {
        if (context == null) {
            return;
        }
        RobotLog.info("RobotHandler", "insert values : " + values);
        try {
            context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            RobotLog.info("RobotHandler", "insert Exception : " + e);
        }
    }

    /**
     * Timestamps are in milliseconds, and a value of 0 or less counts as not reached. odoTime is
     * only looked at when mainTime is positive. Each difference is divided by 1000 and rounded up
     * to whole seconds. Example: bootTime 0, bmsTime 5000, mainTime 12500, odoTime 0 and
     * selfCheckTime 20000 give 5, ceil(7.5)=8, ceil(7.5)=8 and 0.
     */
    public void sendDurations(String sn, long bootTime, long bmsTime, long mainTime, long odoTime, long selfCheckTime) {
        RobotLog.info("RobotHandler", "uploadMessage  sn: " + sn + ", " + bootTime + ", " + bmsTime + ", " + mainTime + ", " + odoTime + ", " + selfCheckTime);
        int durationSystemRing = 0;
        int durationMotiction = 0;
        int durationOdo = 0;
        int durationServerInit = 0;
        serialNumber = sn;
        // Each stage lasts until the next reached timestamp; unreached stages stay 0
        if (bmsTime > 0) {
            durationSystemRing = (int) Math.ceil((bmsTime - bootTime) / 1000.0F);
            if (mainTime > 0) {
                durationMotiction = (int) Math.ceil((mainTime - bmsTime) / 1000.0F);
                if (odoTime > 0) {
                    durationOdo = (int) Math.ceil((odoTime - mainTime) / 1000.0F);
                    durationServerInit = (int) Math.ceil((selfCheckTime - odoTime) / 1000.0F);
                } else {
                    durationOdo = (int) Math.ceil((selfCheckTime - mainTime) / 1000.0F);
                }
            } else {
                durationMotiction = (int) Math.ceil((selfCheckTime - bmsTime) / 1000.0F);
            }
        } else {
            durationSystemRing = (int) Math.ceil((selfCheckTime - bootTime) / 1000.0F);
        }
        // Each duration is zero-padded to at least three digits and joined into one error string,
        // for example "005008008000" for the values above. A duration of 1000 s or more widens its
        // field.
        sendMessage(obtainMessage(0, String.format("%03d", new Object[]{Integer.valueOf(durationSystemRing)}) + String.format("%03d", new Object[]{Integer.valueOf(durationMotiction)}) + String.format("%03d", new Object[]{Integer.valueOf(durationOdo)}) + String.format("%03d", new Object[]{Integer.valueOf(durationServerInit)})));
    }

    /**
     * Uploads are enqueued one per second. The sleep blocks the handler thread, so new messages
     * wait until the whole batch is started. An interrupt only cuts short the pause after that
     * item, and the loop goes on.
     */
    private void uploadLocalLogs(List<ContentValues> valuesList) {
        if (valuesList != null && valuesList.size() != 0) {
            for (ContentValues values : valuesList) {
                try {
                    upload(values, true);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    RobotLog.logErrorWithException("RobotHandler", "uploadLocalLog :", e);
                }
            }
        }
    }

    /**
     * Copies all eight columns of each row into a ContentValues under the same keys upload reads.
     * It returns null when there are no rows, and uploadLocalLogs treats both null and an empty
     * list as nothing to send.
     */
    private List<ContentValues> readLogs(Cursor cursor) {
        RobotLog.info("RobotHandler", "getValuesList");
        if (cursor == null || cursor.getCount() <= 0) {
            return null;
        }
        List<ContentValues> valuesList = new ArrayList();
        if (!cursor.moveToFirst()) {
            return valuesList;
        }
        do {
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            String mfrsId = cursor.getString(cursor.getColumnIndex("mfrs_id"));
            String devSn = cursor.getString(cursor.getColumnIndex("devsn"));
            String timeSec = cursor.getString(cursor.getColumnIndex("timesec"));
            String error = cursor.getString(cursor.getColumnIndex("errstr"));
            String appVersion = cursor.getString(cursor.getColumnIndex("app_version"));
            String sysVersion = cursor.getString(cursor.getColumnIndex("sys_version"));
            String model = cursor.getString(cursor.getColumnIndex("model"));
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("mfrs_id", mfrsId);
            values.put("devsn", devSn);
            values.put("timesec", timeSec);
            values.put("errstr", error);
            values.put("app_version", appVersion);
            values.put("sys_version", sysVersion);
            values.put("model", model);
            valuesList.add(values);
        } while (cursor.moveToNext());
        return valuesList;
    }

    /**
     * Builds a fresh client for each record with 50-second connect, write and read timeouts. It
     * posts the eight fields as a form to AppConstants.logReportUrl and returns at once.
     * UploadCallback handles the outcome, with fromLocal telling it whether the record came from
     * the cache.
     */
    private void upload(ContentValues values, boolean fromLocal) {
        RobotLog.info("RobotHandler", "upload -> values : " + values);
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(50, TimeUnit.SECONDS);
        builder.writeTimeout(50, TimeUnit.SECONDS);
        builder.readTimeout(50, TimeUnit.SECONDS);
        client = builder.build();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("uid", values.getAsString("uid"));
        formBuilder.add("mfrs_id", values.getAsString("mfrs_id"));
        formBuilder.add("devsn", values.getAsString("devsn"));
        formBuilder.add("timesec", values.getAsString("timesec"));
        formBuilder.add("errstr", values.getAsString("errstr"));
        formBuilder.add("app_version", values.getAsString("app_version"));
        formBuilder.add("sys_version", values.getAsString("sys_version"));
        formBuilder.add("model", values.getAsString("model"));
        FormBody body = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AppConstants.logReportUrl);
        requestBuilder.post(body);
        Call call = client.newCall(requestBuilder.build());
        call.enqueue(new UploadCallback(this, values, fromLocal));
    }

    /**
     * uid is the current AppState.selectedIndex and timesec is the current epoch time in whole
     * seconds. app_version joins the app name and the version name with a hyphen.
     */
    private ContentValues buildValues(String error) {
        ContentValues values = new ContentValues();
        values.put("uid", Integer.valueOf(AppState.selectedIndex));
        values.put("mfrs_id", AppConstants.appId);
        values.put("devsn", serialNumber);
        values.put("timesec", Long.valueOf(System.currentTimeMillis() / 1000L));
        values.put("errstr", error);
        values.put("app_version", context.getString(R.string.app_name) + "-" + getAppVersion());
        values.put("sys_version", Build.VERSION.RELEASE);
        values.put("model", Build.MODEL);
        return values;
    }

    /**
     * Deletes by timesec alone, so every cached row stamped in the same second as this record is
     * removed with it.
     */
    void deleteValues(Uri uri, ContentValues values) {
        if (context == null) {
            return;
        }
        RobotLog.info("RobotHandler", "deleteValues values : " + values);
        try {
            String selection = "timesec=?";
            context.getContentResolver().delete(uri, selection, new String[]{values.getAsString("timesec")});
        } catch (Exception e) {
            RobotLog.info("RobotHandler", "deleteValues Exception : " + e);
        }
    }
}
