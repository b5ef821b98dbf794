/*
 * Provides a base activity with a sliding menu: onCreate places LeftMenuFragment in the menu frame
 * and configures the menu's shadow, width and touch mode. It handles invitation messages just as
 * BoogieBaseActivity does, showing an accept/reject dialog when this activity is on top, so
 * changes to that flow must be made in both classes.
 */
package com.lanvato.underwear.ui.app.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.lanvato.core.message.MessageCenter;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.fragment.LeftMenuFragment;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.view.custom.DefaultDialogView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

@SuppressLint("NewApi")
public class BoogieFragmentActivity extends BaseFragmentActivity {

	private LeftMenuFragment leftMenuFragment;
	protected SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu layout must be set before the fragment transaction targets R.id.menu_frame.
		slidingMenu = getSlidingMenu();
		setBehindContentView(R.layout.menu_frame);
		// On a fresh start the fragment is added; after recreation the fragment manager has
		// already restored it, so it is looked up rather than added a second time.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			leftMenuFragment = LeftMenuFragment.getInstance();
			t.replace(R.id.menu_frame, leftMenuFragment);
			t.commit();
		} else {
			leftMenuFragment = (LeftMenuFragment) this
					.getSupportFragmentManager().findFragmentById(
							R.id.menu_frame);
		}

		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		// Full-screen touch mode lets a swipe anywhere over the content open the menu.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Integer division: a 1080-pixel screen gives a 540-pixel menu, and 1081 also gives 540.
		slidingMenu.setBehindWidth(App.screen_width / 2);
		// A scale of 0 keeps the menu still while the content slides over it.
		slidingMenu.setBehindScrollScale(0.0f);
	}

	@Override
	protected void handleStateMessage(Message msg) {
		switch (msg.what) {
		// invitation received
		case 32775:
			// Only the activity that the UI manager reports at the top shows the invite dialog.
			boolean isTop = App.getInstance().getUiMananger().isActivityAtTop(this);
			if (isTop) {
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
	 * SINGLE, INTERACTION and CUSTOM users get invitDialog1, which closes the earlier session
	 * before accepting; all other types get invitDialog2.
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
				getString(R.string.format_received_invite, user.getNick()),
				getString(R.string.reject), getString(R.string.accpet),
				new DefaultDialogView.DefaultDialogCallback() {

					@Override
					public void onRightButtonClick() {
						// Accept order: send the request with the formatted device list, broadcast
						// 32788, then start receiving the interaction.
						App.getInstance()
								.getLogicManager()
								.getBluetoothLogic()
								.acceptInviteBleRequest(
										user,
										DataFactoryUtil.formatUnderWear(me
												.getDevList()));
						MessageCenter.getInstance().sendEmptyMesage(
								32788);
						App.getInstance().getLogicManager()
								.getBluetoothLogic()
								.receiveInteractionMassage(getContext(), user);
					}

					@Override
					public void onLeftButtonClick() {
						App.getInstance().getLogicManager().getBluetoothLogic().rejectInviteBleRequest(user.getJid());
					}
				});
	}

	private void invitDialog1(final User user, final User me) {
		App.getInstance()
				.getDialogManager()
				.showDefaultDialogView(
						this,
						getString(R.string.format_received_invite_2,
								user.getNick()),
						getString(R.string.reject),
						getString(R.string.accpet),
						new DefaultDialogView.DefaultDialogCallback() {

							@Override
							public void onRightButtonClick() {
								/**
								 * 通知服务器退出之前的长链接
								 * 
								 * Bundle判断之前是否有长链接，有的话就退出长链接
								 * 
								 */
								Bundle bundel = App
										.getInstance()
										.getLogicManager()
										.getBluetoothLogic()
										.getSavedInstanceState();
								// Without a saved bundle there is no earlier user to exit, but the
								// disconnect below still runs.
								if (bundel != null) {
									User oldUser = (User) bundel.getSerializable("intent_massage_user_key");
									App.getInstance()
											.getLogicManager()
											.getBluetoothLogic()
											.exitMassage(oldUser.getJid());
								}
								// The disconnect precedes the new accept request, so the old link
								// is dropped first.
								App.getInstance().getLogicManager()
										.getBluetoothLogic()
										.disConectBLE();// 关闭之前的长链接

								App.getInstance()
										.getLogicManager()
										.getBluetoothLogic()
										.acceptInviteBleRequest(
												user,
												DataFactoryUtil
														.formatUnderWear(me
																.getDevList()));// 发起长链接
								MessageCenter.getInstance().sendEmptyMesage(
										32788);
								App.getInstance()
										.getLogicManager()
										.getBluetoothLogic()
										.receiveInteractionMassage(getContext(),
												user);
							}

							@Override
							public void onLeftButtonClick() {
								// Rejecting sends only the inviter's jid.
								App.getInstance().getLogicManager()
										.getBluetoothLogic()
										.rejectInviteBleRequest(user.getJid());
							}
						});
	}
}
