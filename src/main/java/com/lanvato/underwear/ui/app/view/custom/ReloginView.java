/*
 * Inflates the relogin layout into itself from every constructor and holds no other state or
 * behaviour, so it can be placed in XML or created in code.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvato.underwear.R;

/**
 * 自定义布局：重新登录的View
 */
@SuppressLint("NewApi")
public class ReloginView extends LinearLayout
{
	private Context context;
	
	public ReloginView(Context context)
	{
		super(context);
		this.context = context;
		initUI();
	}

	public ReloginView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initUI();
	}

	public ReloginView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initUI();
	}

	private void initUI()
	{
		// Uses the stored context for inflation, with this view as the root.
		View.inflate(context, R.layout.view_relogin, this);
	}
}
