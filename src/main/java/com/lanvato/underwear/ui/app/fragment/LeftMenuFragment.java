/*
 * Builds the sliding menu for the main screen and opens the screen each row stands for.
 * onCreateView hooks every id in MENU_IDS to this fragment, and onClick maps the clicked id to an
 * activity class that UIMananger starts as a child of the host activity.
 */
package com.lanvato.underwear.ui.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.ble.AskUnderwearActivity;
import com.lanvato.underwear.ui.app.activity.friends.FriendsListActivity;
import com.lanvato.underwear.ui.app.activity.product.ProductActivity;
import com.lanvato.underwear.ui.app.activity.setting.SettingActivity;
import com.lanvato.underwear.ui.app.activity.user.MyHomeActivity;
import com.lanvato.underwear.ui.app.base.BoogieFragment;

/**
 * The main screen's sliding menu: one row per screen that is opened from here.
 */
public class LeftMenuFragment extends BoogieFragment implements View.OnClickListener {

	/**
	 * Each id must exist in fragment_left_menu, since onCreateView sets a click listener on the
	 * looked-up view without a null check.
	 */
	private static final int[] MENU_IDS = { R.id.menu_my_home, R.id.menu_friends, R.id.menu_underwear,
	                                        R.id.menu_product, R.id.menu_setting
	                                      };

	/**
	 * A new fragment each time, because a fragment instance belongs to one activity.
	 */
	public static LeftMenuFragment getInstance() {
		return new LeftMenuFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_left_menu, container, false);
		for (int id : MENU_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Class<? extends Activity> target;
		switch (v.getId()) {
		case R.id.menu_my_home:
			target = MyHomeActivity.class;
			break;
		case R.id.menu_friends:
			target = FriendsListActivity.class;
			break;
		case R.id.menu_underwear:
			target = AskUnderwearActivity.class;
			break;
		case R.id.menu_product:
			target = ProductActivity.class;
			break;
		// Among the hooked ids only menu_setting reaches here, so it opens the settings.
		default:
			target = SettingActivity.class;
			break;
		}
		// Goes through UIMananger's startChildActivity with the hosting activity passed in.
		App.getInstance().getUiMananger().startChildActivity(getActivity(), target, null);
	}
}
