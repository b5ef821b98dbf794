/*
 * Builds a screen from a fixed title bar above a replaceable content frame, and answers invitation
 * state messages with an accept/reject dialog. onCreate inflates the shared layout and routes
 * title bar clicks to two handler fields that subclasses set. The title bar setters forward to the
 * title bar view, so they work only after onCreate. The accept path in the invitation dialog
 * depends on the current user's massage type.
 */
package com.lanvato.underwear.ui.app.base;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanvato.core.message.MessageCenter;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.view.custom.DefaultDialogView;
import com.lanvato.underwear.ui.app.view.custom.TitleBarView;

public class BoogieBaseActivity extends BaseActivity {

	/**
	 * Found in onCreate; every setter below dereferences one of these, so calling a setter before
	 * this onCreate has run throws a NullPointerException.
	 */
	private TitleBarView layout_title_frame;
	private FrameLayout layout_content_frame;
	private View view_parent;
	/**
	 * Handlers supplied by subclasses for the title bar's left and right buttons; while null, that
	 * button's click is ignored.
	 */
	private OnClickListener onLeftTitleButtonClickListener = null;
	private OnClickListener onRightTitleDoneButtonClickListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls, or the fields would stay null.
		setContentView(R.layout.activity_base_title_bar);
		layout_title_frame = (TitleBarView) findViewById(R.id.layout_title_frame);
		layout_content_frame = (FrameLayout) findViewById(R.id.layout_content_frame);

