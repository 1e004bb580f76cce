/*
 * Offers static helpers that check email strings and test whether a given activity is at the top
 * of the running task before a dialog is shown.
 */
package com.quadanex.cleanrobot.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorrorix.util.RobotLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    private static final String TAG = "c";

    /**
     * 验证邮箱字符串合法性
     *
     * @param email
     * @return 合法返回true，非法返回false
     */
    public static boolean isValidEmail(String email) {
        Log.d(TAG, "email = " + email);
        if (TextUtils.isEmpty(email)) return false;

        String pattern = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(email);

        if (m.matches()) return true;

        return false;
    }

    public static boolean looksLikeEmail(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Looser than isValidEmail: any non-empty string containing @ passes, so "x@" returns
        // true.
        return value.contains("@");
    }

    /**
     * 弹窗前判断顶部活动窗口
     *
     * @param activityName
     * @param context
     * @return
     */
    public static boolean isActivityOnTop(String activityName, Context context) {
        ActivityManager manager = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        // Reads the top activity of the first task returned. The name test is a substring match,
        // so a simple class name matches its fully qualified name.
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        String nowClassName = cn.getClassName();
        RobotLog.info(TAG, "nowClassName : " + nowClassName + ", activityName : " + activityName);
        String packageName = cn.getPackageName();
        if (nowClassName.contains(activityName)) {
            return true;
        } else {
            return false;
        }
    }
}
