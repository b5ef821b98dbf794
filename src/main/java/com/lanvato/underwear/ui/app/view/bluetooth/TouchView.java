/*
 * Hosts a list of touch buttons, draws them under a fading finger trail, and turns touches into
 * massage instructs. Each event first updates every button's action state. Unless two or more
 * pointers are moving, the trail is then fed, the view redrawn, and the user's massage type picks
 * a single, interaction or custom handler. The handlers send a (0, 0) instruct on finger up;
 * otherwise they send (pointIndex, 15) for each button reporting DOWN or MOVE_IN. The button list
 * must be set before drawing or touching, since both loops iterate it.
 */
package com.lanvato.underwear.ui.app.view.bluetooth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.lanvato.underwear.App;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.logic.blueTooth.CustomMassage;
import com.lanvato.underwear.logic.blueTooth.impl.IBluetoothInstruct;
import com.lanvato.underwear.logic.blueTooth.impl.ICustomInstruct;
import com.lanvato.underwear.model.bluetooth.Instruct;
import com.lanvato.underwear.model.bluetooth.Status.BLEStatus;
import com.lanvato.underwear.model.bluetooth.Status.InteractionStatus;
import com.lanvato.underwear.model.bluetooth.Status.MassageType;
import com.lanvato.underwear.model.bluetooth.Underwear.UnderwearType;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.renritor.platform.utils.Logger;

import java.util.List;

/**
 * Function: 自定义的TouchKeyView, 采用固定的触屏单位大小，添加了一个touch按钮容器
 * 
 * @ClassName: TouchView 
 */
public class TouchView extends View {
	private static final String TAG = TouchView.class.getSimpleName();

	// 滑动事件计数，每3次发送一次
	private long count = 0;
	/**
	 * Shared by the buttons and the trail; the trail resets it after drawing.
	 */
	private Paint paint;
	/**
	 * Holds the first pointer's position at the last ACTION_DOWN; the two-finger branch reads it,
	 * so a DOWN must come first.
	 */
	private PointF downPoint;
	
	//模型类型
	private UnderwearType underType;

	private TouchViewTrack trackView;
	private List<TouchButton> touchButtons;

	public TouchView(Context context) {
		super(context);
		paint = new Paint();
		trackView = new TouchViewTrack(context);
	}

	public TouchView(Context context,List<TouchButton> tbs) {
		super(context);
		this.touchButtons = tbs;
		paint = new Paint();
		trackView = new TouchViewTrack(context);
	}

	public TouchView(Context context,List<TouchButton> tbs, final UnderwearType underType) {
		super(context);
		this.touchButtons = tbs;
		paint = new Paint();
		this.underType = underType;
		trackView = new TouchViewTrack(context);
	}

