/*
 * Keeps Android dialogs in two lists guarded by one lock: configs waiting to be shown, and
 * wrappers of dialogs now on screen, each keyed by an integer dialog id. queueDialog adds a config
 * only if its id is neither waiting nor shown, and a waiting config is shown only while no dialog
 * is showing. showDialog skips the queue and shows at once, optionally dismissing every shown
 * dialog first. Each dialog's dismiss listener drops its wrapper and posts a main-thread check
 * that shows the next waiting config.
 */
package com.lanvato.core.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.lanvato.underwear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来管理 dialog 队列的管理器
 * The manager of dialog queue
 */
public class DialogQueue {

    public static final String TAG = DialogQueue.class.getSimpleName();

    /**
     * Bound to the main looper, so the queue check posted from a dismiss runs on the UI thread as
     * a later message, after the dismiss callback has returned.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 已显示的dialog对象
    private final List<DialogWrap> showingDialogList = new ArrayList<DialogWrap>();
    // 待显示的dialog配置信息
    private final List<DialogConfig> dialogConfigList = new ArrayList<DialogConfig>();

    /**
     * One monitor for both lists; the private helpers take it again while callers already hold it,
     * which works because Java monitors are reentrant.
     */
    private final Object locker = new Object();

    /**
     * 是否有对话框正在显示
     * @return
     */
    public boolean isShowingDialog() {
        // True while at least one wrapper is in the shown list; queryShowNextDialog uses this to
        // hold the waiting configs back.
        return !showingDialogList.isEmpty();
    }

    /**
     * 根据对话框id判断是否已显示或者是还未显示
     * @param dialogId
     * @return
     */
    public boolean containsDialog(int dialogId) {
        synchronized (locker) {
            // An id counts as present if it is either shown or waiting, which is the test
            // queueDialog uses to reject duplicates.
            return containsShowingDialog(dialogId) || containsDialogConfig(dialogId);
        }
    }

    /**
     * 加入对话框配置信息到待显示队列，队列中不会加多余的相同对话框配置信息。
     * 如果队列中无任何对话框显示则将会立刻显示。
     * 否则等待当前队列对话框结束回调用直到显示或者直接放弃。
     * @param config 对话框的配置信息
     */
    public void queueDialog(DialogConfig config) {
        synchronized (locker) {
            // A config whose id is already shown or waiting is dropped without notice, so queueing
            // the same id twice shows it once.
            if (containsDialog(config.getDialogId())) {
                return;
            }

            dialogConfigList.add(config);
        }

        // Runs outside the lock and shows the head of the waiting list only when nothing is
        // showing, so the new config may wait behind older ones until dismisses drain them.
        queryShowNextDialog();
    }

    /**
     * 以给定的配置信息显示一个新的dialog，如果dialog可以取消，则点击外部会 dismiss dialog。
     * @param config dialog 的自定义配置信息
     * @return 返回显示的dialog对象
     */
    public DialogInterface showDialog(DialogConfig config) {
        return showDialog(config, false);
    }

    /**
     * 显示给定的dialog
     * @param config
     * @param dismissOther
     * @return 返回已有的dialog对象，如果dialogId与已显示的dialog id一致，则不会显示dialog和不会
     *         回调到onShow, onDismiss, onCancel中的任意一个。
     */
    public DialogInterface showDialog(DialogConfig config, boolean dismissOther) {
        synchronized (locker) {
            // An id that is already shown returns the live dialog untouched: no new dialog is
            // built, the passed config is ignored and no show, dismiss or cancel callback fires.
            DialogWrap wrap = findShowingDialog(config.getDialogId());
            if (wrap != null) {
                // 已有dialog将直接返回
                return wrap.dialog;
            }

            if (dismissOther) {
                // 将会先关闭所有已显示的dialog
                int i = showingDialogList.size() - 1;
                for (; i >= 0; i --) {
                    DialogWrap v = showingDialogList.get(i);
                    if (v.config.isRequeue()) {
                        // 需要被重用
                        dialogConfigList.add(0, v.config);
                    }
                    // 静默关闭，不触发回调
                    v.dialog.setOnCancelListener(null);
                    v.dialog.setOnDismissListener(null);
                    v.dialog.setOnShowListener(null);
                    v.dialog.dismiss();
                }
                // Cleared in one step after the loop rather than through removeShowingDialog,
                // since every shown dialog has already been dismissed here.
                showingDialogList.clear();
            }

            // With dismissOther false the new dialog is shown even if others are still showing, so
            // several dialogs can be on screen at once.
            return doShowDialog(config);
        }
    }

