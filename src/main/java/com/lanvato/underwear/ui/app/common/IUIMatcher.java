package com.lanvato.underwear.ui.app.common;

import android.app.Activity;

/**
 * UI页面匹配
 **/
public interface IUIMatcher {
    /**
     * 比较页面
     */
    public boolean isMatch(Activity uiItem);
}
