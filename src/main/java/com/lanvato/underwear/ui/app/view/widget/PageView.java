/*
 * ViewPager that reports whether it is on its first or its last page.
 */
package com.lanvato.underwear.ui.app.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.lanvato.underwear.ui.app.view.IPageableView;

/**
 * ViewPager that tells whether it shows its first or its last page.
 */
public class PageView extends ViewPager implements IPageableView {

	public PageView(Context context) {
		super(context);
	}

	@Override
	public boolean isAtLeftSide() {
		return getCurrentItem() == 0;
	}

	@Override
	public boolean isAtRightSide() {
		PagerAdapter adapter = getAdapter();
		// With no adapter, or with one page, it counts as being at the right side. With 3 pages,
		// item 2 gives 2 >= 2, which is true.
		return adapter == null || getCurrentItem() >= adapter.getCount() - 1;
	}
}
