/*
 * Backs the image picker grid with the media store cursor and puts a camera cell in front of the
 * images. Thumbnails are decoded off the main thread by BitmapWorkerTask. Until they arrive, an
 * AsyncDrawable placeholder shows in their place, and decoded ones are kept in an LRU cache keyed
 * by file path. Taps toggle a check mark and record the path in a SparseArray keyed by grid
 * position, capped at the allowed count. Each change reports the selection size to the registered
 * listener, and the activity reads the selection through getSelectedFiles.
 */
package com.ixlarex.sowearn.activity.release.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.release.SelectImageActivity;
import com.ixlarex.sowearn.extend.AsyncDrawable;
import com.ixlarex.sowearn.utils.ImageUtil;

import java.lang.ref.WeakReference;

public class MyCursorAdapter extends CursorAdapter {

    /**
     * Decoded thumbnails keyed by file path, weighed in bytes.
     */
    private LruCache<String, Bitmap> cache;
    private int num=1;
    private LayoutInflater inflate;
    //保存图片路径
    private SparseArray<String> mSelectedItem;
    private Context mContext;
    private Bitmap mBitmap;
    /**
     * Must be set before any image cell is tapped, because the click handler calls it without a
     * check.
     */
    private OnSelectChangedListener mListener;
    //最多可以添加的图片数量(item数量)
    private int mCanAdd;

    public MyCursorAdapter(Context context, Cursor c, boolean autoRequery, int canAdd) {
        super(context, c, autoRequery);
        this.mContext = context;
        this.mCanAdd = canAdd;
        this.inflate = LayoutInflater.from(context);

        // maxMemory is in bytes, so the cache gets one eighth of the heap limit; a 256 MB limit
        // gives 32 MB of thumbnails.
        final int memClass = (int)Runtime.getRuntime().maxMemory();
        final int cacheSize = memClass / 8;

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry weighs its row bytes times its height, matching the byte budget
                // above.
                return value.getRowBytes() * value.getHeight();
            }
        };

        mSelectedItem = new SparseArray<String>();
        // Placeholder bitmap shown behind each pending thumbnail, and set first on the camera
        // cell.
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_default);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflate.inflate(R.layout.grid_item_image, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        ImageView checkBox = (ImageView)view.findViewById(R.id.image_check_box);
        final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        // The path is stored in the check box tag, so the click handler in getView can record it
        // without the cursor.
        checkBox.setTag(path);
        // A cache hit is shown at once; otherwise a background decode starts behind the
        // placeholder.
        Bitmap bitmap = cache.get(path);
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            loadBitmap(path, imageView, context.getResources(), mBitmap);
        }

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        // Position 0 is the camera cell; each other position p shows cursor row p - 1, and
        // getCount adds one row to make room for it.
        if(position != 0) {
            view = super.getView(position - 1, convertView, parent);
            final ImageView checkBox = (ImageView)view.findViewById(R.id.image_check_box);
            // The selection is looked up by grid position, so a recycled view gets the right check
            // mark state back.
            if(mSelectedItem.get(position) != null) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkBox.getVisibility() == View.GONE) {
                        // Picking is refused with a toast once the selection holds mCanAdd
                        // entries, while unpicking is always allowed.
                        if(mSelectedItem.size() < mCanAdd){
                            checkBox.setVisibility(View.VISIBLE);
                            num ++;
                            mSelectedItem.put(position, (String) checkBox.getTag());
                        } else {
                            Toast.makeText(mContext, "已经到达添加图片上限", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        checkBox.setVisibility(View.GONE);
                        num --;
                        mSelectedItem.remove(position);
                    }
                    mListener.onChanged(mSelectedItem.size());
                }
            });
        }
        //摄像头
        else {
            // The camera cell reuses the grid item layout with the check mark hidden.
            if(convertView == null) {
                view = newView(mContext, mCursor, parent);
            } else {
                view = convertView;
            }

            ImageView checkBox = (ImageView)view.findViewById(R.id.image_check_box);
            checkBox.setVisibility(View.GONE);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            imageView.setImageBitmap(mBitmap);
            // Lollipop and later use the themed getDrawable overload.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.release_camera, mContext.getTheme()));
            } else {
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.release_camera));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SelectImageActivity)mContext).takePicture();
                }
            });
        }
        return view;
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The view is held weakly, so a pending decode does not keep a detached view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Path being decoded. cancelPotentialWork reads it to tell whether a running task already
         * serves the same image.
         */
        public String data;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            data = params[0];
            // The image is decoded at a sampled size near 100x100 and cropped to exactly 100x100,
            // recycling the input. If ImageUtil reports a nonzero degree, it is then rotated, and
            // the unrotated copy is recycled.
            int degree = ImageUtil.readPicDegree(data);
            Bitmap bitmap = ImageUtil.decodeSampledBitmapFromPath(data, 100, 100);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            Bitmap bitmap_return = bitmap;
            if(degree != 0) {
                bitmap_return = ImageUtil.rotateBitmap(degree, bitmap);
                bitmap.recycle();
            }
            return bitmap_return;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped, so it never reaches the view or the cache.
            if(isCancelled()) {
                bitmap = null;
            }

            if(imageViewReference.get() != null && bitmap != null) {
                ImageView imageView = imageViewReference.get();
                AsyncTask task = AsyncDrawable.getTask(imageView);
                // The bitmap is set and cached only if the view's placeholder still points to this
                // task. A recycled view rebound to another path holds a different task.
                if(this == task) {
                    imageView.setImageBitmap(bitmap);
                    cache.put(data, bitmap);
                }
            }
        }
    }

    public SparseArray<String> getSelectedFiles() {
        return mSelectedItem;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        mListener = listener;
    }

    public interface OnSelectChangedListener {
        void onChanged(int size);
    }

    public void loadBitmap(String data, ImageView imageView, Resources resources, Bitmap defaultBitmap) {
        // A new load starts only when no task for the same path is already running on this view.
        // The AsyncDrawable links the view to its task until the bitmap arrives.
        if(cancelPotentialWork(data, imageView)){
            BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, defaultBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(data);
        }
    }

    /**
     * Returns false when the view's current task decodes the same path, so no new work is needed.
     * It cancels a task for another path, or one that has not set its path yet, and then returns
     * true, as it also does when the view has no task.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final AsyncTask bitmapWorkerTask = AsyncDrawable.getTask(imageView);
        if(bitmapWorkerTask != null) {
            final String bitmapData = ((BitmapWorkerTask) bitmapWorkerTask).data;
            if(bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }
}
