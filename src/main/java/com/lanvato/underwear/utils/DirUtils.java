/*
 * Builds the app's folder tree under the external storage root, deriving every path from
 * getAppDir, and creates part of that tree when the class is first loaded. The nested Cache,
 * Download, Report and Temp classes only compose path strings. ensureDir is the method that
 * touches the file system: it makes a folder and can add a .nomedia file so the media scanner
 * skips it. With a root of /sdcard, the cache image folder comes out as
 * /sdcard/funCode/underwear/cache/image.
 */
package com.lanvato.underwear.utils;

import android.os.Environment;

import java.io.File;

public class DirUtils {
	/**
	 * Read from external storage on the first getBaseDir call; null or empty means it has not been
	 * read yet.
	 */
	private static String baseDir = null;// 存储根目录
	private static String appDir = null;

	static {
		// Parents are listed before children, although mkdirs creates missing parents anyway. The
		// true flag asks for a .nomedia file and is passed only for the temp image, cache image
		// and background folders.
		ensureDir(getCommpanyDir(), false);
		ensureDir(getProductDir(), false);
		ensureDir(getAppDir(), false);
		ensureDir(Temp.getTempImageDir(), true);
        ensureDir(Download.getUpgradeDir(), false);

        //缓存
        ensureDir(Cache.getCacheImageDir(), true);
        ensureDir(Cache.getCacheContentDir(), false);
        ensureDir(Cache.getCacheLoverBackgroundDir(), true);

        //报表
        ensureDir(Report.getReportLogDir(), false);
	}

	private DirUtils() {
		//not called
	}

	public static String getBaseDir() {
		if (baseDir == null || baseDir.length() == 0) {
			baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return baseDir;
	}

	/**
	 * /sdcard/funCode
	 */
	public static String getCommpanyDir() {
		return getBaseDir() + File.separator + "funCode";
	}


	/**
	 * /sdcard/funCode/underwear
	 */
	public static String getProductDir() {
		return getCommpanyDir() + File.separator + "underwear";
	}

	/**
	 * /sdcard/funCode/underwear
	 */
	public static String getAppDir() {
        return getProductDir();
	}

	/**
	 * 检查目录是否存在，不存在则新建
	 */
	public static boolean ensureDir(String dirPath, boolean isHideMedia) {
		try {
			File dir = new File(dirPath);
			// A plain file at the path is deleted and replaced by a folder; if the delete or
			// mkdirs fails, the final isDirectory check returns false.
			if (dir.exists()) {
				if (!dir.isDirectory()) {
					dir.delete();
					dir.mkdirs();
				}
			} else {
				dir.mkdirs();
			}

			// The .nomedia marker is made only once the folder exists, and an existing marker is
			// left alone.
			if (dir.isDirectory() && isHideMedia) {
				File mediafile = new File(dir, ".nomedia");
				if(!mediafile.exists()){
					mediafile.createNewFile();
				}
			}

			// Returns true only when a folder really sits at the path. An exception, for example
			// from createNewFile, is printed and returns false even if the folder exists.
			return dir.isDirectory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * 缓存路径
	 */
	public static class Cache {

		/** /app/cache */
		public static String getCacheDir() {
			return getAppDir() + File.separator + "cache";
		}
		
		/** /app/cache/image */
		public static String getCacheImageDir() {
			return getCacheDir() + File.separator + "image";
		}

		/** /app/cache/audio */
		public static String getCacheAudioDir() {
			return getCacheDir() + File.separator + "audio";
		}

		/** /app/cache/video */
		public static String getCacheVideoDir() {
			return getCacheDir() + File.separator + "video";
		}
		
		/** /app/cache/content */
		public static String getCacheContentDir() {
			return getCacheDir() + File.separator + "content";
		}
		
		/** /app/cache/loverBg */
		public static String getCacheLoverBackgroundDir() {
			return getCacheDir() + File.separator + "loverBg";
		}

	}

	/**
	 * 下载的路径
	 */
	public static class Download {

		/**  /app/download */
		public static String getDownloadDir() {
			return getAppDir() + File.separator + "download";
		}

		/**  /app/download/upgrade */
		public static String getUpgradeDir() {
			return getDownloadDir() + File.separator + "upgrade";
		}

		/**  /app/download/audio */
		public static String getAudioDir() {
			return getDownloadDir() + File.separator + "audio";
		}

		/**  /app/download/video */
		public static String getVideoDir() {
			return getDownloadDir() + File.separator + "video";
		}

	}

	/**
	 * 日志，仅保存在sd卡上
	 */
	public static class Report {

		/** /app/.report */
		public static String getReportDir() {
			return getAppDir() + File.separator + ".report";
		}

		/** /app/.report/log */
		public static String getReportLogDir() {
			return getReportDir() + File.separator + "log";
		}
	}

	/**
	 * 临时文件
	 */
	public static class Temp {
		/** /app/temp */
		public static String getTempDir() {
			return getAppDir() + File.separator + "temp";
		}

		/** /app/temp/image */
		public static String getTempImageDir() {
			return getTempDir() + File.separator + "image";
		}

		/** /app/temp/audio */
		public static String getTempAudioDir() {
			return getTempDir() + File.separator + "audio";
		}

		/** /app/temp/video */
		public static String getTempVideoDir() {
			return getTempDir() + File.separator + "video";
		}
	}
}
