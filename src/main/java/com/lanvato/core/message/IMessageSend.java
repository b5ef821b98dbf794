/*
 * Declares how callers send Android Message objects, given whole or built from a what code,
 * arguments and object, and post, delay or remove Runnables.
 */
package com.lanvato.core.message;

import android.os.Message;

public interface IMessageSend 
{
	public void 	sendMessage(Message msg);
	public void 	sendEmptyMessage(int wh);
	public void 	sendMessage(int wh, Object obj);
	public void 	sendMessage(int wh, int arg1, int arg2, Object obj);
	public void 	removeRunnable(Runnable r);
	public void 	postRunnable(Runnable r);
	public void 	postRunnable(Runnable r, long delay);
}
