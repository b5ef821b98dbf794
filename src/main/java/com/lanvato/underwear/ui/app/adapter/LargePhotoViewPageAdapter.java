package com.lanvato.underwear.ui.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.ui.app.view.custom.LargePictureView;

import java.util.List;

/**
 * One page per photo; each page loads the photo's full picture from the media server.
 */
public class LargePhotoViewPageAdapter extends PagerAdapter {

	private Context context;
	/**
	 * The caller's list itself, so items it adds show after notifyDataSetChanged.
	 */
	private List<Photograph> photoList;

	public LargePhotoViewPageAdapter(Context context, List<Photograph> photoList) {
		this.context = context;
		this.photoList = photoList;
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LargePictureView view = new LargePictureView(context);
		view.loadImage(photoList.get(position).getPicture());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
