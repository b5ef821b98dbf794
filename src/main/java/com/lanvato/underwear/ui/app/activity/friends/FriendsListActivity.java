/*
 * Shows two pull-to-refresh lists, friends and followers, and uses two filter tabs to switch
 * between them. Each tab click or pull-down asks the friends logic for a list. The answer arrives
 * later in handleStateMessage as a Bundle, whose list is passed to refresFriendsList or
 * refresFollowersList. Those methods copy the list into the backing field, notify the matching
 * adapter, and decide which list or empty view is visible. Row taps open the friend's home screen,
 * the row function button goes to the Bluetooth logic, and a search button opens FindUserActivity.
 */
package com.lanvato.underwear.ui.app.activity.friends;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.logic.friends.FriendsLogic;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.activity.user.FriendHomeActivity;
import com.lanvato.underwear.ui.app.adapter.FriendsListAdapter;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.view.custom.DefaultDialogView;
import com.renritor.platform.utils.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendsListActivity extends BoogieBaseActivity {
	private TextView text_filter_follower;
	private TextView text_filter_friend;
	private PullToRefreshListView listview_followers;
	private PullToRefreshListView listview_friends;
	private FriendsListAdapter followersAdapter;
	private FriendsListAdapter friendsAdapter;
	/**
	 * friendsList and followersList are handed to their adapters in initUI and are only ever
	 * cleared and refilled, so each adapter keeps seeing the current data.
	 */
	private List<User> friendsList = new ArrayList<User>( );
	private List<User> followersList = new ArrayList<User>( );

	private View view_empty_fans;
	private View view_empty_friend;
	private Button button_left_back;

	/**
	 * filter_table starts on the friends tab, which matches initData loading only the friends
	 * list.
	 */
	private final static int TAB_FRIENDS = 1;
	private final static int TAB_FOLLOWERS = 2;
	private int filter_table = TAB_FRIENDS;

	/**
	 * Both logic references are resolved from the application-wide instance when the activity
	 * object is constructed, before onCreate runs.
	 */
	private LogicManager logicManager = App.getInstance().getLogicManager( );
	private FriendsLogic friendsLogic =
	        logicManager.getFriendsLogic( );

	private PullToRefreshBase.OnRefreshListener2<ListView>
	        onFriendRefreshCallback = new PullToRefreshBase.OnRefreshListener2<ListView>( ) {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String dd = DateUtils.getStringTime( );

			SpannableString msp =
			        new SpannableString(dd);
			msp.setSpan(new ForegroundColorSpan(Color.MAGENTA),
			        0, dd.length( ),
			        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The library's header label is set to the current time text each time a pull starts.
			refreshView.getLoadingLayoutProxy( )
			           .setLastUpdatedLabel(DateUtils.getStringTime( ));
			// Both lists share this listener: each one reloads its own list.
			if ( refreshView == listview_followers ) {
				// The arguments match those used by the tab clicks and initData, so a refresh
				// reloads the same range as the first load.
				friendsLogic.requestGetFollowearList(1, 20);
			} else {
				friendsLogic.requestGetFriendsList(1, 20);
			}
		}

		// Both lists use PULL_FROM_START mode, which only allows pulling down, so this body stays
		// empty.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}
	};

	private AdapterView.OnItemClickListener
	        onFriendItemClickListener = new AdapterView.OnItemClickListener( ) {
		@Override
		public void onItemClick(
		        AdapterView<?> parent, View view, int position, long id) {
			// The pull-to-refresh list counts its header as a row, so position is one greater than
			// the index into friendsList. Tapping position 1 opens friendsList.get(0).
			position--;
			Bundle bundle = new Bundle( );

			bundle.putSerializable(
			        "friendhomeactivity_intent_key_user",
			        (Serializable) friendsList.get(position));
			App.getInstance( ).getUiMananger( )
			   .startChildActivity(FriendsListActivity.this,
			           FriendHomeActivity.class,
			           bundle);
		}
	};
	/**
	 * 长按弹出删除好友确认框
	 */
	private View.OnLongClickListener onFriendLongClickListener=new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			App.getInstance().getDialogManager().showDefaultDialogView( FriendsListActivity.this,
			"确定删除好友吗？",
					FriendsListActivity.this.getString(R.string.cancel), FriendsListActivity.this.getString(R.string.confirm),
					FriendsListActivity.this.deleteDialogCallback);
			// Returning false leaves the long click unconsumed, so other handling of that event
			// still runs.
			return false;
		}
	};

	private AdapterView.OnItemClickListener
	        onFollowerItemClickListener = new AdapterView.OnItemClickListener( ) {
		@Override
		public void onItemClick(
		        AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle( );
			bundle.putSerializable("friendhomeactivity_intent_key_user",
			        (Serializable) followersList.get(position - 1));
			App.getInstance( )
			   .getUiMananger( )
			   .startChildActivity(FriendsListActivity.this,
			           FriendHomeActivity.class,
			           bundle);
		}
	};
	/**
	 * Shows the same confirmation dialog, with the same callback, as the friends list's long
	 * click.
	 */
	private View.OnLongClickListener
	        onFollowerLongClickListern = new View.OnLongClickListener( ) {
		@Override
		public boolean onLongClick(View v) {
			App.getInstance().getDialogManager().showDefaultDialogView( FriendsListActivity.this,
					"确定删除好友吗？",
					FriendsListActivity.this.getString(R.string.cancel), 
					FriendsListActivity.this.getString(R.string.confirm),
					FriendsListActivity.this.deleteDialogCallback);
			return false;
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener( ) {
		@Override
		public void onClick(View v) {
			switch ( v.getId( ) ) {
				case R.id.button_left_back:
					FriendsListActivity.this.finish( );
					break;
				case R.id.text_filter_friend://显示好友，查出列表，更新UI
					// The request only fetches data. The tab styling below changes at once, but
					// list and empty-view visibility change only when the reply reaches
					// handleStateMessage.
					friendsLogic.requestGetFriendsList(1, 20);
					text_filter_follower.setBackgroundResource(R.drawable.table_right_n);
					text_filter_follower.setTextColor(FriendsListActivity.this.getResources( )
					                                                          .getColor(R.color.white));
					text_filter_friend.setBackgroundResource(R.drawable.table_left_s);
					text_filter_friend.setTextColor(FriendsListActivity.this.getResources( )
					                                                         .getColor(R.color.table_filter_select));
					break;
				case R.id.text_filter_follower://显示FANS，查出列表，更新UI
					// Mirrors the friend tab: the selected drawable and color move to the follower
					// tab, and the list swap waits for the reply.
					friendsLogic.requestGetFollowearList(1, 20);
					text_filter_follower.setBackgroundResource(R.drawable.table_right_s);
					text_filter_follower.setTextColor(FriendsListActivity.this.getResources( )
					                                                          .getColor(R.color.table_filter_select));
					text_filter_friend.setBackgroundResource(R.drawable.table_left_n);
					text_filter_friend.setTextColor(FriendsListActivity.this.getResources( )
					                                                         .getColor(R.color.white));
					break;
				case R.id.button_search:
				   // No extras are passed; the search screen takes nothing from here.
				   App.getInstance().getUiMananger().startChildActivity(FriendsListActivity.this,FindUserActivity.class,null);	
				   break;
			}
		}
	};
	private FriendsListAdapter.OnClickCallback
	        onItemCallback = new FriendsListAdapter.OnClickCallback( ) {
		@Override
		public void onFunButtonClick(User user) {
			// Both adapters share this callback, so the function button behaves the same on either
			// tab.
			logicManager.getBluetoothLogic( )
			            .gotoInteractionMassage(FriendsListActivity.this, user);
		}

		@Override
		public void onAvatarClick(User user) {

		}
	};
	/**
	 * 删除好友对话框回调
	 */
	private DefaultDialogView.DefaultDialogCallback
			deleteDialogCallback=new DefaultDialogView.DefaultDialogCallback() {
		@Override
		public void onLeftButtonClick() {

		}

		@Override
		public void onRightButtonClick() {
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI( );
		initData( );
	}

	private void initUI() {
		setContentFrameView(R.layout.activity_friends_list);
		setTitleBarVisibility(false);

		button_left_back = (Button) findViewById(R.id.button_left_back);
		text_filter_follower = (TextView) findViewById(R.id.text_filter_follower);
		text_filter_friend = (TextView) findViewById(R.id.text_filter_friend);
		view_empty_fans = findViewById(R.id.view_empty_fans);
		view_empty_friend = findViewById(R.id.view_empty_friend);

		listview_friends = (PullToRefreshListView) findViewById(
		        R.id.listview_friends);
		// Both lists share one refresh listener, which tells them apart by reference.
		listview_friends.setOnRefreshListener(onFriendRefreshCallback);
		listview_friends.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview_friends.setOnItemClickListener(onFriendItemClickListener);
		listview_friends.setOnLongClickListener(onFriendLongClickListener);
		friendsAdapter = new FriendsListAdapter(this, friendsList);
		friendsAdapter.setCallback(onItemCallback);
		listview_friends.setAdapter(friendsAdapter);

		listview_followers = (PullToRefreshListView) findViewById(
		        R.id.listview_followers);
		followersAdapter = new FriendsListAdapter(this, followersList);
		followersAdapter.setCallback(onItemCallback);

		listview_followers.setOnRefreshListener(onFriendRefreshCallback);
		listview_followers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview_followers.setOnItemClickListener(onFollowerItemClickListener);
		listview_followers.setOnLongClickListener(onFollowerLongClickListern);
		listview_followers.setAdapter(followersAdapter);

		button_left_back.setOnClickListener(onClickListener);
		text_filter_follower.setOnClickListener(onClickListener);
		text_filter_friend.setOnClickListener(onClickListener);
		// The search button has no field of its own; it is looked up and wired here directly.
		findViewById(R.id.button_search).setOnClickListener(onClickListener);
	}

	private void initData() {
		// Only friends are requested at start. The followers list stays empty until its tab is
		// clicked or it is pulled.
		friendsLogic.requestGetFriendsList(1, 20);
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch ( message.what ) {

			case 24577:
				// The refresh spinner is stopped before success is checked, so it also stops when
				// the request fails.
				listview_friends.onRefreshComplete( );
				Bundle bundle = (Bundle) message.obj;
				boolean success = bundle.getBoolean("success");
				if ( success ) {
					// The list travels in the Bundle as a Serializable and is cast back to
					// List<User>.
					List<User> list =
					        (List<User>) bundle.getSerializable("list");
					        refresFriendsList(list);

				} else {
					// On failure the toast shows the errCode from the Bundle, and the current list
					// stays as it was.
					int errCode = bundle.getInt("errCode");
					ToastUtils.showToast("获取列表失败，errCode:" + errCode);
				}
				break;
			case 24578:
				// Follows the same steps as the friends reply, but stops the followers spinner and
				// passes the list to refresFollowersList.
				listview_followers.onRefreshComplete( );
				Bundle result = (Bundle) message.obj;
				boolean isSuccess = result.getBoolean("success");
				if ( isSuccess ) {
					List<User> list =
					        (List<User>) result.getSerializable("list");
					     refresFollowersList(list);
				} else {
					int errCode = result.getInt("errCode");
					ToastUtils.showToast("获取列表失败，errCode:" + errCode);
				}

				break;
			default:
				break;
		}
	}
	/**
	 * Both lists share one screen area, so this hides the followers list and the fans empty view
	 * whatever the result. A null list changes nothing, and an empty one hides both lists and
	 * shows view_empty_friend. For example, a list of 5 users replaces friendsList with those 5
	 * and shows listview_friends.
	 */
	private void refresFriendsList(List<User> list)
	{
		if ( list != null ) {
            if ( list.isEmpty( ) ) {
                listview_followers.setVisibility(View.GONE);
                listview_friends.setVisibility(View.GONE);
                view_empty_friend.setVisibility(View.VISIBLE);
                view_empty_fans.setVisibility(View.GONE);
            } else {
                view_empty_friend.setVisibility(View.GONE);
                view_empty_fans.setVisibility(View.GONE);
                listview_followers.setVisibility(View.GONE);
                listview_friends.setVisibility(View.VISIBLE);
                friendsList.clear( );
                friendsList.addAll(list);
                friendsAdapter.notifyDataSetChanged();

            }
        }
	}
	private void refresFollowersList(List<User> list)
	{
		// Also ends any pull refresh still running on the friends list before the followers are
		// shown.
		listview_friends.onRefreshComplete( );
        if ( list != null ) {
            // Mirrors refresFriendsList: an empty list shows view_empty_fans, and a non-empty one
            // shows only listview_followers with the new rows. A null list leaves everything
            // unchanged.
            if ( list.isEmpty( ) ) {
                listview_followers.setVisibility(View.GONE);
                listview_friends.setVisibility(View.GONE);
                view_empty_friend.setVisibility(View.GONE);
                view_empty_fans.setVisibility(View.VISIBLE);
            } else {
                view_empty_friend.setVisibility(View.GONE);
                view_empty_fans.setVisibility(View.GONE);
                listview_followers.setVisibility(View.VISIBLE);
                listview_friends.setVisibility(View.GONE);
                followersList.clear( );
                followersList.addAll(list);
                followersAdapter.notifyDataSetChanged();
            }
        }
	}
	/**
	 * Reads the cached friends list off the main thread, then passes it through refresFriendsList
	 * in onPostExecute, which runs on the main thread, so visibility is set too.
	 */
	private class LoadFriendsTask extends AsyncTask<Void, Void, List<User>> {

		@Override
		protected List<User> doInBackground(Void... params) {
			return friendsLogic.getFriendsListCache( );
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			refresFriendsList(result);
		}
	}

	/**
	 * Unlike LoadFriendsTask, this only refills followersList and its adapter and leaves
	 * visibility alone. A null cache changes nothing.
	 */
	private class LoadFollowersTask extends AsyncTask<Void, Void, List<User>> {

		@Override
		protected List<User> doInBackground(Void... params) {
			return friendsLogic.getFollowersListCache();
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			if ( result != null ) {
				followersList.clear();
				followersList.addAll(result);
				followersAdapter.notifyDataSetChanged();
			}
		}
	}
}
