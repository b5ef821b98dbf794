package com.lanvato.underwear.ui.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanvato.underwear.utils.DirHelper;
import com.renritor.platform.utils.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Starts the camera and the picture picker for a result.
 */
public class MediaHelper {

	/**
	 * Where the last takePhoto asked the camera to write; the camera's result intent carries no
	 * picture, so callers read the photo from here.
	 */
	public static Uri tmpuri;

	public static void takePhoto(Activity activity, int requestCode) {
		File file = new File(DirHelper.getTempImage() + FileUtils.createRandomFileName("photo", "jpg"));
		tmpuri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The picked picture's Uri comes back as the result intent's data.
	 */
	public static void selectPicture(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The general MIME type of a file from its extension ("image/*" for pictures), or the
	 * wildcard type when the extension is unknown.
	 */
	public static String getMIMEType(String path) {
		String name = path == null ? "" : path.toLowerCase(Locale.US);
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
			return "image/*";
		}
		if (ext.matches("amr|mp3|wav|aac|m4a|ogg")) {
			return "audio/*";
		}
		if (ext.matches("mp4|3gp|avi|mkv")) {
			return "video/*";
		}
		return "*/*";
	}
}
