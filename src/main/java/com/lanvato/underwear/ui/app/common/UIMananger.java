/*
 * Keeps an ordered list of live activities, with the root at index 0 and the top at the end, and
 * uses it to start, stack and finish screens. The level-aware start methods write a level (root or
 * child) and a single-instance flag into the intent. The lifecycle hooks read these back:
 * onActivityCreate stores the level, onActivityStart puts the activity into the list and finishes
 * any screens it replaces, and onActivityFinish and onActivityDestroy drop it. The start methods
 * and lifecycle hooks reject any activity that does not implement IManageableUI. Changes to the
 * list are made under its lock, and the finish calls run on copied lists after the list has been
 * updated.
 */
package com.lanvato.underwear.ui.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvato.core.infrastructure.utils.AppUtils;
import com.renritor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity统一管理
 **/
public class UIMananger {

    public static final String TAG = UIMananger.class.getSimpleName();
    /**
     * These extra keys are written by the start methods and read back in onActivityCreate and
     * onActivityStart.
     */
    static final String INTENT_UI_LEVEL           = "intent_ui_level";
    static final String INTENT_UI_SINGLE_REQUESTED = "intent_ui_single_requested";

    /**
     * These level values are stored under INTENT_UI_LEVEL, and an intent without that key is read
     * as UI_LEVEL_ROOT.
     */
    public static final int UI_LEVEL_ROOT  = 0;
    public static final int UI_LEVEL_CHILD = 1;
    /**
     * Live managed activities in start order, guarded by synchronizing on the list itself.
     */
    private        List<Activity> activityList;
    /**
     * The singleton is created eagerly, and because the constructor is private, getInstance is the
     * only way to reach it.
     */
    private static UIMananger     instance  = new UIMananger();

    public static UIMananger getInstance() {
        return instance;
    }

    private UIMananger() {
        activityList = new ArrayList<Activity>();
    }
    public int getUiCount() {
        return activityList.size();
    }

    /**
     * This is a plain start with no level or single-instance extras, so onActivityCreate will read
     * the default root level for the started activity.
     */
    public void startActivity(Context context, Class<? extends Activity> activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);

