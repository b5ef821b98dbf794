package com.lanvato.underwear.ui.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loading and saving of bitmaps: from a file, from the net, to a file or content URI.
 */
public class BitmapUtils {
	/**
	 * Writes the bitmap as JPEG (quality 80) to the URI; nothing for a null bitmap.
	 */
	public static void compressBitmap(Context context, Bitmap bitmap, Uri uri) throws FileNotFoundException {
		if (bitmap == null) {
			return;
		}
		OutputStream out = context.getContentResolver().openOutputStream(uri);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that still covers reqWidth x
	 * reqHeight; null when it cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Downloads and decodes the image at the URL; null on any failure.
	 */
	public static Bitmap getNetbitmap(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Saves the bitmap as PNG at the path; false for a null bitmap or a failed encoding.
	 */
	public static boolean saveMyBitmap(Bitmap bitmap, String path) throws IOException {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	private static void closeQuietly(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
