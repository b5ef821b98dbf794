package com.lanvato.core.infrastructure.utils;

import android.media.MediaPlayer;

public class MediaUtils
{
	/**
	 * @return the duration in ms, 0 if the source is not readable or other
	 *         error occured.
	 */
	public static long getMediaDuration(String dataSourcePath)
	{
		// This stays 0 if setDataSource or prepare throws.
		long duration = 0;
		MediaPlayer mediaPlayer = new MediaPlayer();

		try
		{
			mediaPlayer.setDataSource(dataSourcePath);
			mediaPlayer.prepare();
			duration = mediaPlayer.getDuration();
		}
		catch (Exception e)
		{
		}
		finally
		{
			// The player is released on both success and failure.
			mediaPlayer.release();
		}
		return duration;
	}
}
