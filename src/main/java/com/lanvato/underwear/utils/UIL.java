package com.lanvato.underwear.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Universal Image Loader set up for the app: images are kept in memory and in the given cache
 * folder.
 */
public class UIL {
	private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true).build();

	public static void init(Context context, File cacheDir) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.diskCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(DEFAULT_OPTIONS).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Options that show the given drawable while loading, for an empty URL and on failure.
	 */
	public static DisplayImageOptions getOption(int drawableRes) {
		return new DisplayImageOptions.Builder().cloneFrom(DEFAULT_OPTIONS).showImageOnLoading(drawableRes)
		       .showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes).build();
	}

	public static void display(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view);
	}

	public static void display(String url, ImageView view, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
