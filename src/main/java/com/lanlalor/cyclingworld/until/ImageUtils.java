/*
 * Writes bitmaps to disk as JPEG and reads image files back at a reduced size.
 */
package com.lanlalor.cyclingworld.until;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存与压缩
 */
public class ImageUtils {

	/**
	 * 保存图片到 path，成功返回 path，失败返回 null
	 */
	public static String saveFile(Bitmap bm, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// The file is always JPEG at quality 90, whatever extension path has.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按宽高取样读取图片，读取失败返回 null
	 */
	public static Bitmap getPathscaleImg(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving again still leaves both sides at least the requested
		// size. For example, a 4000x3000 file asked for 1000x700 gives 2, then 4 (1000x750), and
		// stops there because 500 is below 1000.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
