/*
 * Provides a reusable title bar inflated from a layout, with a centre title shown as either text
 * or an image and optional left and right buttons. Both buttons share one click handler that
 * forwards to a single listener by view id. The other public methods are thin setters that
 * restyle, relabel or hide these views, and they rely on initUI having run, which both
 * constructors do.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvato.underwear.R;

public class TitleBarView extends LinearLayout {

	private View layout_title;
	private ImageView image_title;
	private TextView text_title;
	private Button button_title_left;
	private Button button_title_right;
	private View view_titlebar_logo;
	private TextView text_game;
	
	private OnTitleBarItemClickListener listener;

	public TitleBarView(Context context) {
		super(context);
		initUI(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	/**
	 * Inflates into this view itself, so the title bar layout becomes its child and the lookups
	 * below must come after inflation.
	 */
	private void initUI(Context context) {
		inflate(context, R.layout.view_title_bar, this);
        
        layout_title = findViewById(R.id.layout_title);
        image_title = (ImageView) findViewById(R.id.image_title);
        text_title = (TextView) findViewById(R.id.text_title);
        button_title_left = (Button) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        
        button_title_right.setOnClickListener(onClickListener);
        button_title_left.setOnClickListener(onClickListener);
	}

	/**
	 * Dispatches by view id; the listener is read at click time, so clicks before it is set, or
	 * after it is cleared to null, do nothing.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_title_left:
				
				if(listener != null){
					listener.onLeftButtonClick(v);
				}
				
				break;

			case R.id.button_title_right:
				
				if(listener != null){
					listener.onRightButtonClick(v);
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	public void setOnTitleBarItemClickListener(OnTitleBarItemClickListener listener){
		this.listener = listener;
	}
	
	public void setTitleBarBackground(int resId){
		layout_title.setBackgroundResource(resId);
	}
	
	/**
	 * The argument goes straight to setBackgroundColor, so it is read as a colour value rather
	 * than a resource id.
	 */
	public void setTitleBarBackgroundColor(int resId){
		layout_title.setBackgroundColor(resId);
	}
	
	public void setLeftButtonImage(int resId){
		button_title_left.setBackgroundResource(resId);
	}

	public void setLeftButtonText(String text){
		button_title_left.setText(text);
	}

	public void setLeftButtonText(int resId){
		button_title_left.setText(resId);
	}
	
	/**
	 * Hiding uses GONE, so the button also gives up its layout space.
	 */
	public void setLeftButtonVisible(boolean flag){
		if(flag){
			button_title_left.setVisibility(View.VISIBLE);
		}else{
			button_title_left.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A resId of 0 gives the button the transparent colour instead of loading a background
	 * resource.
	 */
	@SuppressLint("NewApi")
	public void setRightButtonImage(int resId){
		
		if(resId == 0){
			button_title_right.setBackgroundColor(getResources().getColor(R.color.transparent));
		}else{
			button_title_right.setBackgroundResource(resId);
		}
		
	}
	
	public void setRightButtonText(String text){
		button_title_right.setText(text);
	}

	public void setRightButtonText(int resId){
		button_title_right.setText(resId);
	}
	
	/**
	 * TextView.setTextSize with a single number treats it as scaled pixels (sp).
	 */
	public void setRightButtonTextSize(int size){
		button_title_right.setTextSize(size);
	}
	
	/**
	 * Like the bar colour setter, this passes the value to setTextColor as a colour.
	 */
	public void setRightButtonTextCololr(int colorId){
		button_title_right.setTextColor(colorId);
	}
	
	public void setRightButtonPadding(int left,int top,int right,int bottom){
		button_title_right.setPadding(left, top, right,bottom);
	}
	
	public void setRightButtonVisibility(boolean flag){
		if(flag){
			button_title_right.setVisibility(View.VISIBLE);
		}else{
			button_title_right.setVisibility(View.GONE);
		}
	}
	
	public void setRightButtonStyle(int resStyleId){
		button_title_right.setTextAppearance(getContext(), resStyleId);
	}
	
	/**
	 * Showing an image title hides the text title, and both setTitleText overloads do the reverse,
	 * so only one of the two is visible at a time.
	 */
	public void setTitleImageBackground(int resId){
		text_title.setVisibility(View.GONE);
		image_title.setBackgroundResource(resId);
		image_title.setVisibility(View.VISIBLE);
	}
	
	public void setTitleText(int resId){
		text_title.setVisibility(View.VISIBLE);
		text_title.setText("");
		text_title.setText(resId);
		image_title.setVisibility(View.GONE);
	}
	
	public void setTitleText(String txt){
		text_title.setVisibility(View.VISIBLE);
		text_title.setText("");
		text_title.setText(txt);
		image_title.setVisibility(View.GONE);
	}
	
	public void setTitleTextColor(int resColor){
		text_title.setTextColor(resColor);
	}
	
	public void setTitleTextSize(float size){
		text_title.setTextSize(size);
	}
	
	/**
	 * Each callback receives the button view that was clicked.
	 */
	public interface OnTitleBarItemClickListener {
		public void onRightButtonClick(View view);
		public void onLeftButtonClick(View view);
	}
}
