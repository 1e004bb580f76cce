/*
 * Reports the free space on primary external storage in bytes, or -1 when storage is not mounted
 * or the query fails.
 */
package com.quadanex.cleanrobot.util;

import android.os.Environment;
import android.os.StatFs;

import com.dorrorix.util.RobotLog;

import java.io.File;

public class StorageUtil {
    /// 外部存储状态
    private static String mediaState = Environment.getExternalStorageState();
    private static File externalDir = Environment.getExternalStorageDirectory();

    /**
     * 获取所有外部存储空间可用大小(byte)
     *
     * @return 可用存储空间(byte)
     */
    public static long getAvailableSize() {
        if (!isMounted()) {
            RobotLog.error("EnvironmentUtil", "state is not Environment.MEDIA_MOUNTED");
            return -1;
        }

        try {
            File basefile = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(basefile.getPath());
            long blocSize = sf.getBlockSizeLong();
            long availaBlock = sf.getAvailableBlocksLong();
            long these = 4;
            // Four available blocks are left out of the count; for example, 4096-byte blocks with
            // 1000 available give 4096 × 996 = 4079616 bytes.
            return blocSize * (availaBlock - these);
        } catch (Exception e) {
            RobotLog.logErrorWithException("EnvironmentUtil", "getAllAvailableSize : ", e);
            return -1;
        }
    }

    /**
     * 判断SDCard是否可用
     *
     * @return
     */
    public static boolean isMounted() {
        // The state was read once when the class loaded, so this does not see later mounts or
        // unmounts.
        return mediaState.equals(Environment.MEDIA_MOUNTED);
    }
}
