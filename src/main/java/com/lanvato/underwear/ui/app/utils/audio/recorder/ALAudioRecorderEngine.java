/*
 * Recorder operations for callers: start, stop or cancel, recording state, maximum duration and
 * output file path.
 */
package com.lanvato.underwear.ui.app.utils.audio.recorder;

public interface ALAudioRecorderEngine {
	public void start();
	public void stop();
	public boolean isRecording();
	public void setMaxDuration(int max_duration_ms);
	public int getMaxDuration();
	public String getFilePath();
	public void Cancel();

}
