/*
 * Shows the chosen image paths as grid tiles, up to six, and adds a trailing "add" tile while
 * fewer than six are chosen. Thumbnails are decoded off the UI thread by BitmapWorkerTask and kept
 * in an LruCache whose limit is in bytes. Each load wraps its task in an AsyncDrawable set on the
 * target view, so a recycled view can find and cancel a stale load. The first inflated ImageView
 * is measured once after layout, and later decodes use that size. Removing a tile edits the list
 * the caller passed in and then tells the add/remove listener.
 */
package com.ixlarex.sowearn.activity.release.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.extend.AsyncDrawable;
import com.ixlarex.sowearn.utils.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 选中图片列表SelectedImageAdapter
 */

public class SelectedImageAdapter extends BaseAdapter {
    /**
     * Upper limit on tiles: getCount never goes above it, and the add tile reports max minus the
     * current count as the remaining room.
     */
    private int max = 6;
    private LayoutInflater mInflater;

    private ArrayList<String> mSelectedItems;
    private SelectedImageAdapter.OnAddImageListener mOnAddImageListener;
    private SelectedImageAdapter.OnClickListener mOnClickGridItemListener;
    private Context mContext;
    private ImageView ivTest;
    /**
     * These stay 0 until getMeasure runs after the first layout, and doInBackground decodes at
     * 100x100 until then.
     */
    private int mImageViewHeight,mImageViewWidth;
    /**
     * Makes sure only the first inflated tile posts a measuring Runnable.
     */
    private boolean isPostMeasure = false;
    private LruCache<String, Bitmap> cache;

