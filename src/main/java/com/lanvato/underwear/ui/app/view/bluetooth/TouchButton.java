/*
 * Models a touchable on-screen point that tracks a visual state and a per-event action state from
 * MotionEvents, and keeps its listeners grouped by action code. Callers pass each event to
 * setActionState(MotionEvent). That method classifies the action from the state left by the
 * previous event and only then updates the state, so the two steps must stay in that order.
 * Subclasses supply the hit test and the drawing.
 */
package com.lanvato.underwear.ui.app.view.bluetooth;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.lanvato.underwear.model.bluetooth.MyPoint;
import com.lanvato.underwear.ui.app.view.IButtonListener;
import com.lanvato.underwear.ui.app.view.OnClickButtonListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: 一个触屏按钮  
 * 
 * @ClassName: TouchButton 
 */
public class TouchButton extends MyPoint {

	private static final String TAG = TouchButton.class.getSimpleName();

	public static final int ACTION_CLICK = 1;
	public static final int ACTION_STATE_DOWN = 2;
	//按钮滑动，移动事件
	public static final int ACTION_STATE_MOVE_OUT = 4; 
	public static final int ACTION_STATE_MOVE_IN = 3;
	public static final int ACTION_STATE_UP = 1;
	public static final int ACTION_STATE_NONE = 5;

	public static final int STATE_NORMAL = 1;
	public static final int STATE_SELECT = 2;
	public static final int STATE_HIGHLIGHT = 3;
	
	/**
	 * Listeners are keyed by their getAction() value, so an OnClickButtonListener is stored under
	 * key 1.
	 */
	public Map<Integer, List<IButtonListener>> listeners = new HashMap<Integer, List<IButtonListener>>();
	
	protected int normalAlpha = 150;
	protected int selectAlpha = 230;
	
	protected int state = STATE_NORMAL;
	protected int actionState = ACTION_STATE_NONE;
	
	/**
	 * A null listener leaves the map empty; otherwise the listener starts a new list under its
	 * action code.
	 */
	public TouchButton(float pointx, float pointy,int alp, 
			OnClickButtonListener listener, int pIndex) {
		super(pointx, pointy, pIndex);
		this.normalAlpha = alp;
		if(listener!=null){
			List<IButtonListener> plisteners = new ArrayList<IButtonListener>();
			plisteners.add(listener);
		    this.listeners.put(listener.getAction(), plisteners);
		}
	}
	
	/**
	 * Subclasses override this; here nothing counts as a hit, so unless the state is set directly
	 * a plain TouchButton stays NORMAL and its action state stays NONE.
	 */
	public boolean isInTouchArea(MotionEvent event){
		return false;
	}
	
	/**
	 * MOVE_IN is reported only while the state is still NORMAL, that is, for the event that brings
	 * the finger inside. A DOWN inside gives DOWN and switches the state to HIGHLIGHT, so later
	 * MOVEs inside match no branch and give NONE. The SELECT branches apply only after
	 * setState(int) has set SELECT.
	 */
	public void setActionState(MotionEvent event){

		boolean isInTouchArea = isInTouchArea(event);
		if(state==STATE_SELECT && event.getAction()== MotionEvent.ACTION_UP){
			this.actionState = ACTION_STATE_UP;
		}else if(state==STATE_SELECT && event.getAction() == MotionEvent.ACTION_MOVE && !isInTouchArea){
			this.actionState = ACTION_STATE_MOVE_OUT;
		}else if(state==STATE_SELECT && event.getAction() == MotionEvent.ACTION_DOWN){
			this.actionState = ACTION_STATE_DOWN;
		}else if(state==STATE_NORMAL && event.getAction() == MotionEvent.ACTION_DOWN && isInTouchArea){
			this.actionState = ACTION_STATE_DOWN;
		}else if(state==STATE_NORMAL && event.getAction() == MotionEvent.ACTION_MOVE && isInTouchArea){
			this.actionState = ACTION_STATE_MOVE_IN;
		}else{
			this.actionState = ACTION_STATE_NONE;
		}
		
		this.setState(event, isInTouchArea);

	}
	
	
	/**
	 * UP always returns the state to NORMAL; for other events the hit result alone chooses
	 * HIGHLIGHT or NORMAL.
	 */
	public void setState(MotionEvent event, boolean isInTouchArea){
		if(event.getAction() == MotionEvent.ACTION_UP){
			this.state = STATE_NORMAL;
		}else  if(isInTouchArea){
			this.state = TouchButton.STATE_HIGHLIGHT;
		}
		else{
			this.state = STATE_NORMAL;
		}
	}
	
	/**
	 * Highlighted buttons use selectAlpha (230 by default); every other state uses normalAlpha.
	 */
	public int getAlpha(){
		return state==STATE_HIGHLIGHT?selectAlpha:normalAlpha;
	}
	
	public void resetAlpha(){
		this.normalAlpha = 255;
	}

    public boolean addListener(IButtonListener iListener){
    	List<IButtonListener> plisteners = listeners.get(iListener.getAction());
    	if(plisteners==null){
    		plisteners = new ArrayList<IButtonListener>();
    		listeners.put(iListener.getAction(), plisteners);
    	}
    	boolean state = plisteners.add(iListener);
		return state;
    }
	
	/**
	 * Returns true when there is no list for the action code, since there is then nothing to
	 * remove.
	 */
	public boolean removeListener(IButtonListener iListener){
		boolean state = true;
		List<IButtonListener> plisteners = listeners.get(iListener.getAction());
		if(plisteners!=null && plisteners.size()>0){
			state = plisteners.remove(iListener);
		}
		return state;
	}
	
	public void draw(Canvas canvas,Paint paint){
		paint.setAntiAlias(true);
	}

	public int getActionState() {
		return actionState;
	}

	public void setActionState(int actionState) {
		this.actionState = actionState;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
