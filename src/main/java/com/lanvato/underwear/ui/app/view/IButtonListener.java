package com.lanvato.underwear.ui.app.view;

/**
 * Function: 按钮的Lisenter的父接口，统一对外的接口
 * 
 * @ClassName: IButtonListener
 */
public interface IButtonListener {

	/**
	 * 获取Lisenter类型
	 * @return
	 * int
	 */
	int getAction();
}
