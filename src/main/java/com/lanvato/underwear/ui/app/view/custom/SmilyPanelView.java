/*
 * Builds a swipeable emoticon panel: a pager whose pages are grids of up to 28 icons, with a row
 * of dot indicators below it. Page contents come from SmilyUtils by global index, so page p covers
 * indices p*28 to p*28+27. Tapping a filled cell reports its global index and name to the
 * registered listener. Selecting a page moves the highlighted dot, and the IPageableView edge
 * checks are passed through to the pager.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.utils.SmilyUtils;
import com.lanvato.underwear.ui.app.view.IPageableView;
import com.lanvato.underwear.ui.app.view.widget.PageView;

/**
 * 表情面板
 * 
 */
@SuppressLint("NewApi")
public class SmilyPanelView extends LinearLayout implements IPageableView {

	private static final int PAGE_INDICATOR_IMAGE_RES_ID_NORMAL = R.drawable.icon_round2;
	private static final int PAGE_INDICATOR_IMAGE_RES_ID_SELECTED = R.drawable.icon_round1;

	private static final int VIEW_INDICATOR_PADDING = 5;
	private static final int VIEW_INDICATOR_ITEM_MARGIN = 5;

	/**
	 * Grid shape per page: 4 rows of 7 give 28 emoticons per page, and that count drives all the
	 * paging arithmetic below.
	 */
	public static final int SMILY_ROW_COUNT = 4;
	public static final int SMILY_COUNT_ONE_ROW = 7;
	public static final int SMILY_COUNT_ONE_PAGE = SMILY_COUNT_ONE_ROW * SMILY_ROW_COUNT;

	/**
	 * Read at click time, so it may be set or cleared after the panel is built; while it is null,
	 * taps are ignored.
	 */
	private OnSmilyItemSelectedListener onSmilyItemSelectedListener;

	private LinearLayout pageIndicatorView;

	private PageView pageView;

	public SmilyPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SmilyPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SmilyPanelView(Context context) {
		super(context);
		init(context, null);
	}

	public void setOnSmilyItemSelectedListener(OnSmilyItemSelectedListener listener) {
		onSmilyItemSelectedListener = listener;
	}

	/**
	 * Runs after the field initializers, so the adapter and page listener are already non-null
	 * here even though they are declared later in the class.
	 */
	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		int smilyItemSize = getResources().getDimensionPixelSize(R.dimen.smily_panel_item_size);
		int smilyItemPadding = getResources().getDimensionPixelSize(R.dimen.smily_panel_item_padding);
		// Pager height fits four rows, each with padding above and below, plus 20 px; a 40 px item
		// with 4 px padding gives 40*4 + 4*2*4 + 20 = 212 px.
		int height = smilyItemSize * SMILY_ROW_COUNT + smilyItemPadding * 2 * SMILY_ROW_COUNT + 20;

		// Indicator spacing is given in dp and scaled by screen density; at density 2.0 the margin
		// and padding of 5 become 10 px.
		float minRadioScale = context.getResources().getDisplayMetrics().density;
		int viewIndicatorItemMargin = (int) (VIEW_INDICATOR_ITEM_MARGIN * minRadioScale);
		int viewIndicatorPadding = (int) (VIEW_INDICATOR_PADDING * minRadioScale);

		pageView = new PageView(context);
		pageView.setAdapter(pageViewAdapter);
		pageView.setOnPageChangeListener(onPageChangeListener);

		pageIndicatorView = new LinearLayout(context);
		pageIndicatorView.setOrientation(LinearLayout.HORIZONTAL);
		pageIndicatorView.setPadding(viewIndicatorPadding, viewIndicatorPadding, viewIndicatorPadding, viewIndicatorPadding);

		// One dot per page, with the count fixed from the page count at construction time.
		int indicatorItemCount = pageViewAdapter.getCount();
		for (int i = 0; i < indicatorItemCount; i++) {
			ImageView imageView = new ImageView(context);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = viewIndicatorItemMargin;
			layoutParams.rightMargin = viewIndicatorItemMargin;
			pageIndicatorView.addView(imageView, layoutParams);
		}
		// Highlights the first dot to match the pager's initial page; with zero pages there is no
		// dot to mark.
		setIndicatorView(0);

		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		layoutParams1.topMargin = 5;
		addView(pageView, layoutParams1);
		addView(pageIndicatorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Only page selection is handled, which keeps the highlighted dot in step with the visible
	 * page.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int i) {
			setIndicatorView(i);
		}