    /**
     * 删除指定的dialog id的对话框
     * @param dialogId
     */
    public void removeDialog(int dialogId) {
        synchronized (locker) {
            // Not silent, so the dialog keeps its listeners: its dismiss listener still notifies
            // the config and posts a check for the next waiting dialog. Then the first waiting
            // config with the same id, if any, is dropped.
            removeShowingDialog(dialogId, false);
            removeDialogConfig(dialogId);
        }
    }

    /**
     * 删除所有已显示的对话框
     * @param silence 是否静默删除，为true则不回调onDismissListener和onCancelListener
     */
    public void removeAllDialog(boolean silence) {
        synchronized (locker) {
            for (DialogWrap v : showingDialogList) {
                Dialog dialog = v.dialog;
                // With silence false the listeners stay attached, so cancel still reaches each
                // config's cancel and dismiss listeners.
                if (silence) {
                    dialog.setOnCancelListener(null);
                    dialog.setOnDismissListener(null);
                    dialog.setOnShowListener(null);
                }
                dialog.cancel();
            }

            showingDialogList.clear();
            // Also empties the waiting list, so no queued dialog appears after the cancelled ones.
            dialogConfigList.clear();
        }
    }

    /**
     *  查询并显示下一个待显示对话框
     */
    private synchronized void queryShowNextDialog() {
        // Shows at most one waiting config per call, taking the oldest at index 0; an empty queue
        // or any shown dialog makes this a no-op.
        if (!dialogConfigList.isEmpty() && !isShowingDialog()) {
            DialogConfig dc = dialogConfigList.remove(0);
            doShowDialog(dc);
        }
    }

    /**
     * 显示一个 dialog
     * @param config dialog的配置信息
     * @return 显示的 dialog 对象
     */
    private synchronized DialogInterface doShowDialog(final DialogConfig config) {
        View view = config.getView();

        // A View can have only one parent, and setContentView fails on a view still attached
        // elsewhere, for example to an earlier dialog built from the same config, so the view is
        // detached first.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeView(view);
        }

        // 对话框设置
        final Dialog dialog = new Dialog(view.getContext(), R.style.AppDialog);
        dialog.setContentView(view);
        // The single cancelable flag controls both back-key cancel and cancel on a touch outside
        // the window.
        dialog.setCancelable(config.cancelable);
        dialog.setCanceledOnTouchOutside(config.cancelable);
        // dialog style
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        LayoutParams lp = dialogWindow.getAttributes();
        // Dimming uses a fixed 0.5 amount; turning it off sets the amount to 0 and clears the
        // flag, so the window is not dimmed.
        if (config.isDimWindow()) {
            lp.dimAmount = 0.5f;
            dialogWindow.addFlags(LayoutParams.FLAG_DIM_BEHIND);
        } else {
            lp.dimAmount = 0f;
            dialogWindow.clearFlags(LayoutParams.FLAG_DIM_BEHIND);
        }

