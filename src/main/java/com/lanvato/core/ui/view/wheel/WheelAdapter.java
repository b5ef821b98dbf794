package com.lanvato.core.ui.view.wheel;

/**
 * wheel adapter interface
 */
public interface WheelAdapter {

    /**
     * 获取子项数量
     * @return
     */
    int getItemsCount();

    /**
     * 根据索引获取子项
     * @param index
     * @return
     */
    String getItem(int index);

    /**
     * 获取子项的最大长度
     * @return
     */
    int getMaximumLength();

}
