package com.renritor.platform.base.logic;

import android.os.Message;

/**
 * 发送消息接口
 */
public interface IMessageSend {
	/**
	 * 发送消息
	 * @param what 消息类型
	 * @param obj 数据
	 */
    void sendMessage(int what , Object obj);

    /**
     * 发送消息
     * @param msg 消息
     */
    void sendMessage(Message msg);

    /**
     * 发送空消息
     * @param what 消息类型
     */
    void sendEmptyMessage(int what);
    
    /**
     * 发送消息
     * @param what msg.what
     * @param arg1 msg.arg1
     * @param arg2 msg.arg2
     * @param obj msg.obj
     */
    void sendMessage(int what, int arg1, int arg2, Object obj);
    
    /**
     * 投递一个runnable
     * @param r 需要投递的runnable
     */
    void postRunnable(Runnable r);
    
    /**
     * Like postRunnable(Runnable), but waits delayMillis milliseconds first.
     */
    void postRunnable(Runnable r,long delayMillis);
    
    /**
     * Pass the same Runnable instance that was posted.
     */
    void removeRunnable(Runnable r);
}
