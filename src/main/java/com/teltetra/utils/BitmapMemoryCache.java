/*
 * An LRU bitmap cache measured in KB, so maxSizeKb and sizeOf use the same unit.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存，大小以KB计
 */
final class BitmapMemoryCache extends LruCache<String, Bitmap> {

    BitmapMemoryCache(ImageBrowseManageUtil browseUtil, int maxSizeKb) {
        super(maxSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Example: a 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39 KB because
        // integer division rounds down.
        return bitmap.getByteCount() / 1024;
    }
}
