/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib, served only as an apklib):
 * a small working replacement with the members the app calls. The menu lies behind the content on the
 * left; showing it slides the content right by the menu width (button, or a drag as the touch mode allows);
 * a tap or a drag left on the moved content hides it again.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** Drag to open only from the left margin of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Drag to open from anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** No drag to open. */
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private final int marginWidth;
	private Drawable shadow;
	private int shadowWidth;
	private int behindWidth = -1;
	private float fadeDegree;
	private float behindScrollScale;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing;
	private boolean dragging;
	private float downX;
	private float startX;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (32 * getResources().getDisplayMetrics().density);
	}

	/** The content view, shown above the menu. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		above.removeAllViews();
		above.addView(view, params);
	}

	/** The menu view, shown behind the content. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId, null);
		invalidate();
	}

	/** The menu takes the screen width less this offset. */
	public void setBehindOffsetRes(int resId) {
		setBehindWidth(getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(resId));
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		behind.getLayoutParams().width = width;
		behind.requestLayout();
		moveTo(menuShowing ? width : 0);
	}

	/** How much the menu fades while the content covers it (0 to 1). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** How far the menu moves along with the content (0: it stays still). */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		slide(true);
	}

	public void showContent() {
		slide(false);
	}

	private int menuWidth() {
		return behindWidth >= 0 ? behindWidth : getResources().getDisplayMetrics().widthPixels;
	}

	private void slide(boolean open) {
		menuShowing = open;
		behind.setVisibility(VISIBLE);
		above.animate().cancel();
		above.animate().translationX(open ? menuWidth() : 0).setDuration(250)
		.setUpdateListener(a -> moveTo(above.getTranslationX()))
		.withEndAction(() -> moveTo(menuShowing ? menuWidth() : 0));
	}

	/** Places the content at x and the menu, its fade and the shadow to match. */
	private void moveTo(float x) {
		int width = menuWidth();
		above.setTranslationX(x);
		behind.setTranslationX((x - width) * behindScrollScale);
		behind.setAlpha(1 - fadeDegree * (1 - (width == 0 ? 1 : x / width)));
		behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			startX = above.getTranslationX();
			dragging = false;
			// While the menu shows, touches on the content belong to the menu (tap or drag closes).
			return menuShowing && downX >= startX;
		case MotionEvent.ACTION_MOVE:
			dragging = startsDrag(ev.getX() - downX);
			return dragging;
		default:
			return false;
		}
	}

	/** A drag left closes a shown menu; a drag right opens a hidden one where the touch mode allows. */
	private boolean startsDrag(float dx) {
		boolean may = menuShowing ? dx < 0 : dx > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN
		              || touchModeAbove == TOUCHMODE_MARGIN && downX < marginWidth);
		return may && Math.abs(dx) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return menuShowing;
		case MotionEvent.ACTION_MOVE:
			dragging = dragging || startsDrag(dx);
			if (dragging) {
				moveTo(Math.max(0, Math.min(menuWidth(), startX + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			slide(dragging && above.getTranslationX() > menuWidth() / 2f);
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) above.getTranslationX();
		if (shadow != null && left > 0) {
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
