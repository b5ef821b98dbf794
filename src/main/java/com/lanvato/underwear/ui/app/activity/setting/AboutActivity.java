package com.lanvato.underwear.ui.app.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;

/**
 * About screen opened from the settings: a fixed text under a title bar with a back button.
 */
public class AboutActivity extends BoogieBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFrameView(R.layout.activity_about);
		setTitleName(R.string.about);
		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
