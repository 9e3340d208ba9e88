package com.ixlarex.sowearn.cropper;

/**
 * 图片裁剪的参数, 由CropHandler.getCropParams()提供
 */
public class CropParams {
}