        if (!(context instanceof Activity)) { //非Activity打开，要启用一个新的任务栈
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Like startActivity but for a result, with no extras added and no NEW_TASK flag, because the
     * caller is typed as an Activity.
     */
    public void startActivityForResult(Activity activity, int requestCode, Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }


    public boolean isActivityAtTop(Activity activity) {
        checkActivityInterface(activity);

        return activity == getTopActivity();
    }
    /**
     * The check compares class names, so a top activity whose class is a subclass of activityClass
     * does not count, and an empty list gives false.
     */
    public boolean isActivityAtTop(Class<? extends Activity> activityClass) {
        checkActivityInterface(activityClass);

        Activity activity = getTopActivity();

        return activity == null ? false : activity.getClass().getName()
                .equals(activityClass.getName());
    }

    public boolean isActivityAtRoot(Activity activity) {
        checkActivityInterface(activity);

        return activity == getRootActivity();
    }
    public boolean isActivityAtRoot(Class<? extends Activity> activityClass) {
        checkActivityInterface(activityClass);

        Activity activity = getRootActivity();

        return activity == null ? false : activity.getClass().getName()
                .equals(activityClass.getName());
    }

    /**
     * Returns null when no activity is tracked, and getRootActivity does the same.
     */
    public Activity getTopActivity() {
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    public Activity getRootActivity() {
        return activityList.isEmpty() ? null : activityList.get(0);
    }

    /**
     * Scans from the top down to the root and returns the first activity the matcher accepts, or
     * null. For example, with [R, A, B] and a matcher for A, B is tested first and then A is
     * returned.
     */
    public Activity getFirstTopActivity(IUIMatcher uiMatcher) {
        Activity activity = null;

        if (!activityList.isEmpty()) {
            int size = activityList.size();
            for (int i = (size - 1); i >= 0; i--) {
                activity = activityList.get(i);
                if (uiMatcher.isMatch(activity)) {
                    return activity;
                }
            }
        }

        return null;
    }


    /**
     * 开启 Root Activity
     */
    public void startRootActivity(Context context, Class<? extends Activity> childActivity, Bundle bundle) {
        checkActivityInterface(childActivity);
        Logger.i(TAG, String.format("打开根Activity : %s", childActivity.getName()));

        // A null bundle is replaced so that the level can always be written, while a bundle passed
        // in by the caller is changed in place.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(INTENT_UI_LEVEL, UI_LEVEL_ROOT);

        doStartActivity(context, childActivity, bundle);
    }

    /**
     * 开启 Child Activity
     */
    public void startChildActivity(Context context, Class<? extends Activity> childActivity, Bundle bundle) {
        // Delegates with singleRequested set to false, so any existing instances of the same class
        // stay open.
        startChildActivity(context, childActivity, bundle, false);
    }
    /**
     * 开启 Child Activity
     */
    public void startChildActivity(Context context, Class<? extends Activity> childActivity, Bundle bundle, boolean singleRequested) {
        checkActivityInterface(childActivity);
        Logger.i(TAG, String.format("打开%s子Activity : %s", (singleRequested ? "单个" : ""), childActivity.getName()));

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(INTENT_UI_LEVEL, UI_LEVEL_CHILD);
        // onActivityStart reads this flag, and when it is true, the latest earlier instance of the
        // same class is removed together with everything above it.
        bundle.putBoolean(INTENT_UI_SINGLE_REQUESTED, singleRequested);

        doStartActivity(context, childActivity, bundle);
    }

    /**
     * 开启 Root Activity
     */
    public void startRootActivityForResult(Activity rootActivity, int requestCode, Class<? extends Activity> childActivity, Bundle bundle) {
        checkActivityInterface(childActivity);
        Logger.i(TAG, String.format("打开根Activity : %s", childActivity.getName()));

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(INTENT_UI_LEVEL, UI_LEVEL_ROOT);

        // Only the level extra differs from startChildActivityForResult; the result is delivered
        // to rootActivity with the given requestCode.
        doStartActivityForResult(rootActivity, requestCode, childActivity, bundle);
    }
    /**
     * 开启 Child Activity
     */
    public void startChildActivityForResult(Activity parent, int requestCode, Class<? extends Activity> child, Bundle bundle) {
        startChildActivityForResult(parent, requestCode, child, bundle, false);
    }

    /**
     * 开启 Child Activity
     * @param singleRequested 是否只保留一个同类Activity
     */
    public void startChildActivityForResult(Activity parent, int requestCode, Class<? extends Activity> child, Bundle bundle, boolean singleRequested) {
        checkActivityInterface(child);
        Logger.i(TAG, String.format("打开%s子Activity : %s", (singleRequested ? "单个" : ""), child.getName()));

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(INTENT_UI_LEVEL, UI_LEVEL_CHILD);
        bundle.putBoolean(INTENT_UI_SINGLE_REQUESTED, singleRequested);

        doStartActivityForResult(parent, requestCode, child, bundle);
    }

    /**
     * 关闭指定的Activity
     */
    public void finishActivity(Activity activity) {
        // A null activity is ignored.
        if (activity != null) {
            checkActivityInterface(activity);
            Logger.i(TAG, String.format("结束Activity[%s] : %s", activity, activity.getClass().getName()));

            int pos = activityList.indexOf(activity);
            if (pos < 0) { //来到这里,表明有地方漏掉管理
                // An untracked activity is only logged and is not finished here.
                Logger.w(TAG, String.format("可能要检查一下, 缺少Activity[%s] : %s", activity,
                        activity.getClass().getName()));
            } else {
                // Collects the activity and everything started after it. For example, with the
                // list [R, A, B, C] and A being finished, pos is 1 and preList becomes [A, B, C].
                // The list then becomes [R], and A, B and C are finished in that order.
                List<Activity> preList = new ArrayList<Activity>();
                synchronized (activityList) {
                    int size = activityList.size();
                    int i = pos;
                    for (; i < size; i++) { //移动指向后的所有元素
                        preList.add(activityList.get(i));
                    }
                    // Entries are removed while the lock is held, and finish is called only after
                    // the lock is released, on the copied list.
                    for (Activity item : preList) {
                        removeActivity(item);
                    }
                }
                // 得到的是索引指向后的所有Activity
                this.finishActivity(preList);
            }

        }
    }

    /**
     * 监听返回键, 做特殊处理
     */
    public boolean keyBack(Activity activity) {
        checkActivityInterface(activity);

        Activity top = getTopActivity();

        // Returns true only when the given activity is the current top, meaning the back key was
        // consumed. A root UI is passed to AppUtils.hideFromForeground instead of being finished,
        // and any other top is finished.
        if (top != null) {
            if (activity == top) {
                if (((IManageableUI) top).isRootUI()) {
                    AppUtils.hideFromForeground(top);
                } else {
                    finishActivity(top);
                }
                return true;
            }
        }

        return false;
    }
    /**
     * 关闭所有Activity
     */
    public void finishAllActivity() {
        // Passes the live list itself, so finish is called on each entry but nothing is removed
        // here; removal is left to onActivityFinish and onActivityDestroy.
        this.finishActivity(activityList);
    }

    /**
     * Shared by the level-aware start methods, which have already replaced a null bundle before
     * calling here.
     */
    private void doStartActivity(Context context, Class<? extends Activity> childActivity, Bundle bundle) {
        Intent intent = new Intent(context, childActivity);
        if (!(context instanceof Activity)) { //非Activity打开，要启用一个新的任务栈
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        context.startActivity(intent);
    }

    private void doStartActivityForResult(Activity parent, int requestCode, Class<? extends Activity> child, Bundle bundle) {
        Intent intent = new Intent(parent, child);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        parent.startActivityForResult(intent, requestCode);
    }

    /**
     * Finishes each activity in list order without touching activityList.
     */
    private void finishActivity(List<Activity> preList) {
        Logger.i(TAG, String.format("要干掉%s个Activity", preList.size()));

        for (Activity item : preList) {
            Logger.i(TAG, String.format("干掉Activity[%s] : %s", item, item.getClass().getName()));
            item.finish();
        }
    }

    /**
     * Copies the level extra into the activity, and an intent started without the level-aware
     * methods defaults to UI_LEVEL_ROOT.
     */
    public void onActivityCreate(Activity activity) {
        checkActivityInterface(activity);
        Logger.i(TAG, String.format("onActivityCreate[%s] : %s", activity, activity.getClass().getName()));

        IManageableUI manageableActivity = (IManageableUI) activity;

        int level = activity.getIntent().getIntExtra(INTENT_UI_LEVEL, UI_LEVEL_ROOT);
        manageableActivity.setUiLevel(level);
    }

    public void onActivityStart(Activity activity) {
        checkActivityInterface(activity);
        Logger.i(TAG, String.format("onActivityStart[%s] : %s", activity, activity.getClass().getName()));

        IManageableUI manageableActivity = (IManageableUI) activity;

        // Only an activity that reports isStarted as false is placed in the list; otherwise this
        // call only logs.
        if (!manageableActivity.isStarted()) {
            boolean singleRequested = activity.getIntent().getBooleanExtra(INTENT_UI_SINGLE_REQUESTED, false);

            if (manageableActivity.isRootUI()) { //Root优先级最高
                // A root UI replaces the whole stack: every tracked activity is copied out, the
                // list is emptied, and the new root is added. The copies are finished after the
                // lock is released.
                List<Activity> preList = new ArrayList<Activity>();
                synchronized (activityList) {
                    preList.addAll(activityList);
                    activityList.clear();

                    addActivity(activity);
                }

                this.finishActivity(preList);
            } else {
                if (singleRequested) { //干掉之前的同类Activity
                    Logger.i(TAG, String.format("请干掉之前的同类Activity[%s] : %s", activity, activity.getClass().getName()));

                    List<Activity> preList = new ArrayList<Activity>();
                    synchronized (activityList) {
                        // Scans from the top down to index 1 for the latest activity of the same
                        // class; index 0 is never checked, so a root of the same class is kept.
                        int preInstancePos = -1;
                        String clsName = activity.getClass().getName();

                        int size = activityList.size();
                        int i = size - 1;
                        for (; i > 0; i--) {
                            Activity item = activityList.get(i);
                            if (clsName.equals(item.getClass().getName())) {
                                preInstancePos = i;
                                break;
                            }
                        }

                        // For example, with the list [R, A, B] and a new A', the scan matches
                        // index 1, so A and B are removed and later finished, and the list becomes
                        // [R, A'].
                        if (preInstancePos != -1) { //找到之前的实例
                            for (i = preInstancePos; i < size; i++) { //移动指向后的所有元素
                                preList.add(activityList.get(i));
                            }
                            for (Activity item : preList) { //从容器中移除元素
                                removeActivity(item);
                            }
                        }

                        // The new activity is added whether or not an earlier instance was found.
                        addActivity(activity);
                    }

                    finishActivity(preList);
                } else {
                    // Without the single-instance flag, the activity is simply appended as the new
                    // top.
                    synchronized (activityList) {
                        addActivity(activity);
                    }
                }
            }
        }
    }

    /**
     * Resume, pause and stop only log and do not change the list.
     */
    public void onActivityResume(Activity activity) {
        checkActivityInterface(activity);
        Logger.i(TAG, String.format("onActivityResume[%s] : %s", activity, activity.getClass().getName()));
    }

    public void onActivityPause(Activity activity) {
        checkActivityInterface(activity);
        Logger.i(TAG, String.format("onActivityPause[%s] : %s", activity, activity.getClass().getName()));
    }

    public void onActivityStop(Activity activity) {
        checkActivityInterface(activity);
        Logger.i(TAG, String.format("onActivityStop[%s] : %s", activity, activity.getClass().getName()));
    }

    /**
     * Removes the activity, and if it was still tracked and reports isFinished as false, finish is
     * also called on it. An untracked activity is only logged.
     */
    public void onActivityDestroy(Activity activity) {
        checkActivityInterface(activity);
        Logger.i(TAG, String.format("onActivityDestroy[%s] : %s", activity, activity.getClass().getName()));

        boolean isRemove;
        synchronized (activityList) {
            isRemove = removeActivity(activity);
        }
        if (isRemove) {
            if (!((IManageableUI) activity).isFinished()) {
                Logger.i(TAG, String.format("消灭Acitivty[%s] : %s", activity, activity.getClass().getName()));
                activity.finish();
            }
        } else {
            Logger.i(TAG, String.format("没有Acitivty[%s] : %s", activity, activity.getClass().getName()));
        }
    }

    /**
     * Only removes the entry, and unlike onActivityDestroy it never calls finish.
     */
    public void onActivityFinish(Activity activity) {
        checkActivityInterface(activity);
        Logger.i(TAG, String.format("onActivityFinish[%s] : %s", activity, activity.getClass().getName()));

        boolean isRemove;
        synchronized (activityList) {
            isRemove = removeActivity(activity);
        }
        if (!isRemove) {
            Logger.i(TAG, String.format("没有Acitivty[%s] : %s", activity, activity.getClass().getName()));
        }
    }

    /**
     * Both list mutators lock this instance and the list, and callers in this class already hold
     * the list lock, which Java monitors allow to be taken again.
     */
    private synchronized void addActivity(Activity activity) {
        Logger.i(TAG, String.format("添加Activity[%s] : %s", activity, activity.getClass().getName()));
        synchronized (activityList) {
            activityList.add(activity);
        }
    }

    /**
     * Returns false for an activity that is not in the list, which onActivityDestroy and
     * onActivityFinish use to log an untracked one.
     */
    private synchronized boolean removeActivity(Activity activity) {
        Logger.i(TAG, String.format("移除Activity[%s] : %s", activity, activity.getClass().getName()));
        synchronized (activityList) {
            return activityList.remove(activity);
        }
    }

    /**
     * A null activity passes this check, but any other activity must implement IManageableUI or
     * IllegalArgumentException is thrown. This keeps the casts to IManageableUI in keyBack,
     * onActivityCreate, onActivityStart and onActivityDestroy from failing.
     */
    private void checkActivityInterface(Activity activity) {
        if (activity != null && !IManageableUI.class.isInstance(activity)) {
            throw new IllegalArgumentException(
                    "activity must implement interface IManageableUI");
        }
    }

    /**
     * The class form is used by the start methods, so a class that does not implement
     * IManageableUI is rejected before any intent is built.
     */
    private void checkActivityInterface(Class<? extends Activity> activityClass) {
        if (!IManageableUI.class.isAssignableFrom(activityClass)) {
            throw new IllegalArgumentException(
                    "activity must implement interface IManageableUI");
        }
    }
}
