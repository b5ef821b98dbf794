/*
 * Receives recorder events: elapsed seconds, sampled peak amplitude, stop, cancel, failure with
 * its error code, and reaching the maximum duration.
 */
package com.lanvato.underwear.ui.app.utils.audio.recorder;

import com.lanvato.underwear.ui.app.utils.audio.recorder.ALAudioRecorder.ALAudioRecordErroCode;

public interface ALAudioRecordCallback {
	public void onAudioProgressChanged(int second);
	public void onAudioAmplitudeChanged(int amplitude);
	public void onAudioStop();
	public void onAudioError(ALAudioRecordErroCode errorCode);
	public void onAudioMaxDurationReached();
	public void onAudioCancel();
	public void onRecording();
}