	public void setTouchButton(List<TouchButton> tbs) {
		this.touchButtons = tbs;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Buttons are drawn before the trail, so the translucent stroke lies on top.
		for (TouchButton tb : this.touchButtons) {
			tb.draw(canvas, paint);
		}
		trackView.draw(canvas, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.i(TAG, "onTouchEvent:" + event.getAction());

		// Runs first, so the mode handlers read action states for this event even when the gesture
		// check later swallows it.
		this.setPointState(event);
		
		if (!gestureHandler(event)) {
			// TOUCH事件方式的轨迹
			trackView.touch(event);
			this.invalidate();
			this.treateGame(event);
		}
		

		// Consuming every event keeps the later MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}
	
	//手势
	private boolean gestureHandler(MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			downPoint = new PointF(event.getX(0), event.getY(0));
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			final int pointerCount = event.getPointerCount();
			
			// Two or more moving pointers count as a gesture; returning true skips both the trail
			// and any instruct for that event.
			if (pointerCount >= 2) {
				float x1, y1,x2,y2,dx,dy;
				x1 = downPoint.x;
				y1 = downPoint.y;
				x2 = this.getNearbyPointF(event).x;
				y2 = this.getNearbyPointF(event).y;
				dx = Math.abs(x1 - x2);
				dy = Math.abs(y1 - y2);
				return true;
			}
			
		}
		return false;
	}
	
	public void setUnderType(UnderwearType underType) {
		this.underType = underType;
	}

	/**
	 * Picks whichever of the first two pointers scores lower on sqrt(|dx|·|dy|) from downPoint,
	 * taking the first on a tie. For example, offsets (4, 9) score 6 and (1, 100) score 10, so the
	 * first pointer wins; a move along one axis only scores 0.
	 */
	private PointF getNearbyPointF(MotionEvent event) {
		PointF pf1 = new PointF(event.getX(0), event.getY(0));
		PointF pf2 = new PointF(event.getX(1), event.getY(1));
		double len1 = Math.sqrt( Math.abs(pf1.x - downPoint.x) * Math.abs(pf1.y - downPoint.y));
		double len2 = Math.sqrt( Math.abs(pf2.x - downPoint.x) * Math.abs(pf2.y - downPoint.y));
		return (len1 > len2) ? pf2 : pf1;
	}

	/**
	 * 设置点的状态
	 * @param event
	 */
	private void setPointState(MotionEvent event) {
		for (TouchButton tb : this.touchButtons) {
			tb.setActionState(event);
		}
	}

	/**
	 * 根据按摩类型处理触屏事件
	 */
	private void treateGame(MotionEvent event) {
		// Massage types other than SINGLE, INTERACTION and CUSTOM do nothing.
		final LogicManager logicManager = App.getInstance().getLogicManager();
		User user = logicManager.getUserLogic().getMe();
		MassageType type = user.getMassageType();
		switch (type) {
		case SINGLE:
			singleMassage(logicManager, event);
			break;
		case INTERACTION:
			interactionMassage(logicManager, event);
			break;

		case CUSTOM:
			customMassage(logicManager, event);
			break;

		default:
			break;
		}
	}

	/**
	 * 单机模式的触屏游戏
	 * 
	 * @param logicManager
	 *            逻辑管理者
	 * @param event
	 *            事件
	 */
	private void singleMassage(LogicManager logicManager, MotionEvent event) {
		User user = logicManager.getUserLogic().getMe();
		// While scanning, or while the connection is NONE or CONNING, only a toast is shown and
		// nothing is sent; any other connection status goes on to send.
		if (App.getInstance().getLogicManager().getBluetoothLogic()
				.getBleScanLeStatus() == BLEStatus.SEARCHING) {
			ToastUtils.showToast("正在搜索设备...");
		} else {
			switch (App.getInstance().getLogicManager().getBluetoothLogic()
					.getBleConnectStatus()) {
			case NONE:
				ToastUtils.showToast("请先连接设备...");
				return;
			case CONNING:
				ToastUtils.showToast("设备正在连接...");
				return;
			default:	
			MassageType type = user.getMassageType();
			IBluetoothInstruct massageLogic = logicManager.getBluetoothLogic()
					.getInstruct(type, null);
			if (massageLogic != null) {
				// Finger up sends one (0, 0) instruct in place of the per-point ones.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 根据收到的触屏通知生成控制这发送给控制端
					Instruct instruct = new Instruct(0, 0);
					massageLogic.sendInstruct(instruct);
				} else {
					// 根据收到的触屏通知生成控制这发送给控制端
					for (TouchButton button : touchButtons) {
						int actionState = button.getActionState();
						int point = button.getPointIndex();
						// Indexes of 0 or below, such as -1 from the short TouchPoint constructor,
						// are never sent.
						if(point>0){
							// A missing send target returns at once, so buttons later in the list
							// get nothing for this event.
							if(App.getInstance().getLogicManager().getBluetoothLogic().getSendGatt()==null){
								ToastUtils.showToast("请先连接该设备");
								return;
							}
							if (actionState == TouchButton.ACTION_STATE_DOWN || actionState == TouchButton.ACTION_STATE_MOVE_IN) {
								int pressure = 15;
								boolean onoff = true;
								// pressure and onoff feed only this log line; the instruct always
								// carries 15.
								Logger.i(TAG,String.format("发送点信息point(%s),强度(%s),开关(%s)", point, pressure, onoff ? 1 : 0));
								massageLogic.sendInstruct(new Instruct(point, 15));
							}
						}
					}
				}
			}
			}
		}

	}

	/**
	 * 互动模式的触屏显示
	 * 
	 * @param logicManager
	 *            逻辑管理者
	 * @param event
	 *            触屏事件
	 */
	private void interactionMassage(LogicManager logicManager, MotionEvent event) {
		User user = logicManager.getUserLogic().getMe();
		// Nothing is sent unless the interaction status is CONNECTED; the view's underwear type
		// selects the instruct here.
		if (user.getInteractinoStatus() == InteractionStatus.CONNECTED) {
			MassageType type = user.getMassageType();
			// 这个是蓝牙需要的数据
			IBluetoothInstruct bluetoothInstruct = logicManager
					.getBluetoothLogic().getInstruct(type, underType);
			if (bluetoothInstruct != null) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 根据收到的触屏通知生成控制这发送给控制端
					Instruct instruct = new Instruct(0, 0);
					bluetoothInstruct.sendInstruct(instruct);
				} else {
					for (TouchButton button : touchButtons) {
						int actionState = button.getActionState();
						int point = button.getPointIndex();
						if(point>0){
							if (actionState == TouchButton.ACTION_STATE_DOWN) {
								bluetoothInstruct.sendInstruct(new Instruct(point,15));
							} else if (actionState == TouchButton.ACTION_STATE_MOVE_IN) {
									// MOVE_IN sends are thinned to one in three: count is shared
									// across buttons and events, and the values 1, 4, 7 and so on
									// send. The reset after 1000 keeps the count bounded, and
									// restarting at 1 makes the next MOVE_IN send.
									count++;
								if (count % 3 == 1) {
									// 根据收到的触屏通知生成控制这发送给控制端
									bluetoothInstruct.sendInstruct(new Instruct(point, 15));
								}
								
								if(count>1000){
									count=0;
								}
							}
						}
					}

				}

			}
		}
	}
	
	private void customMassage(LogicManager logicManager,MotionEvent event){
		// A new CustomMassage is made for each event; unlike the other modes there is no
		// connection check, and indexes of 0 or below are sent too.
		final ICustomInstruct customInstruct = new CustomMassage();
		if (customInstruct != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 根据收到的触屏通知生成控制这发送给控制端
				Instruct instruct = new Instruct(0, 0);
				customInstruct.onCustomInstruct(instruct);
			} else {
				for (TouchButton button : touchButtons) {
					int actionState = button.getActionState();
					int point = button.getPointIndex();
					if (actionState == TouchButton.ACTION_STATE_DOWN || actionState == TouchButton.ACTION_STATE_MOVE_IN) {
						customInstruct.onCustomInstruct(new Instruct(point, 15));
					}
				}
			}
		}
	}

}
