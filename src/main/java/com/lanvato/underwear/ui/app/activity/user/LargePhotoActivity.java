/*
 * Shows a list of photographs full screen in a swipeable pager, with the title reading
 * "current/total". onCreate builds the pager around photoList, then initData fills that list from
 * the serialized INTENT_LIST extra and reads the start index, and setData moves the pager there
 * and sets the title. Each later page change stores the new index and calls setData again. A touch
 * listener compares where a touch started and ended to catch a leftward swipe on the last page and
 * shows a toast, without consuming the gesture.
 */
package com.lanvato.underwear.ui.app.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.lanvato.underwear.R;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.ui.app.adapter.LargePhotoViewPageAdapter;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class LargePhotoActivity extends BoogieBaseActivity {

	public static final String INTENT_LIST = "intent_list";
	public static final String INTENT_POSTION = "intent_postion";

	/**
	 * Handed to the adapter in initUI; initData adds to this same list and then notifies the
	 * adapter.
	 */
	private List<Photograph> photoList = new ArrayList<Photograph>();

	private ViewPager view_pager;
	private LargePhotoViewPageAdapter pagerAdapter;
	/**
	 * Replaced in initData by the INTENT_POSTION extra, or 0 if absent, before setData first reads
	 * it.
	 */
	private int currentPositon = 1;

	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentPositon = position;
			setData();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		private float xDown = 0;
		private float xUp = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				xDown = event.getRawX();
				break;
			case MotionEvent.ACTION_UP:
				xUp = event.getRawX();
				// Negative means the finger moved left, toward a next page: down at x 500 and up
				// at x 200 gives -300.
				float moveX = xUp - xDown;
				if (currentPositon == photoList.size() - 1 && moveX < 0) {
					ToastUtils.showToast("亲，已经加载到最后了~");
				}
				break;
			}
			// Returning false leaves the event to the ViewPager, so swiping keeps working.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		// initUI must come first because initData notifies the adapter it creates, and setData
		// needs the pager.
		initData();
		setData();
	}

	private void initUI() {
		setContentFrameView(R.layout.activity_large_photo);
		setLeftButtonVisible(true);
		setRightButtonVisibility(false);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onclickListener);

		view_pager = (ViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new LargePhotoViewPageAdapter(this, photoList);
		view_pager.setAdapter(pagerAdapter);
		view_pager.setOnPageChangeListener(changeListener);
		view_pager.setOnTouchListener(onTouchListener);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		List<Photograph> list = (List<Photograph>) intent.getSerializableExtra(INTENT_LIST);
		photoList.addAll(list);
		currentPositon = intent.getIntExtra(INTENT_POSTION, 0);
		pagerAdapter.notifyDataSetChanged();
	}

	private void setData() {
		view_pager.setCurrentItem(currentPositon);
		// Index is zero-based, so position 2 of 5 photos shows "3/5".
		setTitleName(String.format("%s/%s", currentPositon + 1, photoList.size()));
	}

}
