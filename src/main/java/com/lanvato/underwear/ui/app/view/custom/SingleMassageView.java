/*
 * A RelativeLayout that shows a garment image with a layer of touch points for the user's
 * underwear device and drives a 20-second countdown recording session. refreshUI picks the device
 * from the live Bluetooth connection or from the user's device list, then fills view_touch with a
 * TouchView. The arrow images call switchUnder, report the new device to UnderSwitchCallback and
 * start a cooldown. The start and stop buttons drive timerRunnable on the shared handler and
 * report through RecordCustomInstructCallback. The pass flag makes the view swallow touches while
 * the end-of-time dialog is open. refreshUI must run before the arrows are used, because they
 * index into devList.
 */
package com.lanvato.underwear.ui.app.view.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.logic.blueTooth.BlueToothLogic;
import com.lanvato.underwear.logic.blueTooth.PointHelper;
import com.lanvato.underwear.model.bluetooth.Status;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.view.bluetooth.TouchButton;
import com.lanvato.underwear.ui.app.view.bluetooth.TouchView;

import java.util.ArrayList;
import java.util.List;

/**
 * All three constructors create the PointHelper before initUI, so every view is inflated and wired
 * no matter how the layout is built.
 */
public class SingleMassageView extends RelativeLayout {

    /**
     * Created on the constructing thread and used only for timerRunnable; the switch cooldown goes
     * through View.post instead, and only timerRunnable is removed on detach.
     */
    private Handler handler = new Handler();

    private ImageView image_bra, image_briefs_female, image_briefs_male, image_switch_up, image_switch_down;
    private Button button_start, button_stop;
    private TextView text_timer;
    private RelativeLayout view_touch;

    private LogicManager logicManager;

    private BlueToothLogic bluetoothLogic;

    /**
     * Snapshot of the user's device list, refilled by refreshUI. The arrow clicks pair index 0
     * with the bra image and index 1 with the briefs image.
     */
    private List<Underwear> devList = new ArrayList<>();

    /**
     * Device whose touch points are shown. It is set by refreshUI and by the arrow clicks, handed
     * to switchListener, and null when the list is empty and no connection applies.
     */
    private Underwear currentDev;

    private UnderSwitchCallback switchListener;

    public void setRecordListener(RecordCustomInstructCallback recordListener) {
        this.recordListener = recordListener;
    }

    private RecordCustomInstructCallback recordListener;

    /**
     * Written only by drawBackground from the decoded bitmap's size.
     */
    private int bg_width, bg_height;

    /**
     * 切换按钮的冷却时间（秒）
     */
    private final int BUTTON_CLICK_TIME = 5;
    /**
     * Zero means switching is allowed. Worked example: a click posts buttonClickRunnable at once
     * (1), then it ticks to 2, 3, 4 and 5 at one-second intervals and resets to 0, so switching is
     * blocked for about four seconds.
     */
    private int currentButtonTime = 0;

    private PointHelper pointHelper;

    public void setSwitchListener(UnderSwitchCallback switchListener) {
        this.switchListener = switchListener;
    }

