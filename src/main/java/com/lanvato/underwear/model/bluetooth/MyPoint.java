package com.lanvato.underwear.model.bluetooth;

/**
 * A point on the touch screen, with the index of the massage point it stands for (-1 for none).
 */
public class MyPoint {
	protected float pointx;
	protected float pointy;
	private int pointIndex = -1;

	public MyPoint(float pointx, float pointy) {
		this.pointx = pointx;
		this.pointy = pointy;
	}

	public MyPoint(float pointx, float pointy, int pointIndex) {
		this(pointx, pointy);
		this.pointIndex = pointIndex;
	}

	public float getPointx() {
		return pointx;
	}

	public void setPointx(float pointx) {
		this.pointx = pointx;
	}

	public float getPointy() {
		return pointy;
	}

	public void setPointy(float pointy) {
		this.pointy = pointy;
	}

	public int getPointIndex() {
		return pointIndex;
	}
}
