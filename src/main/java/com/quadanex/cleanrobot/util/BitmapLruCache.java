/*
 * Limits the in-memory bitmap cache by byte size and hands each removed bitmap to the owning
 * MemoryImageCache's soft-reference map.
 */
package com.quadanex.cleanrobot.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final ImageCache.MemoryImageCache owner;
    final ImageCache outer;
    BitmapLruCache(ImageCache.MemoryImageCache owner, int maxSize, ImageCache outer) {
        super(maxSize);
        this.owner = owner;
        this.outer = outer;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
      if (value != null) {
        // The cost is row bytes times height; for example, a 100x50 ARGB_8888 bitmap costs 400 ×
        // 50 = 20000 bytes.
        return value.getRowBytes() * value.getHeight();
      }

      return 0;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
      if (oldValue != null) {
        owner.softRefMap.put(key,
            new SoftReference<Bitmap>(oldValue));
      }
    }
  }
