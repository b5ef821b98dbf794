/*
 * Records microphone audio to an AMR-NB file in a given directory and reports progress, amplitude
 * and outcome to an ALAudioRecordCallback. start builds and prepares a fresh MediaRecorder when
 * none exists, then starts it along with two self-reposting Handler tasks: a seconds counter and
 * an amplitude sampler. stop, Cancel, an error and any info event each release the recorder and
 * remove both tasks, so every later start builds a new recorder. Every build reuses the directory,
 * file name and maximum duration that were set beforehand.
 */
package com.lanvato.underwear.ui.app.utils.audio.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Handler;
import android.text.TextUtils;

import com.renritor.platform.utils.FileUtils;

import java.io.File;

public class ALAudioRecorder implements ALAudioRecorderEngine{
    public enum ALAudioRecordErroCode {
		AL_AUDIO_RECORD_TYPE_ERROR_INIT_RECORDER_FAIL,
		AL_AUDIO_RECORD_TYPE_ERROR_NO_EXTENAL_STORAGE,
		AL_AUDIO_RECORD_TYPE_ERROR_UNKONW
	};
	
	/**
	 * Guards doStart against a second start; it is set just before the recorder starts and cleared
	 * on every stop path.
	 */
	private boolean isRecording;
	private MediaRecorder mRecorder;
	private Handler mHandler;
	private ALAudioRecordCallback mCallback;
	//time period(millisecond)
	private final int UPDATE_AUDIO_TIME_PERIOD = 1000;
	private final int UPDATE_AUDIO_AMPLITUDE_PERIOD = 250;
	private String mName;
	private String mPath;
	
	/**
	 * Marks that no limit is set; any other value is passed to setMaxDuration in the next build.
	 */
	private final int INVALID_MAX_DURATION=-1;
	private final int BEGIN_SECOND=1;
	
	private int mMaxDuration=INVALID_MAX_DURATION;

	private final String OUTPUT_FILE_NAME_PREFIX="audio_";
	private final String OUTPUT_FILE_NAME_SUFFIX=".amr";
	/**
	 * The number of seconds reported by the next progress tick; reset to 1 on each start.
	 */
	private int currentRecordTime;
	/**
	 * Absolute path of the most recently built output file; null until the first build.
	 */
	private String outputPath;

	public ALAudioRecorder(Context context,String path,String fileName,ALAudioRecordCallback callback) {
		this.mPath=path;
		this.mName=fileName;
		this.mHandler = new Handler();
		this.mCallback = callback;
	}

	public ALAudioRecorder(Context context,String path,String fileName, int max_duration_ms, ALAudioRecordCallback callback) {
		this.mPath=path;
		this.mName=fileName;
		this.mHandler = new Handler();
		this.mCallback = callback;
		this.mMaxDuration = max_duration_ms;
	}

