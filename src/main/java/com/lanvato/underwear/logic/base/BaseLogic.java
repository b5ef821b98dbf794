/*
 * Gives logic classes the IMessageSend operations by forwarding each one to the MessageCenter
 * singleton, so subclasses can post messages and runnables without holding a handler of their own.
 */
package com.lanvato.underwear.logic.base;

import android.content.Context;
import android.os.Message;

import com.lanvato.core.message.IMessageSend;
import com.lanvato.core.message.MessageCenter;

public class BaseLogic implements IMessageSend {

    /**
     * Because getClass() is resolved at runtime, the tag is the subclass's full class name, not
     * BaseLogic's.
     */
    protected final String TAG = getClass().getName();

    protected Context mcontext;

    public BaseLogic(Context context) {
        this.mcontext = context;
    }

    @Override
    public void sendMessage(int type, Object msg) {
        MessageCenter.getInstance().sendMessage(type, msg);
    }

    @Override
    public void sendMessage(Message msg) {
        MessageCenter.getInstance().sendMessage(msg);
    }

    @Override
    public void sendEmptyMessage(int type) {
        MessageCenter.getInstance().sendEmptyMesage(type);
    }

    @Override
    public void sendMessage(int type, int arg1, int arg2, Object msg) {
        // Packs the four arguments into the what, arg1, arg2 and obj fields of one Message before
        // handing it to MessageCenter.
        Message message = new Message();
        message.what = type;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = msg;
        MessageCenter.getInstance().sendMessage(message);
    }

    @Override
    public void postRunnable(Runnable runnable) {
        MessageCenter.getInstance().postRunnable(runnable);
    }

    @Override
    public void postRunnable(Runnable runnable, long delayMillis) {
        MessageCenter.getInstance().postRunnable(runnable, delayMillis);
    }

    @Override
    public void removeRunnable(Runnable runnable) {
        MessageCenter.getInstance().removeRunnable(runnable);
    }


}
