/*
 * Runs a people search for the key passed in the starting Intent under INTENT_SEARCH_KEY and lists
 * the matches with a LoverListAdapter. The search starts in initData as soon as the screen is
 * created. Matches arrive in handleStateMessage, which replaces userList and refreshes the
 * adapter. A row tap opens the user's home screen. The adapter's bind button either sends a lover
 * request through the Bluetooth logic or, when the current user's isNoneDev() is true and the
 * other user's type is NONE, offers to open BindUnderwearActivity instead.
 */
package com.lanvato.underwear.ui.app.activity.friends;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.friends.FriendsLogic;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.friends.SearchUserResult;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.activity.ble.BindUnderwearActivity;
import com.lanvato.underwear.ui.app.activity.user.FriendHomeActivity;
import com.lanvato.underwear.ui.app.adapter.LoverListAdapter;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.view.custom.DefaultDialogView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends BoogieBaseActivity {

	public static final String INTENT_SEARCH_KEY = "intent_search_key";

	private ListView listview_lover;

	private LoverListAdapter listAdapter;

	private List<User> userList = new ArrayList<User>( );

	private FriendsLogic friendLogic;
	/**
	 * Replaced in initData by the Intent extra. If the extra is missing, getStringExtra returns
	 * null, and that null is what gets passed to the search.
	 */
	private String searchKey = "";

	private View.OnClickListener onLeftTitleButtonClick =
	        new View.OnClickListener( ) {
		        @Override
		        public void onClick(View v) {
			        finish( );
		        }
	        };
	private AdapterView.OnItemClickListener
	        onItemClickListener = new AdapterView.OnItemClickListener( ) {
		@Override
		public void onItemClick(
		        AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle( );
			bundle.putSerializable("friendhomeactivity_intent_key_user",
			        (Serializable) userList.get(position));
			App.getInstance( )
			   .getUiMananger( )
			   .startChildActivity(SearchUserActivity.this,
			           FriendHomeActivity.class,
			           bundle);
		}
	};

	private LoverListAdapter.IListItemViewCallback
	        listItemViewCallback = new LoverListAdapter.IListItemViewCallback( ) {
		@Override
		public void onButtonBindClick(final User user) {
			// The dialog appears only when both conditions hold. If the current user's isNoneDev()
			// is false, or the other user has any type other than NONE, the request is sent at
			// once.
			if ( App.getInstance( )
			        .getLogicManager( )
			        .getUserLogic( )
			        .getMe( )
			        .isNoneDev( ) &&
			     user.getUnderType( ) == Underwear.UnderwearType.NONE ) {
				App.getInstance( )
				   .getDialogManager( )
				   .showDefaultDialogView(SearchUserActivity.this,
				           SearchUserActivity.this.getString(R.string.no_underwear_tip),
				           getString(R.string.cancel),
				           getString(R.string.confirm),
				           bindUnderwearDialogCallback);
			} else {
				App.getInstance( )
				   .getLogicManager( )
				   .getBluetoothLogic( )
				   .addLoverRequest(user);
				// The toast appears right after the request is handed off, not after any reply.
				ToastUtils.showToast("请求已发送");
			}
		}
	};

	/**
	 * 绑定内衣对话框回调
	 */
	private DefaultDialogView.DefaultDialogCallback
	        bindUnderwearDialogCallback
	        = new DefaultDialogView.DefaultDialogCallback( ) {
		@Override
		public void onLeftButtonClick( ) {
			// Nothing to do
		}

		@Override
		public void onRightButtonClick( ) {
			// Confirming opens the bind screen without extras; the lover request is not sent on
			// this path.
			App.getInstance( )
			   .getUiMananger( )
			   .startChildActivity(SearchUserActivity.this,
			           BindUnderwearActivity.class,
			           null);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI( );
		initData( );
	}

	private void initUI() {
		setContentFrameView(R.layout.activity_search_layout);
		setTitleName(R.string.search_title);

		setLeftButtonVisible(true);
		setOnLeftTitleButtonClickListener(onLeftTitleButtonClick);
		setLeftButtonImage(R.drawable.arrow_left);

		listview_lover = (ListView) findViewById(R.id.listview_lover);
		listAdapter = new LoverListAdapter(this, userList);
		listview_lover.setOnItemClickListener(onItemClickListener);
		listview_lover.setAdapter(listAdapter);
		listAdapter.setListItemViewCallback(listItemViewCallback);
	}

	private void initData() {
		friendLogic = App.getInstance( )
		                 .getLogicManager( )
		                 .getFriendsLogic( );
		searchKey = getIntent( ).getStringExtra(INTENT_SEARCH_KEY);
		friendLogic.requestSearchPeople(searchKey);
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);

		switch ( message.what ) {
		// Unlike FindUserActivity, there is no check that this screen is in front, so the result
		// is applied here whenever it arrives.
		case 24589:

			SearchUserResult result = (SearchUserResult) message.obj;
			List<User> list = result.getUserList( );
			// An empty result keeps any earlier matches and only shows the not-found dialog, which
			// has no left button and no callback.
			if ( !list.isEmpty( ) ) {
				userList.clear( );
				userList.addAll(list);

				listAdapter.notifyDataSetChanged( );
			} else {
				App.getInstance( )
				   .getDialogManager( )
				   .showDefaultDialogView(this, "没找到该用户...",
				                          null,
				                          getString(R.string.confirm),
				                          null);
			}

			break;
		case 24590:
			App.getInstance( )
			   .getDialogManager( )
			   .showDefaultDialogView(this, "没找到该用户...",
			                          null,
			                          getString(R.string.confirm),
			                          null);
			break;
		// The Bundle's online flag picks the toast: true shows the invitation-sent text, and false
		// shows the other-side-offline text.
		case 32780:
			boolean online = ( (Bundle) message.obj ).getBoolean("online");

			if ( online ) {
				ToastUtils.showToast("邀请已发出...");
			} else {
				ToastUtils.showToast("对方不在线...");
			}
		default:
			break;
		}
	}

}
