/*
 * Profile page of another user, whose User object is passed in the intent under
 * FRIENDHOMEACTIVITY_INTENT_KEY_USER. On create it fires three asynchronous requests (vCard,
 * device bind status, attention status) and fills the screen only as their replies arrive through
 * handleStateMessage. The vCard reply replaces the user object and fills the text, avatar and
 * album grid. The bind-status reply updates that user's device list, broadcasts it, and redraws
 * the underwear icons. Attention replies set the follow button label and isAttention, which
 * decides whether the next tap follows or unfollows.
 */
package com.lanvato.underwear.ui.app.activity.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvato.core.message.MessageCenter;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.activity.chat.ChatActivity;
import com.lanvato.underwear.ui.app.adapter.AlbumsAdapter;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.view.widget.CircleImageView;
import com.lanvato.underwear.utils.UIL;
import com.renritor.platform.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendHomeActivity extends BoogieBaseActivity {
	public static final String FRIENDHOMEACTIVITY_INTENT_KEY_USER="friendhomeactivity_intent_key_user";
	private CircleImageView image_avatar;
	private TextView text_name, text_sex, text_birthday, text_signature,
	text_city, text_id;
	private ImageView image_bra, image_briefs;
	private Button button_add;
	private AlbumsAdapter albumAdapter;
	private GridView gridview;
	/**
	 * This one list instance is shared with AlbumsAdapter and handed to LargePhotoActivity. It is
	 * cleared and refilled in place, so the adapter always sees the current photos.
	 */
	private List<Photograph> photoList = new ArrayList<Photograph>();
	private LogicManager logicManager=App.getInstance().getLogicManager();
	/**
	 * Stays false until the attention-status reply arrives, so a tap before then sends an add
	 * request.
	 */
	private boolean isAttention=false;
	private User user;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.image_avatar:
				App.getInstance().getDialogManager()
				.showAvatarLargeImage(FriendHomeActivity.this, user.getPhoto().getPicture());
				break;
			case R.id.button_chat:
				Bundle bundle = new Bundle();
				// Passes the whole current user object, possibly the vCard version, under a
				// literal key.
				bundle.putSerializable("chatactivity_intent_key_user", user);
				App.getInstance().getUiMananger()
				.startChildActivity(FriendHomeActivity.this, ChatActivity.class, bundle);
				break;
			case R.id.button_add:
				//添加关注
				if(user!=null){
					if(isAttention){
						// The label and isAttention do not change here. They change only when the
						// result message arrives, so repeated taps before a reply send repeated
						// requests.
						logicManager.getFriendsLogic().requestDeleteFriend(user.getJid());
					}else{
						logicManager.getFriendsLogic().requestAddFriend(user.getJid());
					}
				}
			
				break;
			case R.id.button_fun:
				logicManager.getBluetoothLogic().gotoInteractionMassage(FriendHomeActivity.this, user);
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			// The Serializable cast holds because photoList is an ArrayList. position indexes into
			// the same list the grid displays.
			bundle.putSerializable("intent_list", (Serializable) photoList);
			bundle.putInt("intent_postion", position);
			App.getInstance().getUiMananger()
			.startChildActivity(FriendHomeActivity.this, LargePhotoActivity.class, bundle);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
		
	}

	private void initUI() {
		setContentFrameView(R.layout.activity_friend_home);
		setTitleName(R.string.friends_home_title);
		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onClickListener);

		text_name = (TextView) findViewById(R.id.text_name);
		text_sex = (TextView) findViewById(R.id.text_sex);
		text_birthday = (TextView) findViewById(R.id.text_birthday);
		text_signature = (TextView) findViewById(R.id.text_signature);
		text_city = (TextView) findViewById(R.id.text_city);
		text_id = (TextView) findViewById(R.id.text_id);

		image_avatar = (CircleImageView) findViewById(R.id.image_avatar);

		image_bra = (ImageView) findViewById(R.id.image_bra);
		image_briefs = (ImageView) findViewById(R.id.image_briefs);
		gridview = (GridView) findViewById(R.id.gridview);
		// The adapter is bound to the still-empty photoList, so the grid shows nothing until a
		// vCard reply fills it.
		albumAdapter=new AlbumsAdapter(this, photoList);
		gridview.setOnItemClickListener(onItemClickListener);
		
		gridview.setAdapter(albumAdapter);
		
		
		image_avatar.setOnClickListener(onClickListener);
		
		
		button_add=(Button) findViewById(R.id.button_add);
		button_add.setOnClickListener(onClickListener);
		findViewById(R.id.button_chat).setOnClickListener(onClickListener);
		findViewById(R.id.button_fun).setOnClickListener(onClickListener);
		
	}

	private void initData() {
		// If the extra is missing, user stays null, no request is sent, and the screen keeps its
		// empty layout.
		user=(User) getIntent().getSerializableExtra(FRIENDHOMEACTIVITY_INTENT_KEY_USER);
		
		if(user!=null){
			//请求JID对应的用户信息
			logicManager.getUserLogic().requestUserVCard(user.getJid());
			//请求JID对应的蓝牙设备信息
			logicManager.getBluetoothLogic().getBleBindStatus(user.getJid());
			
			//判断是否已经关注该用户
			logicManager.getFriendsLogic().requestFriendAttention(user.getJid());
		}
		
	
	}
	
	
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		
		
		switch (message.what) {
		// A vCard whose JID differs from the shown user's, compared without the resource part, is
		// skipped.
		case 16387:// user vCard received
			// The vCard of the shown user replaces the one from the intent. Device refresh and the
			// buttons then use this object.
			if (!((User) message.obj).getJid().equalsWithoutResource(user.getJid())) break;
			user=(User) message.obj;
			initUIData();
			break;
		case 32784:// device bind status received
			
			// Bind-status replies are applied only while this activity is the top one.
			if(App.getInstance().getUiMananger().isActivityAtTop(FriendHomeActivity.this)){
				refreshBLEstatus(message);
			}
			
			break;
		case 24580:// add attention result
			// On success the button switches to the unfollow label and isAttention becomes true.
			// On failure both stay as they were.
			boolean addSuccess=((Bundle)message.obj).getBoolean("success");
			if(addSuccess){
				button_add.setText(R.string.delete_friend);
				isAttention=addSuccess;
				ToastUtils.showToast("添加关注成功");
			}else{
				ToastUtils.showToast("关注失败");
			}
			
			break;
		case 24583:// delete attention result
			boolean delSuccess=((Bundle)message.obj).getBoolean("success");
			if(delSuccess){
				button_add.setText(R.string.add_friends);
				// Inside this branch delSuccess is true, so isAttention becomes false.
				isAttention=!delSuccess;
				ToastUtils.showToast("取消关注成功");
			}else{
				ToastUtils.showToast("取消失败");
			}
			
			break;
		case 24586:// attention status result
			boolean success=((Bundle)message.obj).getBoolean("success");
			if(success){
				button_add.setText(R.string.delete_friend);
			}else{
				button_add.setText(R.string.add_friends);
			}
			// Unlike the add and delete replies, the status reply sets isAttention whether it
			// reports true or false.
			isAttention=success;
			
			break;
		}
		 
		
	}
	
	
	/**
	 * A successful reply is applied only when its JID equals the user's JID exactly, including the
	 * resource, unlike the vCard check. A match stores the device list, derives the underwear type
	 * from it, and broadcasts the updated user as message 16394. refreshDevice runs in every case
	 * and draws from whatever device list user holds.
	 */
	private void refreshBLEstatus(Message message){
		
		Bundle bundel=(Bundle) message.obj;
		boolean success=bundel.getBoolean("success");
		if(success){
			Jid jid=(Jid) bundel.getSerializable("jid");
			if(jid!=null&&jid.equals(user.getJid())){
				List<Underwear> devs=(List<Underwear>) bundel.getSerializable("devList");
				user.setDevList(devs);
				user.setUnderType(DataFactoryUtil.formatUnderWear(devs));
				Logger.i(TAG, String.format("进入用户（%s ,%s）的主页，得到设备状态（%s）,去更新缓存", user.getNick(),user.getJid(),user.getUnderType().getTypeValues()));
				MessageCenter.getInstance().sendMessage(16394, user);
			}
		}else{
			bundel.getInt("errCode");
		}
		
		refreshDevice();
		
	}
	
	
	/**
	 * An empty album hides the grid. Otherwise the shared list's contents are replaced and the
	 * adapter is told to redraw.
	 */
	private void initUIData() {
		
		
		if(user!=null){
			
			text_name.setText(user.getNick());// 姓名
			text_birthday.setText(user.getBirthday());// 生日
			text_city.setText(user.getPlace().toString());// 地址
			text_signature.setText(user.getSig());// 个性签名
			text_sex.setText(user.getGender().isMale() ? getString(R.string.sex_man)
					: getString(R.string.sex_female));// 性别
			text_id.setText(user.getJid().getNode());
			// The avatar URL is built by the net logic from the stored picture path, with a
			// default drawable supplied through the display option.
			UIL.display(logicManager.getNetLogic().formatMediaUrl(user.getPhoto().getPicture()), image_avatar, UIL.getOption(R.drawable.head_list_item_default));
			if(user.getPhotoList().isEmpty()){
				gridview.setVisibility(View.GONE);
			}else{
				photoList.clear();
				photoList.addAll(user.getPhotoList());
				albumAdapter.notifyDataSetChanged();
			}
		}
		

	}
	
	/**
	 * Both icons are cleared first so no earlier image stays visible. With no device, gender
	 * decides the default: male shows only the briefs icon, female shows both unfilled icons. With
	 * one device, its type decides which piece uses the filled drawable. For example, a single
	 * FEMALE_PANT gives bra_u and underwear_female_h.
	 */
	private void refreshDevice(){
		Logger.i(TAG, "刷新设备...");
		image_bra.setImageDrawable(null);
		image_briefs.setImageDrawable(null);
		if (user.isNoneDev()) {

			if (user.getGender().isMale()) {
				image_bra.setVisibility(View.GONE);
				image_briefs.setVisibility(View.VISIBLE);
				image_briefs.setImageResource(R.drawable.underwear_male_u);
			} else {
				image_bra.setVisibility(View.VISIBLE);
				image_briefs.setVisibility(View.VISIBLE);
				image_bra.setImageResource(R.drawable.bra_u);
				image_briefs.setImageResource(R.drawable.underwear_female_u);
			}
		} else {
			List<Underwear> devlist=user.getDevList();
			// With two devices, both pieces are drawn filled using the female drawables, whatever
			// the device types are.
			switch (devlist.size()) {
			case 1:// 有一个设备信息
				switch (devlist.get(0).getType()) {
				case MALE_PANT:
					image_bra.setVisibility(View.GONE);
					image_briefs.setVisibility(View.VISIBLE);
					image_briefs.setImageResource(R.drawable.underwear_male_h);
					break;
				case FEMALE_BRA:
					image_bra.setVisibility(View.VISIBLE);
					image_briefs.setVisibility(View.VISIBLE);
					image_bra.setImageResource(R.drawable.bra_h);
					image_briefs.setImageResource(R.drawable.underwear_female_u);
					break;
				case FEMALE_PANT:
					image_bra.setVisibility(View.VISIBLE);
					image_briefs.setVisibility(View.VISIBLE);
					image_bra.setImageResource(R.drawable.bra_u);
					image_briefs.setImageResource(R.drawable.underwear_female_h);
					break;
				default:
					if (user.getGender().isMale()) {
						image_bra.setVisibility(View.GONE);
						image_briefs.setVisibility(View.VISIBLE);
						image_briefs.setImageResource(R.drawable.underwear_male_u);
					} else {
						image_bra.setVisibility(View.VISIBLE);
						image_briefs.setVisibility(View.VISIBLE);
						image_bra.setImageResource(R.drawable.bra_u);
						image_briefs.setImageResource(R.drawable.underwear_female_u);
					}
					break;
				}
				break;
			case 2:// 有两个设备信息
				image_bra.setVisibility(View.VISIBLE);
				image_briefs.setVisibility(View.VISIBLE);
				image_bra.setImageResource(R.drawable.bra_h);
				image_briefs.setImageResource(R.drawable.underwear_female_h);
				break;
			}
		}
		
		
	}

	

}