		@Override
		public void onPageScrolled(int i, float v, int j) {
		}

		@Override
		public void onPageScrollStateChanged(int i) {
		}
	};

	@Override
	public boolean isAtLeftSide() {
		return pageView.isAtLeftSide();
	}

	@Override
	public boolean isAtRightSide() {
		return pageView.isAtRightSide();
	}

	/**
	 * Builds each page on demand as a new GridView and returns that grid as the page key, which
	 * isViewFromObject compares by identity.
	 */
	private PagerAdapter pageViewAdapter = new PagerAdapter() {

		@Override
		public Object instantiateItem(View container, int position) {
			final int[] _smilyImages = new int[SMILY_COUNT_ONE_PAGE];
			final String[] _smilyNames = new String[SMILY_COUNT_ONE_PAGE];
			// Global index of this page's first cell; page 2 starts at 56.
			final int start = position * SMILY_COUNT_ONE_PAGE;
			for (int i = 0; i < SMILY_COUNT_ONE_PAGE; i++) {
				int index = start + i;
				// On the last page the loop stops early, leaving the remaining ids at 0 and names
				// null; with 60 emoticons, page 2 fills cells 0 to 3 from indices 56 to 59.
				if (index >= SmilyUtils.getSmilyCount()) {
					break;
				}
				_smilyImages[i] = SmilyUtils.getSmilyImageResId(index);
				_smilyNames[i] = SmilyUtils.getSmilyName(index);
			}

			// The grid gets the whole 28-slot array, so every page has 28 cells, including
			// unfilled ones.
			SmilyGridViewAdatper adapter = new SmilyGridViewAdatper(_smilyImages);
			GridView gridView = new GridView(getContext());
			gridView.setGravity(Gravity.CENTER);
			gridView.setNumColumns(SMILY_COUNT_ONE_ROW);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// empty cells on the last page are ignored
					if (onSmilyItemSelectedListener != null && start + position < SmilyUtils.getSmilyCount()) {
						// Maps the grid position back to the global index; position 3 on page 1
						// gives 31.
						int smilyId = start + position;
						String name = _smilyNames[position];
						onSmilyItemSelectedListener.onSmilySelected(smilyId, name);
					}
				}
			});
			((ViewPager) container).addView(gridView, 0);

			return gridView;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public int getCount() {
			// Rounds up so a partly filled last page still counts: 60 emoticons give ceil(60/28) =
			// 3 pages, 56 give 2, and 0 give 0.
			int pageCount = (int) Math.ceil(SmilyUtils.getSmilyCount() / (double) SMILY_COUNT_ONE_PAGE);
			return pageCount;
		}

	};

	/**
	 * Resets every dot to the normal image, then highlights only the one at position; an
	 * out-of-range position leaves all dots normal.
	 */
	private void setIndicatorView(int position) {
		int count = pageIndicatorView.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView imageView = (ImageView) pageIndicatorView.getChildAt(i);
			imageView.setImageResource(PAGE_INDICATOR_IMAGE_RES_ID_NORMAL);
		}

		if (position >= 0 && position < count) {
			ImageView imageView = (ImageView) pageIndicatorView.getChildAt(position);
			imageView.setImageResource(PAGE_INDICATOR_IMAGE_RES_ID_SELECTED);
		}
	}

	private class SmilyGridViewAdatper extends BaseAdapter {

		private int[] smilyImages;

		public SmilyGridViewAdatper(int[] smilyIcons) {
			// A null array is rejected here because getCount, getItem and getView index it
			// directly.
			if (smilyIcons == null) {
				throw new IllegalArgumentException();
			}
			this.smilyImages = smilyIcons;
		}

		@Override
		public int getCount() {
			// Always the array length, which is 28 for arrays built by the pager, however many
			// slots are filled.
			return smilyImages.length;
		}

		@Override
		public Object getItem(int position) {
			return smilyImages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell's cached holder, so findViewById runs only when a cell is
			// first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.view_smily_grid_item, null);
                holder = new ViewHolder();
                holder.image_smily = (ImageView) convertView.findViewById(R.id.image_smily);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int smilyIcon = smilyImages[position];
            holder.image_smily.setImageResource(smilyIcon);

            return convertView;
		}

        private class ViewHolder {
            public ImageView image_smily;
        }
    }

	/**
	 * smilyId is the global emoticon index and smilyName is the name SmilyUtils gives for that
	 * index.
	 */
	public interface OnSmilyItemSelectedListener {
		void onSmilySelected(int smilyId, String smilyName);
	}
}
