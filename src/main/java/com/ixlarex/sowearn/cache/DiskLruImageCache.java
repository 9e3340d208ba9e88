/*
 * Volley ImageCache that stores each bitmap as a compressed file named by its key in a folder
 * under the app cache directory. mSize keeps a running byte total: the constructor sums the
 * existing files, putBitmap adjusts it by the change in file length, and trimToSize deletes files
 * by oldest lastModified until the total fits; getBitmap touches lastModified so reads count as
 * use.
 */
package com.ixlarex.sowearn.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 磁盘图片缓存: 缓存目录下每个key一个文件, 超出容量时删除最久未用的文件
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {

    private final File mCacheDir;
    private final long mMaxSize;
    private final Bitmap.CompressFormat mCompressFormat;
    private final int mQuality;
    /**
     * Running total in bytes; both public methods are synchronized so updates to it do not
     * interleave.
     */
    private long mSize;

    /**
     * @param cacheName 缓存目录名称, 位于应用的缓存目录下
     * @param maxSize   可缓存的大小(字节)
     * @param quality   写入时的压缩质量
     */
    public DiskLruImageCache(Context context, String cacheName, int maxSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        mCacheDir = new File(context.getCacheDir(), cacheName);
        mCacheDir.mkdirs();
        mMaxSize = maxSize;
        mCompressFormat = compressFormat;
        mQuality = quality;
        // Starting from files already in the folder keeps the total correct across restarts.
        for (File file : listFiles()) {
            mSize += file.length();
        }
    }

    /**
     * @param key 文件名, 由url的哈希得到(DoubleLruImageCache.createKey)
     */
    @Override
    public synchronized Bitmap getBitmap(String key) {
        File file = new File(mCacheDir, key);
        if (!file.exists()) {
            return null;
        }
        // 记录最近使用时间, 供淘汰时排序
        file.setLastModified(System.currentTimeMillis());
        // decodeFile gives null for a file it cannot decode, which the caller sees as a miss.
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Override
    public synchronized void putBitmap(String key, Bitmap bitmap) {
        File file = new File(mCacheDir, key);
        // File.length() returns 0 for a missing file, so a new key starts from 0.
        long oldLength = file.length();
        boolean written = false;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            written = bitmap.compress(mCompressFormat, mQuality, out);
            out.close();
            // Nulling out after a successful close keeps finally from closing it twice.
            out = null;
        } catch (IOException e) {
            written = false;
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        if (!written) {
            // 写坏的文件不保留
            file.delete();
            // Opening the stream already truncated any old file, so its old length leaves the
            // total too.
            mSize -= oldLength;
            return;
        }
        // E.g. replacing a 10 KB file with a 15 KB one adds 5 KB.
        mSize += file.length() - oldLength;
        trimToSize();
    }

    // 按最近使用时间从旧到新删除, 直到不超过容量
    private void trimToSize() {
        if (mSize <= mMaxSize) {
            return;
        }
        File[] files = listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = a.lastModified() - b.lastModified();
                // Compares by sign rather than casting the long difference to int, which could
                // overflow for far-apart times.
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        for (int i = 0; i < files.length && mSize > mMaxSize; i++) {
            long length = files[i].length();
            // A file that fails to delete is skipped and left in the total; the loop also stops
            // once the list runs out.
            if (files[i].delete()) {
                mSize -= length;
            }
        }
    }

    private File[] listFiles() {
        File[] files = mCacheDir.listFiles();
        return files == null ? new File[0] : files;
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
