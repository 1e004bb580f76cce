/*
 * Holds at most 15 soft references to bitmaps. With the access ordering that MemoryImageCache
 * turns on, each put beyond 15 drops the entry least recently read or written.
 */
package com.quadanex.cleanrobot.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class SoftRefLinkedMap extends LinkedHashMap<String, SoftReference<Bitmap>> {
    final ImageCache.MemoryImageCache owner;
    final ImageCache outer;
    SoftRefLinkedMap(ImageCache.MemoryImageCache owner, int initialCapacity, float loadFactor, boolean accessOrder, ImageCache outer) {
        super(initialCapacity, loadFactor, accessOrder);
        this.owner = owner;
        this.outer = outer;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
      return size() > 15;
    }
  }
