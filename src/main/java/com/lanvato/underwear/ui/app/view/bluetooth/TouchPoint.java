/*
 * Draws a circular touch point whose radius, color and alpha follow the TouchButton state. Its hit
 * test is a distance check against the current radius. Drawing uses the same state-driven values,
 * so the circle on screen matches the area that accepts touches.
 */
package com.lanvato.underwear.ui.app.view.bluetooth;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.lanvato.underwear.model.bluetooth.MyPoint;
import com.lanvato.underwear.ui.app.view.OnClickButtonListener;

public class TouchPoint extends TouchButton {

	//选中状态下的半径
	private float selectRadius = 70;
	//未选中状态下的半径
	private float normalRadius = 60;
	
	private int  selectColor = 0xff9d80a9;
	private int  normalColor = 0xffd69ae9;
	
	public TouchPoint(float pointx, float pointy, float sRadius, float nRadius,
			int alp, int col, OnClickButtonListener listener, int pIndex) {
		super(pointx, pointy, alp, listener, pIndex);
		this.normalAlpha = alp;
		this.normalColor = col;
		this.selectRadius = sRadius;
		this.normalRadius = nRadius;
	}

	/**
	 * Fills in alpha 150, the default normal color and point index -1. TouchView's single and
	 * interaction modes skip such a point, because they only send for indexes above zero.
	 */
	public TouchPoint(float pointx, float pointy, float sRadius, float nRadius,
			int gotoLayout, OnClickButtonListener listener) {
		this(pointx, pointy, sRadius, nRadius,150, 0xffd69ae9, listener, -1);
	}
	
	public TouchPoint(float pointx, float pointy, float sRadius, float nRadius,
			int gotoLayout, OnClickButtonListener listener, int pIndex) {
		this(pointx, pointy, sRadius, nRadius, 150, 0xffd69ae9, listener, pIndex);
	}

	@Override
	public boolean isInTouchArea(MotionEvent event){
		// With radii 60 and 70, a touch 65 px from the center misses while the point is NORMAL but
		// hits once it is HIGHLIGHT. A finger can therefore drift past the drawn normal edge
		// without leaving the point.
		MyPoint p = new MyPoint(event.getX(), event.getY());
		double distance = Math.sqrt(Math.pow(pointx-p.getPointx(), 2.0)+Math.pow(pointy-p.getPointy(), 2.0));
		// The hit test uses the radius the circle is drawn at in its current state.
		if(distance>getRadius()){
			return false;
		}
		return true;
	}
	
	/**
	 * Only SELECT switches to selectColor; HIGHLIGHT keeps normalColor and differs from NORMAL
	 * only in alpha.
	 */
	public int getColor(){
		int mcolor = normalColor;
		switch (state) {
		case STATE_SELECT:
			mcolor = this.selectColor ;
			break;
		case STATE_NORMAL:
			mcolor = this.normalColor ;
			break;
		case STATE_HIGHLIGHT:
			mcolor = this.normalColor ;
			break;
		default:
			mcolor = this.normalColor ;
			break;
		}
		return mcolor;
	}
	
	public float getRadius(){
		return state==STATE_NORMAL?normalRadius:selectRadius;
	}

	public float getSelectRadius() {
		return selectRadius;
	}

	public void setSelectRadius(float selectRadius) {
		this.selectRadius = selectRadius;
	}

	public float getNormalRadius() {
		return normalRadius;
	}

	public void setNormalRadius(float normalRadius) {
		this.normalRadius = normalRadius;
	}

	/*绘制*/
	@Override
	public void draw(Canvas canvas,Paint paint){
		super.draw( canvas, paint);
		paint.setColor(getColor() );
		paint.setAlpha(getAlpha());
		canvas.drawCircle(getPointx(), getPointy(), getRadius(), paint);
		// The index text is drawn with the circle's paint, so it takes the same color and alpha.
		canvas.drawText(getPointIndex()+"", getPointx(),getPointy(), paint); 
	}

}
