package com.lanvato.core.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide message bus: every message goes to every registered Handler (each gets its own copy),
 * runnables run on the main Looper. Safe to call from any thread.
 */
public final class MessageCenter
{
	private static final MessageCenter INSTANCE = new MessageCenter();

	private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	private Handler mainHandler;

	private MessageCenter()
	{
	}

	public static MessageCenter getInstance()
	{
		return INSTANCE;
	}

	public void addHandler(Handler handler)
	{
		handlers.addIfAbsent(handler);
	}

	public void removeHandler(Handler handler)
	{
		handlers.remove(handler);
	}

	public void sendMessage(Message msg)
	{
		for (Handler handler : handlers)
		{
			handler.sendMessage(Message.obtain(msg));
		}
	}

	public void sendMessage(int what, Object obj)
	{
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		sendMessage(msg);
	}

	public void sendEmptyMesage(int what)
	{
		sendMessage(what, null);
	}

	public void postRunnable(Runnable r)
	{
		getMainHandler().post(r);
	}

	public void postRunnable(Runnable r, long delayMillis)
	{
		getMainHandler().postDelayed(r, delayMillis);
	}

	public void removeRunnable(Runnable r)
	{
		getMainHandler().removeCallbacks(r);
	}

	private synchronized Handler getMainHandler()
	{
		if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper())
		{
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
