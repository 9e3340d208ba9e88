/*
 * Two-level bitmap cache for the image loader: a memory cache in front of a disk cache. Reads try
 * memory first, then disk, and copy a disk hit into memory so the next read of that URL is served
 * from memory. Writes go to both levels, keyed by the raw URL in memory and by a hashed key on
 * disk.
 */
package com.ixlarex.sowearn.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * 双层缓存,内存缓存(速度快，容量小，易被回收)+Disk缓存(速度中，容量大，不易被回收)
 */
public class DoubleLruImageCache implements ImageLoader.ImageCache {

    /**
     * Static, so constructing another instance replaces both caches for every instance already
     * created.
     */
    private static ImageLoader.ImageCache mMemoryCache;
    private static ImageLoader.ImageCache mFileCache;

    public DoubleLruImageCache(Context context, String diskCacheName, int memoryCacheSize, int diskCacheSize) {
        initMemoryLruCache(memoryCacheSize);
        initDiskLruCache(context, diskCacheName, diskCacheSize);
    }

    /**
     * 指定内存分配,初始化内存缓存
     *
     * @param memoryCacheSize MemoryLruCache的可缓存的大小
     */
    private void initMemoryLruCache(int memoryCacheSize) {
        mMemoryCache = new MemoryLruImageCache(memoryCacheSize);
    }

    /**
     * @param context
     * @param diskCacheName   指定磁盘中该文件夹的名称
     * @param diskCacheSize   DiskLruCache的可缓存的大小
     */
    public void initDiskLruCache(Context context, String diskCacheName, int diskCacheSize) {
        // The disk cache is created with JPEG as its compress format.
        mFileCache = new DiskLruImageCache(context, diskCacheName, diskCacheSize,
                Bitmap.CompressFormat.JPEG, 100);
    }


    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap  = mMemoryCache.getBitmap(url);
        if (bitmap == null) {
            // The disk level is looked up by createKey(url), not the URL itself, so both put and
            // get must derive the key the same way.
            bitmap = mFileCache.getBitmap(createKey(url));
            if (bitmap != null) {
                mMemoryCache.putBitmap(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // The getBitmap check means a bitmap already in either level is not rewritten, and a
        // disk-only entry found by this check is copied into memory as a side effect.
        if (getBitmap(url) == null) {
            mMemoryCache.putBitmap(url, bitmap);
            mFileCache.putBitmap(createKey(url), bitmap);
        }
    }

    /**
     * Decimal string of the URL's hashCode, which can be negative; for example "a" gives "97". A
     * null URL throws NullPointerException.
     */
    public static String createKey(String url) {
        return String.valueOf(url.hashCode());
    }
}
