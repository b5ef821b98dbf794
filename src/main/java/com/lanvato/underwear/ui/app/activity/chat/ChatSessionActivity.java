/*
 * Shows the stored chat sessions in a list and opens a chat with the partner of a tapped session.
 * Each onResume, and each state message whose what is 28673, starts a LoadChatSessionTask that
 * reads the session list off the main thread. Its onPostExecute rebuilds sessionList in place,
 * deletes from storage any session that has no last message, and tells the adapter to redraw. A
 * row tap copies the session's partner data into a User and starts ChatActivity with it. The row's
 * function button hands its User to the Bluetooth logic to invite a remote massage.
 */
package com.lanvato.underwear.ui.app.activity.chat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.chat.ChatLogic;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.chat.ChatSession;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.adapter.ChatSessionAdapter;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.UITipNumber;
import com.renritor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表界面
 */
public class ChatSessionActivity extends BoogieBaseActivity {

	private ListView listview_session;
	private View view_empty;
	// 会话列表适配器
	private ChatSessionAdapter sessionAdapter;
	// 会话列表
	private List<ChatSession> sessionList = new ArrayList<ChatSession>();

	// 聊天业务逻辑类
	private ChatLogic chatLogic = App.getInstance().getLogicManager().getChatLogic();


	/**
	 * 左上角按钮点击监听
	 */
	private View.OnClickListener onLeftButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChatSessionActivity.this.finish();
		}
	};
	
	// 点击会话到聊天界面
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes sessionList directly because it is the same list the adapter was
			// created with.
			ChatSession session = sessionList.get(position);
			
			// 根据会话构造聊天对象
			User user = new User();
			// The session id is parsed as a JID. Sending reads the picture, gender and devices of
			// this user back into the session, so it gets all the session knows of the partner
			// (the session holds the avatar in the thumb slot).
			user.setJid(Jid.parseJID(session.getId()));
			user.setNick(session.getName());
			user.setPhoto(new Photograph(session.getPhoto().getThumb(), session.getPhoto().getThumb()));
			user.setGender(session.getGender());
			user.addDevList(new Underwear(session.getUnderType(), ""));
			
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("chatactivity_intent_key_user", user);
			App.getInstance().getUiMananger().startChildActivity(ChatSessionActivity.this, ChatActivity.class, bundle);
		}
	};
	
	/**
	 * 列表项按钮回调
	 */
	private ChatSessionAdapter.OnItemViewCallback onItemViewListenter = new ChatSessionAdapter.OnItemViewCallback() {
		
		@Override
		public void onFunButtonClick(User user) {
			Logger.i(TAG, String.format("邀请(%s-%s)远程按摩", user.getNick(),user.getJid()));
			App.getInstance().getLogicManager().getBluetoothLogic().gotoInteractionMassage(ChatSessionActivity.this, user);
		}
		
		@Override
		public void onAvatarButtonClick(User user) {
			
		}
	};
	
	
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 界面初始化
		initUI();
	}
	
	@Override
	protected void onResume() {
		// Loading here rather than in onCreate reloads the list every time the screen comes back
		// to the foreground, for example on returning from ChatActivity.
		super.onResume();
		// 加载会话列表
		loadSessionList();
	}
	
	/**
	 * 界面初始化
	 */
	private void initUI() {
		setContentFrameView(R.layout.activity_chat_session);
		
		setTitleName("会话列表");
		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onLeftButtonClick);
		
		listview_session = (ListView) findViewById(R.id.listview_session);
		view_empty = findViewById(R.id.view_empty);
		
		sessionAdapter = new ChatSessionAdapter(this, sessionList);
		sessionAdapter.setCallback(onItemViewListenter);
		listview_session.setOnItemClickListener(onItemClickListener);
		listview_session.setEmptyView(view_empty);
		listview_session.setAdapter(sessionAdapter);
	}
	
	/**
	 * 数据初始化
	 */
	private void initData() {
		
		// 读取聊天会话列表
		loadSessionList();
	}
	
	@Override
	protected void handleStateMessage(Message msg) {
		switch (msg.what) {
		case 28673:
			loadSessionList();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 读取会话列表
	 */
	private void loadSessionList() {
		// A new task is created on each call, since an AsyncTask instance can be executed only
		// once.
		LoadChatSessionTask task = new LoadChatSessionTask();
		task.execute();
	}
	
	/**
	 * 会话加载任务
	 */
	private class LoadChatSessionTask extends AsyncTask<Void, Void, List<ChatSession>> {

		@Override
		protected List<ChatSession> doInBackground(Void... params) {
			// This runs on a background thread, so reading the session store does not block the
			// UI.
			List<ChatSession> list = chatLogic.getChatSessionPart().getSessionList();
			Logger.i(TAG, String.format("会话列表一共有%s个", list.size()));
			return list;
		}
		
		@Override
		protected void onPostExecute(List<ChatSession> result) {
			// onPostExecute runs on the UI thread, where the adapter's backing list may safely be
			// changed.
			super.onPostExecute(result);
			
			// 设置会话列表
			setSessionList(result);
		}
	}
	
	/**
	 * 设置会话列表
	 * @param list
	 */
	private void setSessionList(List<ChatSession> list) {
		// When the argument is sessionList itself, as in deleteSession, clearing would empty the
		// list being passed in, so the rebuild is skipped and only the redraw happens.
		if (sessionList != list) {
			// 清空会话列表
			sessionList.clear();
			if (list != null && !list.isEmpty()) {
				for (ChatSession session : list) {
					// 获得会话最新的聊天记录
					ChatMessage message = chatLogic.getChatSessionPart().getLastSessionMessage(session.getId());
					// 判断是否存在聊天记录
					if (message == null) {
						// 删除会话
						chatLogic.getChatSessionPart().deleteSession(session, true);
					} else {
						// Only sessions that still have a last message are shown. Sessions with
						// none are deleted from storage with the same call deleteSession uses, so
						// an empty session also disappears from later loads.
						sessionList.add(session);
					}
				}
				
			}
		}
		// 刷新列表
		sessionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除会话记录
	 * @param session
	 */
	private void deleteSession(ChatSession session) {
		if (session != null) {
			// 删除本地的会话记录
			chatLogic.getChatSessionPart().deleteSession(session, true);
			
			// The session is matched by id rather than by identity, and the loop exits after the
			// first match, so removing while indexing does not skip or overrun an element.
			int size = sessionList.size();
			for (int i=0; i<size; i++) {
				ChatSession item = sessionList.get(i);
				if (session.getId().equals(item.getId())) {
					sessionList.remove(i);
					break;
				}
			}
			
			// 刷新界面
			setSessionList(sessionList);

			// 设置未读消息个数
			UITipNumber.getInstance().setMessageSend(this);
			UITipNumber.getInstance().notifyCountChanged();
		}
	}

}