    public SelectedImageAdapter(Context context, ArrayList<String> selectedItems) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        // The cache limit is a sixteenth of the heap limit in bytes, so a 256 MB heap gives a 16
        // MB cache.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int cacheSize = maxMemory / 16;
        cache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Charges each entry by its byte size, which matches the byte-based limit; for
                // example, a 100x100 bitmap at 4 bytes per pixel costs 400 * 100 = 40,000.
                return value.getRowBytes() * value.getHeight();
            }
        };

        // The caller's list is kept by reference, so removals made here also change the caller's
        // list.
        mSelectedItems = selectedItems;
    }

    @Override
    public int getCount() {
        // One extra tile is the add button while there is room: 0 paths give 1 tile, 3 give 4, and
        // 6 give exactly 6 with no add tile.
        return (mSelectedItems.size() < max) ? (mSelectedItems.size() + 1) : max;
    }

    @Override
    public Object getItem(int position) {
        return mSelectedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        ViewHolder holder;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.grid_item_selectd_image, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.imageView);
            holder.checkBox = (CheckBox) v.findViewById(R.id.image_check_box);
            v.setTag(holder);
            // The post runs after the view has been laid out, so getMeasure reads real sizes
            // instead of 0.
            if (!isPostMeasure) {
                isPostMeasure = true;
                ivTest = holder.imageView;
                ivTest.post(new Runnable() {
                    @Override
                    public void run() {
                        getMeasure();
                    }
                });
            }
        }else{
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Positions below the list size are image tiles, and the position equal to the size is the
        // add tile.
        if (mSelectedItems.size() > position){
            String path = mSelectedItems.get(position);
            getBitmap(path,holder.imageView);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is removed before onRemove, so the listener gets the old index of a
                    // list that has already shrunk. notifyDataSetChanged then rebinds every tile,
                    // so later tiles move down and their click handlers capture their new
                    // positions.
                    mSelectedItems.remove(position);
                    if (mOnAddImageListener != null)
                        mOnAddImageListener.onRemove(position);
                    notifyDataSetChanged();
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickGridItemListener.onClick(position);
                }
            });
        } else {
            // From Lollipop on, the themed getDrawable overload is used, and older releases fall
            // back to the plain one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.send_add, mContext.getTheme());
                holder.imageView.setImageDrawable(drawable);
            } else {
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.send_add));
            }
            // Hides the remove box on the add tile, because a view recycled from an image tile may
            // still show it.
            holder.checkBox.setVisibility(View.GONE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports how many images can still be added; with 4 chosen, onAdd receives 2.
                    if (mOnAddImageListener != null)
                        mOnAddImageListener.onAdd(max-mSelectedItems.size());
                }
            });
        }
        return v;
    }

    private static class ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
    }

    /**
     * 获取宽高
     */
    private void getMeasure(){
        // Reads the first tile's laid-out size, and every later decode reuses that one size for
        // all tiles.
        mImageViewHeight = ivTest.getHeight();
        mImageViewWidth = ivTest.getWidth();
        Log.v("getMeasure->Width",String.valueOf(mImageViewWidth));
    }

    /**
     * OnAdd回调接口
     */
    public interface OnAddImageListener {
        void onAdd(int remain);

        void onRemove(int position);
    }

    public interface OnClickListener {
        void onClick(int position);
    }

    /**
     * 监听OnAdd回调接口
     * @param l OnAdd回调接口实现(AddImageListener)
     */
    public void setOnAddImageListener(OnAddImageListener l) {
        mOnAddImageListener = l;
    }

    public void setOnClickGridItemListener(OnClickListener l) {
        mOnClickGridItemListener = l;
    }

    /**************异步解析图片********************/
    private Bitmap getBitmap(String key,ImageView imageView) {
        // A cache hit is shown at once and returned. A miss starts an asynchronous load and
        // returns null.
        Bitmap bitmap =  cache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }else{
            loadBitmap(key,imageView,mContext.getResources(),null);
        }
        return bitmap;
    }

    class BitmapWorkerTask extends AsyncTask<String,Void,Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        public String path;

        public BitmapWorkerTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<>(imageView);
        }


        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            path = params[0];
            int degree = ImageUtil.readPicDegree(path);
            Bitmap extracted;
            // Decodes at the measured tile size when one is known, and otherwise at 100x100.
            if (mImageViewHeight != 0 && mImageViewWidth != 0) {
                Bitmap scaled = ImageUtil.decodeSampledBitmapFromPath(path, mImageViewWidth, mImageViewHeight);
                // Crops the sampled bitmap to exactly the target size. OPTIONS_RECYCLE_INPUT frees
                // the intermediate bitmap.
                extracted = ThumbnailUtils.extractThumbnail(scaled, mImageViewWidth, mImageViewHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } else {
                Bitmap scaled = ImageUtil.decodeSampledBitmapFromPath(path, 100, 100);
                extracted = ThumbnailUtils.extractThumbnail(scaled, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            Bitmap bitmap_return;
            // Applies the rotation that ImageUtil.readPicDegree reads, then frees the unrotated
            // thumbnail.
            if (degree!=0){
                bitmap_return = ImageUtil.rotateBitmap(degree,extracted);
                extracted.recycle();
            }else{
                bitmap_return = extracted;
            }
            return bitmap_return;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's bitmap is dropped, so it is neither shown nor cached.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference.get() != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final AsyncTask bitmapWorkerTask =
                        AsyncDrawable.getTask(imageView);
                // The view may have been rebound to a newer load. Only the task still attached
                // through its AsyncDrawable may set the image.
                if (this == bitmapWorkerTask) {
                    imageView.setImageBitmap(bitmap);
                    // Only bitmaps that are actually shown go into the cache, keyed by the path
                    // the task decoded.
                    cache.put(path,bitmap);
                }
            }
        }
    }

    public void loadBitmap(String path, ImageView imageView,Resources res,Bitmap mPlaceHolderBitmap) {
        if (cancelPotentialWork(path,imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(res, mPlaceHolderBitmap, task);
            // The AsyncDrawable goes on the view before execute, so a rebind that happens at once
            // already finds this task in cancelPotentialWork.
            imageView.setImageDrawable(asyncDrawable);
            task.execute(path);
        }
    }

    /**
     * Returns false when this view is already loading this path. Otherwise it cancels any other
     * load and returns true. A task's path is only set once doInBackground runs, so a task that
     * has not started yet counts as different and is cancelled.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask) AsyncDrawable.getTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.path;
            if (bitmapData == null || !bitmapData.equals(path)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }
}