        if (config.isFullWindow()) {
            dialogWindow.setLayout(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        } else {
            // Width and height apply only when positive; the default 0 leaves that dimension as
            // the dialog style lays it out, and either one may be set alone.
            if (config.getWidth() > 0) {
                lp.width = config.getWidth();
            }
            if (config.getHeight() > 0) {
                lp.height = config.getHeight();
            }
        }
        // Writes the edited attributes back; in the full-window branch setLayout has already
        // stored both sizes, so here it mainly commits the dim settings.
        dialogWindow.setAttributes(lp);

        // 点击view时关闭dialog
        if (config.isCancelableOnViewClick()) {
            // Replaces any click listener the view already had, and calls dismiss rather than
            // cancel, so only the dismiss path runs.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // 监听 dialog 事件
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The config's listener is read when the event fires, so a listener set on the
                // config after show is still used.
                OnDialogShowListener listener = config.getOnShowListener();
                if (listener != null) {
                    listener.onShow(dialog, config.getDialogId());
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops the wrapper first, so the id no longer counts as shown when the config's
                // listener or the queue check runs; the silent removal also clears this dialog's
                // own listeners.
                removeShowingDialog(config.getDialogId(), true);

                // dismiss
                OnDialogDismissListener listener = config.getOnDismissListener();
                if (listener != null) {
                    listener.onDismiss(dialog, config.getDialogId());
                }

                // Posted rather than called directly, so the next waiting dialog is created on a
                // later main-thread message, after this dismiss has finished.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        queryShowNextDialog();
                    }
                });
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancellation is reported through the config's cancel listener; the dismiss that
                // follows a cancel still reaches the dismiss listener and shows the next dialog.
                removeShowingDialog(config.getDialogId(), true);

