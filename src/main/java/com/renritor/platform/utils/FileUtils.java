/*
 * Static helpers for Android file work: building an app folder path under external storage,
 * creating directories, reading streams or files into strings and byte arrays, writing streams to
 * files, and renaming, sizing, copying and naming files. getContent and saveFile close the input
 * stream they are given, so callers must not reuse it afterwards. Most String overloads wrap the
 * path in a File and delegate to the File overload. No state is kept between calls.
 */
package com.renritor.platform.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static boolean hasSdcard()
	{
		// Only the MEDIA_MOUNTED state counts, so states such as a read-only mount return false.
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}
	
	/**
	 * Builds the external storage root plus Android/data/<package name>/ with a trailing
	 * separator, creating it if missing. Exceptions are ignored, so the caller gets whatever path
	 * was set: the empty string if building it failed, or the full path if only mkdirs failed.
	 */
	public static String getContextPath(Context context) {
		String path = "";
		try {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +
					"Android"+File.separator+"data"+File.separator+context.getPackageName()+File.separator;
			File pathFile = new File(path);
			if (!pathFile.exists()) {
				pathFile.mkdirs();
			}
		} catch (Exception e) {
		}
		return path;
	}
	
	public static String getContextPath(Context context, String pathName) {
		// The base already ends with a separator, so "cache" becomes
		// ".../Android/data/<package>/cache".
		return getContextPath(context) + pathName;
	}
	
	public static boolean exists(File filePath) {
		// A null File counts as not existing.
		return filePath == null ? false : filePath.exists();
	}

	public static boolean exists(String filePath) {
		return new File(filePath).exists();
	}

	public static boolean checkExists(String pathName) {
		File path = new File(pathName);
		// Creates only the last path segment, returning false if it already exists or its parent
		// is missing, so the result reports creation rather than existence.
		return (path.mkdir());
	}

	public static String getContent(InputStream in, String encode) {
		String mesage = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int len;
			byte[] data = new byte[1024];
			while ((len = in.read(data)) != -1) {
				baos.write(data, 0, len);
			}
			// Decoding with the named charset happens after the whole stream is buffered in
			// memory; a read error or an unknown encoding prints the stack trace and returns the
			// empty string.
			mesage = new String(baos.toByteArray(), encode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			BeanUtils.close(in);
		}
		return mesage;
	}

	public static void saveFile(InputStream inps, String fileName) {
		OutputStream outStream = null;
		try {
			int len;
			byte[] data = new byte[1024];
			// Opening the output creates or truncates fileName; if this throws, for example
			// because the parent directory is missing, the exception is printed and the method
			// returns normally.
			outStream = new FileOutputStream(fileName);
			while ((len = inps.read(data)) != -1) {
				outStream.write(data, 0, len);
			}
			outStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			BeanUtils.close(inps);
			BeanUtils.close(outStream);
		}
	}

	/**
	 * 读取文件获取字节数组
	 */
	public static byte[] getBytes(File file) throws Exception {
		InputStream in = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int len;
			in = new FileInputStream(file);
			byte[] b = new byte[1024];
			while ((len = in.read(b)) != -1) {
				baos.write(b, 0, len);
			}
		} catch (Exception e) {
			// The finally block closes the stream before the exception reaches the caller.
			throw e;
		} finally {
			BeanUtils.close(in);
		}
		// Read errors are rethrown, so bytes are returned only after a complete read.
		return baos.toByteArray();
	}
	
	/**
	 * 获取文件名称
	 * 
	 * @param path
	 */
	public static String getFileName(String path) {
		String fileName = null;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// Returns null for empty paths, directories and not-yet-existing paths, since isFile
			// needs an existing regular file.
			if (file.isFile()) {
				fileName = file.getName();
			}
		}
		return fileName;
	}

	/***
	 * 重命名
	 * 
	 * @param file
	 * @param nwFile
	 */
	public static boolean renameFile(String file, String nwFile) {
		// A missing source returns false without attempting the rename.
		if (!exists(file))
			return false;
		File f = new File(file);
		return f.renameTo(new File(nwFile));
	}

	/***
	 * 重命名
	 * 
	 * @param file
	 * @param nwFile
	 */
	public static boolean renameFile(File file, File nwFile) {
		if (!exists(file))
			return false;
		return file.renameTo(nwFile);
	}

	/**
	 * 根据文件路径创建目录(<p>
	 * "/storage/emulated/0/Pictures/dress/picture.jpg"就创建 "dress" 目录)<p>
	 * "/storage/emulated/0/Pictures/dress/"也创建 "dress"目录
	 * 
	 * @param filePath
	 */
	public static void createDirectory(String filePath) {
		// Only a trailing "/" marks a directory: "/a/b/" creates b itself, while "/a/b/c.jpg"
		// creates only /a/b.
		if (filePath.endsWith("/")) {
			File directFile = new File(filePath);
			createDirectory(directFile);
		} else {
			File directoryFile = new File(filePath);
			createParentDirectory(directoryFile);
		}
	}

	/**
	 * 创建目录
	 * 
	 * @param directory
	 */
	public static void createDirectory(File directory) {
		if (!directory.exists())
			directory.mkdirs();
	}

	/**
	 * 创建父目录(创建整个路径的最后一个目录的父目录)<p>
	 * 比如输入"/storage/emulated/0/Pictures/dress/myTemp.text"就创建 "/storage/emulated/0/Pictures/dress/" <p>
	 * 比如输入"/storage/emulated/0/Pictures/dress/myTemp/"就创建 "/storage/emulated/0/Pictures/dress/"
	 * 
	 * @param directory
	 */
	public static void createParentDirectory(File directory) {
		File parentFile = directory.getParentFile();
		// A bare name such as "a.txt" has no parent, so nothing is created.
		if (parentFile != null && !parentFile.exists())
			parentFile.mkdirs();
	}

	/**
	 * 获取文件大小
	 * 
	 * @param filePath
	 */
	public static long getFileSize(String filePath) {
		// Missing files report 0; the File overload needs no check because File.length also gives
		// 0 for a missing file.
		if (!exists(filePath))
			return 0;
		File f = new File(filePath);
		return f.length();
	}

	public static long getFileSize(File file) {
		return file == null ? 0 : file.length();
	}

	/**
	 * 拷贝文件
	 * 
	 * @param strSourceFile
	 * @param strTargetFile
	 * @param cover
	 */
	public static void copyFile(String strSourceFile, String strTargetFile,
			boolean cover) {
		// Empty or identical strings return without copying; different strings naming the same
		// file are caught by the File overload.
		if (!TextUtils.isEmpty(strSourceFile)
				&& !TextUtils.isEmpty(strTargetFile)
				&& !strSourceFile.equals(strTargetFile))
			copyFile(new File(strSourceFile), new File(strTargetFile), cover);
	}

	/**
	 * 拷贝文件
	 * 
	 * @param oldFile
	 * @param newFile
	 * @param cover
	 */
	public static void copyFile(File oldFile, File newFile, boolean cover) {
		// Copying a file onto itself would truncate it when the output stream opens, so identical
		// absolute paths return first.
		if (oldFile.getAbsolutePath().equals(newFile.getAbsolutePath())) {
			return;
		}
		// Directories and missing or unreadable sources are skipped without any signal.
		if (!oldFile.exists() || !oldFile.isFile() || !oldFile.canRead()) {
			return;
		}
		// Make sure the target's directory exists, not the target itself
		File newParent = newFile.getParentFile();
		if (newParent != null) {
			createDirectory(newParent);
		}
		// An existing target is left untouched when cover is not set, and deleted first when it is.
		if (newFile.exists() && !cover) {
			return;
		}
		if (newFile.exists() && cover) {
			newFile.delete();
		}
		FileInputStream fosfrom = null;
		FileOutputStream fosto = null;
		// Open and I/O errors are discarded, and a failure midway leaves whatever was already
		// written in the target.
		try {
			fosfrom = new FileInputStream(oldFile);
			fosto = new FileOutputStream(newFile);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			BeanUtils.close(fosfrom);
			BeanUtils.close(fosto);
		}
	}

	/**
	 * 获取文件所在目录
	 * 
	 * @param filePath
	 */
	public static String getParentDirectory(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return null;
		File file = new File(filePath);
		// A path with no parent component, such as "photo.jpg", gives null.
		String path = file.getParent();
		return path;
	}

	/**
	 * 给出文件名前缀和后缀随机创建一个文件名<p>
	 * @param prefix 前缀
	 * @param extension 扩展名
	 */
	public static String createRandomFileName(String prefix, String extension) {
		if (prefix == null) {
			prefix = "";
		}
		if (TextUtils.isEmpty(extension)) {
			// The name is the prefix plus current milliseconds, e.g. "img_" and "jpg" give
			// "img_<millis>.jpg", so two calls in the same millisecond give the same name.
			return String.format("%s%s", prefix, System.currentTimeMillis());
		}
		return String.format("%s%s.%s", prefix, System.currentTimeMillis(),
				extension);
	}
}
