/*
 * Holds process-wide mutable state as public static fields that any code can read and write, with
 * no locking apart from the Vector collections. resetState() returns the selection, record id, map
 * id, error tag, version and upgrade fields to their initial values. It sets status to "0" rather
 * than its initial empty string. It leaves the path vectors, names, connection flag, clean mode,
 * error message and ready flag untouched.
 */
package com.quadanex.cleanrobot.util;

import java.util.Vector;

public class AppState {
    public static Vector<float[]> pathPoints = new Vector<>(); // x,y
    public static Vector<Integer> pathIndexes = new Vector<>();
    public static String mapName = ""; // 地图名称
    public static boolean connected = false; // 是否wifi连接
    public static int selectedIndex = -1; // 选中地图toolbar文字index
    public static String robotName = ""; // 设备名称
    public static int cleanMode = 0; // 清扫模式
    public static String lastMessage = ""; // 最后一条上报消息，用于消除重复消息
    public static int recordId = -1;  // 清扫记录id
    public static int mapId = -1; // 地图id
    public static String tag = ""; // 错误tag
    public static String status = ""; // 任务消息
    public static String errorMessage = ""; // 错误消息
    public static String version = ""; // 版本号
    public static int progress = 0; // 升级进度
    public static String text = ""; // 升级文本
    public static Boolean ready = false; // 是否需要重登录标识

    public static void resetState() {
        selectedIndex = -1;
        lastMessage = "";
        recordId = -1;
        mapId = -1;
        tag = "";
        version = "";
        progress = 0;
        text = "";
        status = "0";
    }
}
