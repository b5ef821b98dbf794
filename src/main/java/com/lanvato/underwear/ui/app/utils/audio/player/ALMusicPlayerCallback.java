/*
 * Receives playback events from the player: play, pause, stop, error and per-second progress.
 */
package com.lanvato.underwear.ui.app.utils.audio.player;

public interface ALMusicPlayerCallback {
	public void onMusicProgressChanged(int second);
	
	public void onMusicError();
	
	public void onMusicPlay();
	
	public void onMusicStop();
	
	public void onMusicPause();
	
}
