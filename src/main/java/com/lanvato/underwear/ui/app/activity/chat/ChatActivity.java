/*
 * Runs a one-to-one chat screen. It opens a chat session for the user passed in the intent, loads
 * a page of stored messages on a background task, and shows them in a record view that is then
 * kept current by state messages from the base activity. Input arrives as typed text with smileys,
 * as hold-to-talk audio, or as a photo taken or picked. Each goes through a send helper that
 * checks the network and the user before handing the message to the chat logic and appending it to
 * the view. Tapping an audio message plays or downloads it and can chain into the next unheard
 * incoming clip. A static instance reference lets stopAudio reach the live screen; onCreate sets
 * it and finish clears it, and finish also cancels loading and recording and closes the session.
 */
package com.lanvato.underwear.ui.app.activity.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvato.core.infrastructure.utils.KeyboardUtils;
import com.lanvato.core.infrastructure.utils.MediaUtils;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.logic.chat.ChatLogic;
import com.lanvato.underwear.logic.chat.ChatLogicUtils;
import com.lanvato.underwear.logic.chat.OnMediaDownloadCompletionListener;
import com.lanvato.underwear.logic.friends.FriendsLogic;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.chat.ChatSession;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.activity.user.FriendHomeActivity;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.common.IKeyboardManageUI;
import com.lanvato.underwear.ui.app.utils.AppDialogManager;
import com.lanvato.underwear.ui.app.utils.MediaHelper;
import com.lanvato.underwear.ui.app.utils.SmilyUtils;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.utils.UITipNumber;
import com.lanvato.underwear.ui.app.utils.UiBitmapUtils;
import com.lanvato.underwear.ui.app.utils.UiUtils;
import com.lanvato.underwear.ui.app.utils.audio.recorder.ALAudioRecordCallback;
import com.lanvato.underwear.ui.app.utils.audio.recorder.ALAudioRecorder;
import com.lanvato.underwear.ui.app.view.custom.ChatMessageRecordView;
import com.lanvato.underwear.ui.app.view.custom.SmilyPanelView;
import com.lanvato.underwear.ui.app.view.widget.CircleImageView;
import com.lanvato.underwear.utils.DirHelper;
import com.lanvato.underwear.utils.DirUtils;
import com.lanvato.underwear.utils.UIL;
import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单聊主界面
 * 
 */

@SuppressLint("ClickableViewAccessibility")
public class ChatActivity extends BoogieBaseActivity implements IKeyboardManageUI.IKeyboardUI {

	/** debug tag */
	public static final String TAG = ChatActivity.class.getSimpleName();
	/** Activity Intent Extra Key Value For User */
	public static final String CHATACTIVITY_INTENT_KEY_USER = "chatactivity_intent_key_user";
	/** Activity Intent extra key , chat which lead to */
	public static final String INTENT_JUMP_TYPE = "intent_jump_type";
	/**
	 * Read from the INTENT_JUMP_TYPE extra. initData hides the massage button only for
	 * INTENT_JUMP_TYPE_NORMAL, so any other value, including 2, shows it.
	 */
	public static final int INTENT_JUMP_TYPE_NORMAL = 1; // 正常聊天
	public static final int INTENT_JUMP_TYPE_MASSAGE = 2; // 按摩引导的聊天

	/**
	 * Page size for history. The first load asks for 20 messages, and each press of the more
	 * button asks for the count already held plus 20, for example 20, then 40, then 60.
	 */
	public static final int COUNT_OF_MESSAGE_PER_PAGE = 20;
	public static final int CHAT_AUDIO_MOVE = 20;

	/** 录音文件暂时保存的文件名 */
	private static final String AUDIO_RECORD_TEMP_FILE = "chattempaudio.amr";

	/** 声音留下文件的最大时长 */
	private static final int MAX_AUDIO_RECORD_DURATION = 120000; // 单位毫秒
	/** 声音文件的最小时长 */
	private static final int MIN_AUDIO_RECORD_DURATION = 1000; // 单位毫秒

	/** current activity instance */
	private static ChatActivity instance = null;

	/** logic part */
	private ChatLogic chatLogic = App.getInstance().getLogicManager().getChatLogic();
	private FriendsLogic friendsLogic = App.getInstance().getLogicManager().getFriendsLogic();

	/** chat session info */
	private ChatSession session = null;

	/** current user info */
	private User me = App.getInstance().getLogicManager().getUserLogic().getMe();
	/** Chat user info */
	private User user = null;
	/** Chat screen show chat history message list */
	private final List<ChatMessage> messageList = new ArrayList<ChatMessage>();

	/** chat record view */
	private ChatMessageRecordView view_chat_message_record;
	/** input edit pannel */
	private View view_edit_pannel;
	/** for switch to speak mode */
	private Button button_speak_toggle;

	/** for switch edittext or speak button */
	private Button button_write_toggle;
	/** for user speak */
	private Button button_speak;
	/** button send */
	private Button button_send;
	/** for jump massage */
	private Button button_massage;
	/** for user input text */
	private EditText edit_message;
	/** user more panel */
	private View view_more_pannel;
	/** user input smiy */
	private SmilyPanelView view_smily_pannel;
	/**
	 * Made visible when the more panel, the smiley panel or the keyboard opens. Touching it closes
	 * all three and hides it again.
	 */
	private View view_out_click;
	/** 聊天对象的名字 */
	private TextView text_chat_title;
	/** 头像 */
	private CircleImageView image_avatar;
	/** progressBar */
	private ProgressBar progressBar;
	/** view from record audio angle */
	private LinearLayout layout_audio_lamp;
	/**
	 * Shown while recording when the finger is still within 20 pixels vertically of where it
	 * pressed.
	 */
	private View view_audio_lamp;
	/**
	 * Shown instead of view_audio_lamp once the finger has moved more than 20 pixels vertically,
	 * the distance at which release cancels the recording.
	 */
	private View view_audio_lamp_move;
	/** progress current value */
	private int progressCurrent;
	/** jump type from other activity */
	private int jumpType = INTENT_JUMP_TYPE_NORMAL;

