/*
 * Contract for a player that plays, pauses and stops a file and reports its path, duration and
 * looping.
 */
package com.lanvato.underwear.ui.app.utils.audio.player;

/**
 * Player contract, the counterpart of ALAudioRecorderEngine.
 */
public interface ALMusicPlayerEngine {
	public void play();
	public boolean isPlaying();
	public void stop();
	public void pause();
	public int getMusicDuration();
	public String getMusicPath();
	public void setLooping(boolean loop);
	public boolean isLooping();
}