	/**
	 * Returns true only when a recorder is prepared; each failure reports its error code and
	 * leaves no prepared recorder. MediaRecorder needs the source, then the output format, then
	 * the encoder and output file, all before prepare.
	 */
	private boolean build() {
		boolean isPrepared = false;
		if (!FileUtils.hasSdcard()) {
			if (mCallback != null) {
				mCallback
						.onAudioError(ALAudioRecordErroCode.AL_AUDIO_RECORD_TYPE_ERROR_NO_EXTENAL_STORAGE);
			}
		}else{
			mRecorder = new MediaRecorder();
			// set up the parameters of MediaRecorder
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			if(mMaxDuration!=INVALID_MAX_DURATION){
				mRecorder.setMaxDuration(mMaxDuration);
			}
			File dir = new File(mPath);
			if (!FileUtils.exists(mPath)) {
				dir.mkdirs();
			}
			// The generated name is stored in mName, so later builds in this instance reuse it and
			// write to the same file.
			if (TextUtils.isEmpty(mName)) {
				mName = OUTPUT_FILE_NAME_PREFIX
						+ String.valueOf(System.currentTimeMillis())
						+ OUTPUT_FILE_NAME_SUFFIX;
			}
			File tempFile = new File(dir, mName);
			//delete the file if exists when process exits
		    tempFile.deleteOnExit();
			outputPath = tempFile.getAbsolutePath();
			mRecorder.setOutputFile(tempFile.getAbsolutePath());
			mRecorder.setOnErrorListener(new OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					doStop();
					if (mCallback != null) {
						mCallback
								.onAudioError(ALAudioRecordErroCode.AL_AUDIO_RECORD_TYPE_ERROR_UNKONW);
					}
				}
			});
			mRecorder.setOnInfoListener(new OnInfoListener() {

				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					// Any info event ends the recording; only the max-duration case is reported
					// through a different callback.
					doStop();
					switch (what) {
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
						if (mCallback != null) {
							mCallback.onAudioMaxDurationReached();
						}
						break;
					default:
						if (mCallback != null) {
							mCallback.onAudioStop();
						}
						break;
					}
				}
			});

			try {
				mRecorder.prepare();
				isPrepared = true;
			} catch (Exception e) {
				mRecorder.release();
				mRecorder = null;
                if(mCallback != null){
                	mCallback.onAudioError(ALAudioRecordErroCode.AL_AUDIO_RECORD_TYPE_ERROR_INIT_RECORDER_FAIL);
                }
			}
		
		}
		return isPrepared;
	}

	@Override
	public void start() {
		doStart();
	}

	@Override
	public void stop() {
		doStop();
		if(mCallback != null){
			mCallback.onAudioStop();
		}
	}
	
	@Override
	public String getFilePath(){
		return this.outputPath;
	}
	
	@Override
	public boolean isRecording() {
		return isRecording;
	}

	@Override
	public void setMaxDuration(int max_duration_ms) {
		this.mMaxDuration = max_duration_ms;
	}

	@Override
	public int getMaxDuration() {
		return this.mMaxDuration;
	}

	private void doStart() {
		// Reuses an existing recorder or builds a new one. A failed build has already reported its
		// error, so nothing starts.
		if(!isRecording && (mRecorder != null || build())){
			if(mRecorder != null){
				isRecording = true;
				mRecorder.start();
				
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.removeCallbacks(mUpdateAmpTask);
				//重置当前录制时间
				currentRecordTime=BEGIN_SECOND;
				// With the counter at 1, the first tick one second after start reports 1, the next
				// reports 2, and so on.
				mHandler.postDelayed(mUpdateTimeTask, UPDATE_AUDIO_TIME_PERIOD);
		        mHandler.postDelayed(mUpdateAmpTask, UPDATE_AUDIO_AMPLITUDE_PERIOD);
			}
		}
	}

	private void doStop(){
		isRecording = false;
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop throws when too little audio was captured or the recorder has failed.
			} finally {
				mRecorder.release();
				mRecorder = null;
			}
		}		
		// Both tasks are removed even when no recorder exists, so no update loop keeps reposting
		// after a stop.
		mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.removeCallbacks(mUpdateAmpTask);
	}
	
	@Override
	public void Cancel(){
		doStop();
        if(mCallback != null){
			mCallback.onAudioCancel();
        }
	}

	private Runnable mUpdateTimeTask = new Runnable() {
        @Override
		public void run() {
        	if(mCallback != null && mRecorder != null){
        		mCallback.onAudioProgressChanged(currentRecordTime);
        	}
			currentRecordTime++;
        	mHandler.postDelayed(this, UPDATE_AUDIO_TIME_PERIOD);
        }
    };
	
    /**
     * Samples every 250 ms; getMaxAmplitude gives the peak since its previous call, so each report
     * covers the last interval.
     */
    private Runnable mUpdateAmpTask = new Runnable() {
        @Override
		public void run() {
        	if(mCallback != null && mRecorder != null){
        		mCallback.onAudioAmplitudeChanged(mRecorder.getMaxAmplitude());
        	}
        	mHandler.postDelayed(this, UPDATE_AUDIO_AMPLITUDE_PERIOD);
        }
    };
}
