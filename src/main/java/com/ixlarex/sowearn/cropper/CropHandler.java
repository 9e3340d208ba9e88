package com.ixlarex.sowearn.cropper;

import android.app.Activity;
import android.net.Uri;

/**
 * The cropper reports through exactly these callbacks: a local Uri on success, a message on
 * failure, and nothing on cancel.
 */
public interface CropHandler {
    /**
     * 当图像裁剪成功时调用此方法
     *
     * @param uri 裁剪好的图片地址，本地路径
     */
    void onPhotoCropped(Uri uri);

    /**
     * 当图像裁剪失败时调用此方法
     *
     * @param message 错误说明
     */
    void onCropFailed(String message);

    CropParams getCropParams();

    /**
     * 当用户取消裁剪图片时，调用此方法
     */
    void onCropCancel();

    /**
     * 获取裁剪时的Context
     *
     * @return Activity
     */
    Activity getContext();

}
