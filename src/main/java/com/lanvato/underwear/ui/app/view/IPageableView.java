package com.lanvato.underwear.ui.app.view;

/**
 * Function:  使可换页的view实现此接口
 * 
 * @ClassName IPageableView
 */
public interface IPageableView {

	/**
	 * view是否已经到达最左侧，到达则返回true 否则返回false
	 * @return  boolean 
	 */
	boolean isAtLeftSide();

	/**
	 * view是否已经到达最右侧，到达则返回true 否则返回false
	 * @return  boolean 
	 */
	boolean isAtRightSide();
}
