/*
 * Bundles an Instruct with a model number, a music number and the target UnderwearType into one
 * serializable object, with a toString that prints all four.
 */
package com.lanvato.underwear.model.bluetooth;

import java.io.Serializable;

public class NetInstruct implements Serializable{

	private static final long serialVersionUID = -4403907920182254154L;

	/**
	 * Stays null until setInstruct is called, as does underwearType.
	 */
	private Instruct instruct;
	
	private int model;
	
	private int music;

	private Underwear.UnderwearType underwearType;

	public Underwear.UnderwearType getUnderwearType() {
		return underwearType;
	}

	public void setUnderwearType(Underwear.UnderwearType underinfoType) {
		this.underwearType = underinfoType;
	}

	public Instruct getInstruct() {
		return instruct;
	}

	public void setInstruct(Instruct instruct) {
		this.instruct = instruct;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getMusic() {
		return music;
	}

	public void setMusic(int music) {
		this.music = music;
	}


	/**
	 * Calls toString on underwearType and on instruct, so both must be set first or this throws
	 * NullPointerException.
	 */
	@Override
	public String toString() {
		return String.format("网络蓝牙指令：%s,%s,模式(%s),伴奏(%s)",underwearType.toString(), instruct.toString(), model, music);
	}

	
}
