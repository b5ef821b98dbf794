/*
 * Pairs an Instruct with a duration for one timed step, and renders both in one log line.
 */
package com.lanvato.underwear.model.bluetooth;

import java.io.Serializable;

public class CustomInstruct implements Serializable {

	private static final long serialVersionUID = -7162265093399735422L;
	private int time;
	private Instruct instruct;
	public int getTime() {
		return time;
	}
	/**
	 * The long is divided by 100 with integer division and cast to int, so 1250 is stored as 12
	 * and 99 as 0.
	 */
	public void setTime(long times) {
		this.time = (int) (times / 100);
	}
	public Instruct getInstruct() {
		return instruct;
	}
	public void setInstruct(Instruct instruct) {
		this.instruct = instruct;
	}
	@Override
	public String toString() {
		return String.format("%s,持续时间(%s)", instruct.toString(), time);
	}
	
}
