package com.lanvato.underwear.ui.app.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks pictures before they are sent or uploaded.
 */
public class UiBitmapUtils {

	/** Pictures are decoded down to about this many pixels on each side. */
	private static final int MAX_SIDE = 1024;
	private static final int JPEG_QUALITY = 80;

	/**
	 * The picture at path, decoded at a reduced size, or null if it cannot be decoded.
	 */
	public static Bitmap handleBitmapForSendMessage(String path) {
		return BitmapUtils.decodeSampledBitmapFromFile(path, MAX_SIDE, MAX_SIDE);
	}

	/**
	 * Writes the reduced picture at srcPath to outPath as a JPEG; false if nothing was written.
	 */
	public static boolean handleBitmapForSendMessageToFile(String srcPath, String outPath) {
		Bitmap bitmap = handleBitmapForSendMessage(srcPath);
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(outPath);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		} finally {
			bitmap.recycle();
		}
	}
}
