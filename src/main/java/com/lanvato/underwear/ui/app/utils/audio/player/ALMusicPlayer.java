/*
 * Plays one audio source through a single MediaPlayer held in a static field and reports events to
 * an ALMusicPlayerCallback; the constructor used chooses whether the source is a raw resource, a
 * Uri or a file path. Each constructor builds the player at once. Resource and Uri players come
 * back ready from MediaPlayer.create, while a path player prepares asynchronously and works with
 * play through the isPreparing and isPlayPending flags. Completion, error and stop each release
 * the player, so the next play rebuilds it from the stored source and starts from the beginning.
 * While playing, a Handler task reports the position once per second.
 */
package com.lanvato.underwear.ui.app.utils.audio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;

public class ALMusicPlayer implements ALMusicPlayerEngine{
	/**
	 * Records which constructor was used, so doPlay can rebuild from the matching source and
	 * getMusicPath knows what to return.
	 */
	private enum MusicSourceType{
     	AL_MUSIC_TYPE_STRING_PATH,
		AL_MUSIC_TYPE_URI,
		AL_MUSIC_TYPE_RAW_SOURCE,
	}
	
	/**
	 * Created with the no-argument constructor on the constructing thread, so it binds to that
	 * thread's Looper and the progress task runs there.
	 */
	private Handler mHandler;
	/**
	 * Static, so every instance shares it: a build or stop in one instance releases and replaces
	 * the player seen by all the others.
	 */
	public static MediaPlayer mPlayer;
	/**
	 * Only read when a player is built; see setLooping.
	 */
	private boolean isLooping;
	private String mPath;
	//time period(millisecond)
	private final int UPDATE_MUSIC_TIME_PERIOD = 1000;
	private int resId;
	private Uri mUri;
	private Context mContext;
	private MusicSourceType mType;
	/**
	 * Stays true while a file-path player is preparing. Until onPrepared clears it, play only marks
	 * itself pending, pause does nothing and isPlaying reports false.
	 */
	public boolean isPreparing = false;
	/**
	 * Set by a play() that found the player preparing; onPrepared then starts playback.
	 */
	private boolean isPlayPending = false;

	/**
	 * 通过资源文件来播放音乐
	 * @param context
	 * @param resourceId
	 * @param callback
	 */
	public ALMusicPlayer(Context context,int resourceId, ALMusicPlayerCallback callback) {
		this.mType=MusicSourceType.AL_MUSIC_TYPE_RAW_SOURCE;
		this.mCallback = callback;
		this.mContext=context;
		this.resId=resourceId;
		mHandler = new Handler();
		build(mContext, resId, mCallback);
	}
	
	/**
	 * 通过URI来播放音乐
	 * @param context
	 * @param uri
	 * @param callback
	 */
	public ALMusicPlayer(Context context,Uri uri, ALMusicPlayerCallback callback){
		this.mType=MusicSourceType.AL_MUSIC_TYPE_URI;
		this.mCallback = callback;
		this.mContext = context;
		this.mHandler = new Handler();
		this.mUri=uri;
		build(mContext, mUri, mCallback);
	}
	
	/**
	 * 通过文件路径来播放音乐
	 * @param context
	 * @param path
	 * @param callback
	 */
	public ALMusicPlayer(Context context,String path, ALMusicPlayerCallback callback){
		this.mType=MusicSourceType.AL_MUSIC_TYPE_STRING_PATH;
		this.mCallback = callback;
		this.mContext = context;
		this.mPath = path;
		this.mHandler = new Handler();
		build(context, path, callback);
	}

	private ALMusicPlayerCallback mCallback;
	
