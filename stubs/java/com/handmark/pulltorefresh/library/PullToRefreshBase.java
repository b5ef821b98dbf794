/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, served only as an apklib):
 * a small working replacement with the members the app calls. It wraps a refreshable view; a drag down
 * from its top (and, in Mode.BOTH, a drag up from its end) past a threshold shows the loading layout and
 * calls the OnRefreshListener2 once, until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The row shown while pulling and refreshing, with a state label and a last-updated label. */
	public static class LoadingLayout extends LinearLayout {
		private final TextView stateText;
		private final TextView updatedText;

		public LoadingLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			stateText = new TextView(context);
			updatedText = new TextView(context);
			addView(stateText);
			addView(updatedText);
			show(null);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			updatedText.setText(label);
		}

		/** Shows the state text, or hides the labels when it is null. */
		void show(CharSequence state) {
			stateText.setText(state);
			stateText.setVisibility(state == null ? GONE : VISIBLE);
			updatedText.setVisibility(state == null || updatedText.length() == 0 ? GONE : VISIBLE);
		}
	}

	protected final LoadingLayout headerLayout;
	protected final LoadingLayout footerLayout;
	private final T refreshableView;
	private final float threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> refreshListener;
	private boolean refreshing;
	private boolean pullStart;
	private boolean pullEnd;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		threshold = 60 * getResources().getDisplayMetrics().density;
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the view shows its first row in full, so that a drag down pulls. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its last row in full, so that a drag up pulls. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return headerLayout;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerLayout.show(null);
		footerLayout.show(null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullStart = !refreshing && isReadyForPullStart();
			pullEnd = !refreshing && mode == Mode.BOTH && isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullStart && dy > 0) {
				headerLayout.show(dy > threshold ? "松开刷新" : "下拉刷新");
			} else if (pullEnd && dy < 0) {
				footerLayout.show(-dy > threshold ? "松开加载" : "上拉加载");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (release && pullStart && dy > threshold && isReadyForPullStart()) {
				startRefresh(true);
			} else if (release && pullEnd && -dy > threshold && isReadyForPullEnd()) {
				startRefresh(false);
			} else if (!refreshing) {
				onRefreshComplete();
			}
			pullStart = pullEnd = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh(boolean fromStart) {
		refreshing = true;
		(fromStart ? headerLayout : footerLayout).show("正在刷新…");
		if (refreshListener != null) {
			if (fromStart) {
				refreshListener.onPullDownToRefresh(this);
			} else {
				refreshListener.onPullUpToRefresh(this);
			}
		}
	}
}
