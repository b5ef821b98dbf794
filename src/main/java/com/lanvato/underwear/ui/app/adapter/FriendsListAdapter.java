/*
 * Shows a list of users as rows with nick, avatar, age, gender icon and underwear icons. getView
 * reuses recycled rows through the ViewHolder tag and loads the avatar from the user photo's full
 * picture URL. It computes the age from the birthday and colors it by gender. The fun text is
 * tagged with its User, and the shared click listener passes that user to the OnClickCallback, if
 * one is set.
 */
package com.lanvato.underwear.ui.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.view.widget.CircleImageView;
import com.lanvato.underwear.utils.UIL;

import java.util.List;

public class FriendsListAdapter extends BaseAdapter {

	private Context context;
	private List<User> list;

	public FriendsListAdapter(Context context, List<User> list) {
		this.context = context;
		this.list = list;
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

	private OnClickCallback callback;

	public void setCallback(OnClickCallback callback) {
		this.callback = callback;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.view_friend_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			viewHolder.text_birthday = (TextView) convertView
					.findViewById(R.id.text_birthday);
			viewHolder.text_distance = (TextView) convertView
					.findViewById(R.id.text_distance);
			viewHolder.image_avatar = (CircleImageView) convertView
					.findViewById(R.id.image_avatar);
			viewHolder.image_sex = (ImageView) convertView
					.findViewById(R.id.image_sex);
			viewHolder.text_fun = (TextView) convertView
					.findViewById(R.id.text_fun);

			viewHolder.image_bra = (ImageView) convertView
					.findViewById(R.id.image_bra);
			viewHolder.image_underwear = (ImageView) convertView
					.findViewById(R.id.image_underwear);

			// Attached only when a row is inflated; the user is taken from the tag at click time,
			// so recycled rows stay correct.
			viewHolder.text_fun.setOnClickListener(onClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		User user = list.get(position);
		viewHolder.text_name.setText(user.getNick());
		// Uses the full picture here, and unlike the chat session rows it passes no display
		// options.
		UIL.display(
				App.getInstance().getLogicManager().getNetLogic()
						.formatMediaUrl(user.getPhoto().getPicture()),
				viewHolder.image_avatar);
		// An age of 0 hides the label, while e.g. 25 shows "25"; visibility is set in both
		// branches so recycled rows reset.
		int age = DataFactoryUtil.formatBirthday2Age(user.getBirthday());
		if (age == 0) {
			viewHolder.text_birthday.setVisibility(View.GONE);
		} else {
			viewHolder.text_birthday.setVisibility(View.VISIBLE);
			viewHolder.text_birthday.setText(age + "");
		}

		// The icon and the age color are set together; any gender other than FEMALE gets the male
		// icon and the male age color.
		switch (user.getGender()) {
		case FEMALE:
			viewHolder.image_sex.setImageResource(R.drawable.female);
			viewHolder.text_birthday.setTextColor(context.getResources()
					.getColor(R.color.female_age));
			break;
		case MALE:
		default:
			viewHolder.image_sex.setImageResource(R.drawable.male);
			viewHolder.text_birthday.setTextColor(context.getResources()
					.getColor(R.color.male_age));
			break;
		}

		// Same mapping as in the chat session rows: each branch sets visibility and image for both
		// icons, and MALE_PANT hides the bra icon.
		switch (user.getUnderType()) {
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
			// Any other underwear type is shown from gender: the male underwear icon alone, or the
			// female bra and underwear icons.
			if (user.getGender().isMale()) {
				viewHolder.image_bra.setVisibility(View.GONE);
				viewHolder.image_underwear.setVisibility(View.VISIBLE);
				viewHolder.image_underwear.setImageResource(R.drawable.underwear_male_u);
			} else {
				viewHolder.image_bra.setVisibility(View.VISIBLE);
				viewHolder.image_underwear.setVisibility(View.VISIBLE);
				viewHolder.image_bra.setImageResource(R.drawable.bra_u);
				viewHolder.image_underwear.setImageResource(R.drawable.underwear_female_u);
			}
			break;
		}

		// Rebound on every bind so that a click reports the user this row now shows.
		viewHolder.text_fun.setTag(user);
		return convertView;
	}

	public class ViewHolder {
		/**
		 * Private fields are still reachable from the enclosing adapter, since Java lets an outer
		 * class access the private members of its nested classes.
		 */
		private TextView text_name;
		private TextView text_birthday;
		private TextView text_distance;
		private TextView text_time;
		private ImageView image_sex;
		private CircleImageView image_avatar;

		private ImageView image_bra;
		private ImageView image_underwear;
		private TextView text_fun;
	}

	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_fun:
				// The tag was set during the last bind of this row, so it is the user shown at
				// click time.
				User user = (User) v.getTag();
				// With no callback set, the click is dropped.
				if (callback != null) {
					callback.onFunButtonClick(user);
				}
				break;
			}
		}
	};

	public interface OnClickCallback {
		public void onFunButtonClick(User user);

		public void onAvatarClick(User user);
	}
}
