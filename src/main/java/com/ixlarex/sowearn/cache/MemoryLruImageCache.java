/*
 * In-memory Volley ImageCache on LruCache, keyed by url, weighing each bitmap in KB.
 */
package com.ixlarex.sowearn.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 内存图片缓存, 容量以KB计
 */
public class MemoryLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * @param maxSize 可缓存的大小(KB)
     */
    public MemoryLruImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // E.g. rowBytes 400 and height 100 give 40000/1024 = 39; a bitmap under 1024 bytes weighs
        // 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
