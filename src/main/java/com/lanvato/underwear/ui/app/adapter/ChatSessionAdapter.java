/*
 * Shows chat sessions as rows with name, unread badge, last-message summary, avatar, gender icon
 * and underwear icons. For each row, getView asks the ChatLogic's session part for that session's
 * last message and unread count by session id. getMessageType turns the message into summary text:
 * audio and image messages get sent or received strings, and other types keep their content.
 * System messages are rendered as HTML with the image getter, and the rest go through smiley
 * conversion. The fun button is tagged with its session, and a click builds a small User from it
 * for the OnItemViewCallback.
 */
package com.lanvato.underwear.ui.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.chat.ChatLogic;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.chat.ChatSession;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.AppTextHtmlImageGetter;
import com.lanvato.underwear.ui.app.utils.SmilyUtils;
import com.lanvato.underwear.ui.app.view.widget.CircleImageView;
import com.lanvato.underwear.utils.UIL;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ChatSessionAdapter extends BaseAdapter {
	private Context context;
	private List<ChatSession> list;
	/**
	 * Taken once from the app's logic manager in the constructor and asked twice on every bind.
	 */
	private ChatLogic chatLogic;
	/**
	 * Resolves the images referenced in system-message HTML.
	 */
	private android.text.Html.ImageGetter imageGetter;
	private DisplayImageOptions options;

	public ChatSessionAdapter(Context context, List<ChatSession> list) {
		this.chatLogic = App.getInstance().getLogicManager().getChatLogic();
		this.context = context;
		this.list = list;
		imageGetter = new AppTextHtmlImageGetter(context);
		// Display options for avatar loads, built from the default head drawable.
		options = UIL.getOption(R.drawable.head_list_item_default);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private OnItemViewCallback callback;

	public void setCallback(OnItemViewCallback callback) {
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = View.inflate(context,
					R.layout.view_chat_session_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.text_nick = (TextView) convertView
					.findViewById(R.id.text_nick);
			viewHolder.text_new = (TextView) convertView
					.findViewById(R.id.text_new);
			viewHolder.text_subject = (TextView) convertView
					.findViewById(R.id.text_subject);
			viewHolder.text_distance = (TextView) convertView
					.findViewById(R.id.text_distance);
			viewHolder.image_avatar = (CircleImageView) convertView
					.findViewById(R.id.image_avatar);
			viewHolder.image_sex = (ImageView) convertView
					.findViewById(R.id.image_sex);

			viewHolder.image_bra = (ImageView) convertView
					.findViewById(R.id.image_bra);
			viewHolder.image_underwear = (ImageView) convertView
					.findViewById(R.id.image_underwear);
			viewHolder.button_fun = (TextView) convertView
					.findViewById(R.id.button_fun);
			// Listeners are attached only when a row is inflated, and recycled rows keep them.
			viewHolder.image_avatar.setOnClickListener(onClickListener);
			viewHolder.button_fun.setOnClickListener(onClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChatSession session = list.get(position);
		viewHolder.text_nick.setText(session.getName());
		// May return null when the session has no message, which the summary step handles below.
		ChatMessage message = chatLogic.getChatSessionPart()
				.getLastSessionMessage(session.getId());
		int count = chatLogic.getChatSessionPart()
				.getSessionUnreadMessageCount(session.getId());
		// A badge appears only for a positive count, e.g. 3 shows "3", and zero hides it so a
		// recycled row never keeps an old count.
		if (count > 0) {
			viewHolder.text_new.setVisibility(View.VISIBLE);
			viewHolder.text_new.setText(count + "");
		} else {
			viewHolder.text_new.setVisibility(View.GONE);
		}

		if (message != null) {
			switch (message.getType()) {
			// type 6 carries HTML content
			case ChatMessage.TYPE_SYSTEM: {
				// For types other than audio and image, getMessageType returns the raw content,
				// here the HTML source.
				String msgContent = getMessageType(message);
				viewHolder.text_subject.setText(Html.fromHtml(msgContent,
						imageGetter, null));
			}
				break;
			default: {
				String msgContent = getMessageType(message);
				// Non-system summaries have their smiley codes converted for display.
				viewHolder.text_subject.setText(SmilyUtils.convertSmily(context,
						msgContent));
			}
				break;
			}
		} else {
			// Cleared so a recycled row doesn't show the previous session's text.
			viewHolder.text_subject.setText("");
		}
		UIL.display(
				App.getInstance().getLogicManager().getNetLogic()
						.formatMediaUrl(session.getPhoto().getThumb()),
				viewHolder.image_avatar, options);
		// Any gender other than FEMALE falls to the male icon.
		switch (session.getGender()) {
		case FEMALE:
			viewHolder.image_sex.setImageResource(R.drawable.female);
			break;
		case MALE:
		default:
			viewHolder.image_sex.setImageResource(R.drawable.male);
			break;
		}

		// Every branch sets both the visibility and the image of the two icons, so a recycled row
		// never keeps a stale state; MALE_PANT hides the bra icon.
		switch (session.getUnderType()) {
		case MALE_PANT:
			viewHolder.image_bra.setVisibility(View.GONE);
			viewHolder.image_underwear.setVisibility(View.VISIBLE);
			viewHolder.image_underwear.setImageResource(R.drawable.underwear_male_h);
			break;
		case FEMALE_BRA:
			viewHolder.image_bra.setVisibility(View.VISIBLE);
			viewHolder.image_underwear.setVisibility(View.VISIBLE);
			viewHolder.image_bra.setImageResource(R.drawable.bra_h);
			viewHolder.image_underwear.setImageResource(R.drawable.underwear_female_u);
			break;
		case FEMALE_PANT:
			viewHolder.image_bra.setVisibility(View.VISIBLE);
			viewHolder.image_underwear.setVisibility(View.VISIBLE);
			viewHolder.image_bra.setImageResource(R.drawable.bra_u);
			viewHolder.image_underwear.setImageResource(R.drawable.underwear_female_h);
			break;
		case FEMALE_UNDERWEAR:
			viewHolder.image_bra.setVisibility(View.VISIBLE);
			viewHolder.image_underwear.setVisibility(View.VISIBLE);
			viewHolder.image_bra.setImageResource(R.drawable.bra_h);
			viewHolder.image_underwear.setImageResource(R.drawable.underwear_female_h);
			break;
		default:
			// Any other underwear type is shown from gender instead: the male underwear icon
			// alone, or the female bra and underwear icons.
			if (session.getGender().isMale()) {
				viewHolder.image_bra.setVisibility(View.GONE);
				viewHolder.image_underwear.setVisibility(View.VISIBLE);
				viewHolder.image_underwear.setImageResource(R.drawable.underwear_male_u);
			}else{
				viewHolder.image_bra.setVisibility(View.VISIBLE);
				viewHolder.image_underwear.setVisibility(View.VISIBLE);
				viewHolder.image_bra.setImageResource(R.drawable.bra_u);
				viewHolder.image_underwear.setImageResource(R.drawable.underwear_female_u);
			}
		}
		// Rebound on every bind so that a click reports the session this row now shows.
		viewHolder.button_fun.setTag(session);
		return convertView;
	}

	/**
	 * Audio and image messages show a localized sent or received phrase chosen by isFromMe, and
	 * every other type shows its content unchanged.
	 */
	private String getMessageType(ChatMessage msg) {
		String showText = "";
		switch (msg.getType()) {
		// audio message
		case ChatMessage.TYPE_AUDIO:
			if (msg.isFromMe()) {
				showText = context
						.getString(R.string.chat_session_summury_send_audio);
			} else {
				showText = context
						.getString(R.string.chat_session_summury_receive_audio);
			}
			break;

		// picture message
		case ChatMessage.TYPE_IMAGE:
			if (msg.isFromMe()) {
				showText = context
						.getString(R.string.chat_session_summury_send_picture);
			} else {
				showText = context
						.getString(R.string.chat_session_summury_receive_picture);
			}
			break;
		default:
			showText = msg.getContent();
			break;
		}
		return showText;
	}

	public class ViewHolder {
		public TextView text_subject;
		public TextView text_nick;
		public TextView text_new;
		public TextView text_time;
		public TextView text_distance;
		public ImageView image_sex;
		public CircleImageView image_avatar;

		public ImageView image_bra;
		public ImageView image_underwear;
		public TextView button_fun;
	}

	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_fun:
				ChatSession session = (ChatSession) v.getTag();
				// The callback gets a minimal User: the partner's jid, nick and underwear type kept
				// in the session (the last message may be one's own).
				User temp = new User();
				temp.setJid(session.getUserJid());
				temp.setNick(session.getName());
				temp.setUnderType(session.getUnderType());
				// With no callback set, the click does nothing.
				if (callback != null) {
					callback.onFunButtonClick(temp);
				}
				break;
			}
		}
	};

	public interface OnItemViewCallback {

		public void onAvatarButtonClick(User user);

		public void onFunButtonClick(User user);
	}
}