		// The forwarding listener is a field initializer, so it already exists here; it reads the
		// handler fields at click time, so a subclass can set or replace them later.
		layout_title_frame.setOnTitleBarItemClickListener(onTitleBarItemClickListener);
		view_parent = findViewById(R.id.view_parent);
	}

	protected TitleBarView.OnTitleBarItemClickListener onTitleBarItemClickListener = new TitleBarView.OnTitleBarItemClickListener() {
		@Override
		public void onRightButtonClick(View v) {
			if (onRightTitleDoneButtonClickListener != null) {
				onRightTitleDoneButtonClickListener.onClick(v);
			}
		}

		@Override
		public void onLeftButtonClick(View v) {
			if (onLeftTitleButtonClickListener != null) {
				onLeftTitleButtonClickListener.onClick(v);
			}
		}
	};

	public void setOnLeftTitleButtonClickListener(OnClickListener listener) {
		this.onLeftTitleButtonClickListener = listener;
	}

	public void setOnRightTitleDoneButtonClickListener(OnClickListener listener) {
		this.onRightTitleDoneButtonClickListener = listener;
	}

	/**
	 * Inflated with no parent, so the root's XML layout parameters are not applied; the overload
	 * below adds it filling the frame instead.
	 */
	public void setContentFrameView(int id) {
		View view = View.inflate(this, id, null);
		setContentFrameView(view);
	}

	public void setContentFrameView(View view) {
		// Old children go first, so each call replaces the content; passing null leaves the frame
		// empty.
		layout_content_frame.removeAllViews();
		if (view != null) {
			layout_content_frame.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public void setBackgroundResource(int id) {
		view_parent.setBackgroundResource(id);
	}

	public void setTitleBarBackground(int id) {
		layout_title_frame.setTitleBarBackground(id);
	}

	public void setTitleBarVisibility(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden title bar also gives up its space.
		int visibility = visible ? View.VISIBLE : View.GONE;
		layout_title_frame.setVisibility(visibility);
	}

	public void setTitleImage(int id) {
		layout_title_frame.setTitleImageBackground(id);
	}

	public void setTitleName(int id) {
		layout_title_frame.setTitleText(id);
	}

	public void setTitleName(String title) {
		layout_title_frame.setTitleText(title);
	}

	public void setTitleTextColor(int id) {
		layout_title_frame.setTitleTextColor(id);
	}

	public void setTitleTextSize(float size) {
		layout_title_frame.setTitleTextSize(size);
	}

	public void setLeftButtonImage(int id) {
		layout_title_frame.setLeftButtonImage(id);
	}

	public void setLeftButtonText(String text) {
		layout_title_frame.setLeftButtonText(text);
	}

	public void setLeftButtonText(int id) {
		layout_title_frame.setLeftButtonText(id);
	}

	public void setLeftButtonVisible(boolean visible) {
		layout_title_frame.setLeftButtonVisible(visible);
	}

	public void setRightButtonImage(int id) {
		layout_title_frame.setRightButtonImage(id);
	}

	public void setRightButtonText(String text) {
		layout_title_frame.setRightButtonText(text);
	}

	public void setRightButtonText(int id) {
		layout_title_frame.setRightButtonText(id);
	}

	public void setRightButtonTextSize(int size) {
		layout_title_frame.setRightButtonTextSize(size);
	}

	public void setRightButtonTextCololr(int color) {
		layout_title_frame.setRightButtonTextCololr(color);
	}

	public void setRightButtonPadding(int left, int top, int right, int bottom) {
		layout_title_frame.setRightButtonPadding(left, top, right, bottom);
	}

	public void setRightButtonVisibility(boolean visible) {
		layout_title_frame.setRightButtonVisibility(visible);
	}

	public void setRightButtonStyle(int resId) {
		layout_title_frame.setRightButtonStyle(resId);
	}

	@Override
	protected void handleStateMessage(Message msg) {
		switch (msg.what) {
		// invitation received
		case 32775:
			// The dialog appears only when the UI manager reports this activity at the top, so an
			// activity lower in the stack receiving the same message does nothing.
			boolean isTop = App.getInstance().getUiMananger().isActivityAtTop(this);
			if (isTop) {
				// msg.obj is cast without a check, so a sender of this code must put a User there.
				final User user = (User) msg.obj;// 对方邀请对话的对象
				handleReceivedInviteBLEResult(user);
			}
			break;
		case 32792:
			getDialogQueue().removeDialog(4);
			break;

		default:
			break;
		}
	}

	/**
	 * SINGLE, INTERACTION and CUSTOM go to invitDialog1, which ends an earlier session before
	 * accepting; every other massage type goes to invitDialog2.
	 */
	private void handleReceivedInviteBLEResult(User inviteUser) {
		User me = App.getInstance().getLogicManager().getUserLogic().getMe();
		switch (App.getInstance().getLogicManager().getUserLogic().getMe().getMassageType()) {
		case SINGLE:
		case INTERACTION:
		case CUSTOM:
			invitDialog1(inviteUser, me);
			break;
		default:
			invitDialog2(inviteUser, me);
			break;
		}
	}

	private void invitDialog2(final User user, final User me) {
		App.getInstance().getDialogManager().showDefaultDialogView(this,
				getString(R.string.format_received_invite, user.getNick()), getString(R.string.reject),
				getString(R.string.accpet), new DefaultDialogView.DefaultDialogCallback() {

					@Override
					public void onRightButtonClick() {
						// On accept: send the request with the current user's device list
						// formatted by DataFactoryUtil, broadcast 32788 through MessageCenter,
						// then start the interaction with the inviter, in that order.
						App.getInstance().getLogicManager().getBluetoothLogic().acceptInviteBleRequest(user,
								DataFactoryUtil.formatUnderWear(me.getDevList()));
						MessageCenter.getInstance().sendEmptyMesage(32788);
						App.getInstance().getLogicManager().getBluetoothLogic().receiveInteractionMassage(getContext(),
								user);
					}

					@Override
					public void onLeftButtonClick() {
						App.getInstance().getLogicManager().getBluetoothLogic().rejectInviteBleRequest(user.getJid());
					}
				});
	}

	/**
	 * Differs from invitDialog2 only in its message string and in tearing down the earlier
	 * connection on accept.
	 */
	private void invitDialog1(final User user, final User me) {
		App.getInstance().getDialogManager().showDefaultDialogView(this,
				getString(R.string.format_received_invite_2, user.getNick()), getString(R.string.reject),
				getString(R.string.accpet), new DefaultDialogView.DefaultDialogCallback() {

					@Override
					public void onRightButtonClick() {
						/**
						 * 通知服务器退出之前的长链接Bundle判断之前是否有长链接，有的话就退出长链接
						 */
						Bundle bundel = App.getInstance().getLogicManager().getBluetoothLogic().getSavedInstanceState();
						// A saved bundle from the bluetooth logic marks an earlier session; its
						// user, stored under intent_massage_user_key, is told to exit by jid. With
						// no bundle the exit is skipped but the disconnect still runs.
						if (bundel != null) {
							User oldUser = (User) bundel.getSerializable("intent_massage_user_key");
							App.getInstance().getLogicManager().getBluetoothLogic().exitMassage(oldUser.getJid());
						}
						// Disconnecting comes before the accept request, so the old link is
						// dropped first.
						App.getInstance().getLogicManager().getBluetoothLogic().disConectBLE();// 关闭之前的长链接
						App.getInstance().getLogicManager().getBluetoothLogic().acceptInviteBleRequest(user,
								DataFactoryUtil.formatUnderWear(me.getDevList()));// 发起长链接
						MessageCenter.getInstance().sendEmptyMesage(32788);
						App.getInstance().getLogicManager().getBluetoothLogic().receiveInteractionMassage(getContext(),
								user);
					}

					@Override
					public void onLeftButtonClick() {
						// Rejecting sends only the inviter's jid and leaves any earlier session
						// alone.
						App.getInstance().getLogicManager().getBluetoothLogic().rejectInviteBleRequest(user.getJid());
					}
				});
	}
}
