/*
 * Placeholder bitmap drawable that also points to the task loading an image for its ImageView. The
 * static getTask looks at the view's current drawable, so it returns a task only while this
 * placeholder is shown; once the real image is set, the view reports none.
 */
package com.ixlarex.sowearn.extend;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 加载中的占位图, 弱引用持有正在为该ImageView加载图片的任务, 以便复用的view取消过期的加载
 */
public class AsyncDrawable extends BitmapDrawable {

    private final WeakReference<AsyncTask> mTaskReference;

    /**
     * @param bitmap 占位图, 可以为null
     * @param task   正在加载的任务
     */
    public AsyncDrawable(Resources res, Bitmap bitmap, AsyncTask task) {
        super(res, bitmap);
        mTaskReference = new WeakReference<AsyncTask>(task);
    }

    public AsyncTask getTask() {
        // Returns null once the task has been collected, or if none was given.
        return mTaskReference.get();
    }

    /**
     * 取得imageView当前的加载任务, 没有时返回null
     */
    public static AsyncTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }
}
