/*
 * Returns the storage folder paths from DirUtils with a trailing separator added, so callers can
 * append a file name directly. It also maps a content Uri to a file path through the media store.
 * Calling any of these methods loads DirUtils, whose static block creates its base folders the
 * first time.
 */
package com.lanvato.underwear.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class DirHelper {
	
	/** 缓存的临时图片路径 */
	public static String getTempImage() {
		return DirUtils.Temp.getTempImageDir() + File.separator;
	}
	
	/** 缓存的临时音频路径 */
	public static String getTempAudio() {
		// Only the path is built here; the DirUtils static block does not create the temp audio or
		// video folders.
		return DirUtils.Temp.getTempAudioDir() + File.separator;
	}
	
	/** 缓存的临时视频路径 */
	public static String getTempVideo() {
		return DirUtils.Temp.getTempVideoDir() + File.separator;
	}
	
	/** 缓存图片路径 */
	public static String getCacheImage() {
		return DirUtils.Cache.getCacheImageDir() + File.separator;
	}
	
	/** 缓存视频路径 */
	public static String getCacheVideo() {
		return DirUtils.Cache.getCacheVideoDir() + File.separator;
	}
	
	/** 缓存音频路径 */
	public static String getCacheAudio() {
		return DirUtils.Cache.getCacheAudioDir() + File.separator;
	}
	
	/** 缓存内容文件夹 */
	public static String getCacheContent() {
		return DirUtils.Cache.getCacheContentDir() + File.separator;
	}
	
	/** UPGRADE路径 */
	public static String getDownloadUpgrade() {
		return DirUtils.Download.getUpgradeDir() + File.separator;
	}
	
	/** AUDIO路径 */
	public static String getDownloadAudio() {
		return DirUtils.Download.getAudioDir() + File.separator;
	}
	
	/** VIDEO路径 */
	public static String getDownloadVideo() {
		return DirUtils.Download.getVideoDir() + File.separator;
	}
	
	public static String getCacheLoverBg() {
		return DirUtils.Cache.getCacheLoverBackgroundDir() + File.separator;
	}
	
	/**
	 * 根据Uri获取实际的文件路径
	 * @param context
	 * @param uri
	 * @return 文件路径，查询不到时为null
	 */
	public static String getFilePathByUri(Context context, Uri uri) {

		ContentResolver resolver = context.getContentResolver();

		// The DATA column holds the file path; the query runs against whatever table the uri
		// points to.
		String[] projection = {MediaStore.Audio.Media.DATA};

		// 查询媒体数据库
		Cursor cursor = resolver.query(uri, projection, null, null, null);
		String filePath = null;
		// A null cursor or an empty result leaves filePath null, which is what the caller gets
		// back.
		if ((null != cursor) && cursor.moveToFirst()) {
			// 获得数据列的索引值
			int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			// 根据索引值获取文件路径
			filePath = cursor.getString(columnIndex);
		}
		// The cursor is closed whether or not a row was read.
		if (null != cursor) {
			cursor.close();
		}

		return filePath;
	}
}
