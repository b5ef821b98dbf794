/*
 * Shows a screen whose only dynamic content is a version label, filled from a format string with
 * the fixed value "1.0". The title bar's left button closes it.
 */
package com.lanvato.underwear.ui.app.activity.product;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;

@SuppressLint("NewApi")
public class ProductActivity extends BoogieBaseActivity {
	private TextView text_version;
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI has to run first because initData writes into text_version, which initUI looks
		// up.
		initUI();
		initData();
	}

	private void initUI() {
		setContentFrameView(R.layout.activity_product);
		setTitleName(R.string.left_menu_title_product);
		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onClickListener);

		text_version = (TextView) findViewById(R.id.text_version);
	}

	private void initData() {
		text_version.setText(getString(R.string.format_version, "1.0"));
	}

}