                // cancel
                OnDialogCancelListener listener = config.getOnCancelListener();
                if (listener != null) {
                    listener.onCancel(dialog, config.getDialogId());
                }
            }
        });

        // 显示dialog
        dialog.show();

        // The wrapper is added only after show() returns, so while the dialog is being built its
        // id does not yet count as shown.
        DialogWrap wrap = new DialogWrap(config, dialog);
        synchronized (locker) {
            showingDialogList.add(wrap);
        }

        return dialog;
    }

    /**
     * 已显示的 dialog 中是否包含指定 dialog id 的对象
     * @param dialogId dialog 的 id
     * @return
     */
    private boolean containsShowingDialog(int dialogId) {
        return findShowingDialog(dialogId) != null;
    }

    /**
     * 在已显示的 dialog 列表中查找指定 dialog id 的对象
     * @param dialogId dialog 的 id
     * @return 已显示的 dialog 对象，未找到返回 null
     */
    private DialogWrap findShowingDialog(int dialogId) {
        synchronized (locker) {
            for (DialogWrap v : showingDialogList) {
                // First match wins; shown ids stay unique because showDialog returns early for an
                // id already shown and the queue shows a config only when nothing is showing.
                if (dialogId == v.config.dialogId) {
                    return v;
                }
            }

            return null;
        }
    }

    /**
     * 移除已显示的指定 dialog id 对象
     * @param dialogId dialog 的 id
     * @param silence 是否为静默移除，true则不回调onDismissListener和onCancelListener
     */
    private void removeShowingDialog(int dialogId, boolean silence) {
        synchronized (locker) {
            int i = 0, n = showingDialogList.size();
            // Removes only the first wrapper with the id and stops; with silence true the
            // listeners are cleared before dismiss, so no callback or queue check follows.
            while (i < n) {
                DialogWrap v = showingDialogList.get(i);
                if (v.config.dialogId == dialogId) {
                    Dialog dialog = v.dialog;
                    if (silence) {
                        dialog.setOnCancelListener(null);
                        dialog.setOnDismissListener(null);
                        dialog.setOnShowListener(null);
                    }
                    dialog.dismiss();

                    showingDialogList.remove(i);
                    break;
                }
                i ++;
            }
        }
    }

    /**
     * 是否有指定 did 的 dialog config
     * @param dialogId
     * @return
     */
    private boolean containsDialogConfig(int dialogId) {
        synchronized (locker) {
            for (DialogConfig config : dialogConfigList) {
                if (dialogId == config.getDialogId()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * 移除指定 id 的dialog配置信息
     * @param dialogId
     */
    private void removeDialogConfig(int dialogId) {
        synchronized (locker) {
            final int n = dialogConfigList.size();
            // Removes only the first waiting config with that id; breaking right after the remove
            // also keeps the cached size n from running past the shrunken list.
            for (int i = 0; i < n; i ++) {
                DialogConfig config = dialogConfigList.get(i);
                if (config.getDialogId() == dialogId) {
                    dialogConfigList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * dialog 显示listener
     */
    public interface OnDialogShowListener {
        /**
         * 在dialog已显示时的回调
         * @param dialog dialog对象
         * @param dialogId dialog的id
         */
        void onShow(DialogInterface dialog, int dialogId);
    }

    /**
     * dialog dismiss listener
     */
    public interface  OnDialogDismissListener {
        /**
         * 在dialog dismiss时的回调
         * @param dialog
         * @param dialogId
         */
        void onDismiss(DialogInterface dialog, int dialogId);
    }

    /**
     * dialog 取消时的 listener
     */
    public interface OnDialogCancelListener {
        /**
         * dialog 取消时的回调
         * @param dialog
         * @param dialogId
         */
        void onCancel(DialogInterface dialog, int dialogId);
    }

    /**
     * 对话框配置信息
     */
    public static class DialogConfig {
        // dialog的配置信息
        private int dialogId;
        private View view;

        // 其他的特性配置信息
        private boolean dimWindow = true;         // 后面的窗口是否变暗
        private boolean fullWindow = false;       // 是否全屏dialog
        private boolean cancelable = true;        // 是否允许点击external cancel dialog
        private boolean cancelableOnViewClick = false;    // 在view被点击后可以取消
        private OnDialogShowListener onShowListener;           // dialog 显示回调
        private OnDialogDismissListener onDismissListener;     // dialog dismiss 回调
        private OnDialogCancelListener onCancelListener;       // dialog 取消时回调
        /**
         * Read only when showDialog dismisses other dialogs: true puts this config back at the
         * head of the waiting list instead of discarding it.
         */
        private boolean requeue = true;           // 需要被重新队列显示dialog

        // 宽高属性（当 fullWindow 为 true 时无效）
        private int width = 0;
        private int height = 0;

        /**
         * The id is the key for duplicate checks, lookup and removal in both lists; the same view
         * becomes the content of every dialog built from this config.
         */
        public DialogConfig(int dialogId, View view) {
            this.dialogId = dialogId;
            this.view = view;
        }

        public int getDialogId() {
            return dialogId;
        }

        public View getView() {
            return view;
        }

        public boolean isDimWindow() {
            return dimWindow;
        }

        public void setDimWindow(boolean dimWindow) {
            this.dimWindow = dimWindow;
        }

        public boolean isFullWindow() {
            return fullWindow;
        }

        public void setFullWindow(boolean fullWindow) {
            this.fullWindow = fullWindow;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public boolean isCancelableOnViewClick() {
            return cancelableOnViewClick;
        }

        public void setCancelableOnViewClick(boolean cancelable) {
            this.cancelableOnViewClick = cancelable;
        }

        public OnDialogShowListener getOnShowListener() {
            return onShowListener;
        }

        public void setOnShowListener(OnDialogShowListener onShowListener) {
            this.onShowListener = onShowListener;
        }

        public OnDialogDismissListener getOnDismissListener() {
            return onDismissListener;
        }

        public void setOnDismissListener(OnDialogDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
        }

        public OnDialogCancelListener getOnCancelListener() {
            return onCancelListener;
        }

        public void setOnCancelListener(OnDialogCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
        }

        public boolean isRequeue() {
            return requeue;
        }

        public void setRequeue(boolean requeue) {
            this.requeue = requeue;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * 对话框包装
     */
    private static class DialogWrap {
        /**
         * Pairs a config with the live Dialog built from it, so a lookup by id reaches the dialog
         * that must be dismissed.
         */
        public final DialogConfig config;
        public final Dialog dialog;

        public DialogWrap(DialogConfig config, Dialog dialog) {
            this.config = config;
            this.dialog = dialog;
        }
    }
}
