/*
 * Button listener whose action code is always 1, which equals TouchButton.ACTION_CLICK.
 */
package com.lanvato.underwear.ui.app.view;

public class OnClickButtonListener implements IButtonListener {
	
	//方向
	private int direct;
	
	public OnClickButtonListener(int i) {
		super();
		this.direct = i;
	}

	@Override
	public int getAction() {
		return 1;
	}

}
