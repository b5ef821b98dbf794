/*
 * Contract for a holder that can show or hide the relogin view, and that says whether showing it
 * is allowed.
 */
package com.lanvato.underwear.ui.app.common;

/**
 * 重登录视图持有者
 **/
public interface IReloginLayerHolder {
    /**
     * 是否容许显示重登录视图
     */
    public boolean isReloginShowAllowed();

    public void showRelogin();

    public void hideRelogin();
}