    public SingleMassageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointHelper = new PointHelper(context);
        initUI(context);
    }

    public SingleMassageView(Context context) {
        super(context);
        pointHelper = new PointHelper(context);
        initUI(context);
    }

    public SingleMassageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pointHelper = new PointHelper(context);
        initUI(context);
    }

    /**
     * The logic singletons are fetched before inflating. inflate attaches view_single_layout to
     * this view, so every findViewById below must come after it. All four clickable controls share
     * one listener.
     */
    private void initUI(Context context) {
        logicManager = App.getInstance().getLogicManager();
        bluetoothLogic = logicManager.getBluetoothLogic();
        inflate(context, R.layout.view_single_layout, this);
        view_touch = (RelativeLayout) findViewById(R.id.view_touch);
        text_timer = (TextView) findViewById(R.id.text_timer);
        button_start = (Button) findViewById(R.id.button_start);
        button_stop = (Button) findViewById(R.id.button_stop);
        button_start.setOnClickListener(onClickListener);
        button_stop.setOnClickListener(onClickListener);

        image_bra = (ImageView) findViewById(R.id.image_bra);
        image_briefs_female = (ImageView) findViewById(R.id.image_briefs_female);
        image_briefs_male = (ImageView) findViewById(R.id.image_briefs_male);
        image_switch_up = (ImageView) findViewById(R.id.image_switch_up);
        image_switch_down = (ImageView) findViewById(R.id.image_switch_down);
        image_switch_up.setOnClickListener(onClickListener);
        image_switch_down.setOnClickListener(onClickListener);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The countdown is not reset here; it relies on current already holding
                // RECORD_MAX_TIME (initially, or from refreshUI2RecordDone). The first tick comes
                // one second later.
                case R.id.button_start:
                    button_start.setVisibility(GONE);
                    button_stop.setVisibility(VISIBLE);
                    text_timer.setVisibility(VISIBLE);
                    if (recordListener != null) {
                        recordListener.onStartRecord();
                    }
                    handler.postDelayed(timerRunnable, 1000);
                    break;
                case R.id.button_stop:
                    // The pending tick is cancelled before the dialog opens, so the countdown
                    // cannot raise a second dialog. The cast requires the view's context to be an
                    // Activity. Unlike the time-out path, pass is not set here.
                    handler.removeCallbacks(timerRunnable);
                    if (recordListener != null) {
                        recordListener.onStopRecord();
                    }
                    App.getInstance().getDialogManager().showCustomRecordDialog((Activity) getContext(), new DefaultDialogView.DefaultDialogCallback() {
                        @Override
                        public void onLeftButtonClick() {
                            refreshUI2RecordDone();
                            if (recordListener != null) {
                                recordListener.onRecordCancel();
                            }
                        }

                        @Override
                        public void onRightButtonClick() {
                            refreshUI2RecordDone();
                            if (recordListener != null) {
                                recordListener.onRecordDone();
                            }
                        }
                    });
                    break;
                case R.id.image_switch_down:
                    // Any nonzero cooldown count rejects the click with a toast and leaves the
                    // garment unchanged.
                    if (currentButtonTime != 0) {
                        ToastUtils.showToast("切换太频繁，请稍后再切换");
                    } else {
                        switchUnder(true);
                        // Throws IndexOutOfBoundsException unless devList holds at least two
                        // entries. refreshUI only makes the arrows visible for the
                        // FEMALE_UNDERWEAR grouping of the list.
                        currentDev = devList.get(1);
                        if (switchListener != null) {
                            switchListener.onSwitchListener(currentDev);
                        }
                        post(buttonClickRunnable);
                    }
                    break;
                case R.id.image_switch_up:
                    if (currentButtonTime != 0) {
                        ToastUtils.showToast("切换太频繁，请稍后再切换");
                    } else {
                        switchUnder(false);
                        currentDev = devList.get(0);
                        if (switchListener != null) {
                            switchListener.onSwitchListener(currentDev);
                        }
                        post(buttonClickRunnable);
                    }
                    break;
            }
        }
    };

    /**
     * 按钮切换的时间计时；
     */
    private Runnable buttonClickRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every second until the count reaches BUTTON_CLICK_TIME, then clears
            // it so the next arrow click is accepted.
            currentButtonTime++;
            if (currentButtonTime >= BUTTON_CLICK_TIME) {
                currentButtonTime = 0;
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * Copies the decoded resource onto a mutable bitmap of the same size and config, then shows it
     * in image_bra.
     */
    private void drawBackground(int resID) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                resID);

        bg_width = bmp.getWidth();
        bg_height = bmp.getHeight();

        // create a mutable bitmap
        Bitmap mutableBitmap = Bitmap.createBitmap(bg_width, bg_height,
                bmp.getConfig());

        // draw bmp on a canvas
        Canvas canvasTemp = new Canvas(mutableBitmap);
        canvasTemp.drawColor(Color.TRANSPARENT);

        Paint p = new Paint();
        String colorString = "#FF0000";
        int color = Color.parseColor(colorString);
        p.setColor(color);

        // draw bmp
        canvasTemp.drawBitmap(bmp, 0, 0, p);

        image_bra.setImageBitmap(mutableBitmap);
    }

    /**
     * Rebuilds the garment and touch layer from scratch. A device counts as live when the
     * Bluetooth status is connected or connecting and the current device id is non-empty.
     * Otherwise the device list is grouped by DataFactoryUtil.formatUnderWear and the first entry
     * becomes currentDev. A second pass over the same grouping then decides the arrows in every
     * case.
     */
    public void refreshUI() {
        devList.clear();
        devList.addAll(logicManager.getUserLogic().getMe().getDevList());

        // Old touch points are cleared first so repeated refreshes never stack TouchViews.
        view_touch.removeAllViews();

        List<TouchButton> touchButtonList = new ArrayList<>();

        // All three images start hidden so each branch below only has to show the one it wants.
        image_bra.setVisibility(View.GONE);
        image_briefs_female.setVisibility(View.GONE);
        image_briefs_male.setVisibility(View.GONE);
        if ((bluetoothLogic.getBleConnectStatus() == Status.BLEStatus.CONNED
                || bluetoothLogic.getBleConnectStatus() == Status.BLEStatus.CONNING)
                && !TextUtils.isEmpty(bluetoothLogic.getCurrentDevice())) {
            String dev = bluetoothLogic.getCurrentDevice();
            String typeTemp = DataFactoryUtil.getBLEType(dev);
            // The live device replaces any list entry as currentDev. Its type code selects the
            // image: "1" male briefs, "2" bra, "3" female briefs; any other code leaves no image
            // and no touch points.
            currentDev = new Underwear(Underwear.UnderwearType.parseFrom(typeTemp), dev);
            if (typeTemp.equals("1")) {
                image_briefs_male.setVisibility(View.VISIBLE);
                touchButtonList.addAll(pointHelper.creatManBriefs());
            } else if (typeTemp.equals("2")) {
                image_bra.setVisibility(View.VISIBLE);
                image_briefs_female.setVisibility(View.GONE);
                touchButtonList.addAll(pointHelper.creatTwoBraPoint());
            } else if (typeTemp.equals("3")) {
                image_bra.setVisibility(View.GONE);
                image_briefs_female.setVisibility(View.VISIBLE);
                touchButtonList.addAll(pointHelper.creatWomanBriefs());
            } else {
                image_bra.setVisibility(View.GONE);
                image_briefs_male.setVisibility(View.GONE);
                image_briefs_female.setVisibility(View.GONE);
                image_switch_up.setVisibility(View.GONE);
                image_switch_down.setVisibility(View.GONE);
            }
        } else {
            if (devList.isEmpty()) {
                currentDev = null;
            } else {
                currentDev = devList.get(0);
            }
            switch (DataFactoryUtil.formatUnderWear(devList)) {
                case FEMALE_BRA:
                    image_bra.setVisibility(View.VISIBLE);
                    image_briefs_female.setVisibility(GONE);
                    touchButtonList.addAll(pointHelper.creatTwoBraPoint());
                    break;
                case FEMALE_PANT:
                    image_bra.setVisibility(View.GONE);
                    image_briefs_female.setVisibility(View.VISIBLE);
                    touchButtonList.addAll(pointHelper.creatWomanBriefs());
                    break;
                // The grouping for a full female set starts on the bra, the same as FEMALE_BRA,
                // and the arrows below let the user move to the briefs.
                case FEMALE_UNDERWEAR:
                    image_bra.setVisibility(View.VISIBLE);
                    image_briefs_female.setVisibility(GONE);
                    touchButtonList.addAll(pointHelper.creatTwoBraPoint());
                    break;
                case MALE_PANT:
                    image_briefs_male.setVisibility(View.VISIBLE);
                    touchButtonList.addAll(pointHelper.creatManBriefs());
                    break;
                default:
                    image_bra.setVisibility(View.GONE);
                    image_briefs_female.setVisibility(View.GONE);
                    image_briefs_male.setVisibility(View.GONE);
                    break;
            }
        }

        // This runs after both branches, so it overrides any arrow visibility set above. Only a
        // full female set shows an arrow: a bra device shows the down arrow and a pant device the
        // up arrow. A null currentDev, or another type, leaves both arrows hidden or unchanged.
        switch (DataFactoryUtil.formatUnderWear(devList)) {
            case FEMALE_UNDERWEAR:
                if (currentDev != null) {
                    if (currentDev.getType() == Underwear.UnderwearType.FEMALE_BRA) {
                        image_switch_up.setVisibility(GONE);
                        image_switch_down.setVisibility(VISIBLE);
                    } else if (currentDev.getType() == Underwear.UnderwearType.FEMALE_PANT) {
                        image_switch_up.setVisibility(VISIBLE);
                        image_switch_down.setVisibility(GONE);
                    }
                } else {
                    image_switch_up.setVisibility(GONE);
                    image_switch_down.setVisibility(GONE);
                }
                break;
            case FEMALE_BRA:
            case FEMALE_PANT:
            case MALE_PANT:
                image_switch_up.setVisibility(GONE);
                image_switch_down.setVisibility(GONE);
                break;
            default:
                image_switch_up.setVisibility(GONE);
                image_switch_down.setVisibility(GONE);
                break;
        }

        // When no branch added points, view_touch stays empty after the clear above.
        if (!touchButtonList.isEmpty()) {
            TouchView touchView = new TouchView(getContext(), touchButtonList);
            view_touch.addView(touchView);
        }
    }

    /**
     * 进行录制了
     */
    public void setRecord() {
        // Shows the timer and start button and hides stop. This is the way back into a session
        // after refreshUI2RecordDone has hidden all three.
        text_timer.setVisibility(VISIBLE);
        button_start.setVisibility(VISIBLE);
        button_stop.setVisibility(GONE);
    }

    /**
     * true shows the briefs with their points and the up arrow; false shows the bra, its points
     * and the down arrow. currentDev is left to the caller, which sets it right after.
     */
    private void switchUnder(boolean down) {
        List<TouchButton> touchButtonList = new ArrayList<>();
        if (down) {
            image_bra.setVisibility(View.GONE);
            image_briefs_female.setVisibility(View.VISIBLE);
            image_switch_up.setVisibility(VISIBLE);
            image_switch_down.setVisibility(GONE);
            touchButtonList.addAll(pointHelper.creatWomanBriefs());
        } else {
            image_bra.setVisibility(View.VISIBLE);
            image_briefs_female.setVisibility(GONE);
            image_switch_up.setVisibility(GONE);
            image_switch_down.setVisibility(VISIBLE);
            touchButtonList.addAll(pointHelper.creatTwoBraPoint());
        }
        view_touch.removeAllViews();
        view_touch.addView(new TouchView(getContext(), touchButtonList));
    }

    public interface UnderSwitchCallback {
        void onSwitchListener(Underwear dev);
    }

    /**
     * Session length in seconds; current is the remaining count shown in text_timer.
     */
    private int RECORD_MAX_TIME = 20;
    private int current = RECORD_MAX_TIME;

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements before displaying. Example: starting from 20, the first tick
            // shows "00:19", the eleventh shows "00:09" with the padded prefix, and the twentieth
            // reaches 0 and ends the session about 20 seconds after start.
            current--;
            if (current <= 0) {
                text_timer.setText("00:00");
                // This branch posts nothing, so the countdown stops here. onStopRecord fires
                // before the dialog, matching the stop button path.
                handler.removeCallbacks(timerRunnable);
                if (recordListener != null) {
                    recordListener.onStopRecord();
                }
                // While the dialog is open, onTouchEvent consumes touches that reach this layout.
                // Both dialog buttons clear the flag after resetting the UI.
                pass = true;
                App.getInstance().getDialogManager().showCustomRecordDialog((Activity) getContext(), new DefaultDialogView.DefaultDialogCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        refreshUI2RecordDone();
                        if (recordListener != null) {
                            recordListener.onRecordCancel();
                        }
                        pass = false;
                    }

                    @Override
                    public void onRightButtonClick() {
                        refreshUI2RecordDone();
                        if (recordListener != null) {
                            recordListener.onRecordDone();
                        }
                        pass = false;
                    }
                });
            } else {
                text_timer.setText((current < 10 ? "00:0" : "00:") + current);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Set only by the time-out path and cleared by either dialog button.
     */
    private boolean pass = false;

    @Override
    protected void onDetachedFromWindow() {
        // Removes a pending tick so it cannot fire after detach and open a dialog on a dead
        // context. The cooldown runnable is not removed here.
        handler.removeCallbacks(timerRunnable);
        super.onDetachedFromWindow();
    }

    public interface RecordCustomInstructCallback {
        void onStartRecord();

        void onStopRecord();

        void onRecordDone();

        void onRecordCancel();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture so it is not passed on to parent views; false lets it
        // fall through as normal.
        if (pass) {
            return true;
        } else {
            return false;
        }
    }

    private void refreshUI2RecordDone() {
        // Restores the full count so the next start counts down from 20 again, shown as "00:20".
        // All record controls are hidden, so setRecord must be called before another session can
        // start.
        current = RECORD_MAX_TIME;
        text_timer.setText("00:" + current);
        text_timer.setVisibility(GONE);
        button_start.setVisibility(GONE);
        button_stop.setVisibility(GONE);
    }
}
