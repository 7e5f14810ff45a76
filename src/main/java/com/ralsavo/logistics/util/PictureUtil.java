/*
 * Loads an image file scaled down by a power of two so its longer side is at most 800 px. Saves
 * bitmaps as JPEG at quality 80 under the external storage directory.
 */
package com.ralsavo.logistics.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩与保存
 */
public class PictureUtil {

	private static final int MAX_SIDE = 800;//长边最大像素
	private static final int QUALITY = 80;//JPEG质量

	/**
	 * 按比例缩小读取图片，长边不超过800像素；文件不存在或读取失败返回null
	 */
	public static Bitmap getimage(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		// 先只读尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled. A file that cannot
		// be decoded leaves them non-positive, hence the check below.
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			return null;
		}
		// 采样率取2的幂，保证缩小后长边不超过MAX_SIDE
		int sample = 1;
		// Example: a longer side of 3000 px gives 3000, then 1500, then 750 at sample 4, which
		// ends the loop.
		while (longer / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 以JPEG保存到SD卡根目录下的filename（如"/a.jpg"），成功返回true
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String filename) {
		if (bmp == null || filename == null) {
			return false;
		}
		// The name is appended to the directory path as text, so it must start with its own
		// separator.
		File file = new File(Environment.getExternalStorageDirectory() + filename);
		// 关闭失败也算保存失败
		try (OutputStream out = new FileOutputStream(file)) {
			// compress's own result is returned, so an encoding failure also gives false.
			return bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
