package com.lanvato.core.ui.dialog;

/**
 * A interface to hold a dialog queue object
 * 用来持有对象可以管理对话框队列的
 */
public interface IDialogQueueHolder {

    /**
     * 获取dialog队列管理器
     * @return
     */
    DialogQueue getDialogQueue();

}
