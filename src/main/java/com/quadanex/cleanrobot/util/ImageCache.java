/*
 * Caches bitmaps in two tiers under keys such as "3_1700", made of modelType, an underscore and
 * the timestamp. The memory tier is an LruCache limited by bytes plus a soft-reference map that
 * holds what the LruCache drops. The disk tier stores files in the app's external pictures
 * directory. getImage() checks memory, then disk, and on a full miss asks NativeCaller for the
 * image and returns null. Keys prefixed "MemoryMap_" are saved only to disk and looked up only on
 * disk, though a disk hit is still copied into memory. getImage() and getMemoryMap() build a new
 * FileImageCache on each call, and each construction trims the directory.
 */
package com.quadanex.cleanrobot.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import com.dorrorix.util.RobotLog;
import com.quadanex.cleanrobot.nativecaller.NativeCaller;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class ImageCache {
  private static final int MB = 1024 * 1024;
  private Context context;
  MemoryImageCache memoryCache;
  FileImageCache diskCache;

  public ImageCache(Context context) {
    this.context = context;
    memoryCache = new MemoryImageCache(this.context);
    diskCache = new FileImageCache(this.context);
  }

  public Bitmap getImage(int modelType, long timestamp) {
    String key = modelType + "_" + timestamp;
    Bitmap bm = memoryCache.getCachedBitmap(key);
    if (bm == null) {
      bm = new FileImageCache(context).loadImage(key);
      if (bm == null) {
        RobotLog.info("ImageLoader", "GetDeviceCleanRecordImage : " + timestamp);
        // The long timestamp is narrowed to int here, keeping only its low 32 bits. This call
        // still returns null.
        NativeCaller.GetdeviceCleanRecordImage((int)timestamp);
      } else {
        memoryCache.putBitmap(key, bm);
      }
    }
    return bm;
  }

  public void saveImage(int modelType, long timestamp, Bitmap imageBitmap) {
    String key = modelType + "_" + timestamp;
    // Writes to disk first, then to the memory tier, so the next getImage() with this key hits
    // memory.
    diskCache.saveImage(imageBitmap, key);
    memoryCache.putBitmap(key, imageBitmap);
  }

  public Bitmap getMemoryMap(int modelType, long timestamp) {
    String key = "MemoryMap_" + modelType + "_" + timestamp;
    Bitmap bm = new FileImageCache(context).loadImage(key);
    if (bm == null) {
      RobotLog.info("ImageLoader", "GetDeviceCleanRecordImage : " + timestamp);
      NativeCaller.DeviceGetAllGlobalMap();
    } else {
      memoryCache.putBitmap(key, bm);
    }
    return bm;
  }

  public void saveMemoryMap(int modelType, long timestamp, Bitmap imageBitmap) {
    String key = "MemoryMap_" + modelType + "_" + timestamp;
    diskCache.saveImage(imageBitmap, key);
  }

  public void release() {
  }

  /**
   * 文件缓存
   *
   */
  public class FileImageCache {
    private Context context;

    public FileImageCache(Context context) {
      this.context = context;
      // Each construction scans, and may trim, the whole directory before any load or save.
      trimCache(getImageDir());
    }

    private String sanitizeFileName(String s) {
      // Removes every slash so the key stays one file name; for example, "a/b" becomes "ab".
      s = s.replaceAll("/", "");
      return s;
    }

    // 从缓冲文件夹中删除除去一部分最旧文件
    private boolean trimCache(String dir) {
      File files[] = new File(dir).listFiles();
      // A directory that cannot be listed counts as success, and nothing is trimmed.
      if (files == null)
        return true;
      String state = Environment.getExternalStorageState();

      if (!state.equals(Environment.MEDIA_MOUNTED)) // 检测有无SD卡和是否格式化
        return false;
      int dirSize = 0;

      // 遍历文件列表，累加文件大小
      for (int i = 0; i < files.length; i++) {
        if (files[i].getName().contains("")) {
          // Adds up the byte length of every listed file.
          dirSize += files[i].length();
        }
      }
      // clean cache when cache is over 10MB or free space is below 200MB
      if ((dirSize > 10 * MB || 200 > getAvailableSizeMb())) { // 如果缓存文件大于10M或SD卡剩余空间小于200M
        // Deletes the oldest 40 percent plus one, truncated. With 10 files, (int)(4 + 1) = 5 are
        // deleted; with 1 file, (int)1.4 = 1 is deleted.
        int removeFactor = (int) (0.4 * files.length + 1); // 删除约40%的文件
        // 按最后修改时间，把文件从老到新排序
        Arrays.sort(files, new FileTimeComparator());

        // 从老文件到新循环，删除０．４的文件
        for (int i = 0; i < removeFactor; i++) {
          if (files[i].getName().contains(""))
            files[i].delete();
        }
      }
      // The result is true only when more than 10 MB stay free after any trimming.
      if (getAvailableSizeMb() > 10) // 至少需要有10M的空闲空间
        return true;
      else
        return false;
    }

    public void touchFile(String filepath) {
      File file = new File(filepath);
      file.setLastModified(System.currentTimeMillis());
    }

    public Bitmap loadImage(String name) {
      Bitmap bitmap = null;
      String filepath = getImageDir() + "/" + sanitizeFileName(name);
      RobotLog.debug("ImageLoader", "getImage path : " + filepath);
      File file = new File(filepath);
      if (file.exists()) {
        bitmap = BitmapFactory.decodeFile(filepath);
        if (null != bitmap) {
          // Updating the modified time on each successful read makes trimCache treat recently read
          // files as newest, so they are deleted last.
          touchFile(filepath);
        } else {
          file.delete(); // 文件已经存在但是bitamp不可解码，则删除坏文件
        }
      }
      return bitmap;
    }

    private String getImageDir() {
      File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
      // Returns an empty string when external storage gives no directory or the directory does not
      // exist.
      if (dir != null && dir.exists()) {
        return dir.toString();
      } else {
        return "";
      }
    }

    /**
     * 检查文件是否存在，如果没有则创建
     */
    private void saveImage(Bitmap bitmap, String name) {
      if (null == bitmap) {
        return;
      }
      // Saving is skipped below 200 MB free. When storage is not mounted, the free size reads as 0
      // MB, so nothing is written.
      if (200 > getAvailableSizeMb()) {
        return;
      }

      // 将name的斜杠去掉
      String filename = sanitizeFileName(name);
      String dir = getImageDir();
      RobotLog.debug("ImageLoader", "saveBitmap -> dir : " + dir + ", filename : " + filename + ".png");
      File dirStr = new File(dir);
      if (!dirStr.exists()) { // 目录未建立则新建
        dirStr.mkdirs();
      }

      File file = new File(dir + "/" + filename);
       FileOutputStream fos = null;
      try {
        file.createNewFile();
         fos = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      } catch (FileNotFoundException e) {
        RobotLog.error("ImageFileCache", "FileNotFoundException : " + e);
      } catch (IOException e) {
        RobotLog.error("ImageFileCache", "IOException : " + e);
      } finally {
        try {
          fos.flush();
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        try {
          fos.close();
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    }

    private class FileTimeComparator implements Comparator<File> {
      @Override
      public int compare(File file, File newFile) {
        // Sorts files by ascending last-modified time, oldest first.
        if (file.lastModified() > newFile.lastModified()) {
          return 1;
        } else if (file.lastModified() == newFile.lastModified()) {
          return 0;
        } else {
          return -1;
        }
      }

    }

    private int getAvailableSizeMb() {
      // Converts bytes to whole megabytes by truncation: 524288000 bytes gives 500, and the -1
      // error value gives 0.
      return (int) (StorageUtil.getAvailableSize() / 1048576.0);
    }
  }

  /**
   * 内存缓存
   * 
   */
  public class MemoryImageCache {
    private LruCache<String, Bitmap> bitmapLruCache;
    private static final int MAX_SM_CACHE_ENTRY_COUNT = 15;
    LinkedHashMap<String, SoftReference<Bitmap>> softRefMap;

    public MemoryImageCache(Context context) {
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      // Uses a quarter of the per-app memory class, in bytes; for example, a 128 MB class gives 32
      // × 1048576 = 33554432 bytes.
      int maxMemory = activityManager.getMemoryClass() * MB / 4;
      bitmapLruCache = new BitmapLruCache(this, maxMemory, ImageCache.this);

      // Access ordering and the 15-entry limit in SoftRefLinkedMap drop the least recently used
      // soft reference first.
      softRefMap = new SoftRefLinkedMap(this, MAX_SM_CACHE_ENTRY_COUNT, 0.75f, true, ImageCache.this);
    }

    public Bitmap getCachedBitmap(String id) {
      synchronized (bitmapLruCache) {
        Bitmap bitmap = bitmapLruCache.get(id);
        if (bitmap != null) {
          // Removing and re-adding the entry marks it most recently used. The removal also
          // triggers entryRemoved, which stores a soft reference under the same key.
          bitmapLruCache.remove(id);
          bitmapLruCache.put(id, bitmap);
          return bitmap;
        }
      }

      synchronized (softRefMap) {
        SoftReference<Bitmap> bitmapReference = softRefMap.get(id);
        if (bitmapReference != null) {
          Bitmap bitmap = bitmapReference.get();
          // A live soft referent is moved back into the LRU cache and its soft entry is dropped. A
          // cleared referent is just dropped, and the lookup falls through to null.
          if (bitmap != null) {
            bitmapLruCache.put(id, bitmap);
            softRefMap.remove(id);
            return bitmap;
          } else {
            softRefMap.remove(id);
          }
        }
      }

        return null;
    }

    public void putBitmap(String id, Bitmap bitmap) {
      // Null bitmaps are ignored, so a failed disk decode never reaches memory.
      if (bitmap != null) {
        synchronized (bitmapLruCache) {
          bitmapLruCache.put(id, bitmap);
        }
      }
    }



  }
}
