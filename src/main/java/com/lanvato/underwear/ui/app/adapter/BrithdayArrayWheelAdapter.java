/*
 * Feeds an array of items to a wheel view by index. Each item's text comes from its toString, and
 * the item length passed in, or DEFAULT_LENGTH when none is given, is returned as the maximum
 * length.
 */
package com.lanvato.underwear.ui.app.adapter;

import com.lanvato.core.ui.view.wheel.WheelAdapter;

public class BrithdayArrayWheelAdapter<T> implements
		WheelAdapter {
	
	/**
	 * 默认每项的最大长度
	 */
	public static final int DEFAULT_LENGTH = -1;
	
	// 项目
	private T items[];
	// 每项的最大长度
	private int length;
	
	/**
	 * 
	 * @param items 项目
	 * @param length 每项的最大长度
	 */
	public BrithdayArrayWheelAdapter(T items[], int length) {
		this.items = items;
		this.length = length;
	}

	/**
	 * 默认每项的最大长度为-1
	 * 
	 * @param items
	 */
	public BrithdayArrayWheelAdapter(T items[]) {
		this(items, DEFAULT_LENGTH);
	}
	
	@Override
	public String getItem(int index) {
		// An index outside the array returns null instead of throwing.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
