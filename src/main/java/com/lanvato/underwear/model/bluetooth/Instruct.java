/*
 * Holds one command as a point index and a qiangdu value, kept serializable and rendered as text
 * by toString.
 */
package com.lanvato.underwear.model.bluetooth;

import java.io.Serializable;

public class Instruct implements Serializable{

	private static final long serialVersionUID = 1194026300415929857L;
	private int pointIndex = 0;
	private int qiangdu = 15;
	
	/**
	 * Keeps the field defaults, so an Instruct built this way has point index 0 and qiangdu 15.
	 */
	public Instruct(){}
	public Instruct(int pointIndex, int qiangdu) {
		this.pointIndex = pointIndex;
		this.qiangdu = qiangdu;
	}
	public int getPointIndex() {
		return pointIndex;
	}
	public void setPointIndex(int pointIndex) {
		this.pointIndex = pointIndex;
	}
	public int getQiangdu() {
		return qiangdu;
	}
	public void setQiangdu(int qiangdu) {
		this.qiangdu = qiangdu;
	}
	
	@Override
	public String toString() {
		return String.format("按摩(%s)号点，强度(%s)", pointIndex, qiangdu);
	}
	
}
