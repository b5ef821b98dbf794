/*
 * Shows a list of Photograph entries as square tiles, each a quarter of the screen width, and
 * offers a delete button on tiles when edit mode is on. getView reuses recycled rows through the
 * ViewHolder stored as the view tag. It loads the picture URL, or the thumb when the picture is
 * empty, and shows an add-photo image when both are empty. The delete button carries its
 * Photograph as a tag, and the one shared click listener passes that photo to the AlbumsCallback,
 * if one is set.
 */
package com.lanvato.underwear.ui.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.utils.UIL;

import java.util.List;

public class AlbumsAdapter extends BaseAdapter {
	private Context context;
	private List<Photograph> list;
	/**
	 * Read only inside getView, so a change made through setEditStatus shows on a row only when
	 * that row is bound again.
	 */
	private boolean isEdit = false;

	public AlbumsAdapter(Context context, List<Photograph> list) {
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

	public void setEditStatus(boolean isedit) {
		this.isEdit = isedit;
	}

	private AlbumsCallback callback;

	public void setCallback(AlbumsCallback callback) {
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.view_photo_tiem, null);
			viewHolder = new ViewHolder();
			viewHolder.image_photo = (ImageView) convertView
					.findViewById(R.id.image_photo);
			viewHolder.button_delete = (ImageButton) convertView
					.findViewById(R.id.button_delete);
			// Attached once per inflated row; because the photo travels in the button's tag, a
			// recycled row still reports the item it currently shows.
			viewHolder.button_delete.setOnClickListener(onClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Photograph photo = list.get(position);

		ViewGroup.LayoutParams params = viewHolder.image_photo
				.getLayoutParams();
		// Square tile sized from the stored screen width, e.g. a width of 1080 gives a 270 by 270
		// image.
		params.height = App.screen_width / 4;
		params.width = App.screen_width / 4;
		viewHolder.image_photo.setLayoutParams(params);

		// Both URLs empty marks an entry with no image, which gets the add-photo drawable instead
		// of a network load.
		if (TextUtils.isEmpty(photo.getPicture())
				&& TextUtils.isEmpty(photo.getThumb())) {
			viewHolder.image_photo.setImageResource(R.drawable.add_photo);
		} else {
			// Clears the previous image of a recycled row so it doesn't show while the new URL
			// loads; the picture is used before the thumb.
			viewHolder.image_photo.setImageResource(0);
			UIL.display(App.getInstance().getLogicManager().getNetLogic()
					.formatMediaUrl(TextUtils.isEmpty(photo.getPicture())
							? photo.getThumb() : photo.getPicture()),
					viewHolder.image_photo);
		}

		// Needs both edit mode and a non-empty picture, so entries that have only a thumb or no
		// image never get a delete button.
		if (isEdit && !TextUtils.isEmpty(photo.getPicture())) {
			viewHolder.button_delete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.button_delete.setVisibility(View.GONE);
		}
		// Rebound on every bind so that a recycled button points at the photo now shown.
		viewHolder.button_delete.setTag(photo);
		return convertView;
	}

	public class ViewHolder {
		public ImageView image_photo;
		public ImageButton button_delete;
	}

	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_delete:
				Photograph photo = (Photograph) v.getTag();
				// With no callback set, a delete click is ignored.
				if (callback != null) {
					callback.onDeleteButtonClick(photo);
				}
				break;

			}
		}
	};

	public interface AlbumsCallback {

		public void onDeleteButtonClick(Photograph photo);
	}
}
