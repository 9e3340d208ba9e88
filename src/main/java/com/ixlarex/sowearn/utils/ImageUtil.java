/*
 * Prepares a picture file for upload in steps that can be chained: decode at a reduced size, read
 * the EXIF rotation, rotate, then compress to JPEG bytes. The methods keep no state, so each step
 * takes what the previous one returned.
 */
package com.ixlarex.sowearn.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片处理: 按尺寸采样解码、读取拍摄角度、旋转、压缩
 */
public class ImageUtil {

    // 压缩后的大小上限(KB)
    private static final int MAX_COMPRESS_KB = 100;

    /**
     * 按目标宽高计算采样率后解码, 得到的图片不小于目标尺寸(除非原图更小)
     *
     * @return 解码失败时返回null
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The same options must be switched back to a full decode, or this call would again return
        // only the bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // 取2的幂, 保证采样后宽高都不小于目标宽高
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Without this guard a target of 0 would pass the loop test every time and keep doubling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: 4000x3000 with a target of 1000x1000 gives halves 2000 and 1500; size 1
            // passes and doubles to 2, then 1500/2 = 750 < 1000 stops the loop, so the decode is
            // 2000x1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 读取图片Exif中的旋转角度
     *
     * @return 0, 90, 180 或 270; 读取失败为0
     */
    public static int readPicDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped, transposed and unknown orientations are treated as upright.
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 顺时针旋转degree度, 返回新图, 原图不回收
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // For 90 or 270 the result has width and height swapped; filter true smooths the rotated
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 压缩成JPEG, 逐步降低质量直到不超过MAX_COMPRESS_KB(最低质量10)
     */
    public static byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Example: if quality 100 gives 350 KB, it retries at 90, 80 and so on, stopping at the
        // first result under 101 KB (the division drops the remainder) or at quality 10 whatever
        // the size.
        while (baos.size() / 1024 > MAX_COMPRESS_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }
}
