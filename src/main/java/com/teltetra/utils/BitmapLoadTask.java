/*
 * Loads one image off the main thread for ImageBrowseManageUtil and shows it in an ImageView.
 * doInBackground gets a type and a path or URL: type 2 makes a thumbnail from a local file, and
 * type 3 first downloads through downFile. Both check the shared memory cache first and fill it
 * afterwards, keyed by that string. onPostExecute shows the bitmap, or the default image resource
 * when one is set.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.teltetra.common.utils.ImageUtils;

final class BitmapLoadTask extends AsyncTask<Object, Void, Object> {

    private ImageBrowseManageUtil browseUtil;
    private ImageView imageView;
    /**
     * Target thumbnail size, taken from the laid-out view by loadImage.
     */
    private int width;
    private int height;

    public BitmapLoadTask(ImageBrowseManageUtil browseUtil, ImageView view, int w, int h) {
        this.browseUtil = browseUtil;
        this.imageView = view;
        this.width = w;
        this.height = h;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Bitmap bitmap = null;
        String url = "";
        // params[0] is the type and params[1] the content passed to loadImage; any other type
        // leaves bitmap null and url empty, so nothing is cached and the fallback display runs.
        String type = params[0].toString();
        if (type.equals("2")) {
            url = (String) params[1];
            // 从缓存中取出对应的图片
            bitmap = browseUtil.getBitmapFromMemCache(url);
            if (bitmap != null)
                return bitmap;
            bitmap = ImageUtils.getImageThumbnail(url, width, height);
        } else if (type.equals("3")) {
            url = (String) params[1];
            // 从缓存中取出对应的图片
            bitmap = browseUtil.getBitmapFromMemCache(url);
            if (bitmap != null)
                return bitmap;

            // 先从网络取得对应的文件存到本地，以备后用
            String fileName = browseUtil.downFile(url);
            // A failed download gives null, which skips the cache and leads to the fallback
            // display.
            if (fileName == null)
                return bitmap;
            // 从本地获取文件缩略图
            bitmap = ImageUtils.getImageThumbnail(browseUtil.imgPath
                    + fileName, width, height);
        }
        // 将图片加入到内存缓存
        if (bitmap != null)
            browseUtil.addBitmapToMemoryCache(url, bitmap);
        return bitmap;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            if (browseUtil.defaultImg > 0)
                imageView.setImageResource(browseUtil.defaultImg);
            else
                ImageUtils.createBitmap(width, height);
        }
    }

}