	/**
	 * Copies instance into a local first, so a concurrent finish that clears the field cannot null
	 * it between the check and the call. Does nothing when no chat screen is alive. The stop is
	 * posted with runOnUiThread, so this method may be called from any thread.
	 */
	public static void stopAudio() {
		/**if the instance of ChatActivity != null ,stopAudio*/
		final ChatActivity activity = instance;
		if (activity != null && activity.view_chat_message_record != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					activity.view_chat_message_record.stopAudio();
				}
			});

		}
	}

	/**
	 * Returns the chat partner read from the intent in initData; it is null until onCreate has
	 * run.
	 */
	public User getUser_2() {
		return user;
	}

	/**
	 * 录音期间触摸事件监听
	 */
	private View.OnTouchListener onButtonSpeakTouchListener = new View.OnTouchListener() {
		// Positions kept across the events of one gesture: startY is set on ACTION_DOWN and
		// compared against on ACTION_MOVE and ACTION_UP.
		float endY = 0;
		float startY = 0;
		float tempY = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// press down
				startY = event.getY();
				// Stops any playback in the record view before a new recording starts. Without an
				// SD card the listener returns false and records nothing.
				view_chat_message_record.stopAudio();
				// start to record audio
				if (!FileUtils.hasSdcard()) {
					ToastUtils.showToast(R.string.no_sd_card);
					return false;
				}
				// Creates the temp audio directory only when external storage is mounted. If it is
				// missing and storage is not mounted, the directory is left missing.
				File dir = new File(DirHelper.getTempAudio());
				if (!dir.exists()) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						dir.mkdirs();
					}
				}
				// If start throws, the recorder is cancelled and true is returned early. The
				// button keeps its press-to-speak label and no lamp is shown.
				try {
					audioRecorder.start();
				} catch (Exception e) {
					audioRecorder.Cancel();
					return true;
				}
				button_speak.setText(R.string.release_to_send);
				view_audio_lamp.setVisibility(View.VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// record complete
				if (audioRecorder.isRecording()) {
					endY = event.getY();
					view_audio_lamp.setVisibility(View.GONE);
					view_audio_lamp_move.setVisibility(View.GONE);
					button_speak.setText(R.string.press_to_speak);
					// ACTION_CANCEL takes the same path as ACTION_UP. Example: with startY 300 and
					// endY 310 the distance is 10, below 20, so stop() is called; with endY 250 it
					// is 50, so Cancel() is called instead.
					if (Math.abs(endY - startY) < 20) {
						audioRecorder.stop();
					} else {
						audioRecorder.Cancel();
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Uses the same 20-pixel threshold as release, so the lamp on screen matches the
				// branch ACTION_UP will take.
				if (audioRecorder.isRecording()) {
					tempY = event.getY();
					if (Math.abs(tempY - startY) > 20) {
						view_audio_lamp.setVisibility(View.GONE);
						view_audio_lamp_move.setVisibility(View.VISIBLE);
					} else {
						view_audio_lamp.setVisibility(View.VISIBLE);
						view_audio_lamp_move.setVisibility(View.GONE);
					}
				}
			}
			// Returning true consumes the event, so the button's own touch handling does not run
			// for it.
			return true;
		}
	};

	/** 录音处理 */
	private ALAudioRecorder audioRecorder = null;
	/**
	 * Every view change in these callbacks is wrapped in runOnUiThread, so the callbacks can
	 * safely arrive on a thread other than the UI thread.
	 */
	private ALAudioRecordCallback audioRecordCallback = new ALAudioRecordCallback() {

		@Override
		public void onRecording() {
		}

        @Override
        public void onAudioStop() {
            // Sends the clip through doRecordStop, then resets the lamp progress to 0 through
            // showAudioRecordLampView(false).
            doRecordStop();
            Logger.i(TAG, "录音结束");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAudioRecordLampView(false);
                }
            });
        }

        // Shared by a normal stop and by the maximum-duration stop. The UI reset is posted to the
        // UI thread, while the file check and the send run on the calling thread. An empty path
        // does nothing. A clip shorter than 1000 ms only shows a toast: 800 ms is rejected and
        // 1500 ms is sent.
        private void doRecordStop() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view_audio_lamp.setVisibility(View.GONE);
                    button_speak.setText(R.string.press_to_speak);
                }
            });
            String filePath = audioRecorder.getFilePath();
            if (!TextUtils.isEmpty(filePath)) {
                Logger.i(TAG, String.format("得到录音文件 : %s", filePath));
                long duration = MediaUtils.getMediaDuration(filePath);
                if (duration < MIN_AUDIO_RECORD_DURATION) {
                    ToastUtils.showToast(R.string.record_audio_time_too_short);
                } else {
                    sendAudioMessage(filePath);
                }
            }
        }

		@Override
		public void onAudioProgressChanged(int seconds) {
		}

		@Override
		public void onAudioAmplitudeChanged(int ratio) {
			// The ratio is only logged. Each report simply advances the lamp progress by 5 steps
			// through showAudioRecordLampView(true).
			Logger.i(TAG, String.format("录音强度为%s", ratio));
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showAudioRecordLampView(true);
				}
			});
		}

		@Override
        public void onAudioMaxDurationReached() {
		    // Sends the clip through doRecordStop in the same way as onAudioStop, but does not
		    // reset the lamp progress.
		    doRecordStop();
            Logger.i(TAG, "最大时长已到");
        }

		@Override
		public void onAudioError(ALAudioRecorder.ALAudioRecordErroCode errorCode) {
			// Only the no-external-storage error shows a toast; every other error is only logged.
			Logger.e(TAG, String.format("录音出现错误%s", errorCode));
			/** 判断是否是没有外存 */
			switch (errorCode) {
			case AL_AUDIO_RECORD_TYPE_ERROR_NO_EXTENAL_STORAGE:
				ToastUtils.showToast(R.string.no_sd_card);
				break;
			default:
				break;
			}
		}

		@Override
		public void onAudioCancel() {
		}
	};

	private SmilyPanelView.OnSmilyItemSelectedListener onSmilyItemSelectedListener = new SmilyPanelView.OnSmilyItemSelectedListener() {

		@Override
		public void onSmilySelected(int imageId, String imageText) {
			// Inserts at the cursor only while the text is under 1000 characters and also under
			// 1000 minus the smiley code's length. Example: a 4-character code with 997 characters
			// already present passes the first check (997 < 1000) but fails the second (997 <
			// 996), so nothing is inserted.
			if (edit_message.getText().length() < 1000) {
				CharSequence smileySeq = SmilyUtils.convertSmily(ChatActivity.this, imageText);
				Editable ea = edit_message.getText();
				int tempLenth = 1000 - imageText.length();
				if (ea.length() < tempLenth) {
					ea.insert(edit_message.getSelectionStart(), smileySeq);
				}
			}
		}
	};

	/**
	 * Non-empty text switches to the edit state, which shows send and hides both toggles. Empty
	 * text switches to the write state, which shows the speak toggle and hides send.
	 */
	private TextWatcher messageTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(s)) {
				setButtonChatState(1);
			} else {
				setButtonChatState(3);
			}
		}
	};

	/**
	 * One listener shared by every clickable control, chosen by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.image_avatar:
				Bundle bundle = new Bundle();
				bundle.putSerializable("friendhomeactivity_intent_key_user", user);
				App.getInstance().getUiMananger().startChildActivity(getContext(), FriendHomeActivity.class, bundle);
				break;
			case R.id.button_more:
				// Opening the more panel also shows view_out_click. Closing it here leaves
				// view_out_click as it was.
				view_chat_message_record.scrollToBottom();
				setSmilyPannelVisible(false);
				KeyboardUtils.hideSoftKeyboard(ChatActivity.this, edit_message);

				// 切换更多布局
				View v2 = view_more_pannel;
				int visibility = v2.getVisibility();
				if (View.VISIBLE == visibility) {
					v2.setVisibility(View.GONE);
				} else {
					v2.setVisibility(View.VISIBLE);
					view_out_click.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.button_smily:
				view_more_pannel.setVisibility(View.GONE);
				// Forces text mode using the raw values 4 (INVISIBLE) for the speak button and 0
				// (VISIBLE) for the text field. Opening the smiley panel also hides the keyboard
				// and shows the out-click catcher.
				button_speak.setVisibility(4);
				edit_message.setVisibility(0);
				if (View.VISIBLE == view_smily_pannel.getVisibility()) {
					setSmilyPannelVisible(false);
				} else {
					view_out_click.setVisibility(View.VISIBLE);
					setSmilyPannelVisible(true);
					// 收起键盘
					KeyboardUtils.hideSoftKeyboard(ChatActivity.this, edit_message);
				}

				view_chat_message_record.scrollToBottom();
				break;
			case R.id.edit_message:
				// 编辑按钮
				if (view_more_pannel.getVisibility() == View.VISIBLE) {
					view_more_pannel.setVisibility(View.GONE);
				}
				setSmilyPannelVisible(false);
				// Tapping the text field closes the more and smiley panels so that only the
				// keyboard is open.
				KeyboardUtils.showSoftKeyboard(ChatActivity.this, edit_message);
				break;
			case R.id.button_speak_toggle:
				// 切换语音模式
				setButtonChatState(2);
				break;
			case R.id.button_write_toggle:
				setButtonChatState(3);
				break;
			case R.id.button_send:
				// 隐藏更多
				view_more_pannel.setVisibility(View.GONE);

				// Empty text shows a toast and swaps send back to the speak toggle. Otherwise the
				// text is sent and the field cleared; clearing fires afterTextChanged with empty
				// text, which moves the buttons to the write state.
				String text = edit_message.getText().toString();
				if (TextUtils.isEmpty(text)) {
					// 文本为空
					ToastUtils.showToast(R.string.please_input_something);
					button_send.setVisibility(View.INVISIBLE);
					button_speak_toggle.setVisibility(View.VISIBLE);
				} else {
					// 文本不为空
					sendTextMessage(text);
					edit_message.setText("");
					view_chat_message_record.scrollToBottom();
				}
				break;
			case R.id.button_take_photo:
				view_more_pannel.setVisibility(View.GONE);
				gotoTakePhoto();
				break;
			case R.id.button_picture:
				view_more_pannel.setVisibility(View.GONE);
				gotoSelectPicture();
				break;
			case R.id.button_massage:
				// Leaves the chat by way of finish, which runs the full teardown.
				finish();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Returns false, so the listener does not mark the touch as consumed.
	 */
	private View.OnTouchListener onOutClickViewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			setSmilyPannelVisible(false);
			KeyboardUtils.hideSoftKeyboard(ChatActivity.this, edit_message);

			// 切换更多布局
			view_more_pannel.setVisibility(View.GONE);
			view_out_click.setVisibility(View.GONE);

			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instance is set before the views exist. stopAudio checks view_chat_message_record for
		// null to cover that gap.
		instance = this;
		// initUI must run before initData, because initData writes the title, panel visibility and
		// button visibility into views that initUI looks up.
		initUI();
		initData();
		// 展示历史消息的样式处理
		view_chat_message_record.setButtonMoreVisible(false);
	}

	/** init current activity view(UI) */
	private void initUI() {
		// Looks up the views and attaches listeners. The recorder is created here with the temp
		// audio directory and the fixed file name, so audioRecorder stays null until this runs.
		setContentFrameView(R.layout.activity_chat);
		setTitleBarVisibility(false);

		findViewById(R.id.button_back).setOnClickListener(onClickListener);
		text_chat_title = (TextView) findViewById(R.id.text_chat_title);
		image_avatar = (CircleImageView) findViewById(R.id.image_avatar);
		image_avatar.setOnClickListener(onClickListener);

		view_chat_message_record = (ChatMessageRecordView) findViewById(R.id.view_chat_message_record);
		view_chat_message_record.setOnViewEventListener(onViewEventListener);
		view_edit_pannel = findViewById(R.id.view_edit_pannel);
		button_speak_toggle = (Button) findViewById(R.id.button_speak_toggle);
		button_write_toggle = (Button) findViewById(R.id.button_write_toggle);
		button_send = (Button) findViewById(R.id.button_send);
		button_speak = (Button) findViewById(R.id.button_speak);
		edit_message = (EditText) findViewById(R.id.edit_message);

		findViewById(R.id.button_more).setOnClickListener(onClickListener);
		button_speak_toggle.setOnClickListener(onClickListener);
		button_write_toggle.setOnClickListener(onClickListener);
		button_send.setOnClickListener(onClickListener);
		button_speak.setOnTouchListener(onButtonSpeakTouchListener);
		edit_message.setOnClickListener(onClickListener);
		edit_message.addTextChangedListener(messageTextWatcher);

		view_more_pannel = findViewById(R.id.view_more_pannel);
		view_smily_pannel = (SmilyPanelView) findViewById(R.id.view_smily_pannel);
		view_out_click = findViewById(R.id.view_out_click);
		view_smily_pannel.setOnSmilyItemSelectedListener(onSmilyItemSelectedListener);
		findViewById(R.id.button_smily).setOnClickListener(onClickListener);
		findViewById(R.id.button_picture).setOnClickListener(onClickListener);
		findViewById(R.id.button_take_photo).setOnClickListener(onClickListener);
		view_out_click.setOnTouchListener(onOutClickViewTouchListener);
		button_massage = (Button) findViewById(R.id.button_massage);
		button_massage.setOnClickListener(onClickListener);

		view_audio_lamp = findViewById(R.id.view_audio_lamp);
		layout_audio_lamp = (LinearLayout) findViewById(R.id.layout_audio_lamp);
		view_audio_lamp_move = findViewById(R.id.view_audio_lamp_move);

		audioRecorder = new ALAudioRecorder(this, DirUtils.Temp.getTempAudioDir(), AUDIO_RECORD_TEMP_FILE,
				audioRecordCallback);
		// The 120000 ms limit is two minutes. When it is reached, onAudioMaxDurationReached sends
		// the clip through doRecordStop.
		audioRecorder.setMaxDuration(MAX_AUDIO_RECORD_DURATION);

	}

	/** init current activity data */
	private void initData() {
		// The user extra must be present, because its jid is dereferenced right away when the
		// session is opened.
		user = (User) getIntent().getSerializableExtra(CHATACTIVITY_INTENT_KEY_USER);
		jumpType = getIntent().getIntExtra(INTENT_JUMP_TYPE, INTENT_JUMP_TYPE_NORMAL);

		chatLogic = App.getInstance().getLogicManager().getChatLogic();
		// Opens the session for the partner's jid, marks messages of the listed types as read, and
		// resets any failed messages before anything is shown.
		session = chatLogic.getChatSessionPart().openSessionForUser(user.getJid()); // 打开聊天会话
		chatLogic.getChatSessionPart().setMessageReadWithTypes(session.getId(), // 将此界面可显示的消息设置为认读
				new int[] { 1, 3, 4, 2, 6 });
		chatLogic.getChatSessionPart().resetAllFailedMessage(session.getId()); // 重置失败的消息
		setTitleData(user);

		// The input panel is shown only when the session allows replies.
		if (session.isReplyable()) {
			view_edit_pannel.setVisibility(View.VISIBLE);
		} else {
			view_edit_pannel.setVisibility(View.GONE);
		}

		// 来源处理
		if (jumpType == INTENT_JUMP_TYPE_NORMAL) {
			button_massage.setVisibility(View.GONE);
		} else {
			button_massage.setVisibility(View.VISIBLE);
		}
		// First load: a single page of 20 messages, scrolled to the newest.
		reloadSessionMessage(COUNT_OF_MESSAGE_PER_PAGE, true);
	}

	/** message handler */
	@Override
	protected void handleStateMessage(Message msg) {
		// The base class handles the message first. The codes listed here are routed to their
		// handlers, and any other code is ignored.
		super.handleStateMessage(msg);
		switch (msg.what) {
		case 28675:
			handleChatMessageReceived(msg);
			break;
		case 28676:
			handleChatMessageStatusChanged(msg);
			break;
		case 28677:
			handleChatMessageProgressChanged(msg);
			break;
		case 28678:
			handleChatMessageMediaDownloadedChanged(msg);
			break;
		case 28679:
			handleChatMessageForwardResult(msg);
			break;
		case 16387:
			handleGetUserVCard(msg);
			break;
		default:
			break;
		}
	}

	private void setTitleData(User user) {
		// Shows the nickname and loads the avatar thumbnail from a URL formatted by the net logic,
		// with the default head drawable as the placeholder option.
		text_chat_title.setText(user.getNick());
		UIL.display(App.getInstance().getLogicManager().getNetLogic().formatMediaUrl(user.getPhoto().getThumb()),image_avatar, UIL.getOption(R.drawable.head_list_item_default));
	}

	@Override
	protected void onPause() {
		/** 隐藏ChatActivity的页面应该停止当前音频播放 */
		view_chat_message_record.stopAudio();
		// Playback is stopped before the base pause, so leaving the screen does not keep audio
		// playing.
		super.onPause();
	}

	@Override
	public void finish() {
		// Clearing instance first turns later stopAudio calls into no-ops.
		instance = null;
		// Cancelling the loading task and a recording in progress comes before the session is
		// closed.
		if (messageLoadingTask != null) {
			messageLoadingTask.cancel(true);
			messageLoadingTask = null;
		}
		if (audioRecorder != null) {
			if (audioRecorder.isRecording()) {
				audioRecorder.Cancel();
			}
		}
		view_chat_message_record.stopAudio();
		// Closes the session opened in initData. Back, the back button and the massage button all
		// reach this point.
		chatLogic.getChatSessionPart().closeSession(session);
		KeyboardUtils.hideSoftKeyboard(ChatActivity.this, edit_message);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Each back press closes one layer: the more panel first, then the smiley panel, and only
		// then the screen.
		if (view_more_pannel.getVisibility() == View.VISIBLE) {
			view_more_pannel.setVisibility(View.GONE);
		} else if (view_smily_pannel.getVisibility() == View.VISIBLE) {
			setSmilyPannelVisible(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 处理收到的聊天消息
	 * 
	 * @param message
	 */
	private void handleChatMessageReceived(Message message) {
		// A message is shown only when its target jid matches the partner's jid, ignoring the
		// resource. addMessageToView then appends it on the UI thread and scrolls to it.
		ChatMessage chatMessage = (ChatMessage) message.obj;
		if (user != null) {
			if (user.getJid() != null) {
				// 判断消息是否显示在此聊天界面
				if (user.getJid().equalsWithoutResource(chatMessage.getTargetJid())) {
					addMessageToView(chatMessage, true);
				}
			}
		}
	}

	private void handleChatMessageStatusChanged(Message message) {
		Bundle bundle = (Bundle) message.obj;
		String msgId = bundle.getString("message_status_changed_sessionid");
		int status = bundle.getInt("message_status_changed_status");
		// The record view finds the message by id and updates its displayed status.
		view_chat_message_record.updateMessageStatus(msgId, status);

		// For a failed download of a media message already in the list, the download-failed toast is shown
		// once, since the loop stops at the first id match.
		if (status == ChatMessage.STATUS_DISPLAY_DOWNLOAD_FAILED && !TextUtils.isEmpty(msgId) && !messageList.isEmpty()) {
			for (ChatMessage chatMessage : messageList) {
				if (msgId.equals(chatMessage.getId())) {
					if (chatMessage.isMediaType()) {
						// 下载失败
						ToastUtils.showToast(R.string.download_failed);
					}
					break;
				}
			}
		}
	}

	private void handleChatMessageProgressChanged(Message message) {
		Bundle bundle = (Bundle) message.obj;
		String msgId = bundle.getString("message_progress_changed_messageid");
		float progress = bundle.getFloat("message_progress_changed_progress");
		// Forwards the transfer progress for one message id to the record view.
		view_chat_message_record.updateMessageProgress(msgId, progress);
	}

	private void handleChatMessageMediaDownloadedChanged(Message message) {
		Bundle bundle = (Bundle) message.obj;
		String msgId = bundle.getString("message_media_downloaded_messageid");
		boolean downloaded = bundle.getBoolean("message_media_downloaded_download");
		// Forwards the media-downloaded flag, by message id, to the record view.
		view_chat_message_record.updateMessageMediaDownloaded(msgId, downloaded);

	}

	private void handleChatMessageForwardResult(Message message) {
		Bundle bundle = (Bundle) message.obj;
		boolean succeed = bundle.getBoolean("send_message_result_success");
	}

	/**
	 * 用户资料,默认头像处理
	 * 
	 * @param message
	 */
	private void handleGetUserVCard(Message message) {
		User user = (User) message.obj;
		// Updates from other users are ignored. For the partner, both the avatars in the list and
		// the title bar are refreshed.
		if (!user.getJid().equalsWithoutResource(this.user.getJid())) return;
		view_chat_message_record.updateUser(user);
		setTitleData(user);
	}

	/**
	 * Holds the playback-chain state. playingAudioMsgId is the clip whose download or playback is
	 * awaited, and continuePlayAudioMsg says whether a finished clip should start the next unheard
	 * one. A click, a long click or an avatar click resets both.
	 */
	private ChatMessageRecordView.OnViewEventListener onViewEventListener = new ChatMessageRecordView.OnViewEventListener() {

		/** 当前需要播放音频的消息ID */
		private String playingAudioMsgId = "";
		/** 是否继续播放下一条未读音频消息 */
		private boolean continuePlayAudioMsg = false; // 是否开始顺序听语音
		private OnMediaDownloadCompletionListener onMediaDownloadCompletionListener = new OnMediaDownloadCompletionListener() {

			@Override
			public void onMediaDownloadCompleted(final ChatMessage msg) {
				// 判断消息ID是否为正在播放的消息
				if (msg.getId().equals(playingAudioMsgId)) {
					runOnUiThread(new Runnable() {
						public void run() {
							view_chat_message_record.playAudio(msg);
						}
					});

				}
			}
		};

		@Override
		public void onButtonMoreClick() {
			// Ignored while a load is running. Otherwise it requests the held count plus 20
			// without scrolling, for example 40 when 20 are held.
			if (!isLoadingMessage) {
				// 展示历史消息的样式处理
				view_chat_message_record.setButtonMoreVisible(false);
				reloadSessionMessage(session.getMessageList().size() + COUNT_OF_MESSAGE_PER_PAGE, false);
			}
		}

		@Override
		public void onAvatarClick(User user) {
			playingAudioMsgId = "";
			continuePlayAudioMsg = false;
			if (user != null) {
				Bundle bundle = new Bundle();
				if (!user.getJid().equalsWithoutResource(me.getJid())) {
				}
			}
		}

		@Override
		public void onAvatarLongClick(User user) {
		}

		@Override
		public void onMessageClick(final ChatMessage message) {
			// 认为只要是点击了消息，就不继续语音播放了
			playingAudioMsgId = "";
			continuePlayAudioMsg = false;

			switch (message.getType()) {
			case ChatMessage.TYPE_AUDIO:
				// A clip whose downloaded flag is still false counts as unheard, and tapping it
				// starts the chain.
				if (!message.isMediaDownloaded()) {
					// 如果语音消息ID是未读语音消息，则点击之后需要连续播放未读语音消息
					continuePlayAudioMsg = true;
				} else {
					continuePlayAudioMsg = false;
				}
				playingAudioMsgId = message.getId();

				// The flag is set before the file check, so the tapped clip no longer counts as
				// unheard when onAudioPlayCompleted searches for the next one.
				chatLogic.getMediaPart().changeMessageMediaDownloaded(message, true);
				if (chatLogic.getMediaPart().checkMediaFileDownload(message)) {
					// 文件存在
					if (view_chat_message_record.isPlayingAudio(message)) {
						view_chat_message_record.stopAudio();
						playingAudioMsgId = "";
					} else {
						view_chat_message_record.playAudio(message);
					}

				} else {
					// 文件不存在，要进行网络下载
					if (UiUtils.checkNetwork(true)) {
						// Without a network nothing happens. After a download,
						// onMediaDownloadCompletionListener plays the clip if it is still awaited.
						chatLogic.getMediaPart().downloadMessageMedia(message, onMediaDownloadCompletionListener);
					}
				}

				break;
			case ChatMessage.TYPE_IMAGE:
				// 更新是否下载过
				chatLogic.getMediaPart().changeMessageMediaDownloaded(message, true);
				// While a message is sending or has failed, the image comes from the local file
				// being sent rather than from the downloaded media.
				if ((message.getStatus() == ChatMessage.STATUS_TRANSTION_SENDING) || (message.getStatus() == ChatMessage.STATUS_TRANSTION_FAILED)) {
					String filepath = chatLogic.getMediaPart().getSendingMediaFilePath(message);
					if (!TextUtils.isEmpty(filepath)) {
						view_chat_message_record.stopAudio();
						App.getInstance().getDialogManager().showChatLargeImage(ChatActivity.this, filepath);
					}
				} else { // 点击显示的是本地大图或者下载得来的大图
					if (chatLogic.getMediaPart().checkMediaFileDownload(message)) { // 文件存在
						String filepath = ChatLogicUtils.getMediaFilePath(message);
						// 文件存在
						if (!TextUtils.isEmpty(filepath)) {
							view_chat_message_record.stopAudio();
							App.getInstance().getDialogManager().showChatLargeImage(ChatActivity.this, filepath);
						}
					} else { // 文件不存在，要下载
						if (UiUtils.checkNetwork(true)) {
							chatLogic.getMediaPart().downloadMessageMedia(message,
									new OnMediaDownloadCompletionListener() {

										@Override
										public void onMediaDownloadCompleted(ChatMessage message) {
											// The download callback is moved to the UI thread
											// before it opens the large-image dialog.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													String filepath = ChatLogicUtils.getMediaFilePath(message);
													if (!TextUtils.isEmpty(filepath)) {
														view_chat_message_record.stopAudio();
														App.getInstance().getDialogManager()
																.showChatLargeImage(ChatActivity.this, filepath);
													}
												}
											});
										}
									});
						}

					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onMessageLongClick(ChatMessage message) {
			// 认为只要是长按了消息，就不继续语音播放了
			playingAudioMsgId = "";
			continuePlayAudioMsg = false;

			// A long press opens the action dialog that matches the type; other types are ignored.
			switch (message.getType()) {
			case ChatMessage.TYPE_TEXT:
				showTextDialog(message);
				break;
			case ChatMessage.TYPE_IMAGE:
				showImageDialog(message);
				break;
			case ChatMessage.TYPE_AUDIO:
				showAudioDialog(message);
				break;
			default:
				break;
			}
		}

		@Override
		public void onCancelButtonClick(final ChatMessage msg) {
			// Hands cancellation of the media transfer for this message to the media part.
			chatLogic.getMediaPart().cancelMediaMessageTranstion(msg);
		}

		@Override
		public void onFailedButtonClick(ChatMessage message) {
			if (UiUtils.checkNetwork(true)) {
				// A resend happens only with a network connection, and only for a message sent by
				// me whose status allows resending.
				if (message.isFromMe() && message.isResendableStatus()) {
					chatLogic.getSingleChatPart().resendMessage(message);
				}
			}
		}

		@Override
		public void onAudioPlayCompleted(ChatMessage msg) {
			// Example: the list is [A0 finished audio, T1 text, A2 audio from me, A3 unheard
			// incoming audio]. The start index is 0 and the scan from 1 picks A3. If the finished
			// id is not found, the start stays 0, so the scan still begins at index 1.
			if (continuePlayAudioMsg) {
				ChatMessage nextMsg = null;
				// 如果该条语音本意就是继续播放下一天音频，则需要查找下一条未读的音频消息
				int checkStartIndex = 0;
				int size = session.getMessageList().size();
				for (int i = 0; i < size; ++i) {
					ChatMessage checkMsg = session.getMessageList().get(i);
					// 开始遍历
					if (msg.getId().equals(checkMsg.getId())) {
						checkStartIndex = i;
						break;
					}
				}

				// 从它的下一条开始遍历
				size = session.getMessageList().size();
				for (int i = checkStartIndex + 1; i < size; ++i) {
					ChatMessage checkMsg = session.getMessageList().get(i);
					if (checkMsg.getType() == ChatMessage.TYPE_AUDIO && !checkMsg.isFromMe()
							&& !checkMsg.isMediaDownloaded()) {
						nextMsg = checkMsg;
						break;
					}
				}

				// When no unheard incoming clip follows, the chain ends.
				if (nextMsg == null) {
					Logger.i(TAG, "没有下一条未读语音了");
					// 没有未读的语音了
					continuePlayAudioMsg = false;
				} else {
					playingAudioMsgId = nextMsg.getId();
					Logger.i(TAG, "继续播放下一条未读语音了");
					// 有下一条未读语音，进行播放
					// 语音消息，检查是否下载了
					chatLogic.getMediaPart().changeMessageMediaDownloaded(nextMsg, true);
					if (chatLogic.getMediaPart().checkMediaFileDownload(nextMsg)) {
						// 文件存在

						if (view_chat_message_record.isPlayingAudio(nextMsg)) {
							view_chat_message_record.stopAudio();
							playingAudioMsgId = "";
						} else {
							view_chat_message_record.playAudio(nextMsg);
						}

					} else {
						// 文件不存在，要进行网络下载
						if (UiUtils.checkNetwork(true)) {
							chatLogic.getMediaPart().downloadMessageMedia(nextMsg, onMediaDownloadCompletionListener);
						}
					}
				}
			} else {
				Logger.i(TAG, "不用继续播放语音了");
			}
		}

	};

	/**
	 * Returns the same partner as getUser_2, read from the intent in initData.
	 */
	public User getCurrentUser() {
		return user;
	}

	/** 显示会话消息的任务 */
	private AsyncTask<String, String, Integer> messageLoadingTask = null;
	/** 是否正在加载消息 */
	private boolean isLoadingMessage = false;

	/** 显示会话消息到列表中去 */
	private void showSessionMessage(boolean scrollToBottom) {
		// messageList is the copy that handleChatMessageStatusChanged searches; it is rebuilt from
		// the session on every load.
		messageList.clear();
		messageList.addAll(session.getMessageList());
		view_chat_message_record.setMessageList(user, messageList, false, scrollToBottom);

		// After 2000 ms, compares the stored total with the held count. With a total of 45 and 20
		// held the more button is shown; with 20 and 20 it stays hidden.
		postRunnable(new Runnable() {

			@Override
			public void run() {
				int totalCount = chatLogic.getChatSessionPart().getSessionMessageCount(session.getId());
				boolean z = totalCount > messageList.size();
				view_chat_message_record.setButtonMoreVisible(z);
			}
		}, 2000);

		// Messages of the listed types are marked read only when the session has unread messages.
		// The unread badge outside this screen is then refreshed.
		int unreadNumber = chatLogic.getChatSessionPart().getSessionUnreadMessageCount(session);
		if (unreadNumber > 0) {
			chatLogic.getChatSessionPart().setMessageReadWithTypes(session.getId(), // 将此界面可显示的消息设置为认读
					new int[] { 1, 3, 4, 2 });

		}

		// 更新外面未读消息的数字显示
		UITipNumber.getInstance().setMessageSend(this);
		UITipNumber.getInstance().notifyCountChanged();
	}

	/** 加载会话中的消息 */
	public void reloadSessionMessage(final int countToLoad, final boolean scrollToBottom) {
		// Each call creates a new task and stores it so finish can cancel it. The background step
		// sets isLoadingMessage and has the session part reload countToLoad messages.
		messageLoadingTask = new AsyncTask<String, String, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				isLoadingMessage = true;
				view_chat_message_record.setButtonMoreVisible(false);
				chatLogic.getChatSessionPart().reloadSessionMessage(countToLoad);
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// onPostExecute already runs on the UI thread, so this runnable runs right away.
				// The list is shown and isLoadingMessage cleared before messageLoadingTask is set
				// to null.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showSessionMessage(scrollToBottom);
						isLoadingMessage = false;
					}
				});
				super.onPostExecute(result);
				messageLoadingTask = null;
			}

		};
		messageLoadingTask.execute("");
	}

	public void addMessageToView(final ChatMessage message, final boolean scrollToBottom) {
		// A null message is ignored. The append is posted to the UI thread, so senders on picture
		// threads and recorder callbacks can call this directly.
		if (message != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					view_chat_message_record.addMessage(message, scrollToBottom);

				}
			});
		}
	}

	private void setSmilyPannelVisible(boolean flag) {
		if (flag) {
			view_smily_pannel.setVisibility(View.VISIBLE);
		} else {
			view_smily_pannel.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示语音录制波动图像
	 * 
	 * @param visible
	 */
	private void showAudioRecordLampView(boolean visible) {
		// Replaces the lamp with a freshly inflated view on every call. progressCurrent carries
		// over between calls: true adds 5, false resets to 0, and values above 100 wrap to 0.
		// Starting from 0, the 20th report reaches 100 and the 21st wraps to 0.
		if (layout_audio_lamp.getChildCount() > 0) {
			layout_audio_lamp.removeAllViews();
		}
		View view = View.inflate(ChatActivity.this, R.layout.view_chat_record, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		if (visible == true) {
			progressCurrent = progressCurrent + 5;
		} else {
			progressCurrent = 0;
		}
		if (progressCurrent > 100) {
			progressCurrent = 0;
		}
		progressBar.setProgress(progressCurrent);
		layout_audio_lamp.addView(view);
	}

	/**
	 * Callers pass the literals 1, 2 and 3, which match these constants.
	 */
	private static final int BTN_EDIT = 1;
	private static final int BTN_SPEAK = 2;
	private static final int BTN_WRITE = 3;

	/**
	 * 聊天状态变换
	 * 
	 * @param mode
	 */
	private void setButtonChatState(int mode) {
		switch (mode) {
		case BTN_EDIT:
			button_speak_toggle.setVisibility(View.INVISIBLE);
			button_write_toggle.setVisibility(View.INVISIBLE);
			int visible = button_send.getVisibility();
			Logger.i(TAG, "正在编辑,是否隐藏：" + visible);
			// Send is shown only when it was INVISIBLE (4). A send button set to GONE stays
			// hidden.
			if (visible == 4) {
				button_send.setVisibility(View.VISIBLE);
				Logger.i(TAG, "发送按钮显示了");
			}
			break;
		case BTN_SPEAK:
			Logger.i(TAG, "点击了语言按钮");
			// Speak mode shows the hold-to-talk button in place of the text field, and hides send,
			// both panels and the keyboard.
			edit_message.setVisibility(View.INVISIBLE);
			button_speak.setVisibility(View.VISIBLE);
			button_speak_toggle.setVisibility(View.INVISIBLE);
			button_send.setVisibility(View.INVISIBLE);
			button_write_toggle.setVisibility(View.VISIBLE);
			view_more_pannel.setVisibility(View.GONE);

			setSmilyPannelVisible(false);
			KeyboardUtils.hideSoftKeyboard(ChatActivity.this, edit_message);
			break;
		case BTN_WRITE:
			Logger.i(TAG, "点击了文本按钮");
			// Write mode undoes speak mode: the text field and speak toggle return, and send stays
			// hidden until text is typed.
			button_send.setVisibility(View.INVISIBLE);
			button_write_toggle.setVisibility(View.INVISIBLE);
			button_speak_toggle.setVisibility(View.VISIBLE);
			button_speak.setVisibility(View.INVISIBLE);
			edit_message.setVisibility(View.VISIBLE);
			view_more_pannel.setVisibility(View.GONE);
			setSmilyPannelVisible(false);
			break;

		default:
			break;
		}
	}

	private boolean checkCanSendMessage() {
		// Sending requires both a network connection and a known partner; without either, false is
		// returned.
		if (UiUtils.checkNetwork(true)) {
			if (user != null) {
				return true;
			} else {
				Logger.i(TAG, "没user，发个屌丝");
				return false;
			}
		} else {
			return false;
		}
	}

	private void sendTextMessage(String messageBody) {
		if (!TextUtils.isEmpty(messageBody)) {
			if (checkCanSendMessage()) {
				// The chat logic builds and sends the message. The returned message is appended
				// and scrolled to, and a null return is skipped by addMessageToView.
				ChatMessage message = chatLogic.getSingleChatPart().sendTextMessage(user, messageBody);
				addMessageToView(message, true);
			}
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param imagePath
	 */
	private void sendImageMessage(String imagePath) {
		if (!TextUtils.isEmpty(imagePath)) {
			if (checkCanSendMessage()) {

				// Receives the processed temp copy from sendPicture, never the original file.
				ChatMessage message = chatLogic.getSingleChatPart().sendImageMessage(user, imagePath);
				addMessageToView(message, true);
			}
		}
	}

	/**
	 * 发送音频消息
	 * 
	 * @param audioPath
	 */
	private void sendAudioMessage(String audioPath) {
		if (!TextUtils.isEmpty(audioPath)) {
			if (checkCanSendMessage()) {
				{
					// Receives the recorder's file path from doRecordStop, only after the minimum
					// duration check has passed.
					ChatMessage message = chatLogic.getSingleChatPart().sendAudioMessage(user, audioPath);
					addMessageToView(message, true);
				}
			}
		}
	}

	@Override
	public void onKeyboardStateChanged(int STATE) {
		switch (STATE) {
		// Only this state acts: a posted runnable closes the smiley panel, shows the out-click
		// catcher and scrolls to the bottom. Every other state is ignored.
		case -3:
			postRunnable(new Runnable() {

				@Override
				public void run() {
					// 关闭表情编辑板
					setSmilyPannelVisible(false);
					view_out_click.setVisibility(View.VISIBLE);

					view_chat_message_record.scrollToBottom();
				}
			});

			break;
		default:
			break;
		}
	}

	// ===================action
	private static final int REQUEST_CODE_TAKE_PHOTO = 2;
	/**
	 * Lets onActivityResult tell the camera result apart from the gallery result.
	 */
	private static final int REQUEST_CODE_SELECT_PICTURE = 3;

	/**
	 * 拍照
	 */
	private void gotoTakePhoto() {
		if (!FileUtils.hasSdcard()) {
			ToastUtils.showToast(R.string.no_sd_card);
			return;
		}
		// Both capture paths need an SD card; without one they show a toast and return.
		MediaHelper.takePhoto(ChatActivity.this, REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * 选取图片
	 */
	private void gotoSelectPicture() {
		if (!FileUtils.hasSdcard()) {
			ToastUtils.showToast(R.string.no_sd_card);
			return;
		}
		MediaHelper.selectPicture(ChatActivity.this, REQUEST_CODE_SELECT_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are dropped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PHOTO:
				handleTackPhoto(data);
				break;
			case REQUEST_CODE_SELECT_PICTURE:
				handleSelectPicture(data);
				break;
			default:
				break;
			}
		}
	}

	private void handleTackPhoto(Intent intent) {
		if (UiUtils.isNetAviable(true)) {
			// The photo location comes from MediaHelper.tmpuri, not from the returned intent.
			final Uri uri = MediaHelper.tmpuri;
			if (uri != null) {
				// photo
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Tries the path resolved from the uri first and falls back to
						// uri.getPath(). The work runs on a new thread because sendPicture does
						// bitmap processing and file writes.
						String path = DirHelper.getFilePathByUri(ChatActivity.this, uri) != null ? DirHelper
								.getFilePathByUri(ChatActivity.this, uri) : uri.getPath();
						sendPicture(path);
					}
				});
				thread.start();
			}
		}
	}

	/**
	 * 处理选择图片的数据
	 * 
	 * @param intent
	 */
	private void handleSelectPicture(Intent intent) {
		// picture
		if (UiUtils.isNetAviable(true)) {

			final Uri uri = intent.getData();
			if (uri != null) {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// 格式转换
						String path = DirHelper.getFilePathByUri(ChatActivity.this, uri);
						if (path == null) {
							path = uri.getPath();
						}
						if (!MediaHelper.getMIMEType(path).endsWith("image/*")) {
							Logger.i(TAG, "选择文件不是图片格式，无法发送");
							return;
						}

						sendPicture(path);
					}
				});
				thread.start();

			}
		}
	}

	/**
	 * 发送图片
	 * 
	 * @param path
	 */

	private void sendPicture(String path) {
		// A missing file is ignored. The picture is processed into a temp file with a random
		// "sendpic" .jpg name, and only a successful conversion is sent.
		if (FileUtils.exists(path)) {

			String outpath = DirHelper.getTempImage() + FileUtils.createRandomFileName("sendpic", ".jpg");
			boolean success = UiBitmapUtils.handleBitmapForSendMessageToFile(path, outpath);
			if (success) {

				sendImageMessage(outpath);
			}
		}
	}

	private void showTextDialog(final ChatMessage message) {
		App.getInstance().getDialogManager()
				.showActionChatMessageDialog(ChatActivity.this, message, new AppDialogManager.chatLongClickCallback() {

					@Override
					public void onDeleteButtonClick(ChatMessage message) {
						// Deletes the row from the chat database by session and message id, then
						// removes the message from the view. The image and audio dialogs below do
						// the same.
						DBManager.getInstance().getChatDbOperator()
								.deleteChatMessage(message.getSessionId(), message.getId());
						view_chat_message_record.removeMessage(message.getId(), false);

					}

					@Override
					public void onCancelButtonClick() {

					}
				});
	}

	private void showImageDialog(final ChatMessage message) {
		App.getInstance().getDialogManager()
				.showActionChatMessageDialog(ChatActivity.this, message, new AppDialogManager.chatLongClickCallback() {

					@Override
					public void onDeleteButtonClick(ChatMessage message) {
						// Same delete path as the text dialog, by session and message id.
						DBManager.getInstance().getChatDbOperator()
								.deleteChatMessage(message.getSessionId(), message.getId());
						view_chat_message_record.removeMessage(message.getId(), false);

					}

					@Override
					public void onCancelButtonClick() {

					}
				});
	}

	private void showAudioDialog(final ChatMessage message) {
		App.getInstance().getDialogManager()
				.showActionChatMessageDialog(ChatActivity.this, message, new AppDialogManager.chatLongClickCallback() {

					@Override
					public void onDeleteButtonClick(ChatMessage message) {
						// Same delete path as the text dialog, by session and message id.
						DBManager.getInstance().getChatDbOperator()
								.deleteChatMessage(message.getSessionId(), message.getId());
						view_chat_message_record.removeMessage(message.getId(), false);

					}

					@Override
					public void onCancelButtonClick() {

					}
				});
	}
}