	/**
	 * Each build first releases any current player. MediaPlayer.create returns an already prepared
	 * player, or null if the source cannot be opened. On null no listeners are set and mPlayer
	 * stays null, so a later play tries to build again. The result lives in mPlayer and the
	 * returned value is null.
	 */
	private MediaPlayer build(Context context,Uri uri, ALMusicPlayerCallback callback){
		doStop();
		mPlayer = MediaPlayer.create(context, uri);
		if(mPlayer != null){
			try {
				mPlayer.setLooping(isLooping);
				mPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Completion releases the player, so the next play rebuilds it and
						// restarts from the beginning.
						doStop();
						if(mCallback != null){
							mCallback.onMusicStop();
						}
					}
				});
				mPlayer.setOnErrorListener(new OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						doStop();
						if(mCallback != null){
							mCallback.onMusicError();
						}
						return false;
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Same steps as the Uri variant, but loads a raw resource id.
	 */
	private MediaPlayer build(Context context,int res, ALMusicPlayerCallback callback){
		doStop();
		mPlayer = MediaPlayer.create(context, res);
		if(mPlayer != null){
			try {
				mPlayer.setLooping(isLooping);
				mPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						doStop();
						if(mCallback != null){
							mCallback.onMusicStop();
						}
					}
				});
				mPlayer.setOnErrorListener(new OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						doStop();
						if(mCallback != null){
							mCallback.onMusicError();
						}
						return false;
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * A path player is created empty, so the data source and listeners are set before prepareAsync
	 * is called. An exception in any of these steps releases the half-built player and leaves
	 * mPlayer null.
	 */
	private MediaPlayer build(Context context,String path, ALMusicPlayerCallback callback){
		doStop();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.setLooping(isLooping);
			mPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Clearing the flag first lets the isPlaying check in doPlay pass, so the
					// pending start can run.
					isPreparing = false;
					if (isPlayPending) {
						doPlay();
					}
				}
			});
			mPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					doStop();
					if (mCallback != null) {
						mCallback.onMusicStop();
					}
				}
			});
			mPlayer.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					doStop();
					if(mCallback != null){
						mCallback.onMusicError();
					}
					return false;
				}
			});

			isPreparing = true;
			// This is asynchronous, so a play() right after construction finds isPreparing set and
			// leaves playback to onPrepared.
			mPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			doStop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			doStop();
		} catch (IOException e) {
			e.printStackTrace();
			doStop();
		}
		return null;
	}
	
	@Override
	public void play() {
		doPlay();
	}
	
	@Override
	public boolean isPlaying(){
		// Reports false both while preparing and when no player exists, so doPlay treats either
		// case as not playing.
		return (mPlayer != null && !isPreparing)?mPlayer.isPlaying():false;
	}
	
	@Override
	public void stop(){
		// Unlike completion, this notifies onMusicStop even when no player existed.
		doStop();
		if(mCallback != null){
			mCallback.onMusicStop();
		}
	}

	@Override
	public void pause() {
		doPause();
	}

	@Override
	public int getMusicDuration() {
		// Duration in milliseconds; 0 when no player exists, for example after stop or completion.
		return (mPlayer != null)?mPlayer.getDuration():0;
	}
	
	@Override
	public String getMusicPath() {
		String path=null;
		// A raw resource has no path, so that case returns null; a Uri returns only its path
		// component.
		switch (this.mType) {
		case AL_MUSIC_TYPE_RAW_SOURCE:

			break;
		case AL_MUSIC_TYPE_STRING_PATH:
			path=this.mPath;
			break;
		case AL_MUSIC_TYPE_URI:
			path=this.mUri.getPath();
			break;
		default:
			break;
		}
		return path;
	}

	/**
	 * @description setting the player can't replay or are play in a loop;default value is false
	 * @param loop
	 */
	@Override
	public void setLooping(boolean loop) {
		// The flag is only stored and the current player keeps its mode. For example,
		// setLooping(true) after construction leaves isLooping() false until a stop or completion,
		// after which the next play rebuilds the player with looping on.
		this.isLooping = loop;
	}
	
	@Override
	public boolean isLooping(){
		// Reads the live player, so it returns false when none exists, even if setLooping(true)
		// was called.
		return (mPlayer != null)?mPlayer.isLooping():false;
	}
	
	
	
	private void doStop(){		
		// Cancels any play that was requested during preparation.
		isPlayPending = false;
		if(mPlayer != null){
			try{
				// stop throws IllegalStateException in states that do not allow it; the finally
				// block still removes the progress task and releases the player.
				mPlayer.stop();
			}catch(IllegalStateException e){
				
			}finally{
				mHandler.removeCallbacks(mUpdateTimeTask);
		        mPlayer.release();
		        mPlayer = null;
			}			
		}
	}
	
	private void doPlay() {
		// A paused or ready player passes this check and is started or resumed, while a playing
		// one makes the call a no-op. A preparing path player also passes, because isPlaying
		// reports false for it.
		if(!isPlaying()){
			if(mPlayer == null){
				switch (mType) {
				case AL_MUSIC_TYPE_RAW_SOURCE:		
					build(mContext, resId, mCallback);
					break;
				case AL_MUSIC_TYPE_STRING_PATH:
					build(mContext, mPath, mCallback);
					break;
				case AL_MUSIC_TYPE_URI:
					build(mContext, mUri, mCallback);
					break;
				default:
					break;
				}
			}
			// A player that is still preparing is left alone, and onPrepared starts it.
			isPlayPending = isPreparing;
			// Resource and Uri players are ready at once and start here; a path player reaches
			// this point only from onPrepared or after its preparation has finished.
			if(mPlayer != null && !isPreparing){
				mPlayer.start();
				if(mCallback != null){
					mCallback.onMusicPlay();
				}
				// Removing the task before posting keeps a single progress loop running; the first
				// report comes one period after start.
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.postDelayed(mUpdateTimeTask, UPDATE_MUSIC_TIME_PERIOD);
			}		
		}
	}

	private void doPause() {
		// A pause during preparation only cancels the pending play, so the player is left prepared
		// and idle.
		isPlayPending = false;
		if (mPlayer != null && !isPreparing) {
			if(mPlayer.isPlaying()){
				mPlayer.pause();
				mHandler.removeCallbacks(mUpdateTimeTask);
				if (mCallback != null) {
					mCallback.onMusicPause();
				}
			}
		}
	}
	
	
	/**
	 * Reports whole seconds by integer division, so 2500 ms gives 2. The task reposts itself every
	 * second until pause or stop removes it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
        @Override
		public void run() {
        	if((mCallback!=null)&&(mPlayer != null)){ 
        		mCallback.onMusicProgressChanged(mPlayer.getCurrentPosition()/1000);
        	}     
        	mHandler.postDelayed(this, UPDATE_MUSIC_TIME_PERIOD);
        }
    };
    

    
    
   
}
