/*
 * Gives logic classes a shared base. Background work goes to ExecutorFactory.executeLogic, and
 * every message and runnable call is forwarded to the MessageCenter singleton, so subclasses hold
 * no handler of their own. The Context passed in is kept for subclasses.
 */
package com.renritor.platform.base.logic;

import android.content.Context;
import android.os.Message;

import com.renritor.platform.base.manager.ExecutorFactory;
import com.lanvato.core.message.MessageCenter;

/**
 * 逻辑基类
 * 
 * 该类实现了 ILogic 接口 IMessageSend 接口
 * 
 * 实现接口定义的方法
 * 
 * 
 *
 */
public class BaseLogic implements ILogic, IMessageSend {

	/**
	 * 上下文
	 */
	protected Context mcontext;
	
	/**
	 * Computed per instance with getClass(), so each subclass logs under its own fully qualified
	 * name.
	 */
	protected final String TAG = getClass().getName();

	public BaseLogic(Context context){
		mcontext = context;
	}

	@Override
	public final void invokeAsync(Runnable runnable) {
		ExecutorFactory.executeLogic(runnable);
	}

	@Override
	public void sendMessage(int what, Object obj) {
		MessageCenter.getInstance().sendMessage(what, obj);
	}

	@Override
	public void sendMessage(Message message) {
		MessageCenter.getInstance().sendMessage(message);
	}

	@Override
	public void sendEmptyMessage(int what) {
		MessageCenter.getInstance().sendEmptyMesage(what);
	}

	@Override
	public void sendMessage(int what, int arg1, int arg2, Object obj) {
		// Creates a new Message with the constructor instead of Message.obtain, and fills what,
		// arg1, arg2 and obj before handing it over.
		Message msg=new Message();
		msg.what=what;
		msg.arg1=arg1;
		msg.arg2=arg2;
		msg.obj=obj;
		MessageCenter.getInstance().sendMessage(msg);
	}
	
	@Override
	public void postRunnable(Runnable r) {
		MessageCenter.getInstance().postRunnable(r);
	}
	
	@Override
	public void postRunnable(Runnable r,long delayMillis){
		MessageCenter.getInstance().postRunnable(r,delayMillis);
	}

	@Override
	public void removeRunnable(Runnable r) {
		MessageCenter.getInstance().removeRunnable(r);

	}

}
