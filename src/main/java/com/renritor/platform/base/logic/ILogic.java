package com.renritor.platform.base.logic;

/**
 * 逻辑层基础接口
 */
public interface ILogic {
    /**
     * 异步方法
     * @param runnable
     */
    void invokeAsync(Runnable runnable);
}
