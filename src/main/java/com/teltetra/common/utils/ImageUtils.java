/*
 * Bitmap helpers: one writes a JPEG file, one decodes a reduced-size thumbnail from a file, and
 * one allocates an empty ARGB_8888 bitmap.
 */
package com.teltetra.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {
    /**
     * 以JPEG保存图片到path（所在目录须已存在）
     *
     * @return 保存成功为true
     */
    public static boolean saveFile(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Quality 100 asks for the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 按宽高取图片文件的缩略图，文件无法解码时为null
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight; it allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 先按比例缩小解码，再裁成所需大小
        int sampleSize = Math.min(options.outWidth / width, options.outHeight / height);
        // A file smaller than the target gives 0 here, because integer division rounds down. That
        // 0 becomes 1, so the image is decoded at full size.
        options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // extractThumbnail scales and center-crops the image to exactly width x height, and the
        // recycle flag frees the intermediate bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 创建空白图片
     */
    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
