/*
 * Holds one shared set of preloaded slide animations and uses them to swap two views. loadAnim
 * must run once with a Context before any goto method, because each goto method looks its
 * animations up in the map that loadAnim fills. A goto call first hides every view in the given
 * collection. It then plays the out animation on the leaving view and the in animation on the
 * arriving view, ending with only the arriving view visible.
 */
package com.lanvato.underwear.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanvato.underwear.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 动画工具类
 * */
@SuppressLint("UseSparseArrays")
public class AnimUtil {
	private static AnimUtil instance;
	/**
	 * Keyed by animation resource id and empty until loadAnim runs, so a lookup before then yields
	 * null.
	 */
	private Map<Integer, Animation> animMap = new HashMap<Integer, Animation>();

	private int[] animIds = new int[] { R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out, R.anim.up_in, R.anim.up_out, R.anim.down_in, R.anim.down_out };

	private AnimUtil() {

	}

	public void loadAnim(Context context) {
		for (Integer id : animIds) {
			animMap.put(id, AnimationUtils.loadAnimation(context, id));
		}
	}

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static AnimUtil getInstance() {
		if (instance == null) {
			instance = new AnimUtil();
		}

		return instance;
	}

	public void setVisibilityGONE(Collection<View> collection) {
		for (View view : collection) {
			view.setVisibility(View.GONE);
		}

	}

	public void gotoLeftAnim(View from, View to, Collection<View> collection) {
		// The collection is hidden first, so if it contains the from or to view, the lines below
		// still decide that view's final state.
		setVisibilityGONE(collection);
		from.startAnimation(animMap.get(R.anim.left_out));
		from.setVisibility(View.GONE);
		to.startAnimation(animMap.get(R.anim.left_in));
		to.setVisibility(View.VISIBLE);
	}

	public void gotoRightAnim(View from, View to, Collection<View> collection) {
		setVisibilityGONE(collection);
		from.startAnimation(animMap.get(R.anim.right_out));
		from.setVisibility(View.GONE);
		to.startAnimation(animMap.get(R.anim.right_in));
		to.setVisibility(View.VISIBLE);
	}

	public void gotoUpAnim(View from, View to, Collection<View> collection) {
		setVisibilityGONE(collection);
		from.startAnimation(animMap.get(R.anim.up_out));
		from.setVisibility(View.GONE);
		to.startAnimation(animMap.get(R.anim.up_in));
		to.setVisibility(View.VISIBLE);
	}

	public void gotoDownAnim(View from, View to, Collection<View> collection) {
		setVisibilityGONE(collection);
		from.startAnimation(animMap.get(R.anim.down_out));
		from.setVisibility(View.GONE);
		to.startAnimation(animMap.get(R.anim.down_in));
		to.setVisibility(View.VISIBLE);
	}
}
