/*
 * Shows a paged, pull-to-refresh list of nearby users, or in its place a tip asking the user to
 * turn on location. Pull gestures are forwarded to a registered callback, and loaded pages come in
 * through handleNearbyResult or refreshNearbyUser: page 1 replaces the list and later pages append
 * to it. The adapter is built on the same userList, and every change to that list is followed by
 * notifyDataSetChanged. Tapping a row opens either the current user's home screen or another
 * user's, and refreshUserStatus updates one listed user's device state in place.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.friends.NearFriendResult;
import com.lanvato.underwear.model.user.NearbyUser;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.activity.user.FriendHomeActivity;
import com.lanvato.underwear.ui.app.activity.user.MyHomeActivity;
import com.lanvato.underwear.ui.app.adapter.NearUserListAdapter;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.renritor.platform.utils.DateUtils;
import com.renritor.platform.utils.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NearbyUserView extends RelativeLayout
{
	private View view_location_tip;
	private PullToRefreshListView listview_near;
	private NearUserListAdapter listAdapter;
	/**
	 * Backing list handed to the adapter at construction. This view changes its contents and then
	 * notifies the adapter.
	 */
	private List<NearbyUser> userList = new ArrayList<NearbyUser>();
	private Context context;
	/**
	 * Receives pull-down and pull-up events. It may be null, in which case a pull only moves the
	 * indicator.
	 */
	private NearbyFriendPullRefreshListCallback callback;
	private boolean isMore = true;
	private String intervalTime = "1分钟前";

	public NearbyUserView(Context context)
	{
		super(context);
		this.context = context;
		initUI(context);
	}

	public NearbyUserView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context);
	}

	public NearbyUserView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initUI(context);
	}

	public void setCallback(NearbyFriendPullRefreshListCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Clicks on the location tip go to the given listener; every constructor runs initUI first, so
	 * the tip view exists.
	 */
	public void setLocationOpenListener(OnClickListener listener)
	{
		this.view_location_tip.setOnClickListener(listener);
	}

	private void initUI(Context context)
	{
		View.inflate(context, R.layout.view_nearby_user, this);
		view_location_tip = findViewById(R.id.view_location_tip);
		listview_near = (PullToRefreshListView) findViewById(R.id.listview_near);
		// OnRefreshListener2 reports pull-down and pull-up separately, and these map to onRefresh
		// and onLoadMore.
		listview_near.setOnRefreshListener(onRefreshCallback);
		listview_near.setOnLastItemVisibleListener(onLastItemVisibleCallback);
		listAdapter = new NearUserListAdapter(context, userList);
		listAdapter.setCallback(onItemCallback);
		listview_near.setOnItemClickListener(onItemClickListener);
		listview_near.getRefreshableView().setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v)
			{
				ToastUtils.showToast("长按事件触发了");
				return false;
			}});
		listview_near.setAdapter(listAdapter);
	}
	
	/** 显示开启定位提示 */
	public void setLocationTipView(boolean isLocaticon)
	{
		// After this call exactly one of the list and the location tip is visible.
		if (isLocaticon)
		{
			listview_near.setVisibility(View.GONE);
			view_location_tip.setVisibility(View.VISIBLE);
		}
		else
		{
			listview_near.setVisibility(View.VISIBLE);
			view_location_tip.setVisibility(View.GONE);
		}
	}

	public void refreshNearbyUser(List<NearbyUser> list, int currentPage)
	{
		// A null list leaves the data, the refresh indicator and the mode unchanged.
		if (list != null)
		{
			// Page 1 is a fresh load and replaces the items; any other page number appends. For
			// example, page 2 after 20 rows gives 20 rows plus the new ones.
			if (currentPage == 1)
			{
				userList.clear();
				userList.addAll(list);
			}
			else
			{
				userList.addAll(list);
			}
			listAdapter.notifyDataSetChanged();
			// Ends the spinner of whichever pull started the load, then allows both pull
			// directions again.
			listview_near.onRefreshComplete();
			listview_near.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/** 处理刷新 */
	public void handleNearbyResult(NearFriendResult result, int currentPage)
	{
		// Overrides the mode set inside refreshNearbyUser. When the result has no more pages, only
		// pull-down stays available, so load-more stops.
		refreshNearbyUser(result.getUserList(), currentPage);
		listview_near.setMode(result.isMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The list view counts its header row as position 0, so the first user arrives as
			// position 1 and sits at index 0.
			final User user = userList.get(position - 1).getUser();
			final Bundle bundle = new Bundle();
			bundle.putSerializable("friendhomeactivity_intent_key_user", user);
			// Compares JIDs without the resource part, so the current user's own row opens their
			// own home screen.
			if (user.getJid().equalsWithoutResource(App.getInstance().getLogicManager().getUserLogic().getMe().getJid()))
			{
				App.getInstance().getUiMananger().startChildActivity(getContext(), MyHomeActivity.class, bundle);
			}
			else
			{

				App.getInstance().getUiMananger().startChildActivity(getContext(), FriendHomeActivity.class, bundle);
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshCallback = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			final String dd = DateUtils.getStringTime();
			final SpannableString msp = new SpannableString(dd);
			msp.setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, dd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Shows the current time as the last-updated label before asking the callback to
			// reload.
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.getStringTime());
			// 下拉刷新 - 回调，通知上层处理
			if (callback != null)
			{
				callback.onRefresh();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// 上拉刷新 - 回调，通知上层处理
			if (callback != null)
			{
				callback.onLoadMore();
			}
		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleCallback = new PullToRefreshBase.OnLastItemVisibleListener()
	{
		@Override
		public void onLastItemVisible()
		{
		}
	};

	private NearUserListAdapter.OnClickCallback onItemCallback = new NearUserListAdapter.OnClickCallback()
	{
		@Override
		public void onAvatarClick(User user)
		{
		}

		@Override
		public void onFunButtonClick(NearbyUser nearbyUser)
		{
			// The chat button on a row opens messaging with that row's user.
			App.getInstance().getLogicManager().getBluetoothLogic()
					.gotoInteractionMassage(getContext(), nearbyUser.getUser());
		}
	};

	/**
	 * Lets the owner load pages when the user pulls down or pulls up.
	 */
	public interface NearbyFriendPullRefreshListCallback
	{
		/** 下拉刷新 - 回调 */
		void onRefresh();

		/** 上拉加载 - 回调 */
		void onLoadMore();
	}
	
	/** 刷新用户配件状态 */
	public void refreshUserStatus(final User user)
	{
		// Null input is ignored.
		if(user != null)
		{
			boolean refresh = false;
			Logger.i("NearbyUserView.class",String.format("附近人列表收到更新通知（%s）,开始检索更新...", user.getNick()));
			for(NearbyUser nearUser : userList)
			{
				// Matches on JID without the resource part and updates only the first match,
				// copying the device list and under type into the listed user object.
				if(nearUser.getUser().getJid().equalsWithoutResource(user.getJid()))
				{
					Logger.i("NearbyUserView.class",String.format("附近人列表找到用户（%s）", user.getNick()));
					nearUser.getUser().setDevList(user.getDevList());
					nearUser.getUser().setUnderType(user.getUnderType());
					refresh = true;
					break;
				}
			}
			// The adapter is notified only when a row actually changed.
			if(refresh)
			{
				Logger.i("NearbyUserView.class",String.format("附近人列表开始刷新找到用户(%s)设备状态", user.getNick()));
				listAdapter.notifyDataSetChanged();
			}
			else
			{
				Logger.i("NearbyUserView.class",String.format("附近人列表未找到用户(%s)，无法更新",user.getNick()));
			}
		}
	}
}
