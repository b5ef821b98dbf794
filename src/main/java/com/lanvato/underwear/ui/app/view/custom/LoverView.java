/*
 * Shows either a search box for finding a partner or, once a partner user is set, a couple panel
 * with both users' avatars, names, garment icons, the day of the month, the weekday and a
 * background. setData picks which of the two layers is visible, then fills the current user's side
 * and, if there is one, the partner's side. The background bitmap decoded from a stored file path
 * stays in a field until cycleBackground detaches and recycles it. Taps on the search icon, both
 * avatars, the chat button and the background button go through one shared listener.
 * setDialogActivityContext supplies the activity used for the date text and the background dialog.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.activity.friends.SearchUserActivity;
import com.lanvato.underwear.ui.app.activity.user.FriendHomeActivity;
import com.lanvato.underwear.ui.app.activity.user.MyHomeActivity;
import com.lanvato.underwear.ui.app.utils.BitmapUtils;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.view.widget.CircleImageView;
import com.lanvato.underwear.utils.TimeUtil;
import com.lanvato.underwear.utils.UIL;
import com.renritor.platform.base.config.PlatformConfig;
import com.renritor.platform.utils.Logger;

public class LoverView extends RelativeLayout
{
	private static final String TAG = LoverView.class.getSimpleName();
	private LinearLayout view_find_layer;
	private EditText edit_lover;
	private ImageView image_search;
	private RelativeLayout view_lover_layer;
	private CircleImageView image_my, image_lover;
	private TextView text_my_name, text_lover_name, text_day,text_day2;
	private ImageView image_my_underwear1, image_my_underwear2, image_lover_underwear1, image_lover_underwear2,
			image_change_bg, button_fun;
	private Context context;
	/**
	 * Bitmap decoded from the saved background file. It is null when the bundled image is used or
	 * after cycleBackground recycles it.
	 */
	private Bitmap backgroundPicture = null;
	private LogicManager logicManager;
	private Activity activity;
	/**
	 * Trimmed search text, refreshed by formatEditValue on each search tap; starts empty.
	 */
	private String searchKey;
	/**
	 * Partner set by setData. Null selects the search layer and makes the chat button do nothing.
	 */
	private User lover;
	private ChangeLoverBackgroundDialogView.ChangeLoverBackgroundDialogCallback changeBackgroundCallback;

	/**
	 * Each constructor sets the logic manager and an empty search key before inflating the layout.
	 */
	public LoverView(Context context)
	{
		super(context);
		logicManager = App.getInstance().getLogicManager();
		searchKey = "";
		initUI(context);
	}

	public LoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		logicManager = App.getInstance().getLogicManager();
		searchKey = "";
		initUI(context);
	}

	public LoverView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		logicManager = App.getInstance().getLogicManager();
		searchKey = "";
		initUI(context);
	}

	/**
	 * Stores the activity and callback that the change-background button passes to its dialog.
	 * setTime also formats the date with this activity, so call this before setData with a
	 * partner.
	 */
	public void setDialogActivityContext(Activity activity,
			ChangeLoverBackgroundDialogView.ChangeLoverBackgroundDialogCallback callback)
	{
		this.activity = activity;
		this.changeBackgroundCallback = callback;
	}

	private void initUI(Context context)
	{
		this.context = context;
		// Inflating with this view as root attaches the layout's children here, so the
		// findViewById calls below can find them.
		View.inflate(context, R.layout.view_lover_layout, this);
		view_find_layer = (LinearLayout) findViewById(R.id.view_find_layer);
		edit_lover = (EditText) findViewById(R.id.edit_lover);
		image_search = (ImageView) findViewById(R.id.image_search);
		view_lover_layer = (RelativeLayout) findViewById(R.id.view_lover_layer);
		image_my = (CircleImageView) findViewById(R.id.image_my);
		image_lover = (CircleImageView) findViewById(R.id.image_lover);
		text_my_name = (TextView) findViewById(R.id.text_my_name);
		text_lover_name = (TextView) findViewById(R.id.text_lover_name);
		text_day = (TextView) findViewById(R.id.text_day);
		text_day2 = (TextView) findViewById(R.id.text_day2);
		image_my_underwear1 = (ImageView) findViewById(R.id.image_my_underwear1);
		image_my_underwear2 = (ImageView) findViewById(R.id.image_my_underwear2);
		image_lover_underwear1 = (ImageView) findViewById(R.id.image_lover_underwear1);
		image_lover_underwear2 = (ImageView) findViewById(R.id.image_lover_underwear2);
		image_change_bg = (ImageView) findViewById(R.id.image_change_bg);
		button_fun = (ImageView) findViewById(R.id.button_fun);
		// All five clickable views share one listener that dispatches on the view id.
		image_search.setOnClickListener(onClickListener);
		image_change_bg.setOnClickListener(onClickListener);
		button_fun.setOnClickListener(onClickListener);
		image_my.setOnClickListener(onClickListener);
		image_lover.setOnClickListener(onClickListener);
	}

	/**
	 * The background and date are loaded only for the couple layer. initLover runs in both cases,
	 * so the current user's side is refreshed on every call.
	 */
	public void setData(User lover)
	{
		this.lover = lover;
		if (lover != null)
		{
			Logger.i(TAG, String.format("有摸友%s(%s),显示情侣界面", lover.getNick(), lover.getJid()
					.getJIDWithoutResource()));
			view_find_layer.setVisibility(View.GONE);
			view_lover_layer.setVisibility(View.VISIBLE);
			setLoverBackground();
			setTime();
		}
		else if (lover == null)
		{
			Logger.i(TAG, "没有摸友，显示搜索界面");
			view_find_layer.setVisibility(View.VISIBLE);
			view_lover_layer.setVisibility(View.GONE);
		}
		initLover();
	}

	/**
	 * Fills the weekday text and the day-of-month number.
	 */
	private void setTime()
	{
		text_day2.setText(TimeUtil.getWeekDay());

		String time = TimeUtil.formatDate(activity, System.currentTimeMillis());
		// If the formatted date has exactly three dash-separated parts, only the last is kept as
		// the day; otherwise the whole string is shown.
		final String[] temp = time.split("-");
		if (temp != null && temp.length == 3)
		{
			time = temp[2];
		}
		// Drops one leading zero, so a day part of 07 is shown as 7.
		if (time.startsWith("0"))
		{
			time = time.substring(1);
		}
		text_day.setText(time);
	}

	/** 初始化摸友资料 */
	private void initLover()
	{
		// The current user is read again on every call, so changes in the user logic show up on
		// the next setData.
		final User me = logicManager.getUserLogic().getMe();
		text_my_name.setText(me.getNick());
		UIL.display(logicManager.getNetLogic().formatMediaUrl(me.getPhoto().getPicture()), image_my,
				UIL.getOption(R.drawable.male_lover_default_icon));
		// Maps the user's device list to one or two garment icons. The second icon is hidden for
		// the male pant case and for a male user with no matched device.
		switch (DataFactoryUtil.formatUnderWear(me.getDevList()))
		{
			case MALE_PANT:
				image_my_underwear1.setImageResource(R.drawable.underwear_male_h);
				image_my_underwear2.setVisibility(View.GONE);
				break;
			case FEMALE_BRA:
				image_my_underwear1.setImageResource(R.drawable.bra_h);
				image_my_underwear2.setVisibility(View.VISIBLE);
				image_my_underwear2.setImageResource(R.drawable.underwear_female_u);
				break;
			case FEMALE_PANT:
				image_my_underwear1.setImageResource(R.drawable.bra_u);
				image_my_underwear2.setVisibility(View.VISIBLE);
				image_my_underwear2.setImageResource(R.drawable.underwear_female_h);
				break;
			case FEMALE_UNDERWEAR:
				image_my_underwear1.setImageResource(R.drawable.bra_h);
				image_my_underwear2.setVisibility(View.VISIBLE);
				image_my_underwear2.setImageResource(R.drawable.underwear_female_h);
				break;
			// No recognised device: the icons fall back to the user's gender.
			default:
				if (me.isMale())
				{
					image_my_underwear1.setImageResource(R.drawable.underwear_male_u);
					image_my_underwear2.setVisibility(View.GONE);
				}
				else
				{
					image_my_underwear1.setImageResource(R.drawable.bra_u);
					image_my_underwear2.setVisibility(View.VISIBLE);
					image_my_underwear2.setImageResource(R.drawable.underwear_female_u);
				}
				break;
		}

		// The partner side uses the same mapping as the user's own side. It is left untouched when
		// there is no partner.
		if (lover != null)
		{
			text_lover_name.setText(lover.getNick());
			UIL.display(logicManager.getNetLogic().formatMediaUrl(lover.getPhoto().getPicture()), image_lover,
					UIL.getOption(R.drawable.female_lover_default_icon));
			switch (DataFactoryUtil.formatUnderWear(lover.getDevList()))
			{
				case MALE_PANT:
					image_lover_underwear1.setImageResource(R.drawable.underwear_male_h);
					image_lover_underwear2.setVisibility(View.GONE);
					break;
				case FEMALE_BRA:
					image_lover_underwear1.setImageResource(R.drawable.bra_h);
					image_lover_underwear2.setVisibility(View.VISIBLE);
					image_lover_underwear2.setImageResource(R.drawable.underwear_female_u);
					break;
				case FEMALE_PANT:
					image_lover_underwear1.setImageResource(R.drawable.bra_u);
					image_lover_underwear2.setVisibility(View.VISIBLE);
					image_lover_underwear2.setImageResource(R.drawable.underwear_female_h);
					break;
				case FEMALE_UNDERWEAR:
					image_lover_underwear1.setImageResource(R.drawable.bra_h);
					image_lover_underwear2.setVisibility(View.VISIBLE);
					image_lover_underwear2.setImageResource(R.drawable.underwear_female_h);
					break;
				default:
					if (lover.isMale())
					{
						image_lover_underwear1.setImageResource(R.drawable.underwear_male_u);
						image_lover_underwear2.setVisibility(View.GONE);
					}
					else
					{
						image_lover_underwear1.setImageResource(R.drawable.bra_u);
						image_lover_underwear2.setVisibility(View.VISIBLE);
						image_lover_underwear2.setImageResource(R.drawable.underwear_female_u);
					}
					break;
			}
		}
	}

	/** 初始化情侣的背景 */
	public void setLoverBackground()
	{
		// The stored value is the file path of a custom background; an empty or missing value
		// means the bundled image.
		final String temp = PlatformConfig.getString("lover_bg");
		if (TextUtils.isEmpty(temp))
		{
			view_lover_layer.setBackgroundResource(R.drawable.lover_bg);
		}
		else
		{
			// Decodes the file sampled toward 480 by 640 to limit memory. A failed decode falls
			// back to the bundled image.
			backgroundPicture = BitmapUtils.decodeSampledBitmapFromFile(temp, 480, 640);
			if (backgroundPicture != null)
			{
				BitmapDrawable drawable = new BitmapDrawable(backgroundPicture);
				// Matching the target density to the screen keeps the bitmap from being scaled as
				// if it had the default density.
				drawable.setTargetDensity(getResources().getDisplayMetrics());
				view_lover_layer.setBackgroundDrawable(drawable);
			}
			else
			{
				view_lover_layer.setBackgroundResource(R.drawable.lover_bg);
			}
		}
	}

	/** 释放资源 */
	public void cycleBackground()
	{
		// The drawable is detached first, so the view never draws the bitmap after it is recycled.
		view_lover_layer.setBackgroundDrawable(null);
		if (backgroundPicture != null)
		{
			if (!backgroundPicture.isRecycled())
			{
				backgroundPicture.recycle();
			}
			// Clearing the field lets a repeated call skip the recycle.
			backgroundPicture = null;
		}

	}

	/** Lover点击响应 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.image_search:
					// 按钮 - 搜索好友
					if (formatEditValue())
					{
						Bundle bundle = new Bundle();
						// The search screen receives the key under this name.
						bundle.putString("intent_search_key", searchKey);
						App.getInstance()
								.getUiMananger()
								.startChildActivity(context, SearchUserActivity.class, bundle);
					}
					break;
				case R.id.button_fun:
					// 按钮 - 快速聊天
					if (lover != null)
					{
						// Ignored when there is no partner.
						App.getInstance().getLogicManager().getBluetoothLogic()
								.gotoInteractionMassage(getContext(), lover);
					}
					break;
				case R.id.image_my:
					// 按钮 - 我的头像
					App.getInstance().getUiMananger().startChildActivity(getContext(), MyHomeActivity.class, null);
					break;
				case R.id.image_lover:
					// 按钮 - 情侣头像
					Bundle bundle = new Bundle();
					// The partner is passed serialized under the key used for the friend home
					// screen.
					bundle.putSerializable("friendhomeactivity_intent_key_user", lover);
					App.getInstance().getUiMananger()
							.startChildActivity(getContext(), FriendHomeActivity.class, bundle);
					break;
				case R.id.image_change_bg:
					// 按钮 - 更改背景
					App.getInstance().getDialogManager().showChangeLoverBackgroundDialog(activity, changeBackgroundCallback);
					break;
			}
		}
	};

	/** 获取EditText的值并进行检查 */
	private boolean formatEditValue()
	{
		// Also stores the trimmed text in searchKey, which the click handler then sends. Input
		// made only of whitespace counts as empty.
		searchKey = edit_lover.getText().toString().trim();
		if (TextUtils.isEmpty(searchKey))
		{
			return false;
		}
		return true;
	}

}
