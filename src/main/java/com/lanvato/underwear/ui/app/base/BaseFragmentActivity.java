/*
 * Gives the sliding-menu host the same wiring as BaseActivity. It sends lifecycle reports to
 * UIMananger and registers a main-looper handler with MessageCenter from onCreate to onDestroy,
 * which feeds handleStateMessage and posted runnables. Its dialog queue and relogin layer are made
 * lazily. Unlike BaseActivity it has no soft-keyboard tracking, and back presses go to the sliding
 * menu while the menu is open.
 */
package com.lanvato.underwear.ui.app.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvato.core.message.IMessageSend;
import com.lanvato.core.message.MessageCenter;
import com.lanvato.core.ui.dialog.DialogQueue;
import com.lanvato.core.ui.dialog.IDialogQueueHolder;
import com.lanvato.underwear.App;
import com.lanvato.underwear.ui.app.common.IManageableUI;
import com.lanvato.underwear.ui.app.common.IReloginLayerHolder;
import com.lanvato.underwear.ui.app.common.ReloginLayer;
import com.lanvato.underwear.ui.app.common.UIMananger;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * BaseActivity's duties (UIMananger lifecycle, MessageCenter handler, dialog queue, relogin layer)
 * for the sliding-menu host; keep the two in step.
 */
public class BaseFragmentActivity extends SlidingFragmentActivity implements IManageableUI, IDialogQueueHolder,
	IMessageSend, IReloginLayerHolder {

	protected String TAG = getClass().getSimpleName();

	/**
	 * Root until setUiLevel changes it; isRootUI compares against it.
	 */
	private int uiLevel = UIMananger.UI_LEVEL_ROOT;
	/**
	 * True until the first onPause; isFirstIn uses it to tell the first resume apart.
	 */
	private boolean firstIn = true;
	private boolean paused;
	private boolean started;
	/**
	 * Guards finish so UIMananger is told of it only once.
	 */
	private boolean finished;
	private DialogQueue dialogQueue;
	private ReloginLayer reloginLayer;

	/**
	 * Main looper, so handleStateMessage and posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleStateMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().getUiMananger().onActivityCreate(this);
		MessageCenter.getInstance().addHandler(handler);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// UIMananger adds the screen only while isStarted() is still false.
		App.getInstance().getUiMananger().onActivityStart(this);
		// Set after the report, so a later restart is not added again.
		started = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the report, so UIMananger sees the screen resumed.
		paused = false;
		App.getInstance().getUiMananger().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		// Set before the report, so UIMananger sees the screen paused and past its first entry.
		paused = true;
		firstIn = false;
		App.getInstance().getUiMananger().onActivityPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		App.getInstance().getUiMananger().onActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Order matters: stop receiving messages, drop queued messages and runnables, close
		// dialogs and the relogin layer, then report the destroy.
		MessageCenter.getInstance().removeHandler(handler);
		handler.removeCallbacksAndMessages(null);
		getDialogQueue().removeAllDialog(true);
		hideRelogin();
		App.getInstance().getUiMananger().onActivityDestroy(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		if (!finished) {
			finished = true;
			App.getInstance().getUiMananger().onActivityFinish(this);
		}
		super.finish();
	}

	/**
	 * With the menu closed, UIMananger's keyBack decides; the default back runs only when it
	 * returns false.
	 */
	@Override
	public void onBackPressed() {
		// An open menu is closed by the sliding activity first.
		if (getSlidingMenu().isMenuShowing() || !App.getInstance().getUiMananger().keyBack(this)) {
			super.onBackPressed();
		}
	}

	/**
	 * Called on the main thread for every message posted to MessageCenter.
	 */
	protected void handleStateMessage(Message msg) {
	}

	// ---------------------------------------------------------------- IManageableUI
	@Override
	public boolean isFirstIn() {
		return firstIn;
	}

	@Override
	public boolean isRootUI() {
		return uiLevel == UIMananger.UI_LEVEL_ROOT;
	}

	@Override
	public boolean isPause() {
		return paused;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public int getUiLevel() {
		return uiLevel;
	}

	@Override
	public void setUiLevel(int uiLevel) {
		this.uiLevel = uiLevel;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public DialogQueue getDialogQueue() {
		if (dialogQueue == null) {
			// Made on first request; onDestroy requests it too before clearing it.
			dialogQueue = new DialogQueue();
		}
		return dialogQueue;
	}

	// ---------------------------------------------------------------- IMessageSend
	@Override
	public void sendMessage(Message msg) {
		// Reaches every handler MessageCenter holds, this screen's own included.
		MessageCenter.getInstance().sendMessage(msg);
	}

	@Override
	public void sendEmptyMessage(int what) {
		MessageCenter.getInstance().sendEmptyMesage(what);
	}

	@Override
	public void sendMessage(int what, Object obj) {
		MessageCenter.getInstance().sendMessage(what, obj);
	}

	@Override
	public void sendMessage(int what, int arg1, int arg2, Object obj) {
		MessageCenter.getInstance().sendMessage(Message.obtain(null, what, arg1, arg2, obj));
	}

	@Override
	public void removeRunnable(Runnable r) {
		handler.removeCallbacks(r);
	}

	@Override
	public void postRunnable(Runnable r) {
		// Runs on the main thread; runnables still pending are dropped in onDestroy.
		handler.post(r);
	}

	@Override
	public void postRunnable(Runnable r, long delay) {
		handler.postDelayed(r, delay);
	}

	// ---------------------------------------------------------------- IReloginLayerHolder
	@Override
	public boolean isReloginShowAllowed() {
		// False once finish has run here or the activity is finishing.
		return !finished && !isFinishing();
	}

	@Override
	public void showRelogin() {
		// Created on first show, then reused.
		if (reloginLayer == null) {
			reloginLayer = new ReloginLayer(this);
		}
		reloginLayer.show();
	}

	@Override
	public void hideRelogin() {
		if (reloginLayer != null) {
			reloginLayer.hide();
		}
	}
}
